// Stand-in for the chat service's SDK (easemob): there is no service to connect to, so there is nothing to set up.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
	}

	public void setDebugMode(boolean debugMode) {
	}
}
