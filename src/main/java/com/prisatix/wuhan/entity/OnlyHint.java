package com.prisatix.wuhan.entity;

/** The plain answer of the server: res 1 for done, and a message. */
public class OnlyHint {
	private int res;
	private String msg;

	public int getRes() {
		return res;
	}

	public String getMsg() {
		return msg;
	}
}
