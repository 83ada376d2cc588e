/*
 * Stand-in for the Easemob chat SDK's MessageBody (com.easemob.chat), written from what the chat
 * screens need: the content of a message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
