/*
 * Lists the user's ships from the "my_ship_list" endpoint, with a floating button that jumps back
 * to the top. init starts the first request and then attaches ShipManagerAdapter to the shared
 * list. Each successful response appends one map per ship and moves nextId to the last ship's id.
 * toActivity is the static entry point: it resets two static views and starts the screen for a
 * result with request code 30.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.ShipManagerAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;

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

@EActivity(R.layout.activity_my_ship_manager)
public class MyShipManager extends BaseActivity  {

	@ViewById
	PullToRefreshListView shipmanagerlistview;

	@ViewById
	FloatingActionButton shipmanagerfab;
	
	
    /**
     * Static views stay reachable from the static toActivity; each is null until some instance has
     * bound its layout.
     */
    @ViewById
    static TextView operation;
	

    @ViewById
    static Button querenpaichuan;
    @ViewById
    TextView etSearch;
    @ViewById
    static TextView xiala;
	ShipManagerAdapter shipManagerAdapter;
	
	List<Map<String, String>> list = new ArrayList<Map<String, String>>() ;
	
	RestService restService = new RestServiceImpl();
	/**
	 * Paging cursor: "0" for the first page, afterwards the id of the last ship received.
	 */
	String nextId="0";
	
	@AfterViews
    void init() {
		// The request is asynchronous, so the adapter created just below exists before the
		// callback calls notifyDataSetChanged on it.
		initListView();
		// Only two keys and an empty id array are given; how rows are drawn is left to
		// ShipManagerAdapter.
		shipManagerAdapter = new ShipManagerAdapter(this, list, R.layout.activity_definition_shipmanager_item,
                new String[] { "shiptype", "zaizhongliang" },
              new int[] {});
		shipmanagerlistview.setAdapter(shipManagerAdapter);
		
		// Ties the button to scrolling of the inner ListView rather than the pull-to-refresh
		// wrapper.
		shipmanagerfab.attachToListView(shipmanagerlistview.getRefreshableView());
	}

	@Click(resName="shipmanagerfab")
	public void setOnclick(View theView){
		
		switch (theView.getId()) {
		case R.id.shipmanagerfab:
			// Redraws the rows, then scrolls back to the first one.
			shipManagerAdapter.notifyDataSetChanged();
			shipmanagerlistview.getRefreshableView().setSelection(0);
			break;
		}
		
	}
	
	public void initListView() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("next_id", nextId);
		restService.post(this, "my_ship_list", param,
				new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							String message = response.getString("message");
							int errorCode = response.getInt("ErrorCode");
							if (errorCode == 0) {
								// Stays "" when ship_list is empty, so an empty page sets nextId
								// to "".
								String id = "";
								JSONArray ship_list = response
										.getJSONArray("ship_list");
								for (int i = 0; i < ship_list.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject op1JsonObject = ship_list
											.getJSONObject(i);
									// A missing key throws JSONException, which skips the notify
									// and toast below; rows added before it stay in the list.
									String shipId = op1JsonObject.get("id").toString();
									String shipname = op1JsonObject.get("ship_name").toString();
									String zaizhongliang = op1JsonObject.get("dead_weight").toString();
									String shifouyunshuzhong=op1JsonObject.get("is_working").toString();
									String mmsi = op1JsonObject.get("mmsi").toString();
									String chuanchang = op1JsonObject.get("length").toString();
									String chunkuan = op1JsonObject.get("width").toString();
									String chuangao = op1JsonObject.get("height").toString();
									String chishuishendu = op1JsonObject.get("draught").toString();
									
									map.put("shipId", shipId);
									// Ship type is fixed text here, not read from the response.
									map.put("shiptype", "干货船");
									map.put("shipname", shipname);
									map.put("zaizhongliang", zaizhongliang);
									map.put("shifouyunshuzhong", shifouyunshuzhong);
									map.put("mmsi", mmsi);
									map.put("chuanchang", chuanchang);
									map.put("chunkuan", chunkuan);
									map.put("chuangao", chuangao);
									map.put("chishuishendu", chishuishendu);
									id = shipId;
									list.add(map);
								}
								// The next request continues after the last ship of this page.
								nextId=id;
								shipManagerAdapter.notifyDataSetChanged();
								Toast.makeText(
										MyShipManager.this.getApplicationContext(),
										"获取成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										MyShipManager.this.getApplicationContext(),
										message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestError(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Toast.makeText(MyShipManager.this.getApplicationContext(),
								"网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	public static void toActivity(final Activity activity) {
		final Intent intent = new Intent(activity, MyShipManager_.class);
		// Null checks are needed because these static views are set only once an instance has
		// bound its views.
		if (operation != null) operation.setText("");
		if (querenpaichuan != null) querenpaichuan.setText("确定");
		// 30 is the request code the calling activity receives in onActivityResult.
		activity.startActivityForResult(intent,
				30);
	}
}
