package com.prisatix.wuhan.entity;

/** A message kept on the phone by SaveChatUtil: the server's answer as it came, and 1 received or 2 sent. */
public class DbEntity {
	private String chat;
	private int type;
	private String memberid;

	public String getChat() {
		return chat;
	}

	public void setChat(String chat) {
		this.chat = chat;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}
}
