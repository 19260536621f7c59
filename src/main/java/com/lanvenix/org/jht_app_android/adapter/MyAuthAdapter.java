/*
 * Lists the two certification entries. SimpleAdapter binds each row, then rows 0 and 1 get fixed
 * labels, a leading icon and a trailing arrow. The onclik listener class reads a String id from
 * the clicked view's tag and opens goods details or goods bidding depending on the view's id.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.CanYuGoodsTouBiaoActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsInfoActivity_;
import com.lanvenix.org.jht_app_android.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class MyAuthAdapter extends SimpleAdapter {
	Context con;
	public MyAuthAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String,Object> map = (Map<String, Object>) getItem(position);
		View view = super.getView(position, convertView, parent);
		TextView shipName = (TextView) view.findViewById(R.id.shipName);
		// Labels and icons depend only on position, so any row beyond index 1 keeps just the text
		// SimpleAdapter bound.
		if (position == 0) {
			shipName.setText("货主认证");
			shipName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.huoicon, 0, R.drawable.youjiantou, 0);
		}else if (position == 1) {
			shipName.setText("船主认证");
			shipName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chuanicon, 0, R.drawable.youjiantou, 0);
		}
		return view;
	}
	public class onclik implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The tag must be a String id. Views whose id is neither goodsInfo nor btnTb fall
			// through the switch and do nothing.
			String id = (String) v.getTag();
			LogUtils.d("goodlistadapter", "id="+id);
			switch (v.getId()) {
			case R.id.goodsInfo:
				Intent intent2 = new Intent(con,GoodsInfoActivity_.class);
				intent2.putExtra("goodsid", id);
				con.startActivity(intent2);
				break;
			case R.id.btnTb://参与投标
				Intent intent1 = new Intent(con,CanYuGoodsTouBiaoActivity_.class);
				intent1.putExtra("goodsid", id);
				con.startActivity(intent1);
				break;
			}
		}
	}
}
