/*
 * Draws a route as one Baidu map polyline of fixed width, then recentres the map through
 * SetFuGaiWu.moveTo, which brings that helper's zoom.
 */
package com.lanvenix.org.jht_app_android.utils.BaiDuMapUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 画线: lines on a Baidu map.
 */
public class HuaXian {

    /**
     * Line width in pixels.
     */
    private static final int LINE_WIDTH = 8;

    /**
     * 普通画线: one polyline through points in their order, in the ARGB colour given (e.g.
     * 0xAA2130F4), then the map is centred on the last point. A line needs two points, so fewer
     * draw nothing.
     */
    public static void huaXianPuTong(BaiduMap map, int color, List<LatLng> points) {
        if (map == null || points == null || points.size() < 2) {
            return;
        }
        OverlayOptions line = new PolylineOptions()
                .width(LINE_WIDTH)
                .color(color)
                .points(points);
        // Each call adds another overlay and removes none, so repeated calls stack lines.
        map.addOverlay(line);
        SetFuGaiWu.moveTo(map, points.get(points.size() - 1));
    }

}
