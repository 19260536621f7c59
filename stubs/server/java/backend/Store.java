package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * The backend's records, all in memory: named tables of JSON rows, each row with a string "id"
 * from a counter per table; settings (key → text); and the uploaded files. Scalar values are kept
 * as strings. An area class adds a table simply by inserting into a new name.
 *
 * The server handles one request at a time while holding this object's lock, and every method
 * here is synchronized on it, so a test may read and change the records from its own thread.
 *
 * Tables used so far: "user" (see addUser), "authcode" (mobile, code, codetype, used,
 * createtime), "port" (name, fst_letter, pinyin), "my_port" (userid, port_id), "box" (types,
 * title, source, createtime, contents), "weather" (port_id, weather, temperature, wind,
 * water_level, date), "upload" (userid, types, name, url).
 */
public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Long> counters = new HashMap<String, Long>();
	private final Map<String, String> settings = new HashMap<String, String>();
	private final Map<String, byte[]> fileData = new HashMap<String, byte[]>();
	private long fileCounter;
	/** "http://127.0.0.1:<port>/", set by the server once it is bound. */
	String baseUrl = "http://127.0.0.1/";

	public Store() {
		// update_version: by default the same version as the app's versionCode 1, so nothing newer.
		settings.put("latest_version", "1");
		settings.put("url", "");
		settings.put("size", "0");
		settings.put("must", "0");
	}

	/** The live rows of a table (created empty on first use). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/**
	 * Adds the row and returns it. A row without an id gets the next number of the table; a row
	 * that brings a numeric id (seed data) moves the counter past it.
	 */
	public synchronized JSONObject insert(String table, JSONObject row) {
		Long counter = counters.get(table);
		long c = counter == null ? 0 : counter;
		String id = row.getString("id");
		if (id == null || id.length() == 0) {
			c++;
			row.put("id", String.valueOf(c));
		} else {
			row.put("id", id);
			try {
				c = Math.max(c, Long.parseLong(id));
			} catch (NumberFormatException e) {
				// a non-numeric id leaves the counter as it is
			}
		}
		counters.put(table, c);
		table(table).add(row);
		return row;
	}

	public synchronized JSONObject get(String table, String id) {
		if (id == null) {
			return null;
		}
		for (JSONObject row : table(table)) {
			if (id.equals(row.getString("id"))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose field has the value, in insertion order. */
	public synchronized List<JSONObject> find(String table, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (value != null && value.equals(row.getString(field))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row whose field has the value, or null. */
	public synchronized JSONObject findOne(String table, String field, String value) {
		List<JSONObject> found = find(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Removes the row with that id; false if there was none. */
	public synchronized boolean remove(String table, String id) {
		JSONObject row = get(table, id);
		return row != null && table(table).remove(row);
	}

	public synchronized String setting(String key) {
		String v = settings.get(key);
		return v == null ? "" : v;
	}

	public synchronized void setSetting(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * Creates a user (what register does, and what a test calls for a back-office account). The
	 * fields after mobile, pwd and name are the profile that user_info shows; verification fills
	 * them. user_config holds the per-user settings that the endpoint user_config answers.
	 */
	public synchronized JSONObject addUser(String mobile, String pwd, String name) {
		JSONObject u = new JSONObject(true);
		u.put("mobile", mobile);
		u.put("pwd", pwd);
		u.put("name", name);
		u.put("head_img", "");
		u.put("type", "1");
		u.put("card", "");
		u.put("tel", "");
		u.put("scope", "");
		u.put("description", "");
		u.put("netaddress", "");
		u.put("createtime", BackendServer.now());
		JSONObject config = new JSONObject(true);
		config.put("is_free", "0");
		u.put("user_config", config);
		return insert("user", u);
	}

	/** The user with that mobile, or null. */
	public synchronized JSONObject userByMobile(String mobile) {
		return findOne("user", "mobile", mobile);
	}

	/** The code most recently sent to the mobile by send_authcode, or null. */
	public synchronized String lastCode(String mobile) {
		List<JSONObject> codes = find("authcode", "mobile", mobile);
		return codes.isEmpty() ? null : codes.get(codes.size() - 1).getString("code");
	}

	/**
	 * Keeps an uploaded file and returns its public URL http://127.0.0.1:<port>/files/<stored
	 * name>. The stored name is a number followed by the client's file name (made safe).
	 */
	public synchronized String saveFile(String name, byte[] data) {
		String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
		if (safe.length() == 0 || safe.startsWith(".")) {
			safe = "file" + safe;
		}
		fileCounter++;
		String stored = fileCounter + "_" + safe;
		fileData.put(stored, data);
		return baseUrl + "files/" + stored;
	}

	/** The bytes of a stored file, or null. */
	public synchronized byte[] file(String storedName) {
		return fileData.get(storedName);
	}

	/**
	 * Loads seed data: a JSON object whose keys are table names and whose values are arrays of
	 * rows. Scalar values become strings; nested objects and arrays stay as they are.
	 */
	public synchronized void loadSeed(InputStream in) throws IOException {
		String text = new String(Request.readAll(in), StandardCharsets.UTF_8);
		JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			JSONArray rows = (JSONArray) e.getValue();
			for (int i = 0; i < rows.size(); i++) {
				JSONObject row = new JSONObject(true);
				for (Map.Entry<String, Object> f : rows.getJSONObject(i).entrySet()) {
					Object v = f.getValue();
					row.put(f.getKey(), v == null || v instanceof JSONObject || v instanceof JSONArray ? v : v.toString());
				}
				insert(e.getKey(), row);
			}
		}
	}

	/**
	 * The seed file: the system property backend.seed if set, else stubs/server/seed.json found
	 * from the working directory or from where these classes were loaded, going up the folders.
	 */
	static File seedFile() {
		String prop = System.getProperty("backend.seed");
		if (prop != null && prop.length() > 0) {
			return new File(prop);
		}
		List<File> starts = new ArrayList<File>();
		starts.add(new File("").getAbsoluteFile());
		try {
			starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (URISyntaxException | RuntimeException e) {
			// no code source: the working directory alone is searched
		}
		for (File dir : starts) {
			for (File d = dir; d != null; d = d.getParentFile()) {
				File f = new File(d, "stubs/server/seed.json");
				if (f.isFile()) {
					return f;
				}
				if (d.getName().equals("server") && new File(d, "seed.json").isFile()) {
					return new File(d, "seed.json");
				}
			}
		}
		throw new IllegalStateException("stubs/server/seed.json not found; set -Dbackend.seed=<path>");
	}

	synchronized void loadSeed() throws IOException {
		InputStream in = new FileInputStream(seedFile());
		try {
			loadSeed(in);
		} finally {
			in.close();
		}
	}

	/** A copy of a row with only the given keys, missing ones as "" (for answers). */
	public static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			Object v = row.get(k);
			o.put(k, v == null ? "" : v);
		}
		return o;
	}
}
