// Stands in for the app's backend database: named tables of JSON rows seeded from stubs/server/data.json,
// plus the files the server keeps (uploads, and the downloads the seed lists in "downloads").
package cn.brivevan.outside.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables by name (users, departments, roles, supervisors, places, customers, codes, items, versions, ...),
 * each a live list of rows; ids are strings. Rows keep the backend's upper-case column names.
 */
public class Store {

	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private int nextId = 1000;

	public static Store load(File data) throws IOException {
		try (Reader in = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
			return new Store(JsonParser.parseReader(in).getAsJsonObject());
		}
	}

	public Store(JsonObject seed) {
		for (Map.Entry<String, JsonElement> t : seed.entrySet())
			for (JsonElement row : t.getValue().getAsJsonArray())
				table(t.getKey()).add(row.getAsJsonObject());
		// each download the seed lists is kept as a file of its SIZE bytes under its PATH
		for (JsonObject d : table("downloads"))
			putFile(str(d, "PATH"), new byte[d.get("SIZE").getAsInt()]);
	}

	/** The live rows of a table (created empty when unknown). */
	public synchronized List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Rows whose values equal the given key/value pairs (compared as strings). */
	public synchronized List<JsonObject> where(String table, String... kv) {
		List<JsonObject> out = new ArrayList<>();
		rows: for (JsonObject row : table(table)) {
			for (int i = 0; i < kv.length; i += 2)
				if (!String.valueOf(kv[i + 1]).equals(str(row, kv[i])))
					continue rows;
			out.add(row);
		}
		return out;
	}

	/** The first row matching, or null. */
	public synchronized JsonObject find(String table, String... kv) {
		List<JsonObject> rows = where(table, kv);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a row, giving it a new ID unless it has one. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		if (!row.has("ID"))
			row.addProperty("ID", newId());
		table(table).add(row);
		return row;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** A value as a string; null when absent or JSON null. */
	public static String str(JsonObject row, String key) {
		JsonElement e = row == null ? null : row.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A Java value as JSON (JsonElement, String, Number, Boolean, null). */
	public static JsonElement json(Object v) {
		if (v == null)
			return JsonNull.INSTANCE;
		if (v instanceof JsonElement)
			return (JsonElement) v;
		if (v instanceof Number)
			return new JsonPrimitive((Number) v);
		if (v instanceof Boolean)
			return new JsonPrimitive((Boolean) v);
		return new JsonPrimitive(String.valueOf(v));
	}

	/** A file kept by the server, by its path relative to the base url; null when none. */
	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}
}
