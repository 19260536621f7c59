/*
 * Receives request outcomes keyed by an action id, with the response headers and either a JSON
 * body or an error string and throwable.
 */
package com.lanvenix.org.jht_app_android.controller;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 管理request控制的回调接口
 */
public interface RequestCallBackController {

    public void onRequestSuccess(int actionId, Header[] headers, JSONObject response);

    public void onRequestError(int actionId, Header[] headers, String errorResponse, Throwable throwable);

}
