// Stands in for the backend's notices: the company's rules (TYPE 1), announcements (TYPE 2) and shared
// resources (TYPE 3), their CONTENT in HTML whose <img> sources are paths on this server.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.newestFirst;
import static cn.brivevan.outside.server.OutsideServer.page;

import com.google.gson.JsonObject;

class NoticeApi {

	static void install(OutsideServer s) {
		s.on("outside_info_notice_client_List", NoticeApi::list);
		s.on("outside_info_notice_client_detail", NoticeApi::detail);
	}

	/** COMPANYID + TYPE + ENABLED (+ page, rows) → a page of the company's notices of that type, newest first. */
	static Object list(Req r) {
		return page(newestFirst(r.server.store().where("notices", "COMPANYID", r.p("COMPANYID"), "TYPE", r.p("TYPE"),
				"ENABLED", r.p("ENABLED")), "UPDATEDATE"), r);
	}

	/** ID → the notice itself: ID, TITLE, CONTENT, CREATEDATE, UPDATEDATE, TYPE. */
	static Object detail(Req r) {
		JsonObject n = r.server.store().find("notices", "ID", r.p("ID"));
		return n == null ? fail("通知不存在") : n;
	}
}
