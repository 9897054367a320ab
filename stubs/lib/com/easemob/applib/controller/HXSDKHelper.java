// Stand-in for the chat service's helper library (easemob applib): the one helper of the app.
package com.easemob.applib.controller;

import com.easemob.chatuidemo.DemoHXSDKHelper;

public abstract class HXSDKHelper {
	private static HXSDKHelper instance;

	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new DemoHXSDKHelper();
		}
		return instance;
	}
}
