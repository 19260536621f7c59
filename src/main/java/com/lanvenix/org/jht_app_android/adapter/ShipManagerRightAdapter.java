/*
 * Binds the unverified ships and their review status to the right panel through SimpleAdapter's
 * plain key-to-view binding, adding nothing.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 船舶管理, right panel: ships not yet verified (my_unauth_ship) with their review status text.
 */
public class ShipManagerRightAdapter extends SimpleAdapter {

	public ShipManagerRightAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
