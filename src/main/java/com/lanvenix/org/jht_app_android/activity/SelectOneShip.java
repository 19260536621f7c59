/*
 * Shows the user's ships in a pull-to-refresh list and returns the one tapped to the activity that
 * started this one. init wires the refresh and click listeners and loads the first page. Each load
 * posts my_ship_list with a next_id cursor, appends the parsed rows to list, then rebuilds the
 * adapter over that same list. Pull-down empties list and restarts from "0"; pull-up keeps list
 * and continues from nextId, the ship_id of the last row received. A row tap sends ship_id and
 * head_pic back under ResultCode.shipImge and closes the screen.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.adapter.SelectOneShipAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ResultCode;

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

@EActivity(R.layout.activity_selectoneship)
public class SelectOneShip extends BaseActivity {


	/**
	 * Rows shown by the adapter; each map holds string fields keyed as in initListView. The
	 * adapter is given this same list, so clearing or appending here changes what it shows once
	 * notified.
	 */
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	SelectOneShipAdapter selectOneShipAdapter;
	@ViewById
	TextView operation;
	@ViewById
	PullToRefreshListView shipmanagerlistview;
	@ViewById
	FloatingActionButton shipmanagerfab;
	@ViewById
	TextView etSearch;
	@ViewById
	TextView xiala;
	@ViewById
	Button querenpaichuan;
	RestService restService = new RestServiceImpl();
	/**
	 * Cursor sent as next_id on pull-up. It starts at "0" for the first page and is replaced after
	 * each successful load by the last row's ship_id.
	 */
	String nextId = "0";
	/**
	 * Row count before a pull-up. initListViewApater uses it to scroll back near where the user
	 * was after the adapter is rebuilt; pull-down resets it to 0.
	 */
	int lastIndex = 0;

	@AfterViews
	void init() {

		// BOTH enables pull-down and pull-up, which the refresh listener tells apart with
		// isHeaderShown.
		shipmanagerlistview.setMode(PullToRefreshBase.Mode.BOTH);
		initListView(nextId);
		shipmanagerfab.attachToListView(shipmanagerlistview
				.getRefreshableView());
		shipmanagerlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {
							LogUtils.i("tex", "下拉刷新... ");
							lastIndex = 0;
							// Emptying the list and notifying before the reload keeps stale rows
							// from staying on screen while the first page is fetched again.
							list.clear();
							if (selectOneShipAdapter != null) selectOneShipAdapter.notifyDataSetChanged();
							initListView("0");
						} else {
							LogUtils.i("tex", "上拉加载更多... ");
							// For example, with 10 rows loaded lastIndex becomes 10, and after the
							// next page arrives the list is scrolled to position 9.
							lastIndex = list.size();
							LogUtils.d("tag", "获取到的lastIndex：" + lastIndex);
							initListView(nextId);
						}
					}
				});
		shipmanagerlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long rowId) {
				// the pull-to-refresh header occupies position 0
				String imges = list.get(position - 1).get("head_pic");
				String id = list.get(position - 1).get("ship_id");
				Intent itent = new Intent();
				itent.putExtra("shipid", id);
				itent.putExtra("imges", imges);
				// The result carries the shipid and imges extras under ResultCode.shipImge, and
				// finish hands it back to the starting activity.
				setResult(ResultCode.shipImge, itent);
				finish();

			}
		});

	}

	@Click({ R.id.shipmanagerfab, R.id.querenpaichuan })
	public void setOnclick(View v) {

		switch (v.getId()) {
		case R.id.shipmanagerfab:
			if (selectOneShipAdapter != null) {
				selectOneShipAdapter.notifyDataSetChanged();
			}
			// Scrolls back to the first row; the adapter notify before it changes no data.
			shipmanagerlistview.getRefreshableView().setSelection(0);
			break;

		default:
			break;
		}
	}

	public void initListView(String next_id) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("next_id", next_id);
		restService.post(null, "my_ship_list", parms,
				new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {

							// A missing message or ErrorCode key throws JSONException, which skips
							// to the catch and only ends the refresh indicator.
							String message = response.getString("message");
							int errorCode = response.getInt("ErrorCode");
							if (errorCode == 0) {
								String num = "";
								JSONArray array = response
										.getJSONArray("ship_list");
								for (int i = 0; i < array.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject jsObject = array
											.getJSONObject(i);

									String ship_id = jsObject.get("ship_id").toString();
									String head_pic = jsObject.get("head_pic")
											.toString();
									String shiptype = jsObject.get("shiptype")
											.toString();
									String shipname = jsObject.get("name")
											.toString();
									String zaizhongliang = jsObject.get(
											"dead_weight").toString();
									String shifouyunshuzhong = jsObject.get(
											"is_working").toString();
									// An is_working of "1" becomes the in-transit label; any other
									// value, including "0", becomes the waiting label.
									if (shifouyunshuzhong.equals("1")) {
										shifouyunshuzhong = "运输中";
									} else
										shifouyunshuzhong = "等待运输";
									String mmsi = jsObject.get("mmsi").toString();
									String chuanchang = jsObject.get("length")
											.toString();
									String chunkuan = jsObject.get("width")
											.toString();
									String chuangao = jsObject.get("height")
											.toString();
									String chishuishendu = jsObject.get(
											"draught").toString();

									map.put("ship_id", ship_id);
									map.put("head_pic", head_pic);
									map.put("shiptype", shiptype);
									map.put("shipname", shipname);
									map.put("gongsyaoqiu", "煤");
									map.put("zaizhongliang", zaizhongliang);
									map.put("shifouyunshuzhong",
											shifouyunshuzhong);
									map.put("mmsi", mmsi);
									map.put("chuanchang", chuanchang);
									map.put("chunkuan", chunkuan);
									map.put("chuangao", chuangao);
									map.put("chishuishendu", chishuishendu);
									map.put("isxuanzhong", "false");
									// Overwritten on each pass, so after the loop num holds the
									// last row's ship_id, which is the cursor for the next page.
									num = jsObject.get("ship_id").toString();
									list.add(map);

								}
								// Runs even when the batch is empty, rebuilding the adapter over
								// the unchanged list.
								initListViewApater();
								LogUtils.i("tex", "下拉加载更多结束 ");

								nextId = num;

								Toast.makeText(getApplicationContext(), "获取成功",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_SHORT).show();
							}
							// Ends the pull indicator both on success and on a failure the server
							// reports.
							shipmanagerlistview.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							shipmanagerlistview.onRefreshComplete();
						}
					}

					@Override
					public void onRequestError(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(getApplicationContext(), "网络异常,请稍后再试",
								Toast.LENGTH_SHORT).show();
						shipmanagerlistview.onRefreshComplete();
					}
				});

	}
	void initListViewApater() {

		// A new adapter is built on every load rather than reused. The from-keys and view ids are
		// listed in matching order, seven of each.
		selectOneShipAdapter = new SelectOneShipAdapter(getApplicationContext(), list,
				R.layout.act_definition_selectoneship, new String[] { "shipname",
						"zaizhongliang", "shiptype", "chuanchang", "chunkuan",
						"chuangao", "shifouyunshuzhong" }, new int[] {
						R.id.goodszhonglei, R.id.goodNum, R.id.chuanbomingcheng,
						R.id.chuanxing, R.id.textView13, R.id.youxiaoqi,
						R.id.isyunshu });

		shipmanagerlistview.setAdapter(selectOneShipAdapter);

		selectOneShipAdapter.notifyDataSetChanged();
		shipmanagerlistview.onRefreshComplete();
		// Restores the scroll position, since setAdapter puts the list back at its start. After a
		// pull-down lastIndex is 0, so the value passed is -1.
		shipmanagerlistview.getRefreshableView().setSelection(lastIndex - 1);

	}

}
