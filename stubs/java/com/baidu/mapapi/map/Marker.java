/*
 * Stand-in for the Baidu map SDK's Marker (not served by any registry): an icon at a position.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
