// Stands in for the backend's tasks and task photos.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.newestFirst;
import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.page;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class TaskApi {

	static void install(OutsideServer s) {
		s.on("task_List", TaskApi::list);
		s.on("task_initEdit", TaskApi::initEdit);
		s.on("task_Update", TaskApi::update);
		s.on("task_initDetail", TaskApi::detail);
		s.on("client_photo_upload", TaskApi::upload);
	}

	/** ASSIGNEEID + STATUS (0 not executed, 1 in progress, 5 completed) → a page of the user's tasks, newest first. */
	static Object list(Req r) {
		List<JsonObject> shown = new ArrayList<>();
		for (JsonObject t : newestFirst(r.server.store().where("tasks", "ASSIGNEEID", r.p("ASSIGNEEID"), "STATUS", r.p("STATUS")), "CREATEDATE"))
			shown.add(obj("ID", str(t, "ID"), "TASKTITLE", str(t, "TASKTITLE"), "CONTENT", str(t, "CONTENT"),
					"LINKMAN", str(t, "LINKMAN"), "CREATEDATE", str(t, "CREATEDATE")));
		return page(shown, r);
	}

	/** ID → LINKMAN, LINKNUMBER, EXECUTIONCONTENT of the task. */
	static Object initEdit(Req r) {
		JsonObject t = r.server.store().find("tasks", "ID", r.p("ID"));
		if (t == null)
			return fail("任务不存在");
		return obj("LINKMAN", str(t, "LINKMAN"), "LINKNUMBER", str(t, "LINKNUMBER"),
				"EXECUTIONCONTENT", str(t, "EXECUTIONCONTENT"));
	}

	/**
	 * ID, UPDATEUSER, EXECUTIONCONTENT, STATUS → flag 1 when the assignee set the task executed (1) or
	 * completed (5); flag 0 for another user, another status or an unknown task.
	 */
	static Object update(Req r) {
		JsonObject t = r.server.store().find("tasks", "ID", r.p("ID"));
		String status = r.p("STATUS");
		if (t == null || !String.valueOf(r.p("UPDATEUSER")).equals(str(t, "ASSIGNEEID"))
				|| !("1".equals(status) || "5".equals(status)))
			return obj("flag", 0);
		t.addProperty("EXECUTIONCONTENT", r.p("EXECUTIONCONTENT"));
		t.addProperty("STATUS", status);
		t.addProperty("UPDATEUSER", r.p("UPDATEUSER"));
		t.addProperty("UPDATEDATE", now());
		return obj("flag", 1);
	}

	/** ID → the task's TASKTITLE, UPDATEDATE, CONTENT, LINKMAN, LINKNUMBER, EXECUTIONCONTENT and photos[{URL}]. */
	static Object detail(Req r) {
		Store s = r.server.store();
		JsonObject t = s.find("tasks", "ID", r.p("ID"));
		if (t == null)
			return fail("任务不存在");
		JsonArray photos = new JsonArray();
		for (JsonObject p : s.where("photos", "PID", str(t, "ID"), "TYPE", "1"))
			photos.add(obj("URL", str(p, "URL")));
		return obj("TASKTITLE", str(t, "TASKTITLE"), "UPDATEDATE", str(t, "UPDATEDATE"), "CONTENT", str(t, "CONTENT"),
				"LINKMAN", str(t, "LINKMAN"), "LINKNUMBER", str(t, "LINKNUMBER"),
				"EXECUTIONCONTENT", str(t, "EXECUTIONCONTENT"), "photos", photos);
	}

	/**
	 * Multipart USER_NAME, USER_ID, REMARK, LATITUDE, LONGITUDE, PID, TYPE ("1" = task) and the parts
	 * "file": each kept as a photo of the record. An unknown task is refused (the upload fails).
	 */
	static Object upload(Req r) {
		Store s = r.server.store();
		if ("1".equals(r.p("TYPE")) && s.find("tasks", "ID", r.p("PID")) == null)
			throw new IllegalArgumentException("no task " + r.p("PID"));
		for (Req.Part part : r.files)
			if ("file".equals(part.field))
				s.insert("photos", obj("PID", r.p("PID"), "TYPE", r.p("TYPE"), "USER_ID", r.p("USER_ID"),
						"USER_NAME", r.p("USER_NAME"), "REMARK", r.p("REMARK"), "LATITUDE", r.p("LATITUDE"),
						"LONGITUDE", r.p("LONGITUDE"), "URL", r.keep(part), "CREATEDATE", now()));
		return new JsonPrimitive(true);
	}
}
