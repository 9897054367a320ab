/*
 * A read-only view of another member, with face, nickname, gender, age and two friendship fields.
 */
package com.prisatix.wuhan.entity;

/** A member's page as another member sees it (friend/detail.aspx). */
public class FriendDetailsEntity {
	private String face;
	private String nickname;
	private String gender;
	private String age;
	/**
	 * A String rather than a boolean, so checking it means comparing text, not testing a flag.
	 */
	private String isfriend;
	private String friendloginname;

	public String getFace() {
		return face;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public String getFriendloginname() {
		return friendloginname;
	}
}
