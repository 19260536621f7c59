/*
 * Wraps one static AsyncHttpClient behind get and post. Both resolve the address through
 * getAbsoluteUrl before handing the params and the handler to the client.
 */
package com.lanvenix.org.jht_app_android.service;

import android.content.Context;
import android.webkit.URLUtil;

import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's one HTTP client. An endpoint name such as "login" is joined with the API address of
 * the setting base_url (res/values/config.xml); a full URL is used as it is. The requests run on
 * the client's own threads, and the handler's callbacks arrive on the looper of the thread that
 * created the handler (the main thread for the app's screens).
 */
public class JHTRestClient {

	/**
	 * Shared by every caller, so client-wide settings made on it affect all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * Each request gets its own context over the client's shared one: requests running at once
		 * otherwise share the context's current connection, and one fails with "Connection has been
		 * shut down" when another has released it.
		 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
			// With httpContext as the parent, the shared attributes stay readable, while
			// attributes set during one request stay in that request's new context.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, handler,
					context);
		}
	};

	public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * "login" becomes base_url + "login"; "http://host/x" stays as it is.
	 */
	private static String getAbsoluteUrl(String url) {
		if (URLUtil.isValidUrl(url)) {
			return url;
		}
		String baseUrl = JHTApplication.getMyContext().getString(R.string.base_url);
		// Slashes are normalised, so "login" and "/login" with a base_url that has or lacks a
		// trailing slash all give exactly one slash between the two.
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		if (url.startsWith("/")) {
			url = url.substring(1);
		}
		return baseUrl + url;
	}
}
