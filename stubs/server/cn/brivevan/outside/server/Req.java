// Stands in for the app's backend: one request to the stand-in server, its parameters (query, form body or
// multipart fields, UTF-8) and its uploaded files.
package cn.brivevan.outside.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

	/** An uploaded file part. */
	public static class Part {
		public final String field, fileName;
		public final byte[] data;

		Part(String field, String fileName, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final OutsideServer server;
	public final String method;
	public final Map<String, String> params = new HashMap<>();
	public final List<Part> files = new ArrayList<>();

	Req(OutsideServer server, String method) {
		this.server = server;
		this.method = method;
	}

	/** The parameter, or null when absent. */
	public String p(String name) {
		return params.get(name);
	}

	public int num(String name, int def) {
		String v = params.get(name);
		try {
			return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Keeps an uploaded file on the server; returns its path relative to the server's base url (upload/...). */
	public String keep(Part part) {
		String path = "upload/" + server.store().newId() + "_" + part.fileName;
		server.store().putFile(path, part.data);
		return path;
	}

	static Req parse(OutsideServer server, HttpExchange ex) throws IOException {
		Req r = new Req(server, ex.getRequestMethod());
		r.form(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && b.find())
			r.multipart(body, b.group(1));
		else
			r.form(new String(body, StandardCharsets.UTF_8));
		return r;
	}

	private void form(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			if (!k.isEmpty())
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	private void multipart(byte[] body, String boundary) {
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
		while (pos >= 0) {
			int start = pos + next.length - 2;
			if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-')
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = head < 0 ? -1 : indexOf(body, next, head + 4);
			if (end < 0)
				break;
			String h = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, end);
			Matcher n = NAME.matcher(h), f = FILE.matcher(h);
			String field = n.find() ? n.group(1) : "";
			if (f.find())
				files.add(new Part(field, f.group(1), data));
			else
				params.put(field, new String(data, StandardCharsets.UTF_8));
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
