/*
 * Binds each row through SimpleAdapter, then loads a picture into the row's canyu_image view with
 * ImageLoader. The picture address does not depend on the row data, so every row requests the same
 * image.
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

public class CanYuShipTouBiaoAdapter extends SimpleAdapter{
	List<Map<String, String>> imageLists = new ArrayList<Map<String, String>>();
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	int index = 0;
	Boolean deleteEnabled = false;
	Context con;
	public CanYuShipTouBiaoAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, Boolean isshanchu) {
		super(context, data, resource, from, to);
		// The list is kept as string maps and indexed by position; the cast shares the same list
		// object with the superclass.
		imageLists = (List<Map<String, String>>) data;
		con = context;
		deleteEnabled = isshanchu;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// SimpleAdapter fills the views named in to from the keys named in from and reuses
		// convertView when one is passed, so canyu_image must exist in the row layout.
		View view = super.getView(position, convertView, parent);
		index = position;
		ImageView imageView = (ImageView) view.findViewById(R.id.canyu_image);
		ImageLoader.getInstance().displayImage("http://g.hiphotos.baidu.com/image/pic/item/730e0cf3d7ca7bcb1cc1d82fbc096b63f624a873.jpg", imageView, ImageUtils.initImgOptions());
		return view;
	}


}
