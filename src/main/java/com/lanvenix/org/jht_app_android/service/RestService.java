/*
 * Contract for HTTP calls made from screens: GET, form POST and image POST, each reporting its
 * outcome to a RequestCallBackController.
 */
package com.lanvenix.org.jht_app_android.service;

import android.app.Activity;

import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;

import java.util.Map;

public interface RestService {
    public void get(Activity activity, String url, Map requestParams, RequestCallBackController requestCallback);

    /**
     * The loadingText variants take a text for a loading dialog shown while the request runs; the
     * shorter overloads leave it out.
     */
    public void get(Activity activity, String url, Map requestParams, RequestCallBackController requestCallback, String loadingText);

    public void post(Activity activity, String url, Map requestParams, RequestCallBackController requestCallback);

    public void post(Activity activity, String url, Map requestParams, RequestCallBackController requestCallback, String loadingText);

    public void postImg(Activity activity, String url, Map requestParams, RequestCallBackController requestCallback);

    public void postImg(Activity activity, String url, Map requestParams, RequestCallBackController requestCallback, String loadingText);
}
