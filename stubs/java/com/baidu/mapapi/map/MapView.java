/*
 * Stand-in for the Baidu map SDK's MapView (not served by any registry): a plain View, usable from
 * XML, with no map engine and no drawing. It owns one BaiduMap that keeps what is put on it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The same map on every call. */
	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Does nothing here; the real MapView shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	/** To be called from the activity's onResume. */
	public void onResume() {
	}

	/** To be called from the activity's onPause. */
	public void onPause() {
	}

	/** To be called from the activity's onDestroy; what is on the map stays readable. */
	public void onDestroy() {
	}
}
