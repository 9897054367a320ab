// Stand-in for the chat service's SDK (easemob), a sign-in and messaging server that can't be had: what a call reports.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
