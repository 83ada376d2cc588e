// Stands in for the backend's locations: the fixes each user's phone uploads, a user's track by time and
// source, the position at a moment, and the track as stops and moves.
package cn.brivevan.outside.server;

import static cn.brivevan.outside.server.OutsideServer.fail;
import static cn.brivevan.outside.server.OutsideServer.obj;
import static cn.brivevan.outside.server.OutsideServer.ok;
import static cn.brivevan.outside.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class TrajectoryApi {

	/** Fixes closer than this to the first of a stop belong to the stop. */
	private static final double STOP_METRES = 200;

	static void install(OutsideServer s) {
		s.on("location_save", TrajectoryApi::save);
		s.on("location_History", TrajectoryApi::history);
		s.on("location_RealTimeTrack", TrajectoryApi::at);
		s.on("location_ListHistory", TrajectoryApi::segments);
	}

	/** locations (JSON array of fixes of one user) → kept with the nearest place's name; success and the company's upload frequency. */
	static Object save(Req r) {
		Store s = r.server.store();
		JsonObject u = null;
		for (JsonElement e : JsonParser.parseString(r.p("locations")).getAsJsonArray()) {
			JsonObject f = e.getAsJsonObject();
			u = s.find("users", "ID", str(f, "CREATEUSER"));
			if (u == null)
				return fail("用户不存在");
			double lat = f.get("LATITUDE").getAsDouble(), lng = f.get("LONGITUDE").getAsDouble();
			s.insert("locations", obj("CREATEUSER", str(u, "ID"), "CREATEUSERNAME", str(u, "USERNAME"),
					"LATITUDE", str(f, "LATITUDE"), "LONGITUDE", str(f, "LONGITUDE"), "UPLOADWAY", str(f, "UPLOADWAY"),
					"TYPE", str(f, "TYPE"), "RECORDDATE", str(f, "RECORDDATE"), "CREATEDATE", str(f, "RECORDDATE"),
					"LOCATIONNAME", placeName(s, lat, lng)));
		}
		JsonObject setting = u == null ? null : s.find("locationSettings", "COMPANYID", str(u, "COMPANYID"));
		return ok("frequency", setting == null ? 3 : setting.get("FREQUENCY").getAsInt());
	}

	/** The name of the nearest place within a kilometre, else the coordinates. */
	private static String placeName(Store s, double lat, double lng) {
		JsonObject near = null;
		double best = 1000;
		for (JsonObject p : s.table("places")) {
			double d = metres(lat, lng, Double.parseDouble(str(p, "LATITUDE")), Double.parseDouble(str(p, "LONGITUDE")));
			if (d < best) {
				best = d;
				near = p;
			}
		}
		return near != null ? str(near, "NAME") + "附近" : String.format("%.6f,%.6f", lat, lng);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** A user's fixes, oldest first, between from and to (when given) from the sources listed (comma list; a source matches by its start). */
	private static List<JsonObject> track(Store s, String user, String from, String to, String ways) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject l : s.where("locations", "CREATEUSER", user)) {
			String at = str(l, "RECORDDATE");
			if (from != null && !from.isEmpty() && at.compareTo(from) < 0 || to != null && !to.isEmpty() && at.compareTo(to) > 0)
				continue;
			boolean way = ways == null || ways.isEmpty();
			for (String w : way ? new String[0] : ways.split(","))
				way |= !w.isEmpty() && str(l, "UPLOADWAY").startsWith(w);
			if (way)
				out.add(l);
		}
		out.sort(Comparator.comparing(l -> str(l, "RECORDDATE")));
		return out;
	}

	/** userid, optional sdate + edate, UPLOADWAY → list of the user's fixes, oldest first. */
	static Object history(Req r) {
		JsonArray list = new JsonArray();
		for (JsonObject l : track(r.server.store(), r.p("userid"), r.p("sdate"), r.p("edate"), r.p("UPLOADWAY")))
			list.add(l);
		return ok("list", list);
	}

	/** userid, uploadway, queryDate (a minute of a day, "yyyy-MM-dd HH:mm:ss") → list of the last fix of that day up to that minute. */
	static Object at(Req r) {
		String when = r.p("queryDate");
		List<JsonObject> day = track(r.server.store(), r.p("userid"), when.substring(0, 10) + " 00:00:00", when,
				r.p("uploadway"));
		JsonArray list = new JsonArray();
		if (!day.isEmpty())
			list.add(day.get(day.size() - 1));
		return ok("list", list);
	}

	/**
	 * CREATEUSER, optional sdate + edate and UPLOADWAY → the track as rows of the list screen: fixes
	 * within STOP_METRES of each other make a stop, and a move joins two stops. type 1 the first stop,
	 * 3 the last, 2 a stop between them, 4 a place passed (one fix), 5 a move; PeriodTime and
	 * PeriodTimes the stay or the move in minutes.
	 */
	static Object segments(Req r) throws Exception {
		List<List<JsonObject>> stops = new ArrayList<>();
		for (JsonObject l : track(r.server.store(), r.p("CREATEUSER"), r.p("sdate"), r.p("edate"), r.p("UPLOADWAY"))) {
			List<JsonObject> last = stops.isEmpty() ? null : stops.get(stops.size() - 1);
			if (last == null || metres(num(last.get(0), "LATITUDE"), num(last.get(0), "LONGITUDE"),
					num(l, "LATITUDE"), num(l, "LONGITUDE")) > STOP_METRES)
				stops.add(last = new ArrayList<>());
			last.add(l);
		}
		JsonArray list = new JsonArray();
		for (int i = 0; i < stops.size(); i++) {
			List<JsonObject> stop = stops.get(i);
			JsonObject first = stop.get(0), end = stop.get(stop.size() - 1);
			if (i > 0) {
				JsonObject before = stops.get(i - 1).get(stops.get(i - 1).size() - 1);
				list.add(row(5, before, first, str(first, "LOCATIONNAME"), minutes(before, first)));
			}
			int type = i == 0 ? 1 : i == stops.size() - 1 ? 3 : stop.size() > 1 ? 2 : 4;
			list.add(row(type, first, end, str(first, "LOCATIONNAME"), minutes(first, end)));
		}
		return ok("list", list, "total", list.size());
	}

	private static JsonObject row(int type, JsonObject from, JsonObject to, String place, long minutes) {
		String period = minutes == 0 ? "0" : minutes + "分钟";
		return obj("type", type, "sTime", str(from, "RECORDDATE"), "endTime", str(to, "RECORDDATE"),
				"LOCATIONNAME", place, "PeriodTime", period, "PeriodTimes", minutes + "分钟");
	}

	private static double num(JsonObject row, String key) {
		return Double.parseDouble(str(row, key));
	}

	private static long minutes(JsonObject from, JsonObject to) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return (f.parse(str(to, "RECORDDATE")).getTime() - f.parse(str(from, "RECORDDATE")).getTime()) / 60000;
	}
}
