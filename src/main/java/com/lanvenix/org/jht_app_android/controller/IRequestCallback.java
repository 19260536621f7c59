/*
 * Callback contract for one request: start and error carry an int action, success only the parsed
 * JSON body.
 */
package com.lanvenix.org.jht_app_android.controller;

import org.json.JSONObject;

public interface IRequestCallback {

    //请求开始
    void onRequestStart(int action);

    //请求成功
    void onRequestSuccess(final JSONObject jsonObject);

    //请求失败
    void onRequestError(int action, Throwable error);

}
