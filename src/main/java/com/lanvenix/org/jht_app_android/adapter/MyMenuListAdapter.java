/*
 * Plain SimpleAdapter under its own name: rows are bound from the given keys to the given views
 * with no extra logic.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the "我的" menu: "image" is a drawable id for an ImageView, "title" the row text.
 */
public class MyMenuListAdapter extends SimpleAdapter {

	public MyMenuListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
