/*
 * Plain SimpleAdapter that adds no formatting of its own, so every map value must already be in
 * the form its view shows.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Order log rows. The callers have already formatted "createtime" and replaced "target_type" by
 * a drawable id (ModeId.iconToShipLog), so plain binding shows time, icon and text.
 */
public class OrderLogAdapter extends SimpleAdapter {

	public OrderLogAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
