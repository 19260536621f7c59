/*
 * Renders each credit row with SimpleAdapter's text binding, then draws a row of star images whose
 * count is the row's avg_score rounded to a whole number.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCreditAdapter extends SimpleAdapter {
	List<Map<String, Object>> hblist = new ArrayList<Map<String, Object>>();
	Context c;

	@SuppressWarnings("unchecked")
	public MyCreditAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.c = context;
		// This is the same list the superclass binds, read here for avg_score at the matching
		// position.
		this.hblist = (List<Map<String, Object>>) data;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView maitianNum = (TextView) view.findViewById(R.id.textView19);
		LinearLayout imageView9 = (LinearLayout) view
				.findViewById(R.id.imageView9);
		// A recycled row still holds the stars added for an earlier position, so they are cleared
		// before new ones are added.
		imageView9.removeAllViews();
		int imgNum = 0;
		String string = hblist.get(position).get("avg_score").toString();
		// A blank score leaves zero stars. Otherwise half-up rounding turns "3.5" into 4 and "2.4"
		// into 2. A zero or negative result adds no stars, because the loop never runs.
		if (!StringUtils.isBlank(string))
			imgNum = new BigDecimal(string).setScale(0,
					BigDecimal.ROUND_HALF_UP).intValue();
		LogUtils.d("tag", "imgNum===" + imgNum);
		// The size is 40 by 40 pixels, and this one params object is shared by every star in the
		// row.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(40, 40);
		for (int i = 0; i < imgNum; i++) {
			ImageView im = new ImageView(c);
			im.setLayoutParams(layoutParams);
			im.setImageResource(R.drawable.wujiaoxing);
			imageView9.addView(im);
		}
		return view;
	}

}
