/*
 * Shows selectable ship rows with an avatar and a check icon. Each row's selection is kept as the
 * string "true" or "false" under "isxuanzhong" in its own map. Tapping the icon flips that flag,
 * swaps the drawable, and adds the row map to or removes it from the static `SelectShip.saveList`.
 * That shared list is how the chosen rows reach `SelectShip`. Every row must carry "isxuanzhong"
 * and "head_pic", since both are read with `toString()`.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.SelectShip;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectShipAdapter extends SimpleAdapter {

    Context cont;
    /**
     * Overwritten at the start of each click, so it only ever holds the flag of the row just
     * tapped.
     */
    String checkedFlag = "";
    List<Map<String, Object>> list = new ArrayList<>();

    public SelectShipAdapter(Context context, List<? extends Map<String, ?>> data,
                             int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.list = (List<Map<String, Object>>) data;
        this.cont = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageView4);
        final ImageView imageButton = (ImageView) v.findViewById(R.id.imageButton);
        imageButton.setTag(false);
        ImageLoader.getInstance().displayImage(list.get(position).get("head_pic").toString(),
                imageView, ImageUtils.initImgOptions());

        // The icon is redrawn from the map on every bind, because recycled row views still show
        // the previous row's icon.
        if (list.get(position).get("isxuanzhong").toString().equals("false")) {
            Drawable drawable = cont.getResources().getDrawable(R.drawable.buxuanze);
            imageButton.setImageDrawable(drawable);
        } else {
            Drawable drawable = cont.getResources().getDrawable(R.drawable.xuanze);
            imageButton.setImageDrawable(drawable);
        }

        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The flag is read at click time, so repeated taps alternate: "false" selects, and
                // anything else deselects.
                checkedFlag = list.get(position).get("isxuanzhong").toString();
                if (checkedFlag.equals("false")) {
                    SelectShip.saveList.add(list.get(position));
                    Drawable drawable = cont.getResources().getDrawable(R.drawable.xuanze);
                    imageButton.setImageDrawable(drawable);
                    list.get(position).put("isxuanzhong", "true");
                } else {
                    // `List.remove(Object)` removes the first element equal to this row map, which
                    // is the same map added when it was selected.
                    SelectShip.saveList.remove(list.get(position));
                    list.get(position).put("isxuanzhong", "false");
                    Drawable drawable = cont.getResources().getDrawable(R.drawable.buxuanze);
                    imageButton.setImageDrawable(drawable);
                }

            }

        });
        return v;
    }

}
