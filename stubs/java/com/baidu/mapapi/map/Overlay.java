/*
 * Stand-in for the Baidu map SDK's Overlay (not served by any registry): something put on a
 * BaiduMap, with its extra-info Bundle.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	BaiduMap mMap;
	private Bundle mExtraInfo;

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	/** Takes this overlay off its map. */
	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}
}
