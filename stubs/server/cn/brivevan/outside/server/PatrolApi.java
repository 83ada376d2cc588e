// Stands in for the backend's patrols: a patroller's schedules of lines, the points of a line and their
// checks, the records of patrolled points (with photos), and the history of each schedule by day.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.OutsideServer.page;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class PatrolApi {

	static void install(OutsideServer s) {
		s.on("patrol_execute_lineList", PatrolApi::lines);
		s.on("patrol_execute_locationList", PatrolApi::locations);
		s.on("patrol_execute_executeInit", PatrolApi::executeInit);
		s.on("patrol_execute_add", PatrolApi::add);
		s.on("patrol_execute_lineHistroy", PatrolApi::history);
		s.on("patrol_execute_lineHistroyDetail", PatrolApi::historyDetail);
	}

	private static String today() {
		return now().substring(0, 10);
	}

	/** PATROLID → a bare array of the patroller's schedules, with today's full start and end times. */
	static Object lines(Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject sc : r.server.store().where("patrolSchedules", "PATROLID", r.p("PATROLID")))
			out.add(obj("ID", str(sc, "ID"), "LINEID", str(sc, "LINEID"), "LINENAME", str(sc, "LINENAME"),
					"DAYS", str(sc, "DAYS"), "STIME", str(sc, "STIME"), "ETIME", str(sc, "ETIME"),
					"STIMESTR", today() + " " + str(sc, "STIME"), "ETIMESTR", today() + " " + str(sc, "ETIME")));
		return out;
	}

	/** LINEID + SCHEDULEID → the line's points; STATUS "已巡" when the point has a record today, else empty. */
	static Object locations(Req r) {
		Store s = r.server.store();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject l : s.where("patrolLocations", "LINEID", r.p("LINEID"))) {
			boolean done = s.find("patrolRecords", "SCHEDULEID", r.p("SCHEDULEID"), "LOCATIONID", str(l, "ID"),
					"STATDATE", today()) != null;
			rows.add(obj("LOCATIONID", str(l, "ID"), "NAME", str(l, "NAME"), "STATUS", done ? "已巡" : ""));
		}
		return page(rows, r);
	}

	/** LINEID + LOCATIONID → the point (name, full name, position) and its checks as tasks[{ID, REMARK}]. */
	static Object executeInit(Req r) {
		Store s = r.server.store();
		JsonObject l = s.find("patrolLocations", "ID", r.p("LOCATIONID"), "LINEID", r.p("LINEID"));
		if (l == null)
			return fail("巡更点不存在");
		JsonArray tasks = new JsonArray();
		for (JsonObject c : s.where("patrolChecks", "LOCATIONID", str(l, "ID")))
			tasks.add(obj("ID", str(c, "ID"), "REMARK", str(c, "REMARK")));
		return ok("name", str(l, "NAME"), "fullName", str(l, "FULLNAME"), "pointLatitude", str(l, "LATITUDE"),
				"pointLongitude", str(l, "LONGITUDE"), "tasks", tasks);
	}

	/** A patrolled point: the answers to its checks (tasks JSON), the fix and the photos, as today's record. */
	static Object add(Req r) {
		JsonArray tasks = new JsonArray(), imgs = new JsonArray();
		for (JsonElement t : JsonParser.parseString(r.p("tasks")).getAsJsonArray()) {
			JsonObject a = t.getAsJsonObject();
			tasks.add(obj("CHECKID", str(a, "id"), "REMARK", str(a, "remark"), "STATUS", str(a, "status")));
		}
		for (Req.Part f : r.files)
			imgs.add(r.keep(f));
		r.server.store().insert("patrolRecords", obj("SCHEDULEID", r.p("SCHEDULEID"), "LINEID", r.p("LINEID"),
				"LOCATIONID", r.p("LOCATIONID"), "CREATEUSER", r.p("CREATEUSER"), "CREATEUSERNAME",
				r.p("CREATEUSERNAME"), "LATITUDE", r.p("LATITUDE"), "LONGITUDE", r.p("LONGITUDE"),
				"STATDATE", today(), "CREATEDATE", now(), "TASKS", tasks, "IMGS", imgs));
		return ok();
	}

	/**
	 * PATROLID → one row a schedule and day (the days with records, and today), newest first. STATUS:
	 * 1 every point patrolled; today within the hours 0 none yet, 3 some; otherwise 2 points missed.
	 */
	static Object history(Req r) {
		Store s = r.server.store();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject sc : s.where("patrolSchedules", "PATROLID", r.p("PATROLID"))) {
			TreeSet<String> days = new TreeSet<>();
			days.add(today());
			for (JsonObject rec : s.where("patrolRecords", "SCHEDULEID", str(sc, "ID")))
				days.add(str(rec, "STATDATE"));
			int points = s.where("patrolLocations", "LINEID", str(sc, "LINEID")).size();
			boolean open = now().substring(11).compareTo(str(sc, "ETIME")) <= 0;
			for (String day : days.descendingSet()) {
				TreeSet<String> done = new TreeSet<>();
				for (JsonObject rec : s.where("patrolRecords", "SCHEDULEID", str(sc, "ID"), "STATDATE", day))
					done.add(str(rec, "LOCATIONID"));
				int status = done.size() == points ? 1 : day.equals(today()) && open ? (done.isEmpty() ? 0 : 3) : 2;
				rows.add(obj("SCHEDULEID", str(sc, "ID"), "LINENAME", str(sc, "LINENAME"), "STATDATE", day,
						"STATUS", status));
			}
		}
		return page(rows, r);
	}

	/** SCHEDULEID + STATDATE → details: each point of the line with that day's answers and photos. */
	static Object historyDetail(Req r) {
		Store s = r.server.store();
		JsonObject sc = s.find("patrolSchedules", "ID", r.p("SCHEDULEID"));
		if (sc == null)
			return fail("巡更计划不存在");
		JsonArray details = new JsonArray();
		for (JsonObject l : s.where("patrolLocations", "LINEID", str(sc, "LINEID"))) {
			JsonObject rec = s.find("patrolRecords", "SCHEDULEID", str(sc, "ID"), "LOCATIONID", str(l, "ID"),
					"STATDATE", r.p("STATDATE"));
			JsonArray tasks = new JsonArray(), imgs = new JsonArray();
			for (JsonObject c : s.where("patrolChecks", "LOCATIONID", str(l, "ID"))) {
				JsonObject answer = null;
				for (JsonElement a : rec == null ? new JsonArray() : rec.getAsJsonArray("TASKS"))
					if (str(c, "ID").equals(str(a.getAsJsonObject(), "CHECKID")))
						answer = a.getAsJsonObject();
				tasks.add(obj("NAME", str(c, "REMARK"), "REMARK", str(answer, "REMARK"),
						"STATUS", answer == null ? "0" : str(answer, "STATUS")));
			}
			for (JsonElement img : rec == null ? new JsonArray() : rec.getAsJsonArray("IMGS"))
				imgs.add(obj("URL", img.getAsString()));
			details.add(obj("NAME", str(l, "NAME"), "STATUS", rec == null ? 0 : 1, "tasks", tasks, "imgs", imgs));
		}
		return ok("details", details);
	}
}
