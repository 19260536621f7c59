/*
 * Draws a waybill's track on a Baidu map. toActivity passes the id as the "shipid" extra. init
 * takes the BaiduMap from the view, requests track_list with that id as waybill_id, and sets a
 * marker click listener. That listener shows the ShipWeiZhiEntity stored under "info" in the
 * marker's extras. In the answer, yundan_point_list becomes markers and route_point_list becomes a
 * polyline. If the route has fewer than 2 or at least 10000 points, or the server reports an
 * error, moboli gets a blurred background and a message instead.
 */
package com.lanvenix.org.jht_app_android.activity.order.shipGuiJi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.configuration.GetMaoBoLi;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ShipWeiZhiEntity;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.BaiDuMapUtil.HuaXian;
import com.lanvenix.org.jht_app_android.utils.BaiDuMapUtil.SetFuGaiWu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_gui_ji)
public class GuiJiActivity extends BaseActivity {
	@ViewById
	MapView mMapView;
	@ViewById
	TextView moboli;

	/**
	 * Set in init before the request starts; the response callback and the marker listener both
	 * draw on it.
	 */
	BaiduMap mMap;
	String shipid = "";
	/**
	 * Route points for the polyline; appended to per answer and never cleared here.
	 */
	List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Position entries shown as markers; like points, only appended to.
	 */
	List<ShipWeiZhiEntity> list = new ArrayList<ShipWeiZhiEntity>();

	public static void toActivity(Activity act, String shipid) {
		Intent intent = new Intent(act, GuiJiActivity_.class);
		intent.putExtra("shipid", shipid);
		act.startActivity(intent);
	}

	@AfterViews
	void init() {
		mMap = mMapView.getMap();
		this.shipid = getIntent().getStringExtra("shipid");
		this.initGuiJi();

		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				String thisInfo = marker.getExtraInfo().toString();
				// The entity is read back from the marker's extra bundle under "info"; returning
				// true marks the click as handled.
				ShipWeiZhiEntity entity = (ShipWeiZhiEntity) marker
						.getExtraInfo().get("info");
				SetFuGaiWu.setFuGaiWuInfoShow(GuiJiActivity.this, mMap,
						entity);
				return true;
			}
		});
	}

	public void initGuiJi() {
		RestService restService = new RestServiceImpl();
		Map<String, String> map = new HashMap();
		map.put("waybill_id", this.shipid);
		restService.get(this, "track_list", map,
				new RequestCallBackController() {
					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						// Answers with any other status are dropped without a message.
						if (statusCode == HttpStatus.SC_OK) {
							try {
								String message = response
										.getString("message");
								int ErrorCode = response
										.getInt("ErrorCode");
								if (ErrorCode == 0) {
									// response.get throws JSONException when the key is absent,
									// and the catch below only logs it. When the key holds
									// something other than an array, the markers are skipped and
									// the route is still checked.
									if (response.get("yundan_point_list") instanceof JSONArray) {

										JSONArray arrayGuJi = response
												.getJSONArray("yundan_point_list");
										for (int i = 0; i < arrayGuJi.length(); i++) {
											JSONObject json = arrayGuJi
													.getJSONObject(i);
											ShipWeiZhiEntity entity = new ShipWeiZhiEntity();
											entity.setShipInfo(json.getString("content"));
											entity.setDate(json.getString("postime"));
											// LatLng takes latitude first, then longitude.
											entity.setShipLatLng(new LatLng(json.getDouble("lat"), json.getDouble("lon")));
											list.add(entity);
										}

										// All entries are handed over at once with the xiaolandian
										// icon.
										SetFuGaiWu.setFuGaiWu(mMap, list,
												R.drawable.xiaolandian,
												GuiJiActivity.this);

									}
									if (response.get("route_point_list") instanceof JSONArray) {
										JSONArray arrayGuJi = response
												.getJSONArray("route_point_list");
										// A line needs at least two points. With 1 point or with
										// 10000 points the notice shows; with 2 to 9999 points the
										// line is drawn.
										if (arrayGuJi.length() < 2
												|| arrayGuJi.length() >= 10000) {

											// The bg drawable is blurred with radius 5 and set as
											// moboli's background behind the notice text.
											Bitmap blurBitmap = GetMaoBoLi
													.fastblur(
															GuiJiActivity.this
																	.getApplicationContext(),
															BitmapFactory.decodeResource(
																	GuiJiActivity.this
																			.getResources(),
																	R.drawable.bg),
															5);
											moboli.setBackgroundDrawable(new BitmapDrawable(
													blurBitmap));
											moboli.setText("暂时未跟踪到船舶运行轨迹");
										} else {
											for (int i = 0; i < arrayGuJi
													.length(); i++) {
												JSONObject json = arrayGuJi
														.getJSONObject(i);
												LatLng thisLatLng = new LatLng(
														json.getDouble("lat"),
														json.getDouble("lon"));
												points.add(thisLatLng);
											}

											// The colour is an ARGB int; the AA alpha byte makes
											// the line partly transparent.
											HuaXian.huaXianPuTong(mMap,
													0xAA2130F4, points);
										}
									}
								} else {

									// A server-side error gets the same blurred notice, showing
									// the server's message instead of a fixed text.
									Bitmap blurBitmap = GetMaoBoLi
											.fastblur(
													GuiJiActivity.this
															.getApplicationContext(),
													BitmapFactory
															.decodeResource(
																	GuiJiActivity.this
																			.getResources(),
																	R.drawable.bg),
													5);
									moboli.setBackgroundDrawable(new BitmapDrawable(
											blurBitmap));
									moboli.setText(message);
								}
							} catch (JSONException e) {
								// Parse errors are only logged; whatever was drawn before the
								// failing key stays on the map.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onRequestError(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(getApplicationContext(), "加载失败,请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView must receive the activity's lifecycle calls, so each override calls
		// super and then the matching view method.
		mMapView.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

}
