/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), written from the app's callers.
 * No push service: initialize may be called any number of times, and the first call makes the
 * client id (32 hex digits) that every later getClientid returns; before it, the id is null.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private String clientId;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized String getClientid(Context context) {
		return clientId;
	}
}
