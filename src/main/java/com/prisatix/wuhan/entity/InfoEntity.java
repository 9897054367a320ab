/*
 * Seven read-only Strings, age and gender included; there are getters only, so the profile can be
 * shown but not edited through this object.
 */
package com.prisatix.wuhan.entity;

/** The member's profile (member/info/detail.aspx); receiver is the text of the default address. */
public class InfoEntity {
	private String nickname;
	private String realname;
	private String mobile;
	private String face;
	private String receiver;
	private String gender;
	private String age;

	public String getNickname() {
		return nickname;
	}

	public String getRealname() {
		return realname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getFace() {
		return face;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}
}
