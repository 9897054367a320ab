// Stand-in for the chat service's helper library (easemob chatuidemo): the contact list and the user's profile, in memory.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;
	private final UserProfileManager userProfileManager = new UserProfileManager();

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}
}
