/*
 * Shows the detail of one goods listing, whose id comes from the launching intent, plus the
 * owner's order statistics. initListView fires two independent requests: get_goods_bid_detail for
 * the listing, and get_user_order_count for the counts and rating. Either may finish first, and
 * each fills its own views. The detail reply also stores the status that decides what the main
 * button does, and rebuilds the contact text the dialog shows. A null or blank id sends no request
 * and leaves the layout's defaults.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipSelActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_good_info)
public class MyGoodInfoActivity extends BaseActivity {

	@ViewById
	TextView qishigang, zhongdiangang, bid_count, goods_yxq, goods_zzgk,
			goods_xzgk, goods_hwlx, goods_hwzl, goods_cxyq, goods_lgsj,
			goods_jhzz, xianjia, goods_content,order_suc_count,order_goods_weight;
	@ViewById
	Button goodstoubiao;
	@ViewById
	LinearLayout mScroll,ll_pingjia;
	@ViewById
	ImageView mImgJty;
	@ViewById
	TitleView titleViewMytb;
	@ViewById
	RatingBar order_user_comment;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the placeholder until a successful detail reply replaces it, so opening the contact
	 * dialog earlier shows the loading text.
	 */
	StringBuilder strLxfs = new StringBuilder("联系方式加载中...");

	String names[] = { "新增", "删除" };
	/**
	 * Listing status from the detail reply, compared as a string in the click handler; it stays
	 * null until a detail reply with ErrorCode 0 arrives.
	 */
	String rusetStatus;

	/**
	 * Both requests use the same listing id; the statistics one goes through ParamUtils.restPost
	 * with types "1".
	 */
	void initListView(String id) {
		if(id!=null&&id.trim().length()!=0){
		RestService restService = new RestServiceImpl();
		Map<String, String> mapLogin = new HashMap<String, String>();
		mapLogin.put("id", id);
		restService.get(MyGoodInfoActivity.this, "get_goods_bid_detail",
				mapLogin, new RequestCallBackController() {
					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						// Only status 200 is handled; a nonzero ErrorCode shows the server's
						// message.
						if (statusCode == 200) {
							try {
								String message = response.getString("message");
								int errorCode = response.getInt("ErrorCode");
								if (errorCode == 0) {
									JSONArray imgJsonArray;
									List<String> paths = new ArrayList<String>();
									rusetStatus = response.getString("status");
									// Status "2" hands the button to ParamUtils.no_btn, and status
									// "5" relabels it as 编辑; the click handler reads the same
									// stored value.
									if (rusetStatus.equals("2")) {
										ParamUtils.no_btn(goodstoubiao);
									}
									if (rusetStatus.equals("5")) {
										goodstoubiao.setText("编辑");
									}

									imgJsonArray = (JSONArray) response
											.get("goods_image_list");
									// Empty path strings are dropped so the image strip gets only
									// real entries; an empty array still calls loadImg with no
									// paths.
									for (int i = 0; i < imgJsonArray.length(); i++) {
										if(imgJsonArray.getString(i).length()>0){
											paths.add(imgJsonArray.getString(i));
										}
									}
									loadImg(paths);
									ParamUtils.getMostMapByName(response,
											"goods_zzgk");
									ParamUtils.getMostMapByName(response,
											"goods_xzgk");
									ParamUtils.getMostMapByName(response,
											"goods_hwlx");
									ParamUtils.getMostMapByName(response,
											"goods_cxyq");
									qishigang.setText(response
											.getString("goods_zzgk"));
									zhongdiangang.setText(response
											.getString("goods_xzgk"));
									bid_count.setText(response
											.getString("bid_count"));
									goods_yxq.setText(response
											.getString("goods_yxq"));
									goods_zzgk.setText(response
											.getString("goods_zzgk"));
									goods_xzgk.setText(response
											.getString("goods_xzgk"));
									goods_hwlx.setText(response
											.getString("goods_hwlx"));
									goods_hwzl.setText(response
											.getString("goods_hwzl"));
									ParamUtils.getMostMapByName(response,
											"goods_cxyq");
									goods_cxyq.setText(response
											.getString("goods_cxyq"));
									// goods_lgsj is shown as days, and goods_jhzz combines time
									// with the float, e.g. load_date_float "3" appends "(±3天)".
									goods_lgsj.setText(response
											.getString("goods_lgsj") + "天");
									goods_jhzz.setText(response
											.getString("time")
											+ "(±"
											+ response
													.getString("load_date_float")
											+ "天)");

									// Both prices go through MoneyConversion.fenToYuan and are
									// written back into response before being read for display as
									// "min--max (元/吨)".
									response.put("min_price",MoneyConversion.fenToYuan(ParamUtils.jsonToString(response, "min_price")));

									response.put("max_price",MoneyConversion.fenToYuan(ParamUtils.jsonToString(response, "max_price")));
									ParamUtils.getMostMapByName(response,
											"min_price");
									ParamUtils.getMostMapByName(response,
											"max_price");
									xianjia.setText(response
											.getString("min_price")
											+ "--"
											+ response.getString("max_price")
											+ " (元/吨)");

									goods_content.setText(response
											.getString("goods_content"));
									// Reset before appending so repeated loads don't stack contact
									// text; only a reply with ErrorCode 0 reaches here.
									strLxfs.setLength(0);
									strLxfs.append("姓名:" + ParamUtils.jsonToString(response, "goods_user_name")
											+ "\n手机:" + ParamUtils.jsonToString(response, "goods_user_mobile")
											+ "\n座机:" + ParamUtils.jsonToString(response, "goods_user_tel"));


								} else {
									Toast.makeText(MyGoodInfoActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onRequestError(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(MyGoodInfoActivity.this, "加载失败,请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
		Map<String, String> userMap = new HashMap<String, String>();
		userMap.put("id", id);
		userMap.put("types", "1");

		ParamUtils.restPost(this, "get_user_order_count", userMap,
				new RequestCallBackController() {
					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						// Unlike the detail reply, there is no status-code check here, and any
						// parse failure skips the remaining field updates.
						try {
							String message = response.getString("message");
							int errorCode =	response.getInt("ErrorCode");
							if (errorCode == 0) {
								order_suc_count.setText(response.getString("order_suc_count")==null?"0":response.getString("order_suc_count"));
								// A weight of "null" shows as "0吨"; any other value gets 吨
								// appended.
								order_goods_weight.setText(response.getString("order_goods_weight").equals("null")?"0"+"吨":response.getString("order_goods_weight")+"吨");
								int rating=0;
								// A score that is present is shown; "null" or "" counts as 0.
								if(!response.isNull("avg_score")){
									if(response.getString("avg_score").equals("null")){
										rating=0;
									}else if(response.getString("avg_score").equals("")){
										rating=0;
									}else{
										rating=Integer.parseInt(response.getString("avg_score"));
									}
								}
								// A zero rating hides the rating row; otherwise the bar gets that
								// many stars, e.g. avg_score "4" shows four stars.
								if(rating==0){
									ll_pingjia.setVisibility(View.GONE);
								}else{
									ll_pingjia.setVisibility(View.VISIBLE);
								}
								order_user_comment.setNumStars(rating);

							} else {
								Toast.makeText(MyGoodInfoActivity.this.getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestError(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(MyGoodInfoActivity.this,"统计数据加载失败,请稍候再试...",Toast.LENGTH_SHORT).show();
					}
				});
		}
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View vv) {
			switch (vv.getId()) {
			default:
				break;
			}

		}
	};

	/**
	 * Shows whatever strLxfs holds at click time, through the static BaseDialog.DialogMessage.
	 */
	private void showDialog() {
		new BaseDialog();
		BaseDialog.DialogMessage(MyGoodInfoActivity.this, "联系方式",
				strLxfs.toString());
	}

	private void loadImg(List<String> paths) {
		ImageUtils
				.loadScrollImg(this, imageLoader, mScroll, paths, mImgJty);
	}

	@AfterViews
	void init() {
		// The same "id" extra is read again when follow-up screens are opened.
		String id = getIntent().getStringExtra("id");
		initListView(id);
	}

	@Click({ R.id.txtLxfs, R.id.txtShipSel, R.id.goodstoubiao })
	void onclick(View view) {
		switch (view.getId()) {
		// Only statuses "1" and "5" act; any other value, including null before the detail loads,
		// makes the click do nothing.
		case R.id.goodstoubiao:
			// 投标
			if ("1".equals(rusetStatus)) {
				ShipSelActivity_.intent(MyGoodInfoActivity.this)
						.extra("id", getIntent().getStringExtra("id"))
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
			if ("5".equals(rusetStatus)){
				ReleaseGoodsActivity.toIntent(MyGoodInfoActivity.this, getIntent().getStringExtra("id"));
			}
			break;
		case R.id.txtLxfs:
			// 发货方联系方式
			showDialog();
			break;
		// Unlike the main button, this link opens ship selection whatever the status.
		case R.id.txtShipSel:
			// 推荐合适运力
			ShipSelActivity_.intent(MyGoodInfoActivity.this)
					.extra("id", getIntent().getStringExtra("id"))
					.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			break;
		}
	}

}
