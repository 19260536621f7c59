/*
 * Binds each bid row in a list from string maps. The base SimpleAdapter fills the mapped text
 * views, then getView loads the head image, colors the status text and wires a button that opens
 * the bid details screen for that row's id. The same data list is kept in hpbidList, so row
 * positions match those of the base adapter.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.MyCanYuDeTouBiaoInfo_;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 投标货盘Adapter
 *
 */
public class MyBidHuoPanListAdapter extends SimpleAdapter {
	/**
	 * Holds the same list object passed to the superclass, cast to string values, so get(position)
	 * reads the row that super.getView just bound.
	 */
	List<Map<String, String>> hpbidList = new ArrayList<Map<String, String>>();
	Context con;

	@SuppressWarnings("unchecked")
	public MyBidHuoPanListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.hpbidList = (List<Map<String, String>>) data;
		con = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Button huopanBut = (Button) view.findViewById(R.id.bidBtnWzMore);
		ImageView imageView = (ImageView) view.findViewById(R.id.bidImg);
		TextView biaoshuzhuangtai=(TextView) view.findViewById(R.id.biaoshuzhuangtai);
		String imagurl = hpbidList.get(position).get("bid_head_img");
		ImageLoader.getInstance().displayImage(imagurl, imageView,
				ImageUtils.initImgOptions());
		// Status "2" gets the chuanhuo color, and every other value, including an unknown one,
		// gets quxiao. Both branches set a color, so a recycled row never keeps the previous row's
		// color.
		if(hpbidList.get(position).get("status").toString().equals("2")){
			biaoshuzhuangtai.setTextColor(con.getResources().getColor(R.color.chuanhuo));
		}else{
			biaoshuzhuangtai.setTextColor(con.getResources().getColor(R.color.quxiao));
		}
		// The row id travels on the button's tag, so the click handler reads it from the clicked
		// view instead of capturing the position.
		huopanBut.setTag(hpbidList.get(position).get("id"));
		huopanBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String id = view.getTag().toString();
				Intent intent = new Intent(con, MyCanYuDeTouBiaoInfo_.class);
				intent.putExtra("id", id);
				// Android only starts an activity from a non-Activity context when this new-task
				// flag is set, and con may be such a context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);

			}
		});

		return view;
	}

}
