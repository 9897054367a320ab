// Stand-in for the push service's SDK (igexin), which can't be had: initialize gives this install a client id.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private String clientid;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized String getClientid(Context context) {
		return clientid;
	}
}
