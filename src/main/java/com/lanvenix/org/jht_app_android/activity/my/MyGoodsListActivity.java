/*
 * Shows the current user's published bids in a pull-to-refresh list, loaded page by page from the
 * "my_publish_bid_list" endpoint and filtered by a status value. initListView sends the filter and
 * the paging cursor. Its callback reshapes each returned entry into a map, appends it to the
 * static goodsList and then binds or refreshes the adapter. clearListView resets the cursor and
 * list and reloads from the first page. It runs on every onResume, on pull-down, and whenever the
 * status dialog reports a new choice. Pull-up fetches the next page using the cursor left by the
 * previous response.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyGoodsListAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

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

@EActivity(R.layout.activity_mygoods_list)
public class MyGoodsListActivity extends BaseActivity{
	/**
	 * Static, so every instance of this activity and the adapter built on it share one list. It
	 * holds one map per bid entry, as produced by JsonUtils.jsonToMap.
	 */
	public static List<Map<String, Object>> goodsList = new ArrayList<>();
	public static MyGoodsListAdapter goodsListAdapter;

	@ViewById
	PullToRefreshListView list_view;
	@ViewById
	TextView txtGoodsSel;

	/**
	 * Paging cursor. "0" means start from the first page, and each successful response replaces it
	 * with the server's next_id, which the next pull-up sends back.
	 */
	String next_id = "0";
	int conut = 1;

	/**
	 * Status filter sent with every request. It is "1" by default, "5" when the activity is
	 * started with extra type "5", and otherwise whatever tag the status dialog leaves on
	 * txtGoodsSel.
	 */
	String status = "1";

	/**
	 * Requests one page for the current status and cursor. strart selects how the list is rebound
	 * afterwards: true reuses or creates the adapter, false always builds a new one.
	 */
	private void initListView(final boolean strart) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("types", "1");
		map.put("next_id", next_id);
		map.put("status", status);

		ParamUtils.restGet(MyGoodsListActivity.this, "my_publish_bid_list", map,
				new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						if (statusCode == 200) {
							try {
								String message = response.getString("message");
								int ErrorCode = response.getInt("ErrorCode");
								if (ErrorCode == 0) {
									if (response.get("bid_info_list") instanceof JSONArray) {
										JSONArray array = response
												.getJSONArray("bid_info_list");
										// Clearing only when the request was for the first page
										// means pull-up pages are appended, while a reset reload
										// replaces the rows.
										if (next_id.equals("0"))
											goodsList.clear();
										next_id = response.getString("next_id");
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.getJSONObject(i);

											// 获取起始港
											ParamUtils.getMostMapByName(obj,
													"load_port");
											// 获取卸货港
											ParamUtils.getMostMapByName(obj,
													"unload_port");
											ParamUtils.getMostMapByName(obj,
													"goods_type");
											// For example, load_time "3" with load_time_float "2"
											// becomes "3±2" in the displayed field.
											obj.put("load_time",
													obj.getString("load_time")
															+ "±"
															+ obj.getString("load_time_float"));
											// Strips any trailing non-digit characters, so a
											// weight such as "500t" is shown as "500"; a value
											// with no trailing letters is unchanged.
											obj.put("weight",
													obj.getString("weight")
															.replaceAll(
																	"[^\\d]*$",
																	""));
											goodsList.add(JsonUtils.jsonToMap(obj));
										}
									} else {
										// A bid_info_list that is not a JSON array is treated as
										// "no data". A toast is shown and the existing rows stay
										// as they are.
										GetToasst.noData(MyGoodsListActivity.this);
									}
								} else {
									Toast.makeText(MyGoodsListActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// This is in finally, so rows parsed before a JSONException are
								// still shown and the pull indicator is stopped.
								if (strart)
									initnotifyDataSetChangedAdapter();
								else
									initStartListAdapter();
								list_view.onRefreshComplete();
							}
						}
					}

					@Override
					public void onRequestError(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(MyGoodsListActivity.this,
								"加载错误,请稍候重试..", Toast.LENGTH_SHORT).show();
						list_view.onRefreshComplete();
					}
				});
	}

	private void initStartListAdapter() {
		goodsListAdapter = new MyGoodsListAdapter(
				MyGoodsListActivity.this, goodsList,
				R.layout.activity_goods_list_item, new String[] { "load_port",
                "unload_port", "weight", "end_time", "goods_type",
                "load_time", "bid_count" }, new int[] { R.id.kaishigang,
                R.id.jieshugang, R.id.goodNum, R.id.youxiaoqi,
                R.id.goodstype, R.id.shouzairiqi, R.id.toubiaoshu });
		list_view.setAdapter(goodsListAdapter);
	}


	@AfterViews
	void init(){

		String type = getIntent().getStringExtra("type");
		// isBlank is checked first so a missing "type" extra never reaches equals.
		if(!StringUtils.isBlank(type) && type.equals("5")) {
			txtGoodsSel.setText("未发布");
			txtGoodsSel.setTag(type);
			status = type;
		}


		View emptyView = (View) findViewById(R.id.empty_id);
		list_view.setEmptyView(emptyView);
		// BOTH enables the pull-down gesture and the pull-up gesture, which the listener below
		// tells apart.
		list_view.setMode(PullToRefreshBase.Mode.BOTH);
		list_view
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A visible header means the user pulled down, which triggers a full
						// reload. Otherwise it was a pull-up, which loads the next page using the
						// current next_id.
						if(refreshView.isHeaderShown()){
							clearListView();
						}else{
							LogUtils.i("tex", "上拉加载更多... ");
							initListView(true);
						}
					}
				});
		initSelGoodsStatus();
	}


	/**
	 * Builds the status options from the local "my_fabu_goods_select" model data, with an extra
	 * "全部" entry, and hands them to BaseDialog together with txtGoodsSel. This also sets dbHelper
	 * before it is used.
	 */
	private void initSelGoodsStatus(){
		dbHelper = DBHelper.getInstance(this);
		List<DataSource> data = ModeId.initModel(dbHelper,"my_fabu_goods_select");

		DataSource ds = new DataSource();
		ds.setUid("0");
		ds.setName("全部");
		ds.setModecode("my_fabu_goods_select");
		// Inserting at index 0 makes the "all" option, with uid "0", the first choice in the
		// dialog.
		data.add(0,ds);

		List<Map<String,String>> strs = new ArrayList<>();
		for(DataSource d : data){
			Map<String,String> map = new HashMap<>();
			map.put("id", d.getUid());
			map.put("name",d.getName());
			strs.add(map);
		}

		BaseDialog.DialogResult(MyGoodsListActivity.this, getResources()
				.getString(R.string.goods_sel_list_title), strs,
				txtGoodsSel,
				new BaseDialog.MyDialogCallBack() {

					@Override
					public void callBack() {
						// The new filter is read back from the tag on txtGoodsSel and then the
						// list is reloaded from the first page.
						status = ParamUtils.getViewTag(txtGoodsSel);
						clearListView();
					}
				});
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			goodsListAdapter = null;
			clearListView();
			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);
		}
	};

	/**
	 * Resets paging and empties the list, and redraws the empty list before the request goes out
	 * so stale rows disappear at once. The request then starts again from next_id "0".
	 */
	private void clearListView(){
		next_id = "0";
		goodsList.clear();
		initnotifyDataSetChangedAdapter();
		initListView(true);
	}
	DBHelper dbHelper;
	@Override
	protected void onResume() {
		super.onResume();
		// Nulling the static adapter makes clearListView build a fresh one and set it on this
		// instance's list_view. Otherwise it would only notify whichever adapter the static field
		// last held.
		goodsListAdapter = null;
		clearListView();
	}

	/**
	 * Creates and binds the adapter if none exists yet; otherwise it tells the existing adapter
	 * that goodsList changed.
	 */
	void initnotifyDataSetChangedAdapter() {
		if (goodsListAdapter == null) {
			initStartListAdapter();
		} else {
			goodsListAdapter.notifyDataSetChanged();
		}
	}
}
