/*
 * Stand-in for the Easemob chat SDK's EMChat (com.easemob.chat), written from the app's callers.
 * There is no stored session to log in again with, so the auto-login setting is not kept.
 */
package com.easemob.chat;

public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private EMChat() {
	}

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void setAutoLogin(boolean autoLogin) {
	}

	/** True between a login's success and the next logout. */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
