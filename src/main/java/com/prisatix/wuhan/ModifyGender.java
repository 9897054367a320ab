/*
 * Sends the chosen gender for the logged-in member to the server as soon as male or female is
 * tapped. HttpPostSend posts memberid and gender and shows a progress dialog while it waits. On
 * res 1 it sets RESULT_OK and closes. Otherwise it shows the server's msg or a failure notice, and
 * the screen stays open for another try.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 性别修改：选男或女，发给服务器后返回
 */
public class ModifyGender extends Activity implements OnClickListener {

	/**
	 * Passed through AppContoroller.url, so the server setting can point it at another host with
	 * the same path.
	 */
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/member/info/update.aspx");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_modifygender);
		SetState.setTranslucentStatus(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.male).setOnClickListener(this);
		findViewById(R.id.female).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.male:
			// The value sent is the text 男 or 女 itself, not a code.
			HttpPostSend("男");
			break;
		case R.id.female:
			HttpPostSend("女");
			break;
		}
	}

	/**
	 * Each tap starts its own post, carrying the member id that AppContoroller holds at that
	 * moment.
	 */
	private void HttpPostSend(String gender) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		params.addQueryStringParameter("gender", gender);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// Created in onStart and dismissed in both onFailure and onSuccess.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ModifyGender.this);
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						dialog.DisMiss();
						Toast.makeText(ModifyGender.this, "操作失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson g = new Gson();
						OnlyHint onlyHint = g.fromJson(responseInfo.result, OnlyHint.class);
						// Only res 1 means the change was saved. The caller is then told through
						// RESULT_OK and the screen closes; any other res keeps the screen and
						// shows the server's msg.
						if (onlyHint.getRes() == 1) {
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(ModifyGender.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
