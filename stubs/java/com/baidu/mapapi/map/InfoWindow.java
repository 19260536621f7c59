/*
 * Stand-in for the Baidu map SDK's InfoWindow (not served by any registry): a view shown above a
 * map position.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View mView;
	private final LatLng mPosition;

	/** yOffset moves the window up (negative) or down from position, in pixels. */
	public InfoWindow(View view, LatLng position, int yOffset) {
		// yOffset is dropped here; the real window is shifted by it.
		mView = view;
		mPosition = position;
	}

	public View getView() {
		return mView;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
