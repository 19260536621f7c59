/*
 * Shows one information item in detail: its title in a TextView and its HTML body in a WebView.
 * init reads the zixunid and title extras, sets the header title and requests box_detail with the
 * id. On ErrorCode 0, the response's title and contents fill the views; otherwise the server
 * message is shown as a toast. Network failures show a fixed toast, and JSON errors are only
 * printed.
 */
package com.lanvenix.org.jht_app_android.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 资讯详情 */
@EActivity(R.layout.activity_zi_xun_info)
public class ZiXunInfoActivity extends BaseActivity {
	@ViewById
	TitleView titleMenu;
	@ViewById
	TextView titleView;
	@ViewById
	WebView webview;

	String zixunid = "";

	public static void toIntent(Context context, String zixunid,String title) {
		Intent intent = new Intent(context, ZiXunInfoActivity_.class);
		intent.putExtra("zixunid", zixunid);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * Sets FLAG_ACTIVITY_NEW_TASK so a non-activity Context can start this screen.
	 */
	public static void toTaskIntent(Context context, String zixunid,String title) {
		Intent intent = new Intent(context, ZiXunInfoActivity_.class);
		intent.putExtra("zixunid", zixunid);
		intent.putExtra("title", title);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@AfterViews
	void init() {
		zixunid = getIntent().getStringExtra("zixunid");
		String title=getIntent().getStringExtra("title");
		titleMenu.setTitletxt(title);
		RestService restService = new RestServiceImpl();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", zixunid);
		restService.get(null, "box_detail", map, new RequestCallBackController() {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Responses other than 200 are ignored without any message.
					if (statusCode == 200) {
						String message = response.getString("message");
						int errorCode = response.getInt("ErrorCode");
						if (errorCode == 0) {
							String t = ParamUtils.jsonToString(response, "title");
							// A blank title hides the TextView entirely, so no empty gap is left
							// above the body.
							if (StringUtils.isBlank(t)) {
								titleView.setVisibility(View.GONE);
							} else {
								titleView.setVisibility(View.VISIBLE);
								titleView.setText(t);
							}
							// LOAD_CACHE_ELSE_NETWORK uses cached resources when present, even if
							// expired, and only fetches those that are missing.
							webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
							webview.getSettings().setJavaScriptEnabled(true);
							// The HTML comes from the response's contents field. With a null base
							// URL, relative links in it resolve against about:blank.
							webview.loadDataWithBaseURL(null, response.getString("contents"), "text/html", "UTF-8", null);
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
