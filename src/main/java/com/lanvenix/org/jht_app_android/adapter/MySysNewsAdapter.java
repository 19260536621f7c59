/*
 * Adds nothing to ZiXunAdapter: the constructor passes every argument straight through, so rows
 * bind exactly as in that list.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 系统通知: same row layout and keys as the 资讯 list, so it is that adapter under its own name.
 */
public class MySysNewsAdapter extends ZiXunAdapter {

	public MySysNewsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
