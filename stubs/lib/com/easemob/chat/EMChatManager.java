// Stand-in for the chat service's SDK (easemob): a sign-in that always succeeds and keeps the user in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Signs the user in and answers on a background thread, as the service does. */
	public void login(final String username, String password, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentUser = username;
				callBack.onSuccess();
			}
		}).start();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The conversations live in memory here, so there is nothing to load. */
	public void loadAllConversations() {
	}
}
