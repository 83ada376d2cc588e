/*
 * Stand-in for the Easemob chat SDK's EMGroupManager (com.easemob.chat), written from the app's
 * callers and from what the groups screen needs. There is no chat server: the groups made during
 * the process live in memory, and an account's groups are those it is a member of. getGroup
 * returns null for an id that is no group (such as a user's account).
 */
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

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** The groups are in memory already. */
	public void loadAllGroups() {
	}

	/** The signed-in account's groups; throws when no account is signed in. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new EaseMobException("not logged in");
		}
		return getAllGroups();
	}

	/** The signed-in account's groups, oldest first. */
	public synchronized List<EMGroup> getAllGroups() {
		String user = EMChatManager.getInstance().getCurrentUser();
		List<EMGroup> own = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.getMembers().contains(user)) {
				own.add(group);
			}
		}
		return own;
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/**
	 * Makes a group owned by the signed-in account with the given member accounts (the owner is a
	 * member too); throws when no account is signed in.
	 */
	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members)
			throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException("not logged in");
		}
		List<String> accounts = new ArrayList<String>();
		accounts.add(owner);
		for (String member : members) {
			if (!accounts.contains(member)) {
				accounts.add(member);
			}
		}
		String id = String.valueOf(nextId++);
		EMGroup group = new EMGroup(id, groupName, desc, owner, accounts);
		groups.put(id, group);
		return group;
	}
}
