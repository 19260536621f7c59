/*
 * Reads server JSON: jsonToMap flattens one level of an object into a map, and isResponseList
 * tells whether a key holds a non-empty array, so a list screen can test before iterating.
 */
package com.lanvenix.org.jht_app_android.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for server responses.
 */
public class JsonUtils {

    /**
     * Copies every key of json into a new map. Values are kept as they are: nested objects stay
     * JSONObject, arrays stay JSONArray and a JSON null stays JSONObject.NULL (its text is "null").
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // Entries follow json.keys(), but the HashMap keeps no order anyway.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    /**
     * true only when key holds a JSONArray with at least one element; a missing key, a JSON null,
     * an empty array or any other value gives false.
     */
    public static boolean isResponseList(JSONObject response, String key) {
        // isNull covers both a missing key and an explicit JSON null.
        if (response == null || response.isNull(key)) {
            return false;
        }
        Object value = response.opt(key);
        // A string or number under the key also gives false.
        return value instanceof JSONArray && ((JSONArray) value).length() > 0;
    }

}
