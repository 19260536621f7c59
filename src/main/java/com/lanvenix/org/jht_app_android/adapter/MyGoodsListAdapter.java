/*
 * Binds the user's goods list rows. The base SimpleAdapter fills the text, then getView loads the
 * head image and sets the per-row buttons and a swipe-to-reveal trash action according to the
 * row's setatus value. Buttons carry the row id in their tag, and shared listener classes route
 * clicks by view id to the detail, bid-selection or edit screens. del posts a cancel request and,
 * on success, edits MyGoodsListActivity's static goodsList and refreshes its static adapter, so
 * that list is expected to be the one shown here.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodsListActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipSelActivity_;
import com.lanvenix.org.jht_app_android.configuration.GetAlertDialog;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.QueDingDialogDao;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 货物列表adapter
 * 
 * 
 */

public class MyGoodsListAdapter extends SimpleAdapter {

	/**
	 * A cast view of the data passed to super, read here only for head_img.
	 */
	List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
	Context con;

	@SuppressWarnings("unchecked")
	public MyGoodsListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
		goodsList = (List<Map<String, Object>>) data;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The same row read as string values; the id and setatus lookups below all come from this
		// map.
		final Map<String, String> json = (Map<String, String>) getItem(position);
		View view = super.getView(position, convertView, parent);
		ImageView imag = (ImageView) view.findViewById(R.id.imageView4);
		ImageLoader.getInstance().displayImage(
				goodsList.get(position).get("head_img").toString(), imag,
				ImageUtils.initImgOptions());
		final Button btnInfo = (Button) view.findViewById(R.id.goodsInfo);
		btnInfo.setTag(json.get("id"));
		final Button btnSel = (Button) view.findViewById(R.id.btnGodSel);
		btnSel.setTag(json.get("id"));
		btnInfo.setOnClickListener(new onclik());
		final LinearLayout ll_xuanbiao = (LinearLayout) view
				.findViewById(R.id.ll_xuanbiao);
		ll_xuanbiao.setTag(json.get("id").toString());
		ll_xuanbiao.setOnClickListener(new onclik());
		final String status = json.get("setatus").toString();

		SwipeLayout sl_huopan = (SwipeLayout) view.findViewById(R.id.sl_huopan);
		// When the swipe finishes opening, a Tada animation plays on the trash icon after a 100 ms
		// delay and lasts 500 ms.
		sl_huopan.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				YoYo.with(Techniques.Tada).duration(500).delay(100)
						.playOn(layout.findViewById(R.id.trash));
			}
		});
		
        
		sl_huopan.setTag(json.get("id").toString());
		ImageView trash = (ImageView) view.findViewById(R.id.trash);
		LinearLayout bottom_wrapper = (LinearLayout) view
				.findViewById(R.id.bottom_wrapper);
		// Only setatus 1 and 5 can be deleted, and the red backing marks an active trash action.
		// The else branch resets both the color and the listener, so a recycled row does not keep
		// an earlier row's delete handler.
		if (status.equals("1") || status.equals("5")) {
			final String id = json.get("id").toString();
			bottom_wrapper.setBackgroundResource(R.color.text_red);
			if (status.equals("1")) {
				trash.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Status 1 requires a typed cancellation reason. An empty entry shows a
						// toast and sends nothing; a non-empty one goes to cancel_bid as the
						// reason parameter.
						GetAlertDialog.shuRuKuangHuiDiao((Activity) con,
								"请输入取消原因", "删除", "取消", new QueDingDialogDao() {
									@Override
									public void queDingBtn(String canshu) {
										if (canshu.equals("")) {
											Toast.makeText(con, "取消原因不能为空", Toast.LENGTH_SHORT)
													.show();
											return;
										} else {
											del("cancel_bid", canshu, id, json);
										}
									}
								}, null);
					}
				});
			} else if (status.equals("5")) {
				trash.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Status 5 is deleted directly through cancel_interim_bid with a null
						// reason, so no reason parameter is sent.
						del("cancel_interim_bid", null, id, json);
					}
				});
			}
		} else {
			bottom_wrapper.setBackgroundResource(R.color.shousuobeijng);
			trash.setOnClickListener(null);
		}
		// Each status gets its own label and listener. Status 2 (won), 4 (lapsed) and 3
		// (cancelled) get a disabled button with no listener; 5 opens the edit screen; any other
		// value opens bid selection. Every branch sets the listener, so recycled rows are reset.
		if (json.get("setatus").toString().equals("2")) {
			btnSel.setText("已中标");
			ParamUtils.no_btn(btnSel);
			btnSel.setOnClickListener(null);
		} else if (json.get("setatus").toString().equals("4")) {
			btnSel.setText("已流标");
			ParamUtils.no_btn(btnSel);
			btnSel.setOnClickListener(null);
		} else if (json.get("setatus").toString().equals("5")) {
			btnSel.setText("编辑");
			ParamUtils.btn_green(btnSel);
			btnSel.setOnClickListener(new weifabu_onclik());
		} else if (json.get("setatus").toString().equals("3")) {
			btnSel.setText("已取消");
			ParamUtils.no_btn(btnSel);
			btnSel.setOnClickListener(null);
		} else {
			btnSel.setText("选标");
			ParamUtils.btn_green(btnSel);
			btnSel.setOnClickListener(new onclik());
		}

		return view;
	}

	/**
	 * One listener class serves three controls and routes by the clicked view's id. Each branch
	 * reads the row id from the tag and uses the new-task flag so the start works from a
	 * non-Activity context.
	 */
	public class onclik implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.goodsInfo:
				MyGoodInfoActivity_.intent(con)
						.extra("id", (String) view.getTag())
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
				break;
			case R.id.ll_xuanbiao:
				ShipSelActivity_.intent(con)
						.extra("id", (String) view.getTag())
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
				break;
			case R.id.btnGodSel:
				ShipSelActivity_.intent(con)
						.extra("id", (String) view.getTag())
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
				break;
			}
		}

	}

	/**
	 * Handles only btnGodSel, opening the release screen with the row id so the listing can be
	 * edited.
	 */
	public class weifabu_onclik implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnGodSel:
				ReleaseGoodsActivity.toIntent(con, (String) view.getTag());
				break;
			}
		}

	}

	// 删除货盘
	public void del(String jiekou, String del, String goodsid,
			final Map<String, String> map1) {
		// jiekou names the endpoint, del is the optional reason and goodsid is the row id. stype
		// is always sent as "1", and reason is added only when del is non-null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", goodsid);
		params.put("stype", "1");
		if (del != null) {
			params.put("reason", del);
		}
		ParamUtils.restPost((Activity) con, jiekou, params,
				new RequestCallBackController() {
					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						// Only a 200 status is parsed. ErrorCode 0 means success; any other code
						// shows the server's message.
						if (statusCode == 200) {
							try {
								String message = response.getString("message");
								int errorCode = response.getInt("ErrorCode");
								if (errorCode == 0) {
									Toast.makeText(con, "删除成功", Toast.LENGTH_SHORT).show();
									// Rows are matched by id in the activity's list. cancel_bid
									// keeps the row and sets setatus to 3 so it redraws as
									// cancelled, while cancel_interim_bid removes map1, the row
									// object captured at bind time.
									for (int i = 0; i < MyGoodsListActivity.goodsList
											.size(); i++) {
										if (MyGoodsListActivity.goodsList
												.get(i).get("id").equals(goodsid)) {
											if ("cancel_bid".equals(jiekou)) {
												String status = "3";
												MyGoodsListActivity.goodsList
														.get(i).put("setatus",
																status);
											} else {
												MyGoodsListActivity.goodsList
														.remove(map1);
											}
											MyGoodsListActivity.goodsListAdapter
													.notifyDataSetChanged();
										}
									}
								} else {
									Toast.makeText(con, message, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(con, "解析错误...", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onRequestError(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Shows the raw response text from the failed request.
						Toast.makeText(con, responseString, Toast.LENGTH_SHORT).show();
					}
				});
	}

}
