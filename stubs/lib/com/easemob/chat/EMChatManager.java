/*
 * Stand-in for the Easemob chat SDK's EMChatManager (com.easemob.chat), written from the app's
 * callers and from what the chat screens need. There is no chat server: login always succeeds and
 * logout always works. The conversations of every account signed in during the process live in
 * memory: sending a message records it in the sender's conversation and delivers an unread copy to
 * the peer's conversation with the sender (for a group chat, to each other member's conversation
 * with the group). downloadFile copies the remote file to the local path. Callbacks run off the
 * main thread.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EMChat");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** account → (conversation id → conversation); the id is the peer's account or a group id. */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private volatile String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The password is never checked in this stub; the Easemob SDK checks it with its server and
	 * can fail.
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		worker.execute(new Runnable() {
			public void run() {
				currentUser = username;
				callback.onSuccess();
			}
		});
	}

	public void logout(final EMCallBack callback) {
		currentUser = null;
		worker.execute(new Runnable() {
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** The signed-in account, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/** The conversations are in memory already. */
	public void loadAllConversations() {
	}

	/** The signed-in account's conversation with a user or group, made empty when there is none. */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser == null ? "" : currentUser, username);
	}

	/** The signed-in account's conversations by user or group id (a copy; empty when signed out). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> own = currentUser == null ? null : conversations.get(currentUser);
		return own == null ? new Hashtable<String, EMConversation>() : new Hashtable<String, EMConversation>(own);
	}

	/**
	 * Sends a message made with EMMessage.createSendMessage to its receipt: records it in the
	 * signed-in account's conversation and delivers it, then calls back (the callback may be null).
	 */
	public void sendMessage(EMMessage message, final EMCallBack callback) {
		final String from = currentUser;
		if (from != null) {
			deliver(from, message);
		}
		if (callback != null) {
			worker.execute(new Runnable() {
				public void run() {
					if (from == null) {
						callback.onError(-1, "not logged in");
					} else {
						callback.onSuccess();
					}
				}
			});
		}
	}

	private synchronized void deliver(String from, EMMessage message) {
		String to = message.getTo();
		message.setFrom(from);
		message.direct = EMMessage.Direct.SEND;
		conversationOf(from, to).addMessage(message);
		List<String> receivers;
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(to);
			receivers = group == null ? new ArrayList<String>() : group.getMembers();
		} else {
			receivers = Collections.singletonList(to);
		}
		String id = message.getChatType() == EMMessage.ChatType.GroupChat ? to : from;
		for (String receiver : receivers) {
			if (!receiver.equals(from)) {
				conversationOf(receiver, id).addMessage(message.receivedCopy());
			}
		}
	}

	private EMConversation conversationOf(String account, String id) {
		Map<String, EMConversation> own = conversations.get(account);
		if (own == null) {
			own = new HashMap<String, EMConversation>();
			conversations.put(account, own);
		}
		EMConversation conversation = own.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id);
			own.put(id, conversation);
		}
		return conversation;
	}

	/**
	 * Copies remoteUrl (any URL Java can open) to localPath, sending the headers, with progress
	 * 0..100 while the length is known. An HTTP status of 400 or more, or a failed read, calls
	 * onError (with the status, or -1).
	 */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					URLConnection connection = new URL(remoteUrl).openConnection();
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							connection.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					if (connection instanceof HttpURLConnection) {
						int status = ((HttpURLConnection) connection).getResponseCode();
						if (status >= 400) {
							callback.onError(status, "HTTP " + status);
							return;
						}
					}
					long total = connection.getContentLength();
					File file = new File(localPath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					int last = -1;
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							int progress = total > 0 ? (int) (done * 100 / total) : 0;
							if (total > 0 && progress != last) {
								last = progress;
								callback.onProgress(progress, null);
							}
						}
					} finally {
						in.close();
						out.close();
					}
					if (last != 100) {
						callback.onProgress(100, null);
					}
					callback.onSuccess();
				} catch (IOException e) {
					callback.onError(-1, String.valueOf(e.getMessage()));
				}
			}
		}, "EMChat-download");
		thread.setDaemon(true);
		thread.start();
	}
}
