/*
 * Shows the detail page of one ship listing, identified by the "shipid" intent extra. From it the
 * user can contact the publisher, place a bid, share the listing, and browse the publisher's
 * ratings and recent deals. After the views are bound, init fires two requests. initData loads the
 * listing, fills the fields, builds the clickable ship names and decides canBid and shareBoo, then
 * uses the returned userid to start initPingJia and initZuiXinChengJiao; initHisBid loads the
 * order counts and the average score. The flags canBid, shareBoo and isDiYiCi, the objectMap cache
 * and the nextid paging cursor are shared between these callbacks and the click handler.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.huopanInfo.PingJiaAdapter;
import com.lanvenix.org.jht_app_android.adapter.huopanInfo.ZuiXinChengJiaoAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.ShareUtils;
import com.lanvenix.org.jht_app_android.utils.StringChuLi;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.text.SimpleDateFormat;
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

@EActivity(R.layout.activity_shipinfo)
public class ShipInfoActivity extends BaseActivity {
	@ViewById
	ImageView mImgJty;
	@ViewById
	LinearLayout mScroll;

	DisplayImageOptions options;
	@ViewById
	TextView hangyunchuanbo;
	@ViewById
	TextView qishigang;
	@ViewById
	TextView zhongdiangang;
	@ViewById
	TextView kongchuangang;
	@ViewById
	TextView yixiangmudigang;
	@ViewById
	TextView huozhongyaoqiu;
	@ViewById
	TextView zhaobiaojine;
	@ViewById
	TextView xiangximiaoshu;
	@ViewById
	TextView xingji;
	@ViewById
	RatingBar zonghepingjia;
	@ViewById
	TableLayout ll_pingjia;
	@ViewById
	RatingBar order_user_comment;
	@ViewById
	TextView lishichengjiaodanshu;
	@ViewById
	TextView lishichengjiao;
	@ViewById
	TextView toubiaoshu;
	@ViewById
	Button shiptoubiao;
	@ViewById
	ScrollView sv;
	@ViewById
	LinearLayout ll_pingjia_left;
	@ViewById
	LinearLayout ll_chengjiao;
	/**
	 * Holds the listing detail converted from the initData response. It starts empty, so a contact
	 * dialog opened before that response arrives concatenates null lookups as the text "null".
	 */
	Map<String, Object> objectMap = new HashMap<String, Object>();
	/**
	 * Set only by the status checks in initData. It is true just when status is "1" and none of
	 * the earlier checks matched (failed tender, finished deal, already quoted, own listing); the
	 * bid button handler reads it.
	 */
	boolean canBid = false;
	/**
	 * Becomes true once initData has handed the share text to the share controller; until then the
	 * share button only shows a wait toast.
	 */
	boolean shareBoo = false;
	@ViewById
	TextView goods_yxq;
	@ViewById
	TextView kongchuanshijian;
	@ViewById
	TextView tv_zuixinchengjiao;
	@ViewById
	TextView tv_lishipingjia;
	@ViewById
	View view_zuixinchengjiao;
	@ViewById
	View view_lishipingjia;

	/**
	 * Share controller from ShareUtils, also used in onActivityResult to look up the
	 * single-sign-on handler for a returning authorization.
	 */
	final UMSocialService mController = ShareUtils.getInteface();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes that the share configuration recognises yield a handler; other
		// results are left to the superclass call above.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Hands the image URLs to ImageUtils together with mScroll and mImgJty; initData passes only
	 * non-empty entries.
	 */
	private void loadImg(List<String> list) {
		ImageUtils.loadScrollImg(this, imageLoader, mScroll, list, mImgJty);
	}

	/**
	 * Starts the screen from another activity, putting the ship id under the "shipid" extra that
	 * init reads back.
	 */
	public static void toIntent(Activity activity, String shipid) {
		Intent intent = new Intent(activity, ShipInfoActivity_.class);
		intent.putExtra("shipid", shipid);
		activity.startActivity(intent);
	}

		/**
		 * Variant for callers that hold only a Context; Android requires FLAG_ACTIVITY_NEW_TASK
		 * when an activity is started from a non-activity context.
		 */
		public static void toTaskIntent(Context activity, String shipid) {
			Intent intent = new Intent(activity, ShipInfoActivity_.class);
			intent.putExtra("shipid", shipid);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	/**
	 * Listing id used by the requests and passed to the bid screen. init replaces it with the
	 * intent extra, which is null if the launcher omitted it.
	 */
	String shipid = "";

	@AfterViews
	void init() {
		// Must run before initData and initHisBid, which both send shipid as "id".
		this.shipid = getIntent().getStringExtra("shipid");
		// The evaluation list pages by pulling up from its end; the recent deals list loads once
		// and cannot be pulled.
		pingJiaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		zuixinchengjiaoListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pingJiaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With PULL_FROM_END the footer is the one shown. This loads the next page using
				// the userid field filled by initData and the cursor held in nextid.
				if (!refreshView.isHeaderShown()) {
					LogUtils.i("tex", "上拉加载更多... ");
					initPingJia(userid);
				}
			}
		});
		initData();
		initHisBid();
	}

	/**
	 * One handler serves contact, the two tab headers, the bid button and the share operation;
	 * initData may replace the bid button's listener when the listing is the user's own.
	 */
	@Click({ R.id.lianxi, R.id.tv_lishipingjia, R.id.tv_zuixinchengjiao, R.id.shiptoubiao, R.id.operation })
	void onclick(View v) {
		switch (v.getId()) {
		case R.id.lianxi:
			// 联系
			if(LoginUtils.isLogin(this)){
				// Built from the publisher's name, mobile and landline entries in objectMap, so it
				// reflects whatever initData last stored.
				String strLxfs = "姓名："+objectMap.get("ship_user_name")+"\n手机："+objectMap.get("ship_user_mobile")+"\n座机："+objectMap.get("ship_user_tel");
				BaseDialog dialog = new BaseDialog();
				dialog.DialogMessage(this, "联系方式", strLxfs);
			}
		
			break;
		// The two tabs toggle together: showing the evaluation panel and its marker hides the
		// deals panel and its marker, and the next case does the reverse.
		case R.id.tv_lishipingjia:
			tv_lishipingjia.setTextColor(getResources().getColor(R.color.black));
			ll_pingjia_left.setVisibility(View.VISIBLE);
			ll_chengjiao.setVisibility(View.GONE);
			view_lishipingjia.setVisibility(View.VISIBLE);
			view_zuixinchengjiao.setVisibility(View.GONE);
			break;
		case R.id.tv_zuixinchengjiao:
			tv_zuixinchengjiao.setTextColor(getResources().getColor(R.color.black));
			ll_pingjia_left.setVisibility(View.GONE);
			ll_chengjiao.setVisibility(View.VISIBLE);
			view_lishipingjia.setVisibility(View.GONE);
			view_zuixinchengjiao.setVisibility(View.VISIBLE);
			break;
		case R.id.shiptoubiao:
			// 船盘投标
			if(canBid){
				LoginUtils.isNameLogin(this, new LoginUtils.LoginCallBack() {
					@Override
					public void callBack() {            //登陆成功后的回调  
						Intent intent = new Intent(getApplicationContext(), CanYuShipTouBiaoActivity_.class);
						intent.putExtra("shipid", shipid);
						startActivity(intent);
					}
				});
			}else{
				// Shown for every listing where canBid stayed false, including taps made before
				// initData has answered.
				BaseDialog.DialogMessage(this, "系统消息", "该货盘已招标完毕或已失效");
			}
			
			break;
		case R.id.operation:
			// 分享
			if(shareBoo){
				ShareUtils.btnClick(this, mController);
			}else{
				Toast.makeText(ShipInfoActivity.this, "加载中...请稍后..", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Static because the static nested Clickable reads it in updateDrawState. It is set from
	 * R.color.red at the start of initHisBid, which init calls right after initData.
	 */
	static int color;

	/**
	 * Requests the publisher's order statistics for this listing with types "2". It shows the deal
	 * count and traded weight, plus a star row for the average score.
	 */
	public void initHisBid() {
		color = getResources().getColor(R.color.red);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", shipid);
		paramsMap.put("types", "2");
		ParamUtils.restGet(this, "get_user_order_count", paramsMap, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String message = response.getString("message");
					int ErrorCode = response.getInt("ErrorCode");
					if (ErrorCode == 0) {
						lishichengjiaodanshu.setText(ParamUtils.jsonToString(response, "order_suc_count"));
						lishichengjiao.setText(ParamUtils.jsonToString(response, "order_goods_weight"));
						int form = 0;
						// A missing, "null" or empty score counts as 0. For "3", form becomes 3
						// and the star table shows three stars; 0 hides the table.
						if (!response.isNull("avg_score")) {
							form = Integer.parseInt(response.getString("avg_score").equals("null") || response.getString("avg_score").equals("") ? "0" : response.getString("avg_score"));
						}
						if (form == 0) {
							ll_pingjia.setVisibility(View.GONE);
						} else {
							ll_pingjia.setVisibility(View.VISIBLE);
						}
						// setNumStars sets how many stars the bar draws, so the score controls the
						// bar's length rather than its fill.
						order_user_comment.setNumStars(form);
					} else {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the full listing and drives the rest of the screen. The rating and deal requests start
	 * only from its success path, because they need the publisher's userid from this response.
	 */
	public void initData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", shipid);
		// Without a logged-in user the request carries userid "0"; with one, no userid key is
		// added here.
		if(JHTApplication.userid() == null || JHTApplication.userid().equals("")){
			paramsMap.put("userid", "0");
		}
		ParamUtils.restGet(this, "get_ship_bid_detail", paramsMap, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, final Header[] headers, JSONObject response) {
				try {
					String message = response.getString("message");
					int ErrorCode = response.getInt("ErrorCode");
					if (ErrorCode == 0) {
						// The share block is optional. Its image comes from the top-level
						// "image_url", not from inside "share".
						final JSONObject shareJson = response.isNull("share")?null:response.getJSONObject("share");
						if (shareJson != null) {
							String share_content = ParamUtils.jsonToString(shareJson, "share_content");
							String share_title = ParamUtils.jsonToString(shareJson, "share_title");
							String share_url = ParamUtils.jsonToString(shareJson, "share_url");
							String share_image_url = ParamUtils.jsonToString(response, "image_url");
							ShareUtils.addTextAndImg(ShipInfoActivity.this, mController, share_title, share_content,
									share_url, share_image_url);
							shareBoo = true;
						}

						List<String> list = new ArrayList<String>();
						// Empty strings are skipped so the image strip gets only real entries.
						JSONArray imgJsonArray = (JSONArray) response.get("image_list");
						for (int i = 0; i < imgJsonArray.length(); i++) {
							if (imgJsonArray.getString(i).length() > 0) {
								list.add(imgJsonArray.getString(i));
							}
						}
						loadImg(list);

						objectMap = JsonUtils.jsonToMap(response);
						ParamUtils.jsonToView(response, new String[] { "ship_kcgk", "ship_yxsj" }, new View[] { qishigang, goods_yxq });
						ParamUtils.getMostMapByName(objectMap, "end_port");
						zhongdiangang.setText(objectMap.get("end_port").toString());
						kongchuangang.setText(objectMap.get("ship_kcgk").toString());
						kongchuanshijian.setText(objectMap.get("ship_kcsj").toString());
						yixiangmudigang.setText(objectMap.get("end_port").toString());
						ParamUtils.getMostMapByName(objectMap, "ship_hwyq");
						huozhongyaoqiu.setText(objectMap.get("ship_hwyq").toString());
						// Both prices are converted with MoneyConversion.fenToYuan and written
						// back into objectMap before the range "min--max (元/吨)" is displayed.
						objectMap.put("ship_max_price", MoneyConversion.fenToYuan(ParamUtils.jsonToString(objectMap, "ship_max_price")));
						ParamUtils.getMostMapByName(objectMap, "ship_max_price");
						objectMap.put("ship_min_price", MoneyConversion.fenToYuan(ParamUtils.jsonToString(objectMap, "ship_min_price")));
						zhaobiaojine.setText(objectMap.get("ship_min_price").toString() + "--" + objectMap.get("ship_max_price").toString() + "  (元/吨)");
						xiangximiaoshu.setText(ParamUtils.jsonToString(objectMap, "content"));
						//航运船舶：每个船名单独可点击
						final StringBuilder sbIds = new StringBuilder();
						final JSONArray jsonArray = response.getJSONArray("ship_ids");
						List<Integer> list_index = new ArrayList<Integer>();

						// list_index records each name's length in order, while sbIds receives the
						// same names joined.
						for (int i = 0; i < jsonArray.length(); i++) {
							String name = jsonArray.getJSONObject(i).get("name").toString();
							jsonArray.getJSONObject(i).get("id").toString();
							list_index.add(name.length());
							if ((i + 1) < jsonArray.length()) {
								sbIds.append(jsonArray.getJSONObject(i).get("name") + "、");
							} else { 
								sbIds.append(jsonArray.getJSONObject(i).get("name"));
							}
						}

						SpannableString ss = new SpannableString(sbIds);


						int num = 0;
						int num_end = 0;
						if(list_index.size() > 0){
							num_end = list_index.get(0);
						}
						// Span bounds walk the joined text. For names "A", "BB" and "CCC" the text
						// is "A、BB、CCC" and the lengths are [1, 2, 3]: the first span is [0,1);
						// then num = 0+1+1 = 2 and end = 4; then num = 2+2+1 = 5 and end = 8.
						for (int i = 0; i < list_index.size(); i++) {
							ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), num, num_end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                             // The index is copied into a final local so each listener opens the
                             // ship whose id sits at the same position in jsonArray.
                             final int finalI = i;
							ss.setSpan(new Clickable(new View.OnClickListener() {
								public void onClick(View v) {
									try{
										MyShipViewInfoActivity.toIntent(ShipInfoActivity.this, jsonArray.getJSONObject(finalI).get("id").toString());
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}), num, num_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Stops after the last name so that list_index.get(i + 1) is never
							// read past the end.
							if((i+1)==list_index.size()){
								break;
							}
							num = num + list_index.get(i) + 1;
							num_end = num + list_index.get((i+1));
						}

						hangyunchuanbo.setText(ss);
						hangyunchuanbo.setMovementMethod(ScrollingMovementMethod.getInstance());
						// LinkMovementMethod is the one left in place, and it is what routes taps
						// on the ClickableSpan ranges to their onClick.
						hangyunchuanbo.setMovementMethod(LinkMovementMethod.getInstance());


						toubiaoshu.setText(objectMap.get("bid_count").toString());

						// Branch order matters. A failed tender ("4") or finished deal ("2") wins
						// over the user's own quote, which wins over the user's own listing; only
						// after all of these does status "1" open bidding.
						if (ParamUtils.jsonToString(objectMap, "status").equals("4")) { // 流标
							shiptoubiao.setText("已流标");
							ParamUtils.no_btn(shiptoubiao);
							canBid = false;
						} else if (ParamUtils.jsonToString(objectMap, "status").equals("2")) { // 交易完成
							shiptoubiao.setText("交易达成");
							ParamUtils.no_btn(shiptoubiao);
							canBid = false;
						} else if (objectMap.get("is_bided").toString().equals("1")) { // 已报价不可投标
							shiptoubiao.setText("已报价");
							ParamUtils.no_btn(shiptoubiao);
							canBid = false;
						} else if (JHTApplication.userid() != null && objectMap.get("userid").equals(JHTApplication.userid().toString())) { // 自己发布不用报价
							shiptoubiao.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BaseDialog.DialogMessage(ShipInfoActivity.this, "系统消息", "这是您自己发布的船盘");

								}
							});
							canBid = false;
						} else if (ParamUtils.jsonToString(objectMap, "status").equals("1")) {

							canBid = true;
						} else {
							canBid = false;
						}
						// Stored in the field so that later pull-up loads of evaluations reuse the
						// same publisher.
						userid = objectMap.get("userid").toString();
						initPingJia(userid);
						initZuiXinChengJiao(userid);
						// The bid button becomes visible only after a successful detail load.
						shiptoubiao.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@ViewById
	PullToRefreshListView pingJiaListView;
	PingJiaAdapter pingJiaAdapter = null;
	/**
	 * Accumulates every loaded page of evaluations; the adapter is built over this same list.
	 */
	List<Map<String, Object>> pingjia = new ArrayList<Map<String, Object>>();
	/**
	 * Paging cursor for user_comments; it starts at "0" and is replaced by each response's
	 * next_id.
	 */
	String nextid = "0";
	String userid = "";

	/**
	 * Requests one page of evaluations for the user given as tuid, starting at nextid, and appends
	 * them to pingjia.
	 */
	public void initPingJia(String userid) {
		RestService rs = new RestServiceImpl();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("next_id", nextid);
		paramsMap.put("tuid", userid);
		paramsMap.put("types", "2");
		rs.get(this, "user_comments", paramsMap, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200) {
					try {
						String message = response.getString("message");
						int ErrorCode = response.getInt("ErrorCode");
						if (ErrorCode == 0) {
							// The average arrives as text; it is shown as is and also parsed as a
							// float for the overall rating bar.
							String comments_avg = response.getString("comments_avg");
							xingji.setText(comments_avg);
							zonghepingjia.setRating(Float.parseFloat(comments_avg));
							comments_avg = response.getString("comments_avg");
							// A comments_list that is not an array marks the end of data. nextid
							// is then left unchanged, so another pull asks for the same position
							// again.
							if (!(response.get("comments_list") instanceof JSONArray)) {
								Toast.makeText(getApplicationContext(), "加载完成", Toast.LENGTH_SHORT).show();
							} else {
								nextid = response.getString("next_id");
								JSONArray comments_list = response.getJSONArray("comments_list");
								for (int i = 0; i < comments_list.length(); i++) {
									Map<String, Object> map = JsonUtils.jsonToMap(comments_list.getJSONObject(i));
									// The adapter's keys name yingcangName, not uname, for the
									// name view, so this derived value is what each row shows.
									map.put("yingcangName", StringChuLi.yingcangmingzi(map.get("uname").toString()));
									pingjia.add(map);
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						initPingjiaAdapter();
						pingJiaListView.onRefreshComplete();
					}
				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Binds yingcangName, createtime and contents to the name, date and comment views of each row.
	 */
	public void initPingjiaListView() {
		pingJiaAdapter = new PingJiaAdapter(this, pingjia, R.layout.act_def_huopaninfo_pingjia, new String[] { "yingcangName", "createtime", "contents" }, new int[] { R.id.name, R.id.riqi, R.id.pingjia });
		pingJiaListView.setAdapter(pingJiaAdapter);
	}

	/**
	 * The first call creates the adapter over pingjia; later calls only notify it, since
	 * initPingJia appends to that same list.
	 */
	public void initPingjiaAdapter() {
		if (pingJiaAdapter == null) {
			initPingjiaListView();
		} else {
			pingJiaAdapter.notifyDataSetChanged();
		}
		// isDiYiCi is shared with the deals adapter, so whichever list fills first scrolls the
		// outer ScrollView to the top and then slightly down, once per screen.
		if (isDiYiCi) {
			isDiYiCi = false;
			sv.scrollTo(0, 0);
			sv.smoothScrollTo(0, 20);
		}

	}

	@ViewById
	PullToRefreshListView zuixinchengjiaoListView;
	ZuiXinChengJiaoAdapter zuiXinChengJiaoAdapter = null;
	List<Map<String, Object>> zuiXinChengJiaoList = new ArrayList<Map<String, Object>>();

	/**
	 * Requests the publisher's finished ship orders and adds display fields to each one.
	 */
	public void initZuiXinChengJiao(String userid) {
		RestService rs = new RestServiceImpl();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", userid);
		paramsMap.put("types", "ship");
		rs.get(this, "end_order_list", paramsMap, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200) {
					try {
						String message = response.getString("message");
						int ErrorCode = response.getInt("ErrorCode");
						if (ErrorCode == 0) {
							// lists must be an object holding a "list" array; any other type is
							// treated as no more data.
							if (!(response.get("lists") instanceof JSONObject)) {
								Toast.makeText(getApplicationContext(), "加载完成", Toast.LENGTH_SHORT).show();
							} else {
								JSONObject jsonObject = response.getJSONObject("lists");
								JSONArray comments_list = jsonObject.getJSONArray("list");
								for (int i = 0; i < comments_list.length(); i++) {
									zuiXinChengJiaoList.add(JsonUtils.jsonToMap(comments_list.getJSONObject(i)));
									String zongjia = ParamUtils.jsonToString(zuiXinChengJiaoList.get(i), "order_amount_real");
									String strMax = zuiXinChengJiaoList.get(i).get("goods_hwzl").toString();
									// Trailing non-digits are stripped from the weight text, so
									// "5000吨" becomes "5000" before it is parsed as a double.
									String max = strMax.replaceAll("[^0-9]*$", "");

									// MoneyConversion.div receives order_amount_real and the
									// stripped weight; its result passes through fenToYuan before
									// being stored with the 元/吨 suffix.
									double danjia = MoneyConversion.div(Double.parseDouble(zongjia),Double.parseDouble(max));
									danjia = MoneyConversion.fenToYuan(danjia);
									zuiXinChengJiaoList.get(i).put("danjia", danjia + "元/吨");
									zuiXinChengJiaoList.get(i).put("zongjia", MoneyConversion.fenToYuan(zongjia) + "元");
									zuiXinChengJiaoList.get(i).put("zongjia", MoneyConversion.fenToYuan(zongjia) + "元");
									// createtime is parsed as a long and formatted as yyyy-MM-dd
									// HH:mm:ss into "time", which the adapter shows in the
									// deal-time column.
									long temp = Long.parseLong(zuiXinChengJiaoList.get(i).get("createtime").toString());
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									zuiXinChengJiaoList.get(i).put("time",
											DateUtils.getDateStringByLong(temp, formatter));
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						initZuiXinChengJiaoAdapter();
						pingJiaListView.onRefreshComplete();
					}

				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Follows the same create-once, then notify pattern as initPingjiaAdapter; the seven keys map
	 * in order onto the seven row views.
	 */
	public void initZuiXinChengJiaoAdapter() {
		if (zuiXinChengJiaoAdapter == null) {
			zuiXinChengJiaoAdapter = new ZuiXinChengJiaoAdapter(this, zuiXinChengJiaoList,
					R.layout.act_def_huopaninfo_zuixinchengjiao, new String[] { "load_port", "unload_port",
							"goods_hwzl", "goods_hwlx", "load_time", "work_time", "time" }, new int[] { R.id.qishigang,
							R.id.zhongdiangang, R.id.zhongliang, R.id.goodsname, R.id.shouzairiqi,
							R.id.lianggangshijian, R.id.chengjiaoshijian });
			zuixinchengjiaoListView.setAdapter(zuiXinChengJiaoAdapter);
		} else {
			zuiXinChengJiaoAdapter.notifyDataSetChanged();
		}
		if (isDiYiCi) {
			isDiYiCi = false;
			sv.scrollTo(0, 0);
			sv.smoothScrollTo(0, 20);
		}
	}

	/**
	 * Stays true until the first list adapter update has scrolled the page.
	 */
	boolean isDiYiCi = true;
	String[] params = null;

	/**
	 * ClickableSpan that delegates taps to a listener and draws its text in the static color,
	 * underlined on white.
	 */
	static class Clickable extends ClickableSpan {
	    private final View.OnClickListener mListener;
	 
	    public Clickable(View.OnClickListener l) {
	        mListener = l;
	    }
	 
	  public void updateDrawState(TextPaint ds) {
	      ds.setColor(color);
	      ds.setUnderlineText(true);
	      ds.bgColor = Color.WHITE;
	      
	        }
	 
	   
	    /**
	     * With a null listener the span draws as a link but does nothing when tapped.
	     */
	    public void onClick(View v) {
	        if (mListener != null)
	            mListener.onClick(v);
	    }
	}
	}
