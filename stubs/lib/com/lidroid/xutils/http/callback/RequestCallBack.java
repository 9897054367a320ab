// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: what a request reports.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	/** Runs on the main thread after send() returns, before onSuccess or onFailure (see HttpUtils.send). */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
