/*
 * Lists ports grouped by the first letter of each entry's "letter" value and shows a letter header
 * on the first row of each group. The section number is the character code of that uppercased
 * first letter. `getView` shows the header when the row's position equals the position
 * `getPositionForSection` finds for its section. Headers appear once per letter only if entries
 * that share a letter are next to each other in the list.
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
 * 按首字母分组显示的港口列表
 */
public class PortListAdapter extends SimpleAdapter implements SectionIndexer {
    /**
     * 在构造函数里给这个list赋值
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    /**
     * Kept from the constructor; no method shown here reads it.
     */
    Context con;

    public PortListAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        //初始化传入的集合
        this.list = (List<Map<String, String>>) data;
        this.con = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView catalog = (TextView) v.findViewById(R.id.catalog); // 字母表目录
        TextView harbor = (TextView) v.findViewById(R.id.harbor);

        // 当前分类目录
        final int section = getSectionForPosition(position);

        // 如果当前位置等于该分类目录索引的位置，说明是第一次出现
        if (position == getPositionForSection(section)) {
            catalog.setVisibility(View.VISIBLE);
            harbor.setVisibility(View.VISIBLE);
            catalog.setText(list.get(position).get("letter").toUpperCase());
        } else {
            catalog.setVisibility(View.GONE);
            harbor.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /*
     * @Title : getPositionForSection
     *
     * @Description : 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top returns the first row whose uppercased first letter has code
        // `section`, or -1 if none does. Each row needs a non-empty "letter", because `charAt(0)`
        // is read.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = this.list.get(i)
                    .get("letter");
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /*
     * @Title : getSectionForPosition
     *
     * @Description : 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        String str = this.list.get(position).get("letter");
        // The section is the code of the uppercased first character, so "shanghai" and "S" both
        // give 83.
        return this.list.get(position).get("letter").toUpperCase().charAt(0);
    }

}
