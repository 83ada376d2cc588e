// Stands in for the app's backend: sign-in, the home modules of a role, the push client id and the app version.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SessionApi {

	static void install(OutsideServer s) {
		s.on("loginuser_client_Ctrl", SessionApi::login);
		s.on("item_initItems", SessionApi::items);
		s.on("loginuser_client_updateTClientId", SessionApi::clientId);
		s.on("version_client_getVersion", SessionApi::version);
	}

	/** account + password (as typed) → the user as Login builds its SysUsers from, falgs "0" when no supervisor is on record. */
	static Object login(Req r) {
		Store s = r.server.store();
		JsonObject u = s.find("users", "ACCOUNT", r.p("account"));
		if (u == null)
			return fail("用户名不存在！");
		if (!String.valueOf(r.p("password")).equals(str(u, "PASSWORD")))
			return fail("密码错误！");
		u.addProperty("IMEI", r.p("IMEI"));
		String id = str(u, "ID");
		return ok("userid", id, "username", str(u, "USERNAME"), "account", str(u, "ACCOUNT"),
				"companyId", str(u, "COMPANYID"), "deptId", str(u, "DEPTID"),
				"deptName", str(s.find("departments", "ID", str(u, "DEPTID")), "NAME"),
				"roleid", str(u, "ROLEID"), "position", str(u, "POSITION"), "imgurl", str(u, "IMGURL"),
				"phone", str(u, "PHONE"), "telephone", str(u, "TELEPHONE"), "email", str(u, "EMAIL"),
				"birthday", str(u, "BIRTHDAY"),
				"falgs", s.find("supervisors", "CREATEUSER", id) == null ? "0" : "1");
	}

	/** ROLEID + COMPANYID → items[{KEYWORD, NAME}] of the role's MODULES, in their order. */
	static Object items(Req r) {
		Store s = r.server.store();
		JsonObject role = s.find("roles", "ID", r.p("ROLEID"), "COMPANYID", r.p("COMPANYID"));
		if (role == null)
			return fail("角色不存在");
		JsonArray items = new JsonArray();
		for (JsonElement k : role.getAsJsonArray("MODULES")) {
			JsonObject m = s.find("modules", "KEYWORD", k.getAsString());
			items.add(obj("KEYWORD", str(m, "KEYWORD"), "NAME", str(m, "NAME")));
		}
		return ok("items", items);
	}

	/** TCLIENTID (push client id) kept on the user with the given id. */
	static Object clientId(Req r) {
		JsonObject u = r.server.store().find("users", "ID", r.p("id"));
		if (u == null)
			return fail("用户不存在");
		u.addProperty("TCLIENTID", r.p("TCLIENTID"));
		return ok();
	}

	/** The newest version: version-code, version-name, detail, type, and downurl as a full url on this server. */
	static Object version(Req r) {
		JsonObject v = null;
		for (JsonObject row : r.server.store().table("versions"))
			if (v == null || row.get("version-code").getAsInt() > v.get("version-code").getAsInt())
				v = row;
		if (v == null)
			return fail("暂无版本信息");
		String url = str(v, "downurl");
		return ok("version-code", v.get("version-code").getAsInt(), "version-name", str(v, "version-name"),
				"detail", str(v, "detail"), "type", str(v, "type"),
				"downurl", url.startsWith("http") ? url : r.server.url() + url);
	}
}
