package com.prisatix.wuhan.entity;

/**
 * A message of the chat square as message/add.aspx and redmoney/pub.aspx answer it (type 1 text,
 * 2 picture, 4 envelope, 5 voice; contents is the text or the file's URL); direction is 1 for a
 * received and 2 for a sent message, set from where it was kept.
 */
public class ChatDataEntity {
	private String type;
	private String userimg;
	private String nickname;
	private String gender;
	private String age;
	private String contents;
	private String pubdate;
	private int redmoneyid;
	private int direction;

	public String getType() {
		return type;
	}

	public String getUserimg() {
		return userimg;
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

	public String getContents() {
		return contents;
	}

	public String getPubdate() {
		return pubdate;
	}

	public int getRedmoneyid() {
		return redmoneyid;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
