// Stands in for the backend's applications (overtime, leave, time off, outing, travel) and their approval.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.newestFirst;
import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.page;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Tables overtimes, leaves (a comp-time-off is a leave of TYPE 6), offs (outings) and travels; each row keeps
 * CREATEUSER(NAME), COMPANYID, STARTTIME, ENDTIME, REASON, CREATEDATE, STATUS (0 pending, 1 approved, 2
 * rejected), APPROVAL (opinion), APPROVEUSERID (the applicant's supervisor), APPROVEUSERNAME, plus its own fields.
 * The applicant's lists show STATUS as 未审核 / 审核通过 / 审核未通过, the details as 未审核 / 同意申请 /
 * 拒绝申请, the approver's lists as the number.
 */
class ApplyApi {

	static final String[] MINE = { "未审核", "审核通过", "审核未通过" }, DETAIL = { "未审核", "同意申请", "拒绝申请" };

	static void install(OutsideServer s) {
		s.on("overtime_Add", r -> add(r, "overtimes", "TYPE"));
		s.on("leave_Add", r -> add(r, "leaves", "TYPE"));
		s.on("off_Add", r -> add(r, "offs", "PLACE"));
		s.on("travel_Add", r -> add(r, "travels", "PLACE", "PLAN", "BUDGET", "ADVANCE", "REMARK"));

		s.on("overtime_List", r -> mine(r, "overtimes", row -> true));
		// the leave history leaves out the type TYPEFILTER names (the time off), the time-off history asks for TYPE
		s.on("leave_List", r -> mine(r, "leaves", row -> r.p("TYPE") != null ? r.p("TYPE").equals(str(row, "TYPE"))
				: !String.valueOf(r.p("TYPEFILTER")).equals(str(row, "TYPE"))));
		s.on("off_List", r -> mine(r, "offs", row -> true));
		s.on("travel_List", r -> mine(r, "travels", row -> true));

		s.on("overtime_OverTimeList", r -> toApprove(r, "overtimes", row -> true));
		// both approval lists send TYPE 6: the leave list leaves it out, the time-off list keeps only it
		s.on("leave_ApproveList", r -> toApprove(r, "leaves", row -> !String.valueOf(r.p("TYPE")).equals(str(row, "TYPE"))));
		s.on("leave_WorkOffList", r -> toApprove(r, "leaves", row -> String.valueOf(r.p("TYPE")).equals(str(row, "TYPE"))));
		s.on("off_WorkOutList", r -> toApprove(r, "offs", row -> true));
		s.on("travel_TravelList", r -> toApprove(r, "travels", row -> true));

		s.on("overtime_initDetail", r -> detail(r, "overtimes"));
		s.on("leave_initDetail", r -> detail(r, "leaves"));
		s.on("off_initDetail", r -> detail(r, "offs"));
		s.on("travel_initDetail", r -> detail(r, "travels"));

		s.on("overtime_Update", r -> decide(r, "overtimes"));
		s.on("leave_Update", r -> decide(r, "leaves"));
		s.on("off_Update", r -> decide(r, "offs"));
		s.on("travel_Update", r -> decide(r, "travels"));
	}

	/** The application's name and the reminder TYPEs (as RemindBox opens them) of its approver and its applicant. */
	private static Object[] kind(String table, JsonObject row) {
		switch (table) {
		case "overtimes":
			return new Object[] { "加班", 3, 15 };
		case "leaves":
			return "6".equals(str(row, "TYPE")) ? new Object[] { "调休", 5, 17 } : new Object[] { "请假", 4, 16 };
		case "offs":
			return new Object[] { "外出", 6, 18 };
		default:
			return new Object[] { "出差", 7, 19 };
		}
	}

	/** CREATEUSER, CREATEUSERNAME, STARTTIME, ENDTIME, REASON and the kind's fields → a pending row for the supervisor. */
	static Object add(Req r, String table, String... fields) {
		Store s = r.server.store();
		JsonObject user = s.find("users", "ID", r.p("CREATEUSER"));
		if (user == null)
			return obj("flag", 0, "msg", "用户不存在");
		JsonObject sup = s.find("supervisors", "CREATEUSER", str(user, "ID"));
		JsonObject row = obj("CREATEUSER", str(user, "ID"), "CREATEUSERNAME", r.p("CREATEUSERNAME"),
				"COMPANYID", str(user, "COMPANYID"), "STARTTIME", r.p("STARTTIME"), "ENDTIME", r.p("ENDTIME"),
				"REASON", r.p("REASON"), "CREATEDATE", now(), "STATUS", "0", "APPROVAL", null,
				"APPROVEUSERID", str(sup, "SUPERVISORID"), "APPROVEUSERNAME", str(sup, "SUPERVISORNAME"));
		for (String f : fields)
			row.addProperty(f, r.p(f));
		s.insert(table, row);
		Object[] k = kind(table, row);
		if (sup != null)
			RemindApi.add(s, str(sup, "SUPERVISORID"), (Integer) k[1], str(row, "ID"), k[0] + "审批",
					str(row, "CREATEUSERNAME") + "提交了" + k[0] + "申请，请审批");
		return obj("flag", 1);
	}

	/** The rows of the table that pass, newest first. */
	private static List<JsonObject> rows(Store s, String table, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : s.table(table))
			if (keep.test(row))
				out.add(row);
		return newestFirst(out, "CREATEDATE");
	}

	/** CREATEUSER → a page of the user's applications: ID, CREATEDATE, TYPE (its text), PLACE, STATUS as text. */
	static Object mine(Req r, String table, Predicate<JsonObject> keep) {
		Store s = r.server.store();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows(s, table, row -> String.valueOf(r.p("CREATEUSER")).equals(str(row, "CREATEUSER")) && keep.test(row)))
			out.add(obj("ID", str(row, "ID"), "CREATEDATE", str(row, "CREATEDATE"), "TYPE", typeText(s, table, row),
					"PLACE", str(row, "PLACE"), "STATUS", MINE[status(row)]));
		return page(out, r);
	}

	/** APPROVEUSERID → a page of the applications sent to the user: the row with STATUS as its number. */
	static Object toApprove(Req r, String table, Predicate<JsonObject> keep) {
		Store s = r.server.store();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows(s, table, row -> String.valueOf(r.p("APPROVEUSERID")).equals(str(row, "APPROVEUSERID")) && keep.test(row))) {
			JsonObject o = row.deepCopy();
			o.addProperty("TYPE", typeText(s, table, row));
			out.add(o);
		}
		return page(out, r);
	}

	/** ID → the application with TYPE as its text and STATUS as 未审核 / 同意申请 / 拒绝申请. */
	static Object detail(Req r, String table) {
		Store s = r.server.store();
		JsonObject row = s.find(table, "ID", r.p("ID"));
		if (row == null)
			return fail("申请不存在");
		JsonObject o = row.deepCopy();
		o.addProperty("TYPE", typeText(s, table, row));
		o.addProperty("STATUS", DETAIL[status(row)]);
		return o;
	}

	/** ID, UPDATEUSER (the approver), STATUS 1 (approve) or 2 (reject), APPROVAL, APPROVEUSERNAME → decided once. */
	static Object decide(Req r, String table) {
		Store s = r.server.store();
		JsonObject row = s.find(table, "ID", r.p("ID"));
		String decision = r.p("STATUS");
		if (row == null || status(row) != 0 || !String.valueOf(r.p("UPDATEUSER")).equals(str(row, "APPROVEUSERID"))
				|| !("1".equals(decision) || "2".equals(decision)))
			return obj("flag", 0, "msg", "申请不存在或已审批");
		row.addProperty("STATUS", decision);
		row.addProperty("APPROVAL", r.p("APPROVAL"));
		row.addProperty("APPROVEUSERNAME", r.p("APPROVEUSERNAME"));
		row.addProperty("UPDATEUSER", r.p("UPDATEUSER"));
		row.addProperty("UPDATEDATE", now());
		Object[] k = kind(table, row);
		RemindApi.add(s, str(row, "CREATEUSER"), (Integer) k[2], str(row, "ID"), k[0] + "申请审批结果",
				r.p("APPROVEUSERNAME") + ("1".equals(decision) ? "同意了" : "拒绝了") + "你的" + k[0] + "申请");
		return obj("flag", 1);
	}

	/** 0 pending, 1 approved, 2 rejected. */
	private static int status(JsonObject row) {
		String v = str(row, "STATUS");
		return "1".equals(v) ? 1 : "2".equals(v) ? 2 : 0;
	}

	/** An overtime's or leave's TYPE code as its text from the code list; others have none. */
	private static String typeText(Store s, String table, JsonObject row) {
		String field = table.equals("overtimes") ? "OUTSIDE_APPLY_OVERTIME_TYPE" : table.equals("leaves") ? "OUTSIDE_APPLY_LEAVE_TYPE" : null;
		return field == null ? null : str(s.find("codes", "FIELD", field, "CODE", str(row, "TYPE")), "CODEDESC");
	}
}
