// Stand-in for the push service's SDK (igexin), which can't be had: initialize gives this install a client
// id and hands it to the app's receiver with a CLIENTID intent; a push is a MESSAGE intent to that receiver.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	/** The intents the service sends to the app's receiver, with the extras clientid and message. */
	public static final String ACTION_CLIENTID = "com.igexin.sdk.stand_in.CLIENTID";
	public static final String ACTION_MESSAGE = "com.igexin.sdk.stand_in.MESSAGE";

	private static final PushManager INSTANCE = new PushManager();
	private String clientid;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
		}
		context.sendBroadcast(new Intent(ACTION_CLIENTID).setPackage(context.getPackageName())
				.putExtra("clientid", clientid));
	}

	public synchronized String getClientid(Context context) {
		return clientid;
	}
}
