// Stands in for the backend's company directory, shared by several areas: the department and staff tree,
// the staff lists, a user's supervisor and the code lists.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class DirectoryApi {

	static void install(OutsideServer s) {
		s.on("addressBook_client_queyrSaler", DirectoryApi::tree);
		s.on("addressBook_client_queryAllPerson", DirectoryApi::persons);
		s.on("addressBook_client_queryAllPersons", DirectoryApi::persons);
		s.on("loginuser_client_getAllEmployee", DirectoryApi::employees);
		s.on("set_supervisor_Supervisor", DirectoryApi::supervisor);
		s.on("outside_customer_client_getCode", DirectoryApi::codes);
		s.on("leave_getCode", DirectoryApi::codes);
	}

	/** COMPANYID → {children:[node]}, node = {text, id, isDept, phone, children[]}: departments by PID, staff under theirs. */
	static Object tree(Req r) {
		return obj("children", nodes(r.server.store(), r.p("COMPANYID"), "0"));
	}

	private static JsonArray nodes(Store s, String company, String pid) {
		JsonArray out = new JsonArray();
		for (JsonObject d : s.where("departments", "COMPANYID", company, "PID", pid)) {
			JsonArray children = nodes(s, company, str(d, "ID"));
			for (JsonObject u : s.where("users", "COMPANYID", company, "DEPTID", str(d, "ID")))
				children.add(obj("text", str(u, "USERNAME"), "id", str(u, "ID"), "isDept", false,
						"phone", str(u, "PHONE"), "children", new JsonArray()));
			out.add(obj("text", str(d, "NAME"), "id", str(d, "ID"), "isDept", true, "phone", str(d, "PHONE"),
					"children", children));
		}
		return out;
	}

	/** A user as the staff lists read one. */
	static JsonObject person(Store s, JsonObject u) {
		return obj("ID", str(u, "ID"), "USERNAME", str(u, "USERNAME"), "ACCOUNT", str(u, "ACCOUNT"),
				"PHONE", str(u, "PHONE"), "TELEPHONE", str(u, "TELEPHONE"), "EMAIL", str(u, "EMAIL"),
				"BIRTHDAY", str(u, "BIRTHDAY"), "IMGURL", str(u, "IMGURL"),
				"DEPTNAME", str(s.find("departments", "ID", str(u, "DEPTID")), "NAME"),
				"ROLENAME", str(s.find("roles", "ID", str(u, "ROLEID")), "NAME"));
	}

	/** COMPANYID → every user of the company as a bare array. */
	static Object persons(Req r) {
		Store s = r.server.store();
		JsonArray out = new JsonArray();
		for (JsonObject u : s.where("users", "COMPANYID", r.p("COMPANYID")))
			out.add(person(s, u));
		return out;
	}

	/** userId + COMPANYID → [{ID, USERNAME}] of those who name the user as their supervisor. */
	static Object employees(Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject e : r.server.store().where("supervisors", "SUPERVISORID", r.p("userId"), "COMPANYID", r.p("COMPANYID")))
			out.add(obj("ID", str(e, "CREATEUSER"), "USERNAME", str(e, "CREATEUSERNAME")));
		return out;
	}

	/** CREATEUSER + COMPANYID → [{SUPERVISORID, SUPERVISORNAME}], empty when the user has none. */
	static Object supervisor(Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject e : r.server.store().where("supervisors", "CREATEUSER", r.p("CREATEUSER"), "COMPANYID", r.p("COMPANYID")))
			out.add(obj("SUPERVISORID", str(e, "SUPERVISORID"), "SUPERVISORNAME", str(e, "SUPERVISORNAME")));
		return out;
	}

	/** FIELD → [{CODE, CODEDESC}] of that code list. */
	static Object codes(Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject c : r.server.store().where("codes", "FIELD", r.p("FIELD")))
			out.add(obj("CODE", str(c, "CODE"), "CODEDESC", str(c, "CODEDESC")));
		return out;
	}
}
