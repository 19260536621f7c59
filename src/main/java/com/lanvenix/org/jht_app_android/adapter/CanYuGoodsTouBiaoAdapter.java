/*
 * Binds each row through SimpleAdapter, then loads that row's picture into the canyu_image view
 * with ImageLoader, taking the address from the row map's "imag" value.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CanYuGoodsTouBiaoAdapter extends SimpleAdapter{
	List<Map<String, String>> imageLists = new ArrayList<Map<String, String>>();
	DisplayImageOptions options;
	int index = 0;
	Boolean deleteEnabled = false;
	Context con;
	public CanYuGoodsTouBiaoAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, Boolean isshanchu) {
		super(context, data, resource, from, to);
		// The list is kept as string maps so getView can read the image address by position; the
		// cast shares the same list object with the superclass.
		imageLists = (List<Map<String, String>>) data;
		con = context;
		deleteEnabled = isshanchu;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		index = position;
		ImageView imageView = (ImageView) view.findViewById(R.id.canyu_image);
		// Display options come from ImageUtils.initImgOptions() on every bind; a row without an
		// "imag" key passes null as the address.
		ImageLoader.getInstance().displayImage(imageLists.get(position).get("imag"), imageView, ImageUtils.initImgOptions());
		return view;
	}

}
