/*
 * Shows one ship's details, looked up by its id: photos in a strip, name, MMSI, type, dimensions,
 * a map marker at its position, a table of current waybills and orders, and the average rating.
 * init reads the id and fires two independent requests, my_ship_detail and get_ship_comments_list,
 * whose callbacks fill the views. The detail response also sets is_bind, which gates the release
 * and report buttons and is checked again on click. It also fills the Ship object handed to
 * ReleaseShipActivity. The Baidu MapView follows the activity's resume, pause and destroy
 * callbacks.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.Ship;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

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

@EActivity(R.layout.activity_ship_info)
public class MyShipViewInfoActivity extends BaseActivity {

    @ViewById
    ImageView mImgJty;
    @ViewById
    LinearLayout mScroll;
    @ViewById
    TextView ship_name;
    @ViewById
    TextView mmsi;
    @ViewById
    TextView shiptype;
    @ViewById
    Button goodstoubiao;
    @ViewById
    Button btnHctj;
    @ViewById
    RatingBar ratingBar;
    /**
     * Container for the rating bar, made visible only once a non-empty average arrives.
     */
    @ViewById
    LinearLayout pingjia;
    @ViewById
    TextView btnMore;


    @ViewById
    TextView shiplength;

    @ViewById
    TextView shipwidth;
    @ViewById
    TextView shipheight;

    @ViewById
    TextView dead_weight;
    @ViewById
    TextView draught;

    /**
     * Built from the detail response with id, name and image paths, then passed whole to
     * ReleaseShipActivity. It stays null if the id extra is blank.
     */
    private Ship ship;

    /**
     * Empty until the detail loads, so an assessment dialog opened before then receives an empty
     * name.
     */
    String shipName = "";
    /**
     * Response keys matched by position to the views passed to jsonToView: ship_name, mmsi,
     * shiptype, dead_weight and draught, in that order.
     */
    String[] params = {"ship_name", "mmsi", "ship_type", "dead_weight", "draught"};

    /**
     * Binding flag copied from the root of the detail response. Any value other than "1" makes the
     * release and report clicks do nothing.
     */
    String is_bind="0";
    @ViewById
    TableLayout working_info;

    /**
     * 船舶id号
     */
    String shipId;

    @ViewById
    MapView mMapView;
    /**
     * Map controller taken from mMapView in init; the marker and camera moves go through it.
     */
    BaiduMap mMap;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context, such as the application
     * context, start this screen.
     */
    public static void toIntent(Context context, String id) {
        MyShipViewInfoActivity_.intent(context).extra("id", id).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * mMap must be obtained before the detail request is sent, because that request's callback
     * places the marker through it.
     */
    @AfterViews
    void init() {
        mMapView.showZoomControls(false);
        mMap = mMapView.getMap();
        shipId = getIntent().getStringExtra("id");
        initListView(shipId);
        initPingJia();
    }

    /**
     * 获取 ship信息
     */
    void initListView(String id) {
        // A null or blank id stops here, before the Ship is created and before any request is
        // sent. The rating request in init still runs with that id.
        if (id == null || id.trim().length() == 0) {
            return;
        }
        ship=new Ship();
        ship.setShipId(id);
        RestService restService = new RestServiceImpl();
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("ship_id", id);
        restService.get(this, "my_ship_detail", mapLogin, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Only status 200 is handled. Other success codes leave the screen unfilled
                // without a message, and a JSON error is only printed.
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            JSONObject jsonObject = response.getJSONObject("ship_detail");
                            Toast.makeText(getApplicationContext(), "加载成功", Toast.LENGTH_SHORT).show();
                            JSONArray imgJsonArray = (JSONArray) jsonObject.get("imglist");

                            List<String> paths=new ArrayList<String>();
                            // Empty strings are skipped, so ["a.jpg", "", "b.jpg"] yields two
                            // paths.
                            for (int i = 0;i<imgJsonArray.length();i++){

                                if (imgJsonArray.getString(i).length()>0){
                                    paths.add(imgJsonArray.getString(i));
                                }
                            }
                            loadImg(paths);
                            //ship赋值
                            ship.setShipImagList(paths);

                            float f = (float) ((Math.random() * 100) % 5);
                            shipName = jsonObject.getString("ship_name");
                            //ship赋值
                            ship.setShipName(jsonObject.getString("ship_name"));
                            // is_bind is read from the response root, not from ship_detail. A
                            // missing key throws and skips the rest of this block.
                            is_bind=response.getString("is_bind");
                            goodstoubiao.setVisibility(View.VISIBLE);
                            btnHctj.setVisibility(View.VISIBLE);
                            LogUtils.e("liubiao_is",is_bind);
                            if("0".equals(is_bind))
                            {
                                ParamUtils.no_btn(goodstoubiao);
                                ParamUtils.no_btn(btnHctj);
                            }

                            shiptype.setText(jsonObject.getString("ship_type"));

                            String length=ParamUtils.jsonToString(jsonObject,"length");
                            String width=ParamUtils.jsonToString(jsonObject,"width");
                            String height=ParamUtils.jsonToString(jsonObject,"height");

                            ParamUtils.valueToView(new String[]{length,width,height},new View[]{shiplength,shipwidth,shipheight});

                            ParamUtils.jsonToView(jsonObject, params, new View[]{ship_name,mmsi,shiptype,dead_weight,draught});

                            // Coordinates start at 0,0, which doubles as the "no position" case
                            // tested below.
                            double lon = 0;
                            double lat = 0;
                            if (!jsonObject.isNull("location")) {
                                Object obj = jsonObject.get("location");
                                // A string location carries no usable coordinates and leaves 0,0.
                                if (obj == null || obj instanceof String) {
                                } else if (obj instanceof JSONArray) {
                                    JSONArray jsonArray = (JSONArray) obj;
                                    LogUtils.d("myShipViewInfo","locatArrayLength:"+jsonArray.length());
                                    // Arrays are read as [longitude, latitude]; any length other
                                    // than 2 is ignored.
                                    if (jsonArray.length() == 2) {
                                        lon = jsonArray.getDouble(0);
                                        lat = jsonArray.getDouble(1);
                                    }
                                } else if (obj instanceof JSONObject) {
                                    JSONObject location = (JSONObject) obj;
                                    lon = location.getDouble("longitude");
                                    lat = location.getDouble("latitude");
                                }
                            }
                            // Without a position, the fallback image is set on playProgress
                            // instead of placing a marker.
                            if (lon == 0 && lat == 0) {
                                playProgress.setBackgroundResource(R.drawable.zhegai_xiao);
                            } else {
                                // LatLng takes latitude first, so the array [121.5, 31.2] gives
                                // lon 121.5, lat 31.2 and LatLng(31.2, 121.5).
                                LatLng point = new LatLng(lat, lon);//定义Maker坐标点
                                BitmapDescriptor bitmap = BitmapDescriptorFactory
                                        .fromResource(R.drawable.boat);
                                OverlayOptions option = new MarkerOptions()
                                        .position(point)
                                        .icon(bitmap);
                                // Adds the boat marker, and the next step centres the camera on it
                                // at zoom level 15.
                                mMap.addOverlay(option);
                                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                        .newMapStatus(new MapStatus.Builder().target(point)
                                                .zoom(15).build());
                                mMap.setMapStatus(mMapStatusUpdate);
                            }
                            // getJSONArray throws when working_info is missing; control then lands
                            // in the catch after the map has already been updated.
                            JSONArray infoArray = jsonObject.getJSONArray("working_info");
                            working_info.removeAllViews();
                            // An empty array leaves only the placeholder text, because the loop
                            // below does not run.
                            if (infoArray == null || infoArray.length() == 0) {
                                TextView textView = new TextView(MyShipViewInfoActivity.this);
                                textView.setText("暂无数据");
                                working_info.addView(textView);
                            }
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject info = infoArray.getJSONObject(i);

                                TableRow tableRow = new TableRow(MyShipViewInfoActivity.this);
                                TextView textView = new TextView(MyShipViewInfoActivity.this);
                                textView.setSingleLine(true);
                                // Width 0 with weight 1 splits each row into three equal columns.
                                // Single-line text is shortened in the middle so long ids keep
                                // both ends visible.
                                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                                textView.setLayoutParams(layoutParams);
                                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                                textView.setText("运单:" + info.getString("yundan_id"));
                                tableRow.addView(textView);

                                textView = new TextView(MyShipViewInfoActivity.this);
                                textView.setSingleLine(true);
                                textView.setText("订单:" + info.getString("dingdan_id"));
                                layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                                textView.setLayoutParams(layoutParams);
                                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                tableRow.addView(textView);

                                textView = new TextView(MyShipViewInfoActivity.this);
                                textView.setSingleLine(true);
                                textView.setText("载重:" + info.getString("goods_weight")
                                        + "吨");
                                layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                                textView.setLayoutParams(layoutParams);
                                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                tableRow.addView(textView);

                                working_info.addView(tableRow);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }
    String names[] = new String[]{
            "修改", "删除"
    };

    /**
     * Receives the fallback background when the detail response has no coordinates.
     */
    @ViewById
    ImageView playProgress;
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            LogUtils.d("mybidclick","id:"+id);
        }
    };

    private void showDialog() {
        new BaseDialog();
        BaseDialog.DialogMessage(this, "联系方式", strLxfs.toString());
    }

    StringBuilder strLxfs = new StringBuilder("联系方式加载中...");

    /**
     * Shared Universal Image Loader instance used for the photo strip.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Hands the filtered paths to ImageUtils along with the mScroll container and mImgJty.
     */
    private void loadImg(List<String> imgPath) {
        ImageUtils.loadScrollImg(this, imageLoader, mScroll, imgPath, mImgJty);
    }


    /**
     * Release and report act only when is_bind is "1". The more button opens the assessment dialog
     * with the current id and name, whether or not the detail has loaded.
     */
    @Click({R.id.goodstoubiao, R.id.btnMore, R.id.btnHctj})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.goodstoubiao:
                if("1".equals(is_bind)) {
                    ReleaseShipActivity.toIntent(this, ship);
                }
                break;
            case R.id.btnMore:
                BaseDialog.showShipAssess(this, shipId, shipName);
                break;
            case R.id.btnHctj:
                if("1".equals(is_bind)) {
                    ShipReportFormActivity.toIntent(this, shipId);
                }
                break;
        }
    }

    /**
     * 获取船评价
     */
    public void initPingJia() {
        // Sends the ship id with show_list "0". On success a non-empty avg string is parsed as a
        // float for the rating bar, so it must be numeric.
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap();
        map.put("ship_id", shipId);
        map.put("show_list", "0");
        restService.get(null, "get_ship_comments_list", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        try {
                            String message = response.getString("message");
                            int errorCode = response.getInt("ErrorCode");
                            if (errorCode == 0) {
                                String pingjiaAvg = response.getString("avg");
                                if (pingjiaAvg != null && !pingjiaAvg.equals("")) {
                                    pingjia.setVisibility(View.VISIBLE);
                                    ratingBar.setRating(Float.parseFloat(pingjiaAvg));
                                }
                            } else {
                                Toast.makeText(MyShipViewInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MyShipViewInfoActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The MapView receives destroy, resume and pause from the activity lifecycle, as the Baidu map
     * SDK expects, so it can stop and release its rendering.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
