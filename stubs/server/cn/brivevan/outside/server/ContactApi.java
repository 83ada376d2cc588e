// Stands in for the backend's address-book favourites: the colleagues each user has starred.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class ContactApi {

	static void install(OutsideServer s) {
		s.on("usercollection_list", ContactApi::list);
		s.on("usercollection_Add", ContactApi::toggle);
		s.on("usercollection_isStored", ContactApi::isStored);
	}

	/** USERID → list[] of the people the user has starred, in the order starred, as the staff lists read one. */
	static Object list(Req r) {
		Store s = r.server.store();
		JsonArray list = new JsonArray();
		for (JsonObject c : s.where("collections", "USERID", r.p("USERID"))) {
			JsonObject u = s.find("users", "ID", str(c, "PERSONID"));
			if (u != null)
				list.add(DirectoryApi.person(s, u));
		}
		return ok("list", list);
	}

	/** USERID + PERSONID → stars the person, or unstars one already starred; msg says which ("收藏成功" when starred). */
	static Object toggle(Req r) {
		Store s = r.server.store();
		if (s.find("users", "ID", r.p("USERID")) == null || s.find("users", "ID", r.p("PERSONID")) == null)
			return fail("人员不存在");
		JsonObject c = s.find("collections", "USERID", r.p("USERID"), "PERSONID", r.p("PERSONID"));
		if (c != null) {
			s.table("collections").remove(c);
			return ok("msg", "取消收藏成功");
		}
		s.insert("collections", obj("USERID", r.p("USERID"), "PERSONID", r.p("PERSONID"), "CREATEDATE", OutsideServer.now()));
		return ok("msg", "收藏成功");
	}

	/** USERID + PERSONID → flag 1 when the user has starred the person, else 0. */
	static Object isStored(Req r) {
		return ok("flag", r.server.store().find("collections", "USERID", r.p("USERID"), "PERSONID", r.p("PERSONID")) == null ? 0 : 1);
	}
}
