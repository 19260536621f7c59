/*
 * Stand-in for the Baidu map SDK's Marker (not served by any registry): an icon at a position.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng mPosition;

	Marker(LatLng position, BitmapDescriptor icon) {
		// The icon is dropped; the real marker draws it.
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
