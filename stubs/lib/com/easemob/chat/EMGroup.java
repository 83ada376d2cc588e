/*
 * Stand-in for the Easemob chat SDK's EMGroup (com.easemob.chat), written from the app's callers
 * and from what the groups screen needs: a group chat with its owner and member accounts.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	private final String groupName;
	private final String description;
	private final String owner;
	private final List<String> members;

	EMGroup(String groupId, String groupName, String description, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
		this.members = members;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	/** The member accounts, the owner first. */
	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
