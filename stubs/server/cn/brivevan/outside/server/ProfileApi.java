// Stands in for the backend's profile and settings: passwords, the user's own details and avatar, supervisor, reminder settings, feedback.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonObject;

class ProfileApi {

	/** The password a reset gives, to be changed after the next sign-in. */
	static final String RESET_PASSWORD = "123456";

	static void install(OutsideServer s) {
		s.on("reset_password_client_resetPassword", ProfileApi::resetPassword);
		s.on("loginuser_client_updatePassword", ProfileApi::updatePassword);
		s.on("updateusermess_update", ProfileApi::update);
		s.on("updateusermess_updateImg", ProfileApi::updateImg);
		s.on("set_supervisor_Add", ProfileApi::addSupervisor);
		s.on("attendance_Attendance", ProfileApi::reminder);
		s.on("attendance_Update", ProfileApi::updateReminder);
		s.on("opinion_feedback_client_insert", ProfileApi::feedback);
	}

	/** account + phone (the one on record) → the password reset to RESET_PASSWORD; msg says what happened. */
	static Object resetPassword(Req r) {
		JsonObject u = r.server.store().find("users", "ACCOUNT", r.p("account"));
		if (u == null)
			return fail("用户名不存在！");
		if (!String.valueOf(r.p("phone")).equals(str(u, "PHONE")))
			return fail("手机号码与账号不符！");
		u.addProperty("PASSWORD", RESET_PASSWORD);
		return ok("msg", "密码已重置为" + RESET_PASSWORD + "，请登录后修改");
	}

	/** account + password (the new one) → saved; the new password is sent back. */
	static Object updatePassword(Req r) {
		JsonObject u = r.server.store().find("users", "ACCOUNT", r.p("account"));
		String password = r.p("password");
		if (u == null)
			return fail("用户名不存在！");
		if (password == null || password.isEmpty())
			return fail("密码不能为空！");
		u.addProperty("PASSWORD", password);
		return ok("password", password, "msg", "密码修改成功，请重新登录");
	}

	/** CREATEUSER + one of phone, TELEPHONE, email, BIRTHDAY → saved on the user; flag 1 and the four values. */
	static Object update(Req r) {
		JsonObject u = r.server.store().find("users", "ID", r.p("CREATEUSER"));
		if (u == null)
			return obj("flag", 0);
		String[][] fields = { { "phone", "PHONE" }, { "TELEPHONE", "TELEPHONE" }, { "email", "EMAIL" },
				{ "BIRTHDAY", "BIRTHDAY" } };
		for (String[] f : fields)
			if (r.p(f[0]) != null)
				u.addProperty(f[1], r.p(f[0]));
		return obj("flag", 1, "PHONE", str(u, "PHONE"), "TELEPHONE", str(u, "TELEPHONE"), "EMAIL", str(u, "EMAIL"),
				"BIRTHDAY", str(u, "BIRTHDAY"));
	}

	/** CREATEUSER + the file part → kept as the user's avatar; flag 1 and its IMGURL. */
	static Object updateImg(Req r) {
		JsonObject u = r.server.store().find("users", "ID", r.p("CREATEUSER"));
		if (u == null || r.files.isEmpty())
			return obj("flag", 0);
		String url = r.keep(r.files.get(0));
		u.addProperty("IMGURL", url);
		return obj("flag", 1, "IMGURL", url);
	}

	/** SUPERVISORID, SUPERVISORNAME, CREATEUSER, CREATEUSERNAME, COMPANYID → the user's one supervisor row, made or replaced. */
	static Object addSupervisor(Req r) {
		Store s = r.server.store();
		JsonObject boss = s.find("users", "ID", r.p("SUPERVISORID"), "COMPANYID", r.p("COMPANYID"));
		if (boss == null || s.find("users", "ID", r.p("CREATEUSER")) == null)
			return obj("flag", 0);
		JsonObject row = s.find("supervisors", "CREATEUSER", r.p("CREATEUSER"), "COMPANYID", r.p("COMPANYID"));
		if (row == null)
			row = s.insert("supervisors", obj("CREATEUSER", r.p("CREATEUSER"), "COMPANYID", r.p("COMPANYID")));
		row.addProperty("CREATEUSERNAME", r.p("CREATEUSERNAME"));
		row.addProperty("SUPERVISORID", str(boss, "ID"));
		row.addProperty("SUPERVISORNAME", str(boss, "USERNAME"));
		return obj("flag", 1);
	}

	private static final String[] SWITCHES = { "SIGNIN", "SIGNOUT", "SOUNDS", "SHOCK" };

	/** ID (the user) → attendance {SIGNIN, SIGNOUT, SOUNDS, SHOCK} as numbers (0 on, 1 off), null when never set. */
	static Object reminder(Req r) {
		JsonObject row = r.server.store().find("attendanceReminders", "USERID", r.p("ID"));
		if (row == null)
			return obj("attendance", null);
		JsonObject a = new JsonObject();
		for (String k : SWITCHES)
			a.addProperty(k, Integer.parseInt(str(row, k)));
		return obj("attendance", a);
	}

	/** ID + SIGNIN, SIGNOUT, SOUNDS, SHOCK ("0" on, "1" off) → the user's settings, made or replaced; flag. */
	static Object updateReminder(Req r) {
		Store s = r.server.store();
		if (s.find("users", "ID", r.p("ID")) == null)
			return obj("flag", 0);
		for (String k : SWITCHES)
			if (!"0".equals(r.p(k)) && !"1".equals(r.p(k)))
				return obj("flag", 0);
		JsonObject row = s.find("attendanceReminders", "USERID", r.p("ID"));
		if (row == null)
			row = s.insert("attendanceReminders", obj("USERID", r.p("ID")));
		for (String k : SWITCHES)
			row.addProperty(k, r.p(k));
		return obj("flag", 1);
	}

	/** CONTENT → a new feedback row. */
	static Object feedback(Req r) {
		String content = r.p("CONTENT");
		if (content == null || content.trim().isEmpty())
			return fail("反馈内容不能为空！");
		r.server.store().insert("feedback", obj("CONTENT", content, "CREATEDATE", now()));
		return ok("msg", "提交成功");
	}
}
