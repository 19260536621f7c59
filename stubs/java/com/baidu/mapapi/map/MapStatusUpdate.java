/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): a change to the
 * map's status, made with MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final MapStatus mStatus;
	private final LatLng mTarget;

	/** A whole new status (status), or only a new centre (target). */
	MapStatusUpdate(MapStatus status, LatLng target) {
		mStatus = status;
		mTarget = target;
	}

	/** The status after this update is applied to current. */
	MapStatus applyTo(MapStatus current) {
		if (mStatus != null) {
			return mStatus;
		}
		return new MapStatus(mTarget, current.zoom);
	}
}
