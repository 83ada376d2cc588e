// Stands in for the app's backend (GlobalVar.HOST_*): answers /client/<name>.go on 127.0.0.1 from an
// in-memory Store seeded from stubs/server/data.json, and serves the files it keeps (uploads, downloads).
package cn.brivevan.outside.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in. Tests: {@code OutsideServer s = OutsideServer.start(0);} then set the system
 * property {@code outside.host} to {@code s.url()} before any app class loads; read or change
 * {@code s.store()}; {@code s.stop()} at the end.
 * Endpoints are registered by name with {@link #on}; each area has a class with a static
 * {@code install(OutsideServer)} called from the constructor.
 */
public class OutsideServer {

	/** One endpoint: does its work on the store and returns the reply (a JsonElement or a String). */
	public interface Endpoint {
		Object call(Req r) throws Exception;
	}

	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Store store;
	private HttpServer http;

	public OutsideServer(Store store) {
		this.store = store;
		SessionApi.install(this);
		DirectoryApi.install(this);
		RemindApi.install(this);
		ProfileApi.install(this);
		AttendanceApi.install(this);
		CustomerApi.install(this);
		PlanApi.install(this);
		TaskApi.install(this);
		ApplyApi.install(this);
		CollectApi.install(this);
		NoticeApi.install(this);
		ContactApi.install(this);
		PatrolApi.install(this);
		TrajectoryApi.install(this);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with a store seeded from the data file. */
	public static OutsideServer start(int port) throws IOException {
		OutsideServer s = new OutsideServer(Store.load(dataFile()));
		s.listen(port);
		return s;
	}

	private static OutsideServer shared;

	/**
	 * The one server of this class loader (tests and the start), started on a free port, with the
	 * system property outside.host pointed at it; call it before any app class loads.
	 */
	public static synchronized OutsideServer shared() throws IOException {
		if (shared == null) {
			shared = start(0);
			System.setProperty("outside.host", shared.url());
		}
		return shared;
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base address, the value for the system property outside.host, e.g. http://127.0.0.1:8101/ */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public Store store() {
		return store;
	}

	public void on(String name, Endpoint e) {
		endpoints.put(name, e);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		int status = 200;
		byte[] body;
		String type = "application/json;charset=UTF-8";
		try {
			if (path.startsWith("/client/") && path.endsWith(".go")) {
				Endpoint e = endpoints.get(path.substring(8, path.length() - 3));
				Object reply;
				if (e == null) {
					status = 404;
					reply = fail("no such endpoint: " + path);
				} else {
					Req r = Req.parse(this, ex);
					synchronized (store) {
						reply = e.call(r);
					}
				}
				body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			} else {
				body = store.file(path.substring(1));
				type = "application/octet-stream";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The seed: system property outside.data, else stubs/server/data.json under the working folder or the project. */
	static File dataFile() {
		String p = System.getProperty("outside.data");
		if (p != null)
			return new File(p);
		File f = new File("stubs/server/data.json");
		if (f.exists())
			return f;
		try {
			// target/test-classes -> project folder
			File classes = new File(OutsideServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(classes.getParentFile().getParentFile(), "stubs/server/data.json");
		} catch (Exception e) {
			return f;
		}
	}

	// ---- helpers for endpoints ----

	/** {"success":true} plus the given key/value pairs. */
	public static JsonObject ok(Object... kv) {
		Object[] all = new Object[kv.length + 2];
		all[0] = "success";
		all[1] = true;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return obj(all);
	}

	/** {"success":false,"msg":msg} */
	public static JsonObject fail(String msg) {
		return obj("success", false, "msg", msg);
	}

	/** A JSON object from key/value pairs; values are JsonElements, Strings, Numbers, Booleans or null. */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], Store.json(kv[i + 1]));
		return o;
	}

	/** One page of rows as the list adapters read it: {"total":N,"rows":[...]} from params page (1..) and rows. */
	public static JsonObject page(List<JsonObject> rows, Req r) {
		int size = r.num("rows", 20), from = (r.num("page", 1) - 1) * size;
		JsonArray a = new JsonArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++)
			a.add(rows.get(i));
		return obj("total", rows.size(), "rows", a);
	}

	/** The rows, newest first by the date column (yyyy-MM-dd HH:mm:ss); of the same date, the latest added first. */
	public static List<JsonObject> newestFirst(List<JsonObject> rows, String column) {
		List<JsonObject> out = new ArrayList<>(rows);
		Collections.reverse(out);
		out.sort(Comparator.comparing((JsonObject row) -> String.valueOf(Store.str(row, column))).reversed());
		return out;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Runs the server beside an app: java ... cn.brivevan.outside.server.OutsideServer [port, default 8101] */
	public static void main(String[] args) throws IOException {
		OutsideServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8101);
		System.out.println("outside stand-in server: -Doutside.host=" + s.url());
	}
}
