/*
 * Stand-in for the Baidu map SDK's MarkerOptions (not served by any registry).
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private Bundle mExtraInfo;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** Data the marker carries, read back with Marker.getExtraInfo(). */
	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPosition == null) {
			throw new IllegalStateException("a marker needs a position");
		}
		if (mIcon == null) {
			throw new IllegalStateException("a marker needs an icon");
		}
		Marker marker = new Marker(mPosition, mIcon);
		marker.setExtraInfo(mExtraInfo);
		return marker;
	}
}
