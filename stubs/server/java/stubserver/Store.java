/*
 * Part of the server stand-in: its data in memory. Each table is a list of JSON records, seeded on
 * first use from stubs/server/data/<table>.json; files come from uploads, else stubs/server/data/files.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
	static final File DATA = new File(System.getProperty("user.dir"), "stubs/server/data");
	private final Map<String, JsonArray> tables = new HashMap<String, JsonArray>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	public JsonArray table(String name) {
		JsonArray table = tables.get(name);
		if (table == null) {
			File seed = new File(DATA, name + ".json");
			try {
				table = seed.exists()
						? JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()
						: new JsonArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			tables.put(name, table);
		}
		return table;
	}

	public List<JsonObject> where(String table, Predicate<JsonObject> test) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			if (test.test(e.getAsJsonObject())) result.add(e.getAsJsonObject());
		}
		return result;
	}

	/** The first record whose field has the value (compared as text), or null. */
	public JsonObject find(String table, String field, String value) {
		List<JsonObject> found = where(table, r -> r.has(field) && !r.get(field).isJsonNull()
				&& r.get(field).getAsString().equals(value));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The next free number for a table's id field. */
	public int nextId(String table, String field) {
		int max = 0;
		for (JsonElement e : table(table)) {
			JsonObject r = e.getAsJsonObject();
			if (r.has(field)) max = Math.max(max, r.get(field).getAsInt());
		}
		return max + 1;
	}

	/** One page (counted from 1) of the rows, size a page; empty past the end. */
	public static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= rows.size() ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	public void putFile(String name, byte[] data) {
		uploads.put(name, data);
	}

	/** An uploaded file, else a kept one, else null. */
	public byte[] file(String name) {
		if (uploads.containsKey(name)) return uploads.get(name);
		File kept = new File(new File(DATA, "files"), name);
		try {
			return kept.isFile() ? Files.readAllBytes(kept.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
