/*
 * Shows a harbor list in which the first row of each initial letter reveals a catalog header
 * holding that letter in upper case. A section is the character code of a row's uppercase first
 * letter, and the first row of a section is found by a linear scan over the list.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 港口列表Adapter
 */

public class HarborCYListAdapter extends SimpleAdapter implements SectionIndexer {
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	Context con;

	public HarborCYListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		list = (List<Map<String, String>>) data;
		con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// 分类字母
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// 港口
		TextView harbor = (TextView) view.findViewById(R.id.harbor);
		// Example: letters a, A, b give sections 65, 65, 66 and first positions 0, 0, 2, so
		// headers appear on rows 0 and 2 only.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(list.get(position).get("letter").toUpperCase());
		} else {
			catalog.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public Object[] getSections() {
		// Returns an empty array; sections and positions are still resolved by the two methods
		// below.
		return new Object[0];
	}

	// 根据分类首字母的Char获取其第一次出现的位置
	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose uppercase initial equals section, or -1 when none does.
		// Every row needs a non-empty letter, or charAt(0) throws.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).get("letter");
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String sortStr = list.get(position).get("letter");
		return list.get(position).get("letter").toUpperCase().charAt(0);
	}
}
