// Stand-in for the chat service's SDK (easemob): a refused call.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
