/*
 * Stand-in for the Easemob chat SDK's TextMessageBody (com.easemob.chat), written from what the
 * chat screens need: the text of a message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
