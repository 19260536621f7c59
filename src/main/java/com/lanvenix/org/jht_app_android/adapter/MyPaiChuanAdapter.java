/*
 * Plain SimpleAdapter under its own name; all binding comes from the from keys and to view ids
 * that the host passes.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 派船: the user's ships (my_ship_list rows). The host opens the dispatch window on a row click.
 */
public class MyPaiChuanAdapter extends SimpleAdapter {

	public MyPaiChuanAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
