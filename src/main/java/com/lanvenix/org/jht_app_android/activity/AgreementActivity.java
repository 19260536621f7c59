/*
 * Shows an agreement page, given as a "url" extra, in a WebView after moving its address onto the
 * app's base_url with the same path and query. A missing extra leaves a blank page under the title
 * 协议.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.view.TitleView;

/**
 * Shows an agreement page (user agreement, service agreement) in a WebView; the title bar takes
 * the page's title once it is loaded.
 */
public class AgreementActivity extends BaseActivity {

	private static final String EXTRA_URL = "url";

	/**
	 * Stores url under EXTRA_URL, the key that onCreate reads back.
	 */
	public static void toIntent(Context context, String url) {
		Intent intent = new Intent(context, AgreementActivity.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_info);
		final TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitletxt("协议");
		WebView webview = (WebView) findViewById(R.id.webview);
		// Links open inside this screen rather than in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setTitletxt(title);
			}
		});
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			webview.loadUrl(toAppAddress(url));
		}
	}

	/**
	 * The agreement addresses are written into the callers. The page is asked of the app's own
	 * server (base_url), under the same path and query, as every request of the app is.
	 */
	private String toAppAddress(String url) {
		// Example: a url with path "/agree/user.html" and query "t=1" becomes base_url followed by
		// "agree/user.html?t=1". The leading slash is dropped, and the encoded forms keep escapes
		// as written. Only path and query carry over; the host, port and fragment of the given url
		// are not used.
		Uri uri = Uri.parse(url);
		String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		String query = uri.getEncodedQuery();
		return getString(R.string.base_url) + path + (query == null ? "" : "?" + query);
	}
}
