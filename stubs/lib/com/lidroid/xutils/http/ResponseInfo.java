// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the body of an answered request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
