/*
 * Caches the user's contact details in three static fields shared by every screen. getUserInfo
 * either replies at once from them, or posts "user_info" and fills them from its "info" object
 * before calling back; exitUser empties them. A filled cache is never refreshed, so details
 * changed on the server show only after exitUser.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;

import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact details (name, mobile, landline) of the logged-in user, used to prefill contact forms.
 * They are fetched once from "user_info" and kept until exitUser.
 */
public class UserUtils {

    private static String name;
    private static String mobile;
    private static String tel;

    /**
     * Receives the user's name, mobile and landline; a missing value is "".
     */
    public interface UserUtilsCallBack {
        void callBack(String name, String mobile, String tel);
    }

    /**
     * Answers at once from the cache, otherwise after "user_info" answers with ErrorCode 0. On a
     * server error or a failed request the callback is not called and the form stays as it is.
     */
    public static void getUserInfo(Activity activity, final UserUtilsCallBack callBack) {
        // Calls made before the first answer arrives each send their own request, and each
        // callback fires once its own answer comes.
        if (name != null) {
            callBack.callBack(name, mobile, tel);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        ParamUtils.restPost(activity, "user_info", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing ErrorCode throws JSONException, which is only logged. isNull is
                    // true both for a missing "info" and for a JSON null, and then nothing is
                    // cached.
                    if (response.getInt("ErrorCode") == 0 && !response.isNull("info")) {
                        JSONObject info = response.getJSONObject("info");
                        tel = ParamUtils.jsonToString(info, "tel");
                        mobile = ParamUtils.jsonToString(info, "mobile");
                        // name is set last: it marks the cache as filled.
                        name = ParamUtils.jsonToString(info, "name");
                        callBack.callBack(name, mobile, tel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                // Nothing is prefilled; the user types the details instead.
                LogUtils.d("UserUtils", "user_info failed: " + statusCode);
            }
        });
    }

    /**
     * Forgets the cached details, so the next account fetches its own.
     */
    public static void exitUser() {
        // Clearing name alone would already reopen the fetch, since getUserInfo checks only name.
        name = null;
        mobile = null;
        tel = null;
    }

}
