/*
 * Stand-in for the Baidu map SDK's Polyline (not served by any registry): a line through points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {

	private final List<LatLng> mPoints;
	private final int mColor;
	private final int mWidth;

	Polyline(List<LatLng> points, int color, int width) {
		mPoints = new ArrayList<LatLng>(points);
		mColor = color;
		mWidth = width;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	/** ARGB colour. */
	public int getColor() {
		return mColor;
	}

	/** Width in pixels. */
	public int getWidth() {
		return mWidth;
	}
}
