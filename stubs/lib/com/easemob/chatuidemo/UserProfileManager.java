// Stand-in for the chat service's helper library (easemob chatuidemo): the signed-in user's nickname and avatar, in memory.
package com.easemob.chatuidemo;

public class UserProfileManager {
	private String nickName;
	private byte[] avatar;

	public synchronized boolean updateParseNickName(String nickName) {
		this.nickName = nickName;
		return true;
	}

	public synchronized void uploadUserAvatar(byte[] data) {
		this.avatar = data;
	}
}
