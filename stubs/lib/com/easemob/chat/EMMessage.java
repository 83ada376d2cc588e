/*
 * Stand-in for the Easemob chat SDK's EMMessage (com.easemob.chat), written from what the chat
 * screens need: a text or file message between two accounts, or to a group.
 */
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/** SEND for the signed-in account's own messages, RECEIVE for the others'. */
	public Direct direct;

	private final Type type;
	private final String msgId;
	private final long msgTime;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private MessageBody body;
	boolean unread;

	private EMMessage(Type type, String msgId, long msgTime) {
		this.type = type;
		this.msgId = msgId;
		this.msgTime = msgTime;
	}

	/** A message to send from the signed-in account; set its body and receipt. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, UUID.randomUUID().toString(), System.currentTimeMillis());
		message.direct = Direct.SEND;
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** An unread message to the signed-in account; set its body and sender. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, UUID.randomUUID().toString(), System.currentTimeMillis());
		message.direct = Direct.RECEIVE;
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.unread = true;
		return message;
	}

	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, msgId, msgTime);
		copy.direct = Direct.RECEIVE;
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.unread = true;
		return copy;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** The receiving account, or the group id for a group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	/** Milliseconds since the epoch. */
	public long getMsgTime() {
		return msgTime;
	}

	public boolean isUnread() {
		return unread;
	}
}
