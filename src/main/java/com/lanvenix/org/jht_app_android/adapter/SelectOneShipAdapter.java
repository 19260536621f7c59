/*
 * Reuses SelectShipAdapter's row binding, then hides the imageButton view on every row it returns,
 * so the parent's tick control is never shown or tapped here.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvenix.org.jht_app_android.R;

import java.util.List;
import java.util.Map;

/**
 * Single-ship picker: the multi-select ship rows (head image and ship fields) without the tick,
 * because SelectOneShip picks by a row tap and the tick would fill SelectShip.saveList.
 */
public class SelectOneShipAdapter extends SelectShipAdapter {

	public SelectOneShipAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Hidden after the parent binds, on every call, so a recycled row stays hidden as well.
		v.findViewById(R.id.imageButton).setVisibility(View.GONE);
		return v;
	}
}
