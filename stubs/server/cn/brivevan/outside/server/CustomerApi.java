// Stands in for the backend's customers, their follow-ups, and visits.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.newestFirst;
import static cn.brivevan.outside.server.OutsideServer.now;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.OutsideServer.page;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CustomerApi {

	/** The fields of a follow-up that the add form sends. */
	private static final String[] FOLLOW = { "CUSTOMERID", "CUSTOMERNAME", "LINKMAN", "LINKNUMBER", "LINKDATE",
			"FOLLOWTYPE", "MATURITY", "CONTENT", "POSITION", "CREATEUSER", "UPDATEUSER" };
	/** The fields of a visit that the visit form sends. */
	private static final String[] VISIT = { "CUSTOMERNAME", "LINKMAN", "MOBILE", "PHONE", "EMAIL", "ADDRESS",
			"DETAILEDADDRESS", "LATITUDE", "LONGITUDE", "POSITION", "REMARK", "FOLLOWID", "FOLLOWNAME",
			"CREATEUSER", "CREATEUSERNAME", "UPDATEUSER" };

	static void install(OutsideServer s) {
		s.on("outside_customer_client_List", CustomerApi::customers);
		s.on("outside_customer_client_initDetail", CustomerApi::customer);
		s.on("outside_customer_follow_client_List", CustomerApi::follows);
		s.on("outside_customer_follow_client_Add", CustomerApi::addFollow);
		s.on("visit_client_Add", CustomerApi::addVisit);
		s.on("visit_client_List", CustomerApi::visits);
		s.on("visit_client_detail", CustomerApi::visit);
	}

	/** FOLLOWID (owner) + STATUS → a page of the owner's customers with that status, newest first. */
	static Object customers(Req r) {
		return page(newestFirst(r.server.store().where("customers", "FOLLOWID", r.p("FOLLOWID"), "STATUS", r.p("STATUS")), "CREATEDATE"), r);
	}

	/** ID → the customer's contact as a flat object. */
	static Object customer(Req r) {
		JsonObject c = r.server.store().find("customers", "ID", r.p("ID"));
		if (c == null)
			return fail("客户不存在");
		return obj("ID", str(c, "ID"), "CUSTOMERNAME", str(c, "CUSTOMERNAME"), "LINKMAN", str(c, "LINKMAN"),
				"POSITION", str(c, "POSITION"), "MOBILE", str(c, "MOBILE"), "PHONE", str(c, "PHONE"),
				"EMAIL", str(c, "EMAIL"), "ADDRESS", str(c, "ADDRESS"));
	}

	/**
	 * CUSTOMERID → a page of the customer's follow-ups, newest first; FOLLOWTYPE and MATURITY as the list shows them
	 * (their code texts), the codes kept as FOLLOWTYPEID and MATURITYID.
	 */
	static Object follows(Req r) {
		Store s = r.server.store();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject f : newestFirst(s.where("customerFollows", "CUSTOMERID", r.p("CUSTOMERID")), "CREATEDATE")) {
			JsonObject row = f.deepCopy();
			row.addProperty("FOLLOWTYPEID", str(f, "FOLLOWTYPE"));
			row.addProperty("MATURITYID", str(f, "MATURITY"));
			row.addProperty("FOLLOWTYPE", str(f, "FOLLOWTYPENAME"));
			row.addProperty("MATURITY", str(f, "MATURITYNAME"));
			rows.add(row);
		}
		return page(rows, r);
	}

	/** A follow-up of an existing customer, with the texts of its FOLLOWTYPE and MATURITY codes. */
	static Object addFollow(Req r) {
		Store s = r.server.store();
		if (s.find("customers", "ID", r.p("CUSTOMERID")) == null)
			return fail("客户不存在");
		JsonObject f = new JsonObject();
		for (String k : FOLLOW)
			f.addProperty(k, r.p(k));
		f.addProperty("FOLLOWTYPENAME", code(s, "OUTSIDE_CUSTOMER_FOLLOW_TYPE", r.p("FOLLOWTYPE")));
		f.addProperty("MATURITYNAME", code(s, "OUTSIDE_CUSTOMER_FOLLOW_MATURITY", r.p("MATURITY")));
		f.addProperty("CREATEDATE", now());
		s.insert("customerFollows", f);
		return ok("ID", str(f, "ID"));
	}

	/** A visit by CREATEUSER, in the creator's company, with the STATUS sent (0 = not yet reviewed). */
	static Object addVisit(Req r) {
		Store s = r.server.store();
		JsonObject u = s.find("users", "ID", r.p("CREATEUSER"));
		if (u == null)
			return fail("用户不存在");
		JsonObject v = new JsonObject();
		for (String k : VISIT)
			v.addProperty(k, r.p(k));
		v.addProperty("STATUS", r.num("STATUS", 0));
		v.addProperty("COMPANYID", str(u, "COMPANYID"));
		v.addProperty("CREATEDATE", now());
		s.insert("visits", v);
		return ok("ID", str(v, "ID"));
	}

	/** CREATEUSER → a page of the user's visits, newest first, STATUS 0 未审核 / 1 审核通过 / 2 审核未通过. */
	static Object visits(Req r) {
		return page(newestFirst(r.server.store().where("visits", "CREATEUSER", r.p("CREATEUSER")), "CREATEDATE"), r);
	}

	/** ID → the visit as a flat object, its job title as CODEDESC. */
	static Object visit(Req r) {
		JsonObject v = r.server.store().find("visits", "ID", r.p("ID"));
		if (v == null)
			return fail("拜访记录不存在");
		JsonObject out = v.deepCopy();
		out.addProperty("CODEDESC", str(v, "POSITION"));
		return out;
	}

	private static String code(Store s, String field, String code) {
		return str(s.find("codes", "FIELD", field, "CODE", code), "CODEDESC");
	}

}
