/*
 * Stand-in for the Baidu map SDK's PolylineOptions (not served by any registry).
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints;
	private int mColor = 0xFF000000;
	private int mWidth = 5;
	private Bundle mExtraInfo;

	public PolylineOptions() {
	}

	/** The points the line goes through, at least two. */
	public PolylineOptions points(List<LatLng> points) {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("a polyline needs at least 2 points");
		}
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	/** ARGB colour. */
	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	/** Width in pixels. */
	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPoints == null) {
			throw new IllegalStateException("a polyline needs points");
		}
		Polyline line = new Polyline(mPoints, mColor, mWidth);
		line.setExtraInfo(mExtraInfo);
		return line;
	}
}
