/*
 * Holds one event's id, title and text, the publisher's face, nickname, gender and age, its
 * comment and sign-up counts, the member's sign-up mark and a groupid.
 */
package com.prisatix.wuhan.entity;

/** One event (information/detail.aspx) with its publisher, counts and chat group. */
public class SignDetailsEntity {
	private String id;
	private String title;
	private String contents;
	private String face;
	private String nickname;
	private String gender;
	private String age;
	private String commentcount;
	private String baomingcount;
	private boolean isbaoming;
	private String groupid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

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

	public String getCommentcount() {
		return commentcount;
	}

	/**
	 * The only setter, so code can replace the shown count in place; the value is text, so adding
	 * one means parsing it and formatting it back.
	 */
	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public String getBaomingcount() {
		return baomingcount;
	}

	public boolean isIsbaoming() {
		return isbaoming;
	}

	public String getGroupid() {
		return groupid;
	}
}
