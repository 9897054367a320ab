// Stand-in for the chat service's SDK (easemob): the chat groups, kept in memory for this process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private long nextId = System.currentTimeMillis();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** The groups live in memory here, so there is nothing to load. */
	public void loadAllGroups() {
	}

	public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired, int maxUsers) throws EaseMobException {
		String owner = currentUser();
		EMGroup group = new EMGroup(String.valueOf(nextId++), groupName);
		group.members.add(owner);
		if (members != null) {
			for (String member : members) {
				group.members.add(member);
			}
		}
		groups.put(group.getGroupId(), group);
		return group;
	}

	/** Joins a group; a group this process has not seen is taken as an existing one of the service. */
	public synchronized void joinGroup(String groupId) throws EaseMobException {
		String user = currentUser();
		if (groupId == null) {
			throw new EaseMobException("no group id");
		}
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup(groupId, groupId);
			groups.put(groupId, group);
		}
		if (!group.members.contains(user)) {
			group.members.add(user);
		}
	}

	/** The group with the id, or null when there is none. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** The groups the signed-in user belongs to. */
	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String user = currentUser();
		List<EMGroup> mine = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(user)) {
				mine.add(group);
			}
		}
		return mine;
	}

	private static String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in to the chat service");
		}
		return user;
	}
}
