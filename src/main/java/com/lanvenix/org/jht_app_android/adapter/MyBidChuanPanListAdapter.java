/*
 * Renders the user's ship bids. Each row shows the bid image, colours the status text by status,
 * and fills a strip of small labels, one per ship type in the ship_info JSON array. The more
 * button carries the bid id as its tag and opens MyCanYuDeTouBiaoShipInfo_ with it.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.MyCanYuDeTouBiaoShipInfo_;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 投标货品adapter
 */

public class MyBidChuanPanListAdapter extends SimpleAdapter {
	List<Map<String,Object>> cpbidList = new ArrayList<Map<String,Object>>();
	Context con;
	public MyBidChuanPanListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		cpbidList = (List<Map<String, Object>>) data;
		con = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final Button huopanBut = (Button) view.findViewById(R.id.bidBtnWzMore);
		ImageView imageView = (ImageView) view.findViewById(R.id.bidImg);
		TextView biaoshuzhuangtai = (TextView) view.findViewById(R.id.biaoshuzhuangtai);
		TextView goodNum = (TextView) view.findViewById(R.id.goodNum);
		LinearLayout shipTypes = (LinearLayout) view.findViewById(R.id.shipTypes);
		String imagurl = cpbidList.get(position).get("bid_head_img").toString();
		ImageLoader.getInstance().displayImage(imagurl, imageView, ImageUtils.initImgOptions());
		//判断状态
		if (cpbidList.get(position).get("status").toString().equals("2")) {
			biaoshuzhuangtai.setTextColor(con.getResources().getColor(R.color.chuanhuo));
		}else {
			biaoshuzhuangtai.setTextColor(con.getResources().getColor(R.color.quxiao));
		}
		// A recycled view still holds the previous row's labels, so they are cleared before this
		// row's labels are added.
		shipTypes.removeAllViews();
		try {

			// ship_info must hold a JSONArray. On a JSONException the loop stops, and labels
			// already added stay.
			JSONArray ships = (JSONArray) cpbidList.get(position).get("ship_info");
			for (int i = 0; i < ships.length(); i++) {
				JSONObject ship = ships.getJSONObject(i); //投标的船舶
				// The trailing run of non-digit characters is stripped, so "500吨" becomes "500"
				// and "12.5t" becomes "12.5". The count view is overwritten for every ship, so it
				// shows the last ship's weight.
				goodNum.setText(ship.get("ship_weight").toString().replaceAll("[^\\d]*$", ""));
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);    //创建LayoutParams

				layoutParams.setMargins(5, 0, 5, 0);

				TextView button = new TextView(con);
				button.setGravity(Gravity.CENTER);
				// The width and margins are in pixels; the text size is in scaled pixels.
				button.setWidth(140);
				button.setSingleLine(true);
				button.setEllipsize(TextUtils.TruncateAt.END);
				button.setLayoutParams(layoutParams);
				button.setTextSize(10);//设置字体大小
				button.setTextColor(con.getResources().getColor(R.color.aaa));
				button.setBackgroundResource(R.drawable.button);
				button.setText(ship.getString("ship_type"));
				shipTypes.addView(button);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		huopanBut.setTag(cpbidList.get(position).get("id"));
		huopanBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = v.getTag().toString();
				Intent intent = new Intent(con,MyCanYuDeTouBiaoShipInfo_.class);
				intent.putExtra("id", id);
				// FLAG_ACTIVITY_NEW_TASK lets the activity start even when con is not an Activity
				// context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);
			}
		});
		return view;
	}
}
