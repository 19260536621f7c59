/*
 * Shows one ship's last reported position on a Baidu map. init takes the BaiduMap from the MapView
 * and posts the ship_id extra to my_ship_detail. When the detail carries a location, its
 * coordinates become a boat marker with an info window listing name, speed, course and time, and
 * the map centres on it at zoom 15. A position of exactly 0,0 puts a placeholder background on
 * playProgress instead. The operation button opens the track screen for the yundanid extra, and
 * the activity forwards its resume, pause and destroy calls to the MapView.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.order.shipGuiJi.GuiJiActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//百度地图
@EActivity(R.layout.activity_ship_mapl)
public class ShipMapActivity extends BaseActivity {

    @ViewById
    MapView mMapView;
    @ViewById
    TextView operation;
    @ViewById
    TitleView menuTitle;
    @ViewById
    ImageView playProgress;
    BaiduMap mMap;
    /**
     * Pattern used to render the location's create_time, which is parsed as a long and formatted
     * through DateUtils.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Carries both the ship id and the yundanid that the operation button later passes to the
     * track screen.
     */
    public static void toIntent(Context context, String id, String yundanid) {
        Intent intent = new Intent(context, ShipMapActivity_.class);
        intent.putExtra("ship_id", id);
        intent.putExtra("yundanid", yundanid);
        context.startActivity(intent);
    }

    /**
     * Carries only the ship id, so getStringExtra("yundanid") returns null on this path;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
     */
    public static void toTaskIntent(Context context, String id) {
        Intent intent = new Intent(context, ShipMapActivity_.class);
        intent.putExtra("ship_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @AfterViews
    public void init() {
        // mMap must be set before initDetial runs, because the response callback adds the marker
        // and the info window to it.
        mMap = mMapView.getMap();

        initDetial();

    }

    @Click(R.id.operation)
    void click(View view) {
        switch (view.getId()) {
            case R.id.operation:
                GuiJiActivity.toActivity(this, getIntent().getStringExtra("yundanid"));
                break;
        }
    }

    //获取位置和船舶信息
    private void initDetial() {
        Map<String, String> map = new HashMap<>();
        map.put("ship_id", getIntent().getStringExtra("ship_id"));
        ParamUtils.restPost(this, "my_ship_detail", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    int error = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (error == 0) {
                        JSONObject jsonObject1 = response.getJSONObject("ship_detail");

                        // A detail without a location draws nothing and shows no message.
                        if (!jsonObject1.isNull("location")) {
                            JSONObject jsonObject = jsonObject1.getJSONObject("location");
                            // ship_name sits on ship_detail rather than on location, so it is
                            // copied into the location object that addInfoWindow reads.
                            jsonObject.put("ship_name",ParamUtils.jsonToString(jsonObject1,"ship_name"));
                            double longitude = jsonObject.getDouble("longitude");
                            double latitude = jsonObject.getDouble("latitude");
                            addMapstatus(latitude, longitude, jsonObject);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Catches any failure while parsing or drawing, including a non-numeric
                    // create_time raised inside addInfoWindow, and reports it as a parse error.
                    Toast.makeText(getApplicationContext(), "解析错误", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "获取运单日志详情网络错误,请稍候再试...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //添加信息窗口
    private InfoWindow addInfoWindow(LatLng point, JSONObject jsonObject) {
        // Fields are appended in order; a missing field throws JSONException, which is caught
        // here, so the window keeps only the lines built before that field.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append("船舶名称:" + jsonObject.getString("ship_name"));
            stringBuilder.append("\n");
            stringBuilder.append("航速:" + jsonObject.getString("speed"));
            stringBuilder.append("\n");
            stringBuilder.append("航首向:" + jsonObject.getString("course"));
            stringBuilder.append("\n");
            // create_time arrives as a string and goes through Long.parseLong; a
            // NumberFormatException is not caught here and reaches the catch in the response
            // callback.
            stringBuilder.append("位置时间:" + DateUtils.getDateStringByLong(Long.parseLong(jsonObject.getString("create_time")), simpleDateFormat));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建InfoWindow展示的view
        TextView textView = new TextView(this);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(stringBuilder.toString());
        textView.setBackgroundResource(R.drawable.white_btn_bg);
        //定义用于显示该InfoWindow的坐标点
        //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        InfoWindow mInfoWindow = new InfoWindow(textView, point, -120);

        return mInfoWindow;
    }

    //添加地图定位点勾
    private void addMapstatus(double latitude, double longitude, JSONObject jsonObject) {

        // Exactly 0,0 is treated as no position: no marker is added and the camera does not move,
        // and only the placeholder background is set.
        if (latitude==0&&longitude==0){
            playProgress.setBackgroundResource(R.drawable.zhedang_big);
        }else {
            //定义Maker坐标点
            LatLng point = new LatLng(latitude, longitude);

//构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.boat);
//构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
//在地图上添加Marker，并显示
            mMap.addOverlay(option);
            // The info window is opened as soon as the marker is added, without waiting for a tap.
            mMap.showInfoWindow(addInfoWindow(point, jsonObject));

            // Centres the camera on the ship at zoom level 15.
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(point)
                    .zoom(15)
                    .build();

            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.
                    newMapStatus(mMapStatus);

            mMap.setMapStatus(mMapStatusUpdate);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView relies on the activity forwarding onResume, onPause and onDestroy to
        // it; each call follows the matching super call.
        mMapView.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view when the activity is destroyed.
        mMapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
