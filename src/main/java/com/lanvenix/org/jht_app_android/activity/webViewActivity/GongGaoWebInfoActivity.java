/*
 * Notice page screen built by AndroidAnnotations. init enables JavaScript, keeps navigation inside
 * the WebView, lets the page title replace 公告 once it arrives, and loads the "url" extra as given.
 */
package com.lanvenix.org.jht_app_android.activity.webViewActivity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.view.TitleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 公告链接: the page a system notice links to (its wb_link), shown in a WebView. The title bar
 * takes the page's title once it is loaded.
 */
@EActivity(R.layout.activity_web_info)
public class GongGaoWebInfoActivity extends BaseActivity {

	@ViewById
	TitleView titleView;
	@ViewById
	WebView webview;

	/**
	 * Starts the generated GongGaoWebInfoActivity_. The url is loaded unchanged, unlike
	 * AgreementActivity, which moves its address onto base_url.
	 */
	public static void toIntent(Context context, String url) {
		Intent intent = new Intent(context, GongGaoWebInfoActivity_.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@AfterViews
	void init() {
		titleView.setTitletxt("公告");
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setTitletxt(title);
			}
		});
		String url = getIntent().getStringExtra("url");
		// A blank url loads nothing, leaving an empty page under the title 公告.
		if (!StringUtils.isBlank(url)) {
			webview.loadUrl(url);
		}
	}
}
