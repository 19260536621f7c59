/*
 * Stand-in for the Baidu map SDK's BaiduMap (not served by any registry). Nothing is drawn: the
 * map keeps the overlays, the info window and the status put on it, so a test can read them
 * (getOverlays, getMarkers, getInfoWindow) and tap a marker (performMarkerClick).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	/** Called when a marker is tapped; true means the tap was handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private MapStatus mMapStatus = new MapStatus.Builder().build();
	private OnMarkerClickListener mOnMarkerClickListener;

	BaiduMap() {
	}

	/** Puts the overlay the options describe on the map and returns it (a Marker for MarkerOptions). */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
		mInfoWindow = null;
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** Shows infoWindow, replacing the one shown before. */
	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/**
	 * Only records the new status and nothing moves; unlike the real BaiduMap, there is no
	 * getMapStatus to read it back.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.applyTo(mMapStatus);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/**
	 * Taps marker as a user would: calls the marker click listener. Returns its answer, or false
	 * when there is no listener or the marker is not on this map.
	 */
	public boolean performMarkerClick(Marker marker) {
		if (mOnMarkerClickListener == null || !mOverlays.contains(marker)) {
			return false;
		}
		return mOnMarkerClickListener.onMarkerClick(marker);
	}
}
