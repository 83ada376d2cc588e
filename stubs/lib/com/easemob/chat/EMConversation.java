/*
 * Stand-in for the Easemob chat SDK's EMConversation (com.easemob.chat), written from the app's
 * callers and from what the chat screens need: the messages with one user or group, oldest first;
 * the unread count is the number of received messages not yet marked read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The peer's account, or the group id. */
	public String getUserName() {
		return userName;
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message read. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
	}

	/** The messages, oldest first (the list itself, for an adapter). */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** The newest message, or null. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Adds a message (a received one counts as unread); adding the same message again does nothing. */
	public synchronized void addMessage(EMMessage message) {
		for (EMMessage m : messages) {
			if (m.getMsgId().equals(message.getMsgId())) {
				return;
			}
		}
		messages.add(message);
	}
}
