/*
 * Builds loopj RequestParams from a raw map by copying every entry as text; the image upload
 * variant sends file entries as file parts instead. mapToString and mapToRequestImg then call
 * addUser, which adds JHTApplication.userid() unless the map already names a user.
 */
package com.lanvenix.org.jht_app_android.utils.util;

import com.lanvenix.org.jht_app_android.JHTApplication;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a request's parameter map into loopj RequestParams. A null map gives no parameters, and
 * every value is sent as its text (a null value as "").
 *
 * How the API learns who is calling: every request to the API (mapToString, mapToRequestImg)
 * carries the logged-in user as "userid". A map that already has a "userid" key keeps its own
 * value, so the calls made without a login (login, register, details for a visitor) still send
 * "0". With nobody logged in and no "userid" key, no user is sent.
 */
public class MapToStringUtil {

    /**
     * Parameters for a full URL, which may be another site: the map as it is, without the user.
     */
    public static RequestParams mapToParams(Map requestParams) {
        RequestParams params = new RequestParams();
        if (requestParams != null) {
            Iterator iterator = requestParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // String.valueOf turns a null key into the key "null".
                params.put(String.valueOf(entry.getKey()), toText(entry.getValue()));
            }
        }
        return params;
    }

    /**
     * Parameters for an endpoint of the API: the map plus the logged-in user.
     */
    public static RequestParams mapToString(Map requestParams) {
        // The map's entries are copied first, then addUser checks the original map for a "userid"
        // key of its own.
        RequestParams params = mapToParams(requestParams);
        addUser(params, requestParams);
        return params;
    }

    /**
     * Multipart parameters for an image upload. The "upimage" value (or any File value) is the
     * path of the image file and is sent as a file; the rest as text, plus the logged-in user.
     * A file that cannot be found is left out.
     */
    public static RequestParams mapToRequestImg(Map requestParams) {
        RequestParams params = new RequestParams();
        if (requestParams != null) {
            Iterator iterator = requestParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();
                // {"upimage": "/sdcard/a.jpg", "title": "x"} gives a file part and a text part. A
                // null "upimage" falls to the text branch and is sent as "".
                if (value instanceof File || ("upimage".equals(key) && value != null)) {
                    File file = value instanceof File ? (File) value : new File(value.toString());
                    try {
                        // loopj throws FileNotFoundException here when the file is missing; that
                        // entry is then dropped and the rest are still sent.
                        params.put(key, file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    params.put(key, toText(value));
                }
            }
        }
        addUser(params, requestParams);
        return params;
    }

    private static void addUser(RequestParams params, Map requestParams) {
        // A "userid" key counts even when its value is null, and that value has already been sent
        // as "".
        if (requestParams != null && requestParams.containsKey("userid")) {
            return;
        }
        // userid() must not return null here, since its length is read next.
        String userid = JHTApplication.userid();
        if (userid.length() > 0) {
            params.put("userid", userid);
        }
    }

    private static String toText(Object value) {
        return value == null ? "" : value.toString();
    }
}
