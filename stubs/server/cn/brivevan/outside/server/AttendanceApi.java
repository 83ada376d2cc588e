// Stands in for the backend's attendance: GPS check-in and check-out, work places, shift photo check-in.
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

import java.util.Calendar;
import java.util.List;

/**
 * Tables: places (ID, NAME, LONGITUDE, LATITUDE, COMPANYID); attendanceSets, the rule of a company or of
 * one of its departments (ID, COMPANYID, DEPTID or none, STARTTIME / ENDTIME "HH:mm:ss", SCOPE metres,
 * DAYS the days of the week it applies, Sunday = 1 as in Calendar); attendances, one a user and day
 * (STIME, and ETIME once signed out, "yyyy-MM-dd HH:mm:ss"); mobileAttendances, the shift photo
 * check-ins (URL of the photo kept by the server).
 */
class AttendanceApi {

	static void install(OutsideServer s) {
		s.on("outside_work_place_client_List", AttendanceApi::places);
		s.on("outside_work_Attend_client_checkToday", AttendanceApi::checkToday);
		s.on("outside_work_Attend_client_List", AttendanceApi::list);
		s.on("outside_work_Attend_client_Add", AttendanceApi::signIn);
		s.on("outside_work_Attend_client_EndTime", AttendanceApi::signOut);
		s.on("mobileattendance_add", AttendanceApi::shiftAdd);
		s.on("mobileattendance_List", AttendanceApi::shiftList);
	}

	/** COMPANYID + userid → places[{ID, NAME, LONGITUDE, LATITUDE}] of the company, lastPlace = the place of the user's newest record. */
	static Object places(Req r) {
		Store s = r.server.store();
		JsonArray places = new JsonArray();
		for (JsonObject p : s.where("places", "COMPANYID", r.p("COMPANYID")))
			places.add(obj("ID", str(p, "ID"), "NAME", str(p, "NAME"), "LONGITUDE", str(p, "LONGITUDE"),
					"LATITUDE", str(p, "LATITUDE")));
		List<JsonObject> mine = records(s, r.p("userid"));
		return obj("places", places, "lastPlace", mine.isEmpty() ? null : str(mine.get(0), "PLACEID"));
	}

	/**
	 * USERID + DEPTID + COMPANYID → today's rule (the department's, else the company's) and where the user
	 * stands: isNeed (the rule applies today), isNeedSignIn (no record today), isNeedSignOut (not signed
	 * out yet), isLate / isEarly (now after the start / before the end), attendanceId of today's record.
	 */
	static Object checkToday(Req r) {
		Store s = r.server.store();
		JsonObject set = s.find("attendanceSets", "COMPANYID", r.p("COMPANYID"), "DEPTID", r.p("DEPTID"));
		if (set == null)
			for (JsonObject c : s.where("attendanceSets", "COMPANYID", r.p("COMPANYID")))
				if (set == null && str(c, "DEPTID") == null)
					set = c;
		if (set == null)
			return fail("未设置考勤规则");
		Calendar c = Calendar.getInstance();
		boolean need = ("," + str(set, "DAYS") + ",").contains("," + c.get(Calendar.DAY_OF_WEEK) + ",");
		JsonObject today = today(s, r.p("USERID"));
		String time = now().substring(11);
		JsonObject reply = obj("attendanceSetId", Integer.parseInt(str(set, "ID")), "isNeed", need,
				"isNeedSignIn", need && today == null, "isNeedSignOut", need && (today == null || str(today, "ETIME") == null),
				"isLate", time.compareTo(str(set, "STARTTIME")) > 0, "isEarly", time.compareTo(str(set, "ENDTIME")) < 0,
				"startTimeStr", str(set, "STARTTIME"), "endTimeStr", str(set, "ENDTIME"),
				"scope", Integer.parseInt(str(set, "SCOPE")));
		if (today != null)
			reply.addProperty("attendanceId", Integer.parseInt(str(today, "ID")));
		return reply;
	}

	/** CREATEUSER → a page of the user's records, newest first; ETIME only once signed out. */
	static Object list(Req r) {
		return page(records(r.server.store(), r.p("CREATEUSER")), r);
	}

	/** Sign in: today's record of USERID with STIME now, the place, SREMARK (late reason), position and UPLOADWAY. */
	static Object signIn(Req r) {
		Store s = r.server.store();
		if (today(s, r.p("USERID")) != null)
			return fail("今日已签到");
		JsonObject row = s.insert("attendances", obj("USERID", r.p("USERID"), "USERNAME", r.p("USERNAME"),
				"PLACEID", r.p("PLACEID"), "PLACENAME", r.p("PLACENAME"), "STIME", now(), "SREMARK", r.p("SREMARK"),
				"LATITUDE", r.p("LATITUDE"), "LONGITUDE", r.p("LONGITUDE"), "UPLOADWAY", r.p("UPLOADWAY"),
				"TYPE", r.p("TYPE"), "attendanceSetId", r.p("attendanceSetId"),
				"CREATEUSER", r.p("CREATEUSER"), "CREATEUSERNAME", r.p("CREATEUSERNAME")));
		return ok("attendanceId", Integer.parseInt(str(row, "ID")));
	}

	/** Sign out of record ID (UPDATEUSER's own): ETIME now, the place, EREMARK (early reason), position and way kept apart from the sign-in's. */
	static Object signOut(Req r) {
		JsonObject row = r.server.store().find("attendances", "ID", r.p("ID"), "USERID", r.p("UPDATEUSER"));
		if (row == null)
			return fail("没有签到记录");
		row.addProperty("ETIME", now());
		row.addProperty("EPLACEID", r.p("EPLACEID"));
		row.addProperty("EPLACENAME", r.p("EPLACENAME"));
		row.addProperty("EREMARK", r.p("EREMARK"));
		row.addProperty("ELATITUDE", r.p("LATITUDE"));
		row.addProperty("ELONGITUDE", r.p("LONGITUDE"));
		row.addProperty("EUPLOADWAY", r.p("UPLOADWAY"));
		row.addProperty("UPDATEUSER", r.p("UPDATEUSER"));
		return ok();
	}

	/** Shift check-in (multipart): exactly one photo part "file", kept as URL, with the position, address and remark. */
	static Object shiftAdd(Req r) {
		if (r.files.size() != 1)
			return fail("需上传一张照片");
		r.server.store().insert("mobileAttendances", obj("CREATEUSER", r.p("CREATEUSER"),
				"CREATEUSERNAME", r.p("CREATEUSERNAME"), "COMPANYID", r.p("COMPANYID"), "LONGITUDE", r.p("LONGITUDE"),
				"LATITUDE", r.p("LATITUDE"), "UPLOADWAY", r.p("UPLOADWAY"), "POSITION", r.p("POSITION"),
				"REMARK", r.p("REMARK"), "FILENAME", r.p("fileNames"), "URL", r.keep(r.files.get(0)),
				"CREATEDATE", now()));
		return ok();
	}

	/** CREATEUSER → a page of the user's shift check-ins, newest first. */
	static Object shiftList(Req r) {
		return page(newestFirst(r.server.store().where("mobileAttendances", "CREATEUSER", r.p("CREATEUSER")), "CREATEDATE"), r);
	}

	private static List<JsonObject> records(Store s, String user) {
		return newestFirst(s.where("attendances", "USERID", user), "STIME");
	}

	private static JsonObject today(Store s, String user) {
		String day = now().substring(0, 10);
		for (JsonObject row : s.where("attendances", "USERID", user))
			if (str(row, "STIME").startsWith(day))
				return row;
		return null;
	}
}
