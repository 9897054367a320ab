package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The order the screens rely on: onStart, then the answer, both on the main thread after send() returned. */
public class HttpUtilsTest extends BackendTest {

	private List<String> send(String path) {
		final List<String> events = new ArrayList<String>();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", "1");
		params.addQueryStringParameter("memberid", null);
		new HttpUtils().send(HttpMethod.POST, backend.url() + path, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				events.add("start");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				events.add(responseInfo.result.contains("关于我们") ? "success" : responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				events.add("failure");
			}
		});
		events.add("returned");
		waitUntil(() -> events.size() == 3);
		return events;
	}

	@Test
	public void answerComesAfterSendReturned() {
		assertEquals("[returned, start, success]", send("/json/about/detail.aspx").toString());
	}

	@Test
	public void missingPathIsAFailure() {
		assertEquals("[returned, start, failure]", send("/json/none.aspx").toString());
	}
}
