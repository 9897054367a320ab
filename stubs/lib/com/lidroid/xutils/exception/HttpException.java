// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the failure of a request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
