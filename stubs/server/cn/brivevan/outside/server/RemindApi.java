// Stands in for the backend's reminders: the inbox of each user, filled by the other areas' actions.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.newestFirst;
import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.OutsideServer.page;

import com.google.gson.JsonObject;

class RemindApi {

	static void install(OutsideServer s) {
		s.on("remind_List", RemindApi::list);
		s.on("remind_checkRemind", RemindApi::check);
	}

	/** SENDID (+ page, rows) → a page of the user's reminders, newest first: ID, TYPE, PID, TITLE, CONTENT, CREATEDATE, ISCHECK. */
	static Object list(Req r) {
		return page(newestFirst(r.server.store().where("reminds", "SENDID", r.p("SENDID")), "CREATEDATE"), r);
	}

	/** ID → the reminder is read (ISCHECK 1). */
	static Object check(Req r) {
		JsonObject m = r.server.store().find("reminds", "ID", r.p("ID"));
		if (m == null)
			return fail("提醒不存在");
		m.addProperty("ISCHECK", "1");
		return ok();
	}

	/** A new unread reminder for user sendId: TYPE as RemindBox maps it (1-20), PID the id its screen opens. */
	static JsonObject add(Store s, String sendId, int type, String pid, String title, String content) {
		return s.insert("reminds", obj("SENDID", sendId, "TYPE", String.valueOf(type), "PID", pid, "TITLE", title,
				"CONTENT", content, "CREATEDATE", now(), "ISCHECK", "0"));
	}
}
