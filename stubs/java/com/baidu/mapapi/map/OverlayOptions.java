/*
 * Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): the description
 * of an overlay that BaiduMap.addOverlay turns into one.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** The overlay these options describe; throws IllegalStateException when they are incomplete. */
	abstract Overlay createOverlay();
}
