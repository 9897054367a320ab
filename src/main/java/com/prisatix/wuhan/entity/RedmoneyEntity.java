package com.prisatix.wuhan.entity;

/** The answer to sending an envelope (redmoney/pub.aspx): res 0 when it was refused, and a message. */
public class RedmoneyEntity {
	private int res;
	private String msg;

	public int getRes() {
		return res;
	}

	public String getMsg() {
		return msg;
	}
}
