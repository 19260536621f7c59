/*
 * Binds each row through SimpleAdapter's usual field mapping, then fills a row container with one
 * star image per point of the row's "avg_score", rounded to a whole number.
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

public class MyShipCreditAdapter extends SimpleAdapter {

	List<Map<String,Object>> hblist=new ArrayList<Map<String,Object>>();
	Context context;
	
	public MyShipCreditAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context=context;
		// The superclass binds this same list, so a position points to the same row map here as in
		// the base binding.
		hblist = (List<Map<String, Object>>) data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		LinearLayout mLay = (LinearLayout)view.findViewById(R.id.imageView9);
		// A recycled row still holds the previous row's stars, so the container is emptied before
		// this row's count is added.
		mLay.removeAllViews();
		TextView cell23= (TextView)view.findViewById(R.id.textView19);
		int avg_score=0;
		// Every row map needs an "avg_score" entry, because a missing key makes get return null
		// and toString throw a NullPointerException.
		String avg_score_str=hblist.get(position).get("avg_score").toString();
		if(!StringUtils.isBlank(avg_score_str)){
			// Rounds half up to a whole count: "3.5" gives 4 stars and "2.4" gives 2, while a
			// blank string leaves 0.
			avg_score = new BigDecimal(avg_score_str).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		LogUtils.d("tag", "imgNum==="+avg_score);
		// One 40 by 40 pixel params object is shared by every star added below.
		ViewGroup.LayoutParams mP=new ViewGroup.LayoutParams(40, 40);
		for(int i=0;i<avg_score;i++){
			ImageView mimgView=new ImageView(context);
			mimgView.setLayoutParams(mP);
			mimgView.setImageResource(R.drawable.wujiaoxing);
			mLay.addView(mimgView);
		}
		return view;
	}
	
}
