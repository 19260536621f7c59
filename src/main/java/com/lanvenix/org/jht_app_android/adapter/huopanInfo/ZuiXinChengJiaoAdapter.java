/*
 * Extends SimpleAdapter for a list of deals. The base class binds each row map's text columns.
 * This adapter then loads or clears the row's head image through the shared ImageLoader and picks
 * an order-type icon for the row.
 */
package com.lanvenix.org.jht_app_android.adapter.huopanInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;

import java.util.List;
import java.util.Map;

public class ZuiXinChengJiaoAdapter extends SimpleAdapter {

	ImageLoader imageLoader = ImageLoader.getInstance();

	public ZuiXinChengJiaoAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and fills the mapped views. getItem then
		// returns the same row map from the data list passed in.
		View view = super.getView(position, convertView, parent);
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) getItem(position);

		ImageView orderImage = (ImageView) view.findViewById(R.id.imgIconOrder);

		// 货盘头像
		ImageView bidImgTake = (ImageView) view
				.findViewById(R.id.bidImgTake);
		// Each row map must hold a non-null goods_head_img value, because toString is called on it
		// before the blank check.
		if (!StringUtils.isBlank(map.get("goods_head_img").toString())) {
			imageLoader.displayImage(map.get("goods_head_img").toString(),
					bidImgTake, ImageUtils.initImgOptions());
		} else {
			// A recycled row must not keep the previous deal's picture.
			imageLoader.cancelDisplayTask(bidImgTake);
			bidImgTake.setImageDrawable(null);
		}
		// Only the string "1" selects the zizhu icon. A missing key or any other value gets yxdc.
		// Both branches set an icon, so a reused row never keeps the old one.
		if (map.containsKey("order_type") && map.get("order_type").equals("1")) {
			orderImage.setImageResource(R.mipmap.zizhu);
		} else {
			orderImage.setImageResource(R.mipmap.yxdc);
		}

		return view;
	}
}
