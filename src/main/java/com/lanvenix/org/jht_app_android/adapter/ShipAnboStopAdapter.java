/*
 * Binds a list of checkable options from row maps into reused row views through a `ViewHolder`.
 * Each row shows "label", keeps "key" as its tag and is checked only when "mchecked" is
 * `Boolean.TRUE`. A tap flips the visible check state and reports the row view, parent, position
 * and checkbox id to the `OnClickInterface` callback. The flip is not written into the row map, so
 * a rebound row takes its state from "mchecked" again.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;

import java.util.List;
import java.util.Map;

public class ShipAnboStopAdapter extends BaseAdapter {

    private Context mcontxet = null;
    private int mresource;
    private List<? extends Map<String, ?>> mdata;
    private String[] mfrom;
    private int[] mto;
    private Map<String, String> mSilp = null;
    /**
     * The field is static, so the most recently built adapter's inflater is the one every instance
     * uses.
     */
    private static LayoutInflater mInflater = null;
    private Boolean liBoo = false;
    private OnClickInterface callback;

    /**
     * The constructor stores the data and callback; `getCount` and `getItem` read straight from
     * `mdata`.
     */
    public ShipAnboStopAdapter(Context _context, List<? extends Map<String, ?>> _data,
                               int _resource, Map<String, String> _silp, OnClickInterface _callback) {
        this.mInflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mcontxet = _context;
        mresource = _resource;
        mdata = _data;
        mSilp = _silp;
        this.callback = _callback;
    }

    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change when rows are inserted or removed.
        return position;
    }

    /**
     * Holds one row's views so that recycled rows skip the `findViewById` lookups; a new row fills
     * in only `checkBox`.
     */
    public static class ViewHolder {
        CheckedTextView checkBox;
        EditText txtEdit;

        public void hideCheck() {
            checkBox.setVisibility(View.GONE);
            txtEdit.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View vi = convertView;
        ViewHolder mholder;
        final Map<String, Object> map = (Map<String, Object>) getItem(position);

        if (convertView == null) {
            // A new row is inflated without a parent, and its holder is stored as the view's tag
            // for later reuse.
            vi = mInflater.inflate(mresource, null);
            mholder = new ViewHolder();
            mholder.checkBox = (CheckedTextView) vi.findViewById(R.id.checkBox);

            vi.setTag(mholder);

        } else {
            mholder = (ViewHolder) vi.getTag();
        }
        final View view = vi;
        final ViewGroup vg = parent;
        final int p = position;

        //获取标签
        String key = map.get("key").toString();
        //修改按钮text
        mholder.checkBox.setText(map.get("label").toString());
        // 给checkbox设置标签
        mholder.checkBox.setTag(key);
        // A missing or non-`Boolean` "mchecked" shows the row as unchecked.
        mholder.checkBox.setChecked(Boolean.TRUE.equals(map.get("mchecked")));
        // 获取id
        final int checkid = mholder.checkBox.getId();

        final ViewHolder holder = mholder;
        // 为按钮添加事件
        mholder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // `CheckedTextView` does not toggle itself on click, so the state is flipped here
                // before the callback runs.
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
                // `view`, `vg` and `p` are final copies for the listener; the callback has to
                // update "mchecked" itself if the change should survive rebinding.
                callback.onClick(view, vg, p, checkid);
            }
        });
        return vi;
    }

}
