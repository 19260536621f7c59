/*
 * Stand-in for the crash-reporting SDK's JSON object reader (not served by any registry).
 */
package com.bugtags.library.utils;

import org.json.JSONObject;

public class h {

	private final JSONObject a;

	public h(JSONObject json) {
		a = json == null ? new JSONObject() : json;
	}

	/** The nested object under key, or null when there is none. */
	public h b(String key) {
		JSONObject o = a.optJSONObject(key);
		return o == null ? null : new h(o);
	}

	/** The string under key, "" when there is none. */
	public String c(String key) {
		return a.optString(key, "");
	}

	public int d(String key) {
		return a.optInt(key);
	}

	/** Number of entries. */
	public int d() {
		return a.length();
	}
}
