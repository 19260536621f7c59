/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory (not served by any registry).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null);
	}

	/** Moves the centre to target and keeps the zoom. */
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(null, target);
	}
}
