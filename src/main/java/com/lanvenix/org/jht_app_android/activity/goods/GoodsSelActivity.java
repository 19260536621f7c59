/*
 * Shows one ship offer, looked up by the "id" extra, with a pull-to-refresh list of its bids
 * below. init runs once the views are bound, stores the id in shipId and calls initData, which
 * fills the header fields from get_ship_bid_detail and, on its first success only, starts
 * initListView(true). initListView loads pages of get_ship_bid_list into the shared bidList, using
 * next_id as the paging cursor, and notifyListView then builds or refreshes the adapter. isOne
 * gates both that first list load and the reload in onResume, so no bid request runs until the
 * detail has loaded once.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyGoodsSelAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源详细页面
 * 
 */
@EActivity(R.layout.activity_goods_sel)
public class GoodsSelActivity extends BaseActivity {

	/**
	 * AndroidAnnotations binds these fields to views whose ids match the field names, so they can
	 * be used only from init onward.
	 */
	@ViewById
	TextView xiangximiaoshu, chengyunchuanbo, kongchuangangkou, kongchuanshijian, yixiangjiage, youxiaoshijian, yixiangmudigang, toubiaoshu;
	@ViewById
	TextView huozhongyaoqiu, fabiaoren, fabiaorenshouji, fabiaorendianhua, txtTitle;
	@ViewById
	PullToRefreshListView cplist_view;
	@ViewById
	TableLayout tableTitle;

	private MyGoodsSelAdapter goodsSelAdapter;

	/**
	 * True while the header table is shown and the title spans the full width; each title click
	 * flips it.
	 */
	boolean isBoo = true; // 判断是不是显示
	/**
	 * Stays true until the first detail response with ErrorCode 0; onResume reloads the list only
	 * after that.
	 */
	boolean isOne = true; // 判断是不是第一次加载
	List<Map<String, Object>> bidList = new ArrayList<>();
	String shipId = "";
	/**
	 * Paging cursor sent by a load-more; it is overwritten on every 200 response, before ErrorCode
	 * is checked.
	 */
	String next_id = "";
	String index = "0";
	/**
	 * Set from the detail response's "status" ("1" gives true); the adapter receives it only once,
	 * when it is created.
	 */
	boolean isSel = false;// 判断是否我发布的报价

	public static void toIntent(Context context, String getId) {
		Intent intent = new Intent(context, GoodsSelActivity_.class);
		intent.putExtra("id", getId);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an activity,
	 * which Android otherwise rejects.
	 */
	public static void toTaskIntent(Context context, String getId) {
		Intent intent = new Intent(context, GoodsSelActivity_.class);
		intent.putExtra("id", getId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@AfterViews
	void init() {

		View emptyView = findViewById(R.id.empty_id);
		cplist_view.setEmptyView(emptyView);
		// BOTH turns on pull-down and pull-up, and the listener below tells them apart with
		// isHeaderShown().
		cplist_view.setMode(PullToRefreshBase.Mode.BOTH);
		shipId = getIntent().getStringExtra("id");
		// Only the detail request starts here; the bid list waits for its success callback.
		initData();
		// 设置上拉加载更多和下拉刷新的监听
		cplist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					initListView(true);
				} else {
					LogUtils.i("tex", "上拉加载更多... ");
					initListView(false);
				}
			}
		});

		// The same LayoutParams object is captured once and its width is changed on every click.
		final ViewGroup.LayoutParams layoutParams = txtTitle.getLayoutParams();
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click toggles the header: it collapses to a wrap-content title with the
				// table hidden, or expands back, swapping the arrow icon to match.
				if (isBoo) {
					YoYo.with(Techniques.SlideInLeft).duration(300).playOn(txtTitle);
					layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					tableTitle.setVisibility(View.GONE);
					txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.jtx, 0);
					isBoo = false;
				} else {
					YoYo.with(Techniques.SlideInRight).duration(300).playOn(txtTitle);
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					tableTitle.setVisibility(View.VISIBLE);
					txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.jts, 0);
					isBoo = true;
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		RestService restService = new RestServiceImpl();
		Map<String, String> rsmap = new HashMap<>();
		rsmap.put("id", shipId);
		restService.get(null, "get_ship_bid_detail", rsmap, new RequestCallBackController() {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Responses with a status other than 200 leave the fields unchanged and show
					// nothing.
					if (statusCode == 200) {
						// 请求错误时返回的消息
						String message = response.getString("message");
						// 错误代号
						int errorCode = response.getInt("ErrorCode");
						// 错误代号为0
						if (errorCode == 0) {
							Map<String, Object> shipInfoMap = JsonUtils.jsonToMap(response);

							kongchuangangkou.setText(shipInfoMap.get("ship_kcgk").toString());
							youxiaoshijian.setText(shipInfoMap.get("ship_yxsj").toString());
							kongchuanshijian.setText(shipInfoMap.get("ship_kcsj").toString());

							// The number of ship ids is displayed as the ship count, e.g. 3 ids
							// show "3艘".
							JSONArray jsonArray = (JSONArray) shipInfoMap.get("ship_ids");
							chengyunchuanbo.setText(jsonArray.length() + "艘");

							// Both price bounds are replaced in the map by
							// MoneyConversion.fenToYuan results before they are joined into the
							// "min-max元/吨" text.
							shipInfoMap.put("ship_min_price", MoneyConversion.fenToYuan(ParamUtils.jsonToString(shipInfoMap, "ship_min_price")));
							shipInfoMap.put("ship_max_price", MoneyConversion.fenToYuan(ParamUtils.jsonToString(shipInfoMap, "ship_max_price")));
							ParamUtils.getMostMapByName(shipInfoMap, "ship_min_price");
							ParamUtils.getMostMapByName(shipInfoMap, "ship_max_price");
							yixiangjiage.setText(shipInfoMap.get("ship_min_price").toString() + "-" + shipInfoMap.get("ship_max_price").toString() + "元/吨");

							ParamUtils.getMostMapByName(shipInfoMap, "end_port");
							yixiangmudigang.setText(shipInfoMap.get("end_port").toString());
							toubiaoshu.setText(shipInfoMap.get("bid_count").toString());
							ParamUtils.getMostMapByName(shipInfoMap, "ship_hwyq");
							huozhongyaoqiu.setText(shipInfoMap.get("ship_hwyq").toString());
							fabiaoren.setText(shipInfoMap.get("ship_user_name").toString());
							fabiaorenshouji.setText(shipInfoMap.get("ship_user_mobile").toString());
							fabiaorendianhua.setText(shipInfoMap.get("ship_user_tel").toString());
							xiangximiaoshu.setText(shipInfoMap.get("content").toString());

							// 判断是否是我发布的内容
							if (ParamUtils.jsonToString(response, "status").equals("1"))
								isSel = true;
							else
								isSel = false;

							// A detail response that arrives while isOne is already false only
							// refreshes the header; the list is left to pulls and onResume.
							if (isOne) {
								isOne = false;
								// 数据请求
								initListView(true);
							}// end if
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

	/**
	 * 加载下面列表的数据
	 * 
	 * @param isBoo
	 *            判断是下拉还是上拉
	 */
	public void initListView(Boolean isBoo) {
		RestService restService = new RestServiceImpl();
		// 请求参数封装
		Map<String, String> rsmap = new HashMap<>();
		// A refresh empties the list once the new page arrives and restarts paging from next_id
		// "0"; a load-more reuses the cursor from the last response.
		String reqNextId = next_id;
		// This isBoo is the parameter, which hides the field of the same name; true means refresh.
		if (isBoo) {
			reqNextId = "0";
		}
		rsmap.put("id", shipId);
		rsmap.put("next_id", reqNextId);
		rsmap.put("stype", "1");
		// 请求查询接口
		restService.get(this, "get_ship_bid_list", rsmap, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200) {
					try {
						// 请求错误时返回的消息
						String message = response.getString("message");
						// 错误代号
						int errorCode = response.getInt("ErrorCode");
						// When "next_id" is absent, getString throws, the page is skipped, and the
						// finally block still refreshes the list and stops the spinner.
						next_id = response.getString("next_id");
						// 错误代号为0
						if (errorCode == 0) {
							// The old rows are cleared only once a successful refresh page has
							// arrived, so a failed refresh keeps what was already shown.
							if (isBoo) {
								bidList.clear();
							}
							// When "item" is not an array, a no-data notice is shown.
							if(response.get("item") instanceof JSONArray){
								JSONArray jaArray = response.getJSONArray("item");
								for (int i = 0; i < jaArray.length(); i++) {
									Map<String, Object> mapJson = JsonUtils.jsonToMap(jaArray.getJSONObject(i));
									// Each row's "price" is replaced with its fenToYuan result
									// before the row is stored, so the adapter shows the converted
									// value.
									mapJson.put("price", MoneyConversion.fenToYuan(mapJson.get("price").toString()));
									bidList.add(mapJson);
								}
							}else{
								GetToasst.noData(GoodsSelActivity.this);
							}
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Running in finally means the adapter is refreshed and the pull indicator
						// is released even when parsing throws partway through a page.
						notifyListView();
						// 请求错误后不影响下次请求
						cplist_view.onRefreshComplete();
					}
				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
				// 请求错误后不影响下次请求
				cplist_view.onRefreshComplete();
			}
		});
	}

	/**
	 * The keys and view ids pair up by position, so the first key fills the first id; the two
	 * arrays must stay the same length and in the same order.
	 */
	public void initAdapter() {
		String[] str = new String[] { "load_time", "goods_zzgk", "goods_xzgk", "goods_hwzl", "price", "price_memo" };
		goodsSelAdapter = new MyGoodsSelAdapter(this, bidList, R.layout.activity_goods_sel_item, str, new int[] { R.id.jihuazhuangzaishijian, R.id.zhuangzaigang, R.id.xiezaigang, R.id.goodNum, R.id.baojia,
				R.id.price_memo }, isSel);
		cplist_view.setAdapter(goodsSelAdapter);
	}

	/**
	 * 刷新Adapter
	 */
	public void notifyListView() {
		// The adapter is created on the first list response rather than in init, so it receives
		// the isSel value set by the detail request.
		if (goodsSelAdapter == null)
			initAdapter();
		else
			goodsSelAdapter.notifyDataSetChanged();
	}

	/**
	 * 返回页面时重新加载报价列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// On first launch isOne is still true here, so this does not duplicate the load that
		// initData starts; later returns reload page one.
		if (!isOne)
			initListView(true);// 数据请求
	}
}
