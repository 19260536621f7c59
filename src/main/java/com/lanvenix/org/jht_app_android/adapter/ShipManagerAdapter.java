/*
 * Binds the user's own ships to the left panel of ship management through SimpleAdapter's plain
 * key-to-view binding, with no behaviour added.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 船舶管理, left panel: the user's ships. "is_working_image" holds a drawable id, so its view is
 * an ImageView; the other keys are texts.
 */
public class ShipManagerAdapter extends SimpleAdapter {

	public ShipManagerAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
