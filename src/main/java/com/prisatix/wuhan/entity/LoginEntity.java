/*
 * Answer to a login: res and msg give the outcome, followed by memberid, the isshop and
 * shopisexamine flags, shopid, face and nickname, all readable only through getters.
 */
package com.prisatix.wuhan.entity;

public class LoginEntity {
	private int res;
	private String msg;
	private String memberid;
	private boolean isshop;
	private boolean shopisexamine;
	private String shopid;
	private String face;
	private String nickname;

	public int getRes() {
		return res;
	}

	public String getMsg() {
		return msg;
	}

	public String getMemberid() {
		return memberid;
	}

	public boolean isIsshop() {
		return isshop;
	}

	public boolean isShopisexamine() {
		return shopisexamine;
	}

	public String getShopid() {
		return shopid;
	}

	public String getFace() {
		return face;
	}

	public String getNickname() {
		return nickname;
	}
}
