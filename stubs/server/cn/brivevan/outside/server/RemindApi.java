// Stands in for the backend's reminders: the inbox of each user, filled by the other areas' actions.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;

import com.google.gson.JsonObject;

class RemindApi {

	static void install(OutsideServer s) {
	}

	/** A new unread reminder for user sendId: TYPE as RemindBox maps it (1-20), PID the id its screen opens. */
	static JsonObject add(Store s, String sendId, int type, String pid, String title, String content) {
		return s.insert("reminds", obj("SENDID", sendId, "TYPE", String.valueOf(type), "PID", pid, "TITLE", title,
				"CONTENT", content, "CREATEDATE", now(), "ISCHECK", "0"));
	}
}
