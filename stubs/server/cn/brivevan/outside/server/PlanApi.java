// Stands in for the backend's work plans and their replies.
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tables: plans {ID, STATDATE (yyyy-MM-dd HH:mm), PLANCONTENT, REMARK, CREATEUSER, USERNAME, COMPANYID,
 * CREATEDATE} and planReplies {ID, PLANID, CONTENT, CREATEUSER, CREATEUSERNAME, CREATEDATE}; a plan's
 * REPLYNUM is the count of its replies.
 */
class PlanApi {

	static void install(OutsideServer s) {
		s.on("work_client_monthDetail", PlanApi::month);
		s.on("work_client_newList", PlanApi::day);
		s.on("work_client_WorkPlan", PlanApi::add);
		s.on("work_client_workPlanDetail", PlanApi::detail);
		s.on("work_client_replyList", PlanApi::replies);
		s.on("work_client_addReply", PlanApi::reply);
	}

	private static int replyNum(Store s, String planId) {
		return s.where("planReplies", "PLANID", planId).size();
	}

	/** The user's plans whose STATDATE starts with the given day or month, earliest first. */
	private static List<JsonObject> plansOf(Store s, String user, String prefix) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : s.where("plans", "CREATEUSER", user))
			if (prefix != null && String.valueOf(str(p, "STATDATE")).startsWith(prefix))
				out.add(p);
		out.sort(Comparator.comparing(p -> String.valueOf(str(p, "STATDATE"))));
		return out;
	}

	/** userId + monthStr (yyyy-MM) → details[{STATDATE (yyyy-MM-dd), REPLYNUM}], one per day with plans. */
	static Object month(Req r) {
		Store s = r.server.store();
		Map<String, Integer> days = new TreeMap<>();
		for (JsonObject p : plansOf(s, r.p("userId"), r.p("monthStr") + "-"))
			days.merge(str(p, "STATDATE").substring(0, 10), replyNum(s, str(p, "ID")), Integer::sum);
		JsonArray details = new JsonArray();
		for (Map.Entry<String, Integer> d : days.entrySet())
			details.add(obj("STATDATE", d.getKey(), "REPLYNUM", d.getValue()));
		return ok("details", details);
	}

	/** A plan as the day list and the detail read it. */
	private static JsonObject plan(Store s, JsonObject p) {
		return obj("ID", str(p, "ID"), "STATDATE", str(p, "STATDATE"), "PLANCONTENT", str(p, "PLANCONTENT"),
				"REMARK", str(p, "REMARK"), "CREATEUSER", str(p, "CREATEUSER"), "USERNAME", str(p, "USERNAME"),
				"REPLYNUM", replyNum(s, str(p, "ID")));
	}

	/** CREATEUSER + STATDATE (yyyy-MM-dd) → a page of that user's plans of the day. */
	static Object day(Req r) {
		Store s = r.server.store();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : plansOf(s, r.p("CREATEUSER"), r.p("STATDATE")))
			rows.add(plan(s, p));
		return page(rows, r);
	}

	/** STATDATE (yyyy-MM-dd HH:mm), PLANCONTENT, REMARK, CREATEUSER → a new plan of that user. */
	static Object add(Req r) {
		Store s = r.server.store();
		JsonObject u = s.find("users", "ID", r.p("CREATEUSER"));
		if (u == null)
			return fail("用户不存在");
		String date = r.p("STATDATE"), content = r.p("PLANCONTENT");
		if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}.*") || content == null || content.trim().isEmpty())
			return fail("请填写计划时间和具体内容！");
		s.insert("plans", obj("STATDATE", date, "PLANCONTENT", content, "REMARK", r.p("REMARK"),
				"CREATEUSER", str(u, "ID"), "USERNAME", str(u, "USERNAME"), "COMPANYID", str(u, "COMPANYID"),
				"CREATEDATE", now()));
		return ok("msg", "保存成功");
	}

	/** ID → the plan, flat. */
	static Object detail(Req r) {
		Store s = r.server.store();
		JsonObject p = s.find("plans", "ID", r.p("ID"));
		return p == null ? fail("计划不存在") : plan(s, p);
	}

	/** PLANID → a page of its replies, newest first (the thread adapter turns each page round). */
	static Object replies(Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject e : r.server.store().where("planReplies", "PLANID", r.p("PLANID")))
			rows.add(obj("ID", str(e, "ID"), "PLANID", str(e, "PLANID"), "CONTENT", str(e, "CONTENT"),
					"CREATEUSER", str(e, "CREATEUSER"), "CREATEUSERNAME", str(e, "CREATEUSERNAME"),
					"CREATEDATE", str(e, "CREATEDATE")));
		return page(newestFirst(rows, "CREATEDATE"), r);
	}

	/**
	 * PLANID, CONTENT, CREATEUSER, CREATEUSERNAME → a new reply; someone else's reply reminds the plan's
	 * owner (TYPE 14, the plan detail).
	 */
	static Object reply(Req r) {
		Store s = r.server.store();
		JsonObject p = s.find("plans", "ID", r.p("PLANID"));
		if (p == null)
			return fail("计划不存在");
		String content = r.p("CONTENT");
		if (content == null || content.trim().isEmpty())
			return fail("回复内容不能为空");
		s.insert("planReplies", obj("PLANID", str(p, "ID"), "CONTENT", content, "CREATEUSER", r.p("CREATEUSER"),
				"CREATEUSERNAME", r.p("CREATEUSERNAME"), "CREATEDATE", now()));
		if (!str(p, "CREATEUSER").equals(r.p("CREATEUSER")))
			RemindApi.add(s, str(p, "CREATEUSER"), 14, str(p, "ID"), "工作计划",
					r.p("CREATEUSERNAME") + "回复了您的工作计划：" + content);
		return ok();
	}
}
