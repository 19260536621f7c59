/*
 * Third step of the order flow: it collects the bidder's contact details, adds them to the bundle
 * passed in from the previous step, and posts every bundle value to the "free_order" request. Name
 * and mobile must be filled in before anything is sent. On ErrorCode 0 the screen opens the order
 * list and closes itself; any other outcome only shows a toast and leaves the form open.
 */
package com.lanvenix.org.jht_app_android.activity.my.tyorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates the MyTorderThree_ subclass that injects the fields below, so this
 * class must be started through that subclass.
 */
@EActivity(R.layout.activity_my_torder_three)
public class MyTorderThree extends BaseActivity {

	@ViewById
	EditText edit_name, edit_phone, edit_tel;
	@ViewById
	TextView textTip,textView4;
	/**
	 * Stays null if the screen was started without the "bundle_key" extra; next() checks for that
	 * before posting.
	 */
	@Extra("bundle_key")
	Bundle mbundle;

	public static void toIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, MyTorderThree_.class);
		intent.putExtra("bundle_key", bundle);
		context.startActivity(intent);
	}

	@AfterViews
	void init() {
		textTip.setText(getResources().getString(R.string.message_content_my_torder_three));
		TextUtils.colorText(textView4,0,1,Color.RED);
		// Prefills all three fields from the callback. Phone goes to edit_phone and tel goes to
		// edit_tel.
		UserUtils.getUserInfo(this, new UserUtils.UserUtilsCallBack() {
			@Override
			public void callBack(String name, String phone, String tel) {
				edit_name.setText(name);
				edit_tel.setText(tel);
				edit_phone.setText(phone);
			}
		});
		// The two arrays pair up by index: an empty views[i] reports message[i]. edit_tel is not
		// listed, so the landline may stay empty.
		final View[] views = new View[] { edit_name, edit_phone };
		final String[] message = new String[] { "姓名不能为空！", "手机号不能为空！" };
		findViewById(R.id.operation).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						next(mbundle, views, message);
					}
				});
	}

	/**
	 * Writes the three bidder fields into the same Bundle object received as the extra, then sends
	 * it. If the bundle is null, a toast is shown and no request is made.
	 */
	private void next(Bundle bundle, View[] views, String[] message) {
		if (ValideUtils.isValide(views, message)) {
			if (bundle != null) {
				bundle.putString("bidder_name",
						ParamUtils.getViewText(edit_name));
				bundle.putString("bidder_mobile",
						ParamUtils.getViewText(edit_phone));
				bundle.putString("bidder_tel",
						ParamUtils.getViewText(edit_tel));
				restPost(bundle);
			} else {
				Toast.makeText(this, "参数错误，请重新输入货物信息！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each parameter is copied from the bundle under the same key. A key missing from the bundle
	 * gives a null value, because Bundle.getString returns null.
	 */
	private void restPost(final Bundle bundle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_zzgk", bundle.getString("goods_zzgk"));
		params.put("goods_xzgk", bundle.getString("goods_xzgk"));
		params.put("goods_hwzl", bundle.getString("goods_hwzl"));
		params.put("goods_hwlx", bundle.getString("goods_hwlx"));
		params.put("goods_load_date", bundle.getString("goods_load_date"));
		params.put("goods_load_float", bundle.getString("goods_load_float"));
		params.put("goods_lgsj", bundle.getString("goods_lgsj"));
		params.put("price", bundle.getString("price"));
		params.put("order_type", bundle.getString("order_type"));
		params.put("goods_img", bundle.getString("goods_img"));
		params.put("goods_img_list", bundle.getString("goods_img_list"));
		params.put("goods_description", bundle.getString("goods_description"));
		params.put("name", bundle.getString("name"));
		params.put("mobile", bundle.getString("mobile"));
		params.put("bidder_name", bundle.getString("bidder_name"));
		params.put("bidder_mobile", bundle.getString("bidder_mobile"));
		params.put("bidder_tel", bundle.getString("bidder_tel"));
		params.put("is_myself", bundle.getString("is_myself"));

		ParamUtils.restPost(this, "free_order", params,
				new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						// Only status 200 is handled; any other status that reaches this callback
						// shows nothing.
						if (statusCode == 200) {
							try {
								String message = response.getString("message");
								// getString and getInt throw JSONException when "message" or
								// "ErrorCode" is absent, which lands in the parse-failure toast
								// below.
								int errorCode = response.getInt("ErrorCode");
								if (errorCode == 0) {
									Toast.makeText(MyTorderThree.this,
											"添加订单成功", Toast.LENGTH_SHORT).show();
									// ActivityController.removeLastEnd() runs first, then the
									// order list opens on the ship tab, and only then does this screen
									// go back.
									ActivityController.removeLastEnd();
									// A 托运 order's creator owns the goods (uid_a), and those
									// orders are listed on the ship tab (false).
									MyCJOrderActivity.toIntent(
											MyTorderThree.this, false);
									LoginUtils.onBack(MyTorderThree.this);
								} else {
									// A non-zero ErrorCode shows the server's message text, and
									// the user stays on this screen.
									Toast.makeText(MyTorderThree.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(MyTorderThree.this, "添加订单返回结果解析失败",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

					// Any transport or HTTP failure shows one generic toast, and nothing is
					// retried.
					@Override
					public void onRequestError(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(MyTorderThree.this, "添加订单失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
