/*
 * Plain SimpleAdapter under its own name; it binds only what the from and to arrays name and
 * handles no clicks itself.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Choice list of BaseDialog.DialogResult: one "name" text per row. The dialog handles the clicks.
 */
public class SelectReultAdapter extends SimpleAdapter {

	public SelectReultAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
