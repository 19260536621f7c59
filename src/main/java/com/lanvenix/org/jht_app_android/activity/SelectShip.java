/*
 * Lets the user pick several ships from a paged pull-to-refresh list and returns them as Ship
 * objects. Each load posts my_ship_list with the server cursor held in lastIndex. It appends the
 * parsed rows to list, and each row also keeps the ship's img_list array. Pull-down clears list,
 * saveList and the cursor, then rebuilds the adapter; pull-up only appends and notifies the
 * existing adapter. On the confirm button every map in saveList becomes a Ship with its image
 * strings, and the collection is sent back under ResultCode.shipImge before the screen closes.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.adapter.SelectShipAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.Ship;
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

@EActivity(R.layout.activity_selectship)
public class SelectShip extends BaseActivity {


	/**
	 * Rows for the adapter. Values are Objects because img_list is stored as the raw JSONArray
	 * alongside the string fields.
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Static, so its contents outlive any one instance of this activity; init clears it so each
	 * opening starts with nothing chosen. The confirm handler expects each entry to be a row map
	 * shaped like those in list, with ship_id, shipname, head_pic and img_list present.
	 */
	public static List<Map<String,Object>> saveList=new ArrayList<Map<String,Object>>();
	ArrayList<String> imags =new ArrayList<String>();
	/**
	 * Filled by the confirm handler and sent as the result extra.
	 */
	ArrayList<Ship> ships =new ArrayList<Ship>();
	SelectShipAdapter selectShipAdapter;
	@ViewById
	PullToRefreshListView shipmanagerlistview;
	@ViewById
	FloatingActionButton shipmanagerfab;
	@ViewById
	TextView etSearch;
	@ViewById
	TextView operation;
	@ViewById
	TextView xiala;
	@ViewById
	Button querenpaichuan;
	RestService restService = new RestServiceImpl();
	String nextId = "0";
	/**
	 * Holds the server's paging cursor, a string taken from each response's next_id and sent back
	 * as next_id on the next request.
	 */
	String lastIndex = "0";

	@AfterViews
	void init() {
	
		saveList.clear();
		imags.clear();
		shipmanagerlistview.setMode(PullToRefreshBase.Mode.BOTH);
		// true forces a new adapter for the first page.
		initListView(true);
		shipmanagerfab.attachToListView(shipmanagerlistview
				.getRefreshableView());
		shipmanagerlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {
							LogUtils.i("tex", "下拉加载更多... ");
							// Resetting the cursor to "0" makes the request fetch from the start
							// again.
							lastIndex = "0";
							list.clear();
							if (selectShipAdapter != null) selectShipAdapter.notifyDataSetChanged();
							// The ticks go with the rows cleared here.
							saveList.clear();
							initListView(true);
						} else {
							LogUtils.i("tex", "上拉加载更多... ");
							// false reuses the existing adapter when there is one, so new rows are
							// appended without resetting the view.
							initListView(false);
						}
					}
				});

	}

	@Click({ R.id.shipmanagerfab,R.id.querenpaichuan })
	public void setOnclick(View v) {

		switch (v.getId()) {
		case R.id.shipmanagerfab:
			if (selectShipAdapter != null) {
				selectShipAdapter.notifyDataSetChanged();
			}
			shipmanagerlistview.getRefreshableView().setSelection(0);
			break;
		case R.id.querenpaichuan:
			
				// Each saved row becomes a Ship. Its img_list must be the JSONArray stored by
				// initListView for the cast to hold.
				for (int i = 0; i < saveList.size(); i++) {
					Ship ship = new Ship();
					ship.setShipId(saveList.get(i).get("ship_id").toString());
					ship.setShipName(saveList.get(i).get("shipname").toString());
					ship.setHeadImage(saveList.get(i).get("head_pic").toString());
					JSONArray bigImges = (JSONArray) saveList.get(i).get(
							"img_list");
					List<String> shipImagList = new ArrayList<String>();
					for (int j = 0; j < bigImges.length(); j++) {
						try {
							// An element that cannot be read is logged and skipped, so the ship
							// keeps the rest of its images.
							shipImagList.add(bigImges.get(j).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ship.setShipImagList(shipImagList);
					ships.add(ship);
				}
				Intent itent = new Intent();
				// ArrayList is Serializable, so this picks the Serializable overload of putExtra,
				// and each Ship has to be serializable for the extra to be delivered.
				itent.putExtra("ships", ships);
				setResult(ResultCode.shipImge, itent);
				finish();
				break;

		default:
			break;
		}
	}

	public void initListView(final Boolean aBoolean) {
		Map<String, String> parms = new HashMap<String, String>();
		// Sends the cursor from the previous response, or "0" on the first load and after a
		// pull-down.
		parms.put("next_id", "" + lastIndex);
		restService.post(null, "my_ship_list", parms,
				new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {

							String message = response.getString("message");
							int errorCode = response.getInt("ErrorCode");
							//获取下次获取数据的Id
							lastIndex=response.getString("next_id");
							if (errorCode == 0) {
								Object ship_list_object = response.get("ship_list");
								// If ship_list arrives as anything other than an array, the code
								// shows the no-data notice and leaves list as it was.
								if (ship_list_object instanceof JSONArray) {
									JSONArray array = response
											.getJSONArray("ship_list");
									for (int i = 0; i < array.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jsObject = array
												.getJSONObject(i);
										JSONArray bigImges = jsObject
												.getJSONArray("img_list");

										String ship_id = jsObject.get("ship_id")
												.toString();
										String head_pic = jsObject
												.get("head_pic").toString();
										String shiptype = jsObject.get("shiptype")
												.toString();
										String shipname = jsObject.get("name")
												.toString();
										String zaizhongliang = jsObject
												.get("dead_weight").toString();
										String shifouyunshuzhong = jsObject.get(
												"is_working").toString();
										if (shifouyunshuzhong.equals("1")) {
											shifouyunshuzhong = "运输中";
										} else
											shifouyunshuzhong = "等待运输";
										String mmsi = jsObject.get("mmsi")
												.toString();
										String chuanchang = jsObject.get("length")
												.toString();
										String chunkuan = jsObject.get("width")
												.toString();
										String chuangao = jsObject.get("height")
												.toString();
										String chishuishendu = jsObject.get(
												"draught").toString();

										map.put("ship_id", ship_id);
										map.put("img_list", bigImges);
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

										list.add(map);

									}
									// A new adapter is built on refresh, or when none exists yet,
									// for example when the first load failed and the user then
									// pulls up. Otherwise the appended rows are shown by notifying
									// the current adapter.
									if (aBoolean || selectShipAdapter == null) {
										initListViewApater();
										
									} else {
										initAdapter();
									}
									LogUtils.i("tex", "下拉加载更多结束 ");
									Toast.makeText(SelectShip.this, "获取成功",
											Toast.LENGTH_SHORT).show();

								} else {

									GetToasst.noData(SelectShip.this);

								}

							} else {
								Toast.makeText(SelectShip.this, message,
										Toast.LENGTH_SHORT).show();
							}
							// Stops the pull indicator whichever branch ran above.
							shipmanagerlistview.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							shipmanagerlistview.onRefreshComplete();
						}
					}

					@Override
					public void onRequestError(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(SelectShip.this, "网络异常,请稍后再试",
								Toast.LENGTH_SHORT).show();
						shipmanagerlistview.onRefreshComplete();
					}
				});

	}

	void initListViewApater() {

		// Built over the same list field, so later appends reach it through the notify in
		// initAdapter.
		selectShipAdapter = new SelectShipAdapter(SelectShip.this, list,
				R.layout.a, new String[] { "shipname",
						"zaizhongliang", "shiptype", "chuanchang", "chunkuan",
						"chuangao", "shifouyunshuzhong" }, new int[] {
						R.id.goodszhonglei, R.id.goodNum, R.id.chuanbomingcheng,
						R.id.chuanxing, R.id.textView13, R.id.youxiaoqi,
						R.id.isyunshu });

		shipmanagerlistview.setAdapter(selectShipAdapter);
		initAdapter();

	}
	/**
	 * Shared end of both display paths: refresh the rows and end the pull indicator.
	 */
	void initAdapter(){
		selectShipAdapter.notifyDataSetChanged();
		shipmanagerlistview.onRefreshComplete();
	}

}
