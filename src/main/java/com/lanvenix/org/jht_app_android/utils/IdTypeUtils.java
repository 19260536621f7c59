/*
 * Keeps the logged-in user's two verification states in static fields and answers callers from
 * them or from the server. goodsType and shipType return at once only for a cached pass; every
 * other state, and every getGoodsTypeName call, goes through load, which posts the type,
 * overwrites the matching state and name fields, then reports whether the fresh state is a pass.
 * The fields are shared by all callers and are written from the request callback.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cached verification state of the logged-in user, read from "my_id_auth" (types "1" goods owner /
 * real name, "2" ship). is_authed values: "0" none, "1" under review, "2" passed, "3" rejected.
 * LoginUtils.removeLoginUser resets both states to "0".
 */
public class IdTypeUtils {

    private static final String TYPE_GOODS = "1";
    private static final String TYPE_SHIP = "2";
    /**
     * is_authed value of a passed verification.
     */
    private static final String PASSED = "2";

    /**
     * Cached is_authed values; only PASSED short-circuits, so "1" or "3" is asked for again on
     * each call.
     */
    public static String goods_is = "0";
    public static String ship_is = "0";
    /**
     * Display names of the two states (authed_name), "" until the first answer.
     */
    public static String goods_typeName = "";
    public static String ship_typeName = "";

    /**
     * Receives true when the verification has passed.
     */
    public interface IdTypeCallBack {
        void callBack(Boolean boo);
    }

    /**
     * Real-name (goods owner) state. A state already known to have passed is answered at once;
     * otherwise it is fetched, stored, and then reported. A server error shows its message and a
     * failed request a toast; the callback is not called then.
     */
    public static void goodsType(Context ctx, IdTypeCallBack callBack) {
        if (PASSED.equals(goods_is)) {
            callBack.callBack(true);
        } else {
            load(ctx, TYPE_GOODS, callBack);
        }
    }

    /**
     * Ship state, same rules as goodsType.
     */
    public static void shipType(Context ctx, IdTypeCallBack callBack) {
        if (PASSED.equals(ship_is)) {
            callBack.callBack(true);
        } else {
            load(ctx, TYPE_SHIP, callBack);
        }
    }

    /**
     * Always fetches the goods-owner state, so goods_typeName is current when the callback runs.
     */
    public static void getGoodsTypeName(Context ctx, IdTypeCallBack callBack) {
        load(ctx, TYPE_GOODS, callBack);
    }

    /**
     * type decides which pair of fields the answer overwrites: TYPE_GOODS writes goods_*, any
     * other value writes ship_*.
     */
    private static void load(Context ctx, final String type, final IdTypeCallBack callBack) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("types", type);
        // No loading dialog: the activity is only passed on, with no loading text.
        Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
        RestService restService = new RestServiceImpl();
        restService.post(activity, "my_id_auth", param, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // message is read before ErrorCode, so a response without it throws
                    // JSONException and neither the fields nor the callback are touched, even on
                    // success.
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    if (errorCode == 0) {
                        String is = response.getString("is_authed");
                        String name = ParamUtils.jsonToString(response, "authed_name");
                        if (TYPE_GOODS.equals(type)) {
                            goods_is = is;
                            goods_typeName = name;
                        } else {
                            ship_is = is;
                            ship_typeName = name;
                        }
                        // The callback gets false for states "0", "1" and "3"; the caller tells
                        // them apart through goods_is or ship_is.
                        callBack.callBack(PASSED.equals(is));
                    } else {
                        // The application context is used so the toast does not depend on ctx
                        // being an Activity.
                        Toast.makeText(JHTApplication.getMyContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; there is no toast and no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                // Every request failure shows the same toast, whatever statusCode holds.
                Toast.makeText(JHTApplication.getMyContext(), "网络错误,请稍候...", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
