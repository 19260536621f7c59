/*
 * Places position markers and info windows on a Baidu map from ShipWeiZhiEntity items. setFuGaiWu
 * adds one marker per located entity and stores the entity in the marker's Bundle, where a marker
 * click listener can read it under INFO and pass it to setFuGaiWuInfoShow. setFuGaiWu and HuaXian
 * both end by calling moveTo, which centres the map at the app's zoom.
 */
package com.lanvenix.org.jht_app_android.utils.BaiDuMapUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.ShipWeiZhiEntity;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ParamApi;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 设置覆盖物: position markers and their info window on a Baidu map.
 */
public class SetFuGaiWu {

    /**
     * Key of the ShipWeiZhiEntity in each marker's extra info.
     */
    private static final String INFO = "info";

    /**
     * One marker with icon iconRes per position that has coordinates; each marker carries its
     * entity under "info" in its extra info, for the marker click listener. The map is then
     * centred on the last position. context is not needed by the map itself.
     */
    public static void setFuGaiWu(BaiduMap map, List<ShipWeiZhiEntity> list, int iconRes, Context context) {
        if (map == null || list == null) {
            return;
        }
        // One descriptor is built and shared by all markers of the call.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconRes);
        LatLng last = null;
        for (ShipWeiZhiEntity entity : list) {
            // Null entries and entities without coordinates are skipped and do not move the map.
            if (entity == null || entity.getShipLatLng() == null) {
                continue;
            }
            Bundle bundle = new Bundle();
            // putSerializable requires ShipWeiZhiEntity to be Serializable; the click listener
            // fetches it with the same INFO key.
            bundle.putSerializable(INFO, entity);
            map.addOverlay(new MarkerOptions()
                    .position(entity.getShipLatLng())
                    .icon(icon)
                    .extraInfo(bundle));
            last = entity.getShipLatLng();
        }
        // With an empty list, or no entity that has coordinates, the map keeps its current view.
        if (last != null) {
            moveTo(map, last);
        }
    }

    /**
     * Shows the entity's text and time in an info window just above its position, replacing the
     * window shown before. A time made only of digits is a server timestamp in seconds and is
     * shown as a date.
     */
    public static void setFuGaiWuInfoShow(Activity activity, BaiduMap map, ShipWeiZhiEntity entity) {
        if (map == null || entity == null || entity.getShipLatLng() == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(entity.getShipInfo())) {
            text.append(entity.getShipInfo());
        }
        String date = entity.getDate();
        if (!TextUtils.isEmpty(date)) {
            // Text with any non-digit, such as an already formatted date, is shown unchanged.
            if (date.matches("\\d+")) {
                date = DateUtils.getDateStringByLong(Long.parseLong(date), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            }
            // The newline is added only after existing text, so a window that holds only a time
            // has no blank first line.
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append("时间:").append(date);
        }
        // A new TextView is built from the activity on each call, so nothing of an earlier window
        // is reused.
        TextView textView = new TextView(activity);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(text.toString());
        textView.setBackgroundResource(R.drawable.white_btn_bg);
        // The -120 y offset lifts the window above the marker.
        map.showInfoWindow(new InfoWindow(textView, entity.getShipLatLng(), -120));
    }

    /**
     * Centres the map on point at the app's map zoom.
     */
    static void moveTo(BaiduMap map, LatLng point) {
        // Target and zoom are set together, so each call also resets the zoom to
        // ParamApi.MAP_ZOOM.
        MapStatus status = new MapStatus.Builder()
                .target(point)
                .zoom(ParamApi.MAP_ZOOM)
                .build();
        // setMapStatus applies the new status at once, without animation.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
    }

}
