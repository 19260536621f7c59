/*
 * Binds the news list's title, source and time through SimpleAdapter's plain key-to-view binding,
 * adding no behaviour.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 资讯列表: title, source and time of each article. The host opens the article on a row click.
 */
public class ZiXunAdapter extends SimpleAdapter {

	public ZiXunAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
