/*
 * Renders a mixed harbor list whose rows are told apart by their type value. cy and his rows are
 * plain harbor entries; 历史, 常用 and 港口 rows are group headers; gk rows are harbor entries grouped
 * under letter headers. While binding, it writes row positions into the shared
 * HarborActivity.sortMap, keyed by group name or uppercase letter. That map therefore holds
 * positions only for rows that have already been drawn.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.HarborActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 港口列表Adapter
 */

public class HarborListAdapter extends SimpleAdapter implements SectionIndexer {
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    Context con;

    public HarborListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                             int[] to) {
        super(context, data, resource, from, to);
        list = (List<Map<String, String>>) data;
        con = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView type = (TextView) view.findViewById(R.id.type);
        // 分类字母
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        // 港口
        TextView harbor = (TextView) view.findViewById(R.id.harbor);
        // Each row needs a non-null type. A type that matches none of these checks leaves whatever
        // visibilities a recycled view already had.
        if (list.get(position).get("type").equals("cy")) {
            type.setVisibility(View.GONE);
            catalog.setVisibility(View.GONE);
            harbor.setVisibility(View.VISIBLE);
        }
        if (list.get(position).get("type").equals("his")) {
            type.setVisibility(View.GONE);
            catalog.setVisibility(View.GONE);
            harbor.setVisibility(View.VISIBLE);
        }
        if (list.get(position).get("type").equals("历史")) {
            type.setVisibility(View.VISIBLE);
            harbor.setVisibility(View.GONE);
            catalog.setVisibility(View.GONE);
            // Stores where the history header sits so it can be found in HarborActivity.sortMap;
            // the 常用 header is stored the same way below, while 港口 is not stored.
            HarborActivity.sortMap.put("历史", position);
        }
        if (list.get(position).get("type").equals("常用")) {
            type.setVisibility(View.VISIBLE);
            harbor.setVisibility(View.GONE);
            catalog.setVisibility(View.GONE);
            HarborActivity.sortMap.put("常用", position);
        }
        if (list.get(position).get("type").equals("港口")) {
            type.setVisibility(View.VISIBLE);
            harbor.setVisibility(View.GONE);
            catalog.setVisibility(View.GONE);
        }
        // The letter header shows only on the first gk row of each letter, and that position is
        // stored under the letter. For example, gk rows 5 and 6 both with letter "b" give B=5 in
        // sortMap and a header only on row 5.
        if (list.get(position).get("type").equals("gk")) {
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                catalog.setVisibility(View.VISIBLE);
                type.setVisibility(View.GONE);
                harbor.setVisibility(View.VISIBLE);
                catalog.setText(list.get(position).get("letter").toUpperCase());
                HarborActivity.sortMap.put(list.get(position).get("letter").toUpperCase(), position);
            } else {
                type.setVisibility(View.GONE);
                catalog.setVisibility(View.GONE);
                harbor.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    // 根据分类首字母的Char获取其第一次出现的港口位置
    @Override
    public int getPositionForSection(int section) {
        // Only gk rows are searched, so a header row whose letter starts with the same character
        // is never picked; returns -1 when no gk row matches.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).get("type").equals("gk")) {
                String sortStr = list.get(i).get("letter");
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the row's uppercase initial; for example, "shanghai" gives
        // 83. The letter must be non-empty.
        String sortStr = list.get(position).get("letter");
        return list.get(position).get("letter").toUpperCase().charAt(0);
    }
}
