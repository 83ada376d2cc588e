// Stands in for the backend's information collection, its evaluation, and public resources.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.newestFirst;
import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.OutsideServer.page;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class CollectApi {

	static void install(OutsideServer s) {
		s.on("collect_add", CollectApi::add);
		s.on("collect_List", CollectApi::mine);
		s.on("collect_ApproveList", CollectApi::sentToMe);
		s.on("collect_initDetail", CollectApi::detail);
		s.on("collect_Update", CollectApi::rate);
		s.on("outside_info_notice_client_newList", CollectApi::resources);
	}

	/**
	 * A report (multipart): its fields, then imgSize photo parts and the attachments named by fileNames
	 * (comma list, in part order); kept unrated (STATUS 0) with a reminder (TYPE 11) for the recipient.
	 * A sender or recipient unknown to the company is refused with HTTP 500, as the app only reads the status.
	 */
	static Object add(Req r) {
		Store s = r.server.store();
		JsonObject sender = s.find("users", "ID", r.p("CREATEUSER"));
		JsonObject to = s.find("users", "ID", r.p("SENDID"));
		if (sender == null || to == null || !str(sender, "COMPANYID").equals(str(to, "COMPANYID")))
			throw new IllegalArgumentException("unknown sender or recipient");
		int photos = Math.min(r.num("imgSize", 0), r.files.size());
		String names = r.p("fileNames");
		String[] fileNames = names == null || names.isEmpty() ? new String[0] : names.split(",");
		JsonArray imgs = new JsonArray(), files = new JsonArray();
		for (int i = 0; i < r.files.size(); i++) {
			Req.Part part = r.files.get(i);
			if (i < photos) {
				imgs.add(obj("URL", r.keep(part)));
			} else {
				int k = i - photos;
				String name = k < fileNames.length ? fileNames[k] : part.fileName;
				files.add(obj("URL", r.keep(new Req.Part(part.field, name, part.data))));
			}
		}
		JsonObject row = s.insert("collects", obj("TITLE", r.p("TITLE"), "CONTENT", r.p("CONTENT"),
				"LOCATION", r.p("LOCATION"), "LATITUDE", r.p("LATITUDE"), "LONGITUDE", r.p("LONGITUDE"),
				"SENDID", str(to, "ID"), "SENDNAME", r.p("SENDNAME"), "CREATEUSER", str(sender, "ID"),
				"CREATEUSERNAME", r.p("CREATEUSERNAME"), "COMPANYID", str(sender, "COMPANYID"),
				"CREATEDATE", now(), "STATUS", "0", "photos", imgs, "files", files));
		RemindApi.add(s, str(to, "ID"), 11, str(row, "ID"), "信息采集审批",
				r.p("CREATEUSERNAME") + "发来信息：" + r.p("TITLE"));
		return ok("ID", str(row, "ID"));
	}

	/** CREATEUSER → the user's own reports, newest first. */
	static Object mine(Req r) {
		return page(newestFirst(r.server.store().where("collects", "CREATEUSER", r.p("CREATEUSER")), "CREATEDATE"), r);
	}

	/** SENDID → the reports sent to the user, newest first. */
	static Object sentToMe(Req r) {
		return page(newestFirst(r.server.store().where("collects", "SENDID", r.p("SENDID")), "CREATEDATE"), r);
	}

	/** ID → the report with its photos[{URL}] and files[{URL}]. */
	static Object detail(Req r) {
		JsonObject row = r.server.store().find("collects", "ID", r.p("ID"));
		return row == null ? fail("信息不存在") : row;
	}

	/**
	 * ID + STATUS (1-4) + UPDATEUSER → the rating, by the report's recipient only; {flag: 1} when given,
	 * with a reminder (TYPE 20) for the reporter, else {flag: 0}.
	 */
	static Object rate(Req r) {
		Store s = r.server.store();
		JsonObject row = s.find("collects", "ID", r.p("ID"));
		int status = r.num("STATUS", 0);
		if (row == null || status < 1 || status > 4 || !str(row, "SENDID").equals(r.p("UPDATEUSER")))
			return obj("flag", 0);
		row.addProperty("STATUS", String.valueOf(status));
		row.addProperty("UPDATEUSER", r.p("UPDATEUSER"));
		row.addProperty("UPDATEDATE", now());
		RemindApi.add(s, str(row, "CREATEUSER"), 20, str(row, "ID"), "信息采集", str(row, "SENDNAME") + "评定了信息：" + str(row, "TITLE"));
		return obj("flag", 1);
	}

	/**
	 * COMPANYID → list: the company's enabled notices, newest first, grouped by the day they were made
	 * (a group as InfoNotice reads it: ID, TITLE, CONTENT, CREATEDATE, ..., url, type). This list speaks
	 * its own type code (1 资源分享, 2 规章制度, 3 通知公告) for the notices' TYPE (1 规章制度, 2 通知公告, 3 资源共享).
	 */
	static Object resources(Req r) {
		Map<String, JsonArray> days = new LinkedHashMap<>();
		for (JsonObject n : newestFirst(r.server.store().where("notices", "COMPANYID", r.p("COMPANYID"), "ENABLED", "1"), "CREATEDATE")) {
			days.computeIfAbsent(str(n, "CREATEDATE").substring(0, 10), k -> new JsonArray())
					.add(obj("ID", n.get("ID").getAsInt(), "TITLE", str(n, "TITLE"), "CONTENT", str(n, "CONTENT"),
							"CREATEUSERNAME", str(n, "CREATEUSERNAME"), "CREATEDATE", str(n, "CREATEDATE"),
							"UPDATEDATE", str(n, "UPDATEDATE"), "ENABLED", 1, "url", str(n, "url"),
							"type", n.get("TYPE").getAsInt() % 3 + 1));
		}
		JsonArray list = new JsonArray();
		for (JsonArray day : days.values())
			list.add(day);
		return ok("list", list);
	}
}
