/*
 * Sends requests through JHTRestClient with loopj JsonHttpResponseHandler callbacks and relays the
 * outcome to a RequestCallBackController. Every public call first checks the network type; with no
 * network it only shows a toast, sends nothing and never calls the callback. Otherwise it turns
 * the Map into RequestParams, may show a loading dialog, and fires the request. Both the success
 * and the failure paths cancel that dialog before calling onRequestSuccess or onRequestError. The
 * four-argument overloads pass a null loading text, so they show no dialog.
 */
package com.lanvenix.org.jht_app_android.service.serviceImpl;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.trinea.android.common.util.NetWorkUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.JHTRestClient;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.util.MapToStringUtil;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 请求的实现类 RestClient.get/post
 */
public class RestServiceImpl implements RestService {
    /**
     * A null loadingText means the branch that creates a dialog is skipped.
     */
    @Override
    public void get(Activity activity, String url, Map requestParams, final RequestCallBackController requestCallback) {
        get(activity, url, requestParams, requestCallback, null);
    }


    @Override
    public void get(Activity activity, String url, Map requestParams, final RequestCallBackController requestCallback, String loadingText) {
        final Dialog finalDialog;
        RequestParams params;
        // A network type of -1 is taken as no connection; the method then ends after the toast and
        // requestCallback hears nothing, so callers must not wait on it.
        if ((NetWorkUtils.getNetworkType(JHTApplication.getMyContext()) == -1)) {
            Toast.makeText(JHTApplication.getMyContext(), "网络不给力，请稍后再试...", Toast.LENGTH_SHORT).show();
        }else {

            // A string that URLUtil accepts as a full URL gets its parameters from mapToParams;
            // anything else, such as a path without a scheme, goes through mapToString.
            if (URLUtil.isValidUrl(url)) {
                params = MapToStringUtil.mapToParams(requestParams);
            } else {
                params = MapToStringUtil.mapToString(requestParams);
            }
            Dialog dialog = null;
            // Both an activity and a text are needed to show the dialog; if either is null no
            // dialog is made and finalDialog stays null.
            if (activity != null && loadingText != null) {
                dialog = BaseDialog.showDialogTip(activity, loadingText);
            }
            // The anonymous handler can only capture effectively final locals, hence the copy into
            // finalDialog.
            finalDialog = dialog;
            JHTRestClient.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (finalDialog != null) {
                        // Any exception from cancel is swallowed so the callback below still runs
                        // even when the dialog cannot be dismissed.
                        try {
                            finalDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                    // The dialog is gone before the caller's success code runs.
                    requestCallback.onRequestSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (finalDialog != null) {
                        try {
                            finalDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                    // Failures with a text body end here, with the same dismiss-then-report order
                    // as success.
                    requestCallback.onRequestError(statusCode, headers, responseString, throwable);
                }

                // As in post: a request that got no answer comes through the JSON variant.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The JSON error body is dropped; the callback gets a null responseString and
                    // the throwable.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });
        }
    }

    @Override
    public void post(Activity activity, String url, Map requestParams, final RequestCallBackController requestCallback) {
        post(activity, url, requestParams, requestCallback, null);
    }

    @Override
    public void post(Activity activity, String url, Map requestParams, final RequestCallBackController requestCallback, String loadingText) {
        // Same offline rule as get: toast only, no request, no callback.
        if ((NetWorkUtils.getNetworkType(JHTApplication.getMyContext()) == -1)) {
            Toast.makeText(JHTApplication.getMyContext(), "网络不给力，请稍后再试...", Toast.LENGTH_SHORT).show();
        }else {

            final Dialog finalDialog;
            Dialog dialog = null;
            // Here the dialog appears before the parameters are built, whereas get builds them
            // first.
            if (activity != null && loadingText != null) {
                dialog = BaseDialog.showDialogTip(activity, loadingText);
            }
            RequestParams params;
            if (URLUtil.isValidUrl(url)) {
                params = MapToStringUtil.mapToParams(requestParams);
            } else {
                params = MapToStringUtil.mapToString(requestParams);
            }
            // Logs the target URL through LogUtils.wtf under the tag "tag" before sending.
            LogUtils.wtf("tag", "请求路径：" + url);
            finalDialog = dialog;
            JHTRestClient.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (finalDialog != null) {
                        try {
                            finalDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                    // Logs the received JSON before the callback sees it.
                    LogUtils.wtf("tag", "get请求返回来的数据：" + response);
                    requestCallback.onRequestSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (finalDialog != null) {
                        try {
                            finalDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                    // The failure path mirrors success: the dialog is cancelled first, then
                    // onRequestError runs.
                    requestCallback.onRequestError(statusCode, headers, responseString, throwable);
                }

                // loopj 1.4.8 reports a request that got no answer (a connection failure) through
                // this JSON variant; it goes the same way as the text variant.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });
        }
    }

    @Override
    public void postImg(Activity activity, String url, Map requestParams, RequestCallBackController requestCallback) {
        postImg(activity, url, requestParams, requestCallback, null);
    }

    @Override
    public void postImg(Activity activity, String url, Map requestParams, final RequestCallBackController requestCallback, String loadingText) {
        // Offline check as in get and post.
        if ((NetWorkUtils.getNetworkType(JHTApplication.getMyContext()) == -1)) {
            Toast.makeText(JHTApplication.getMyContext(), "网络不给力，请稍后再试...", Toast.LENGTH_SHORT).show();
        } else {
            final Dialog finalDialog;
            Dialog dialog = null;
            if (activity != null && loadingText != null) {
                dialog = BaseDialog.showDialogTip(activity, loadingText);
            }
            // Parameters always go through mapToRequestImg here; unlike get and post, the URL is
            // not checked with URLUtil.
            RequestParams params = MapToStringUtil.mapToRequestImg(requestParams);
            finalDialog = dialog;
            // Uses JHTRestClient.post, so only the parameter building differs from post; the
            // handler below matches post's except that it logs nothing.
            JHTRestClient.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (finalDialog != null) {
                        try {
                            finalDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                    requestCallback.onRequestSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (finalDialog != null) {
                        try {
                            finalDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                    requestCallback.onRequestError(statusCode, headers, responseString, throwable);
                }

                // As in post: a request that got no answer comes through the JSON variant.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // JSON-variant failures again collapse into the text variant with a null body.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });
        }
    }
}
