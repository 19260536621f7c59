/*
 * Shows one expandable row per shipment map: a clickable header with the goods and status fields,
 * and a hidden panel that lists the map's "log" entries as ShipTxtView items. A view holder stored
 * in each view's tag lets recycled views skip the lookups and the fixed labels set on creation. An
 * identity set of row maps records which rows are open, apart from the views. Each bind reapplies
 * that state and installs a header listener that toggles the row.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.view.ShipTxtView;
import com.lanvenix.org.jht_app_android.view.ShipTxtView_;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyShipFlwListAdapter extends BaseAdapter {

	private static LayoutInflater mInflater = null;
	private String[] mfrom;
	private int[] mto;
	private int mresource;
	private List<? extends Map<String, ?>> mdata;
	private Map<String, String> mSilp;
	private Context mcontxet;

	/**
	 * Keyed by reference to the row map, so two rows with equal contents open independently, and
	 * replacing the data with new map objects closes every row.
	 */
	private Set<Object> expandedItems = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	// 接口回调
	private OnClickInterface callback = null;

	public MyShipFlwListAdapter(Context _context, List<? extends Map<String, ?>> _data, int _resource,
			Map<String, String> _silp, OnClickInterface _callback) {
		mInflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
		mcontxet = _context;
		mresource = _resource;
		mdata = _data;
		mSilp = _silp;
		callback = _callback;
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
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Each row map needs non-null "goods_name", "goods_weight", "format_id", "ship_id",
		// "status_name", "description" and "log" entries, since each is read with toString or
		// iterated.
		final Map<String, Object> map = (Map<String, Object>) getItem(position);
		final ViewHolder mholder;
		if (convertView == null) {
			vi = mInflater.inflate(mresource, null);
			mholder = new ViewHolder();
			mholder.bidRelative = (RelativeLayout)vi.findViewById(R.id.bidRelative);
			mholder.shipRelative = (RelativeLayout)vi.findViewById(R.id.shipRelative);
			mholder.shipTable = (LinearLayout)vi.findViewById(R.id.shipTable);
			mholder.bidTxtl1 = (TextView)vi.findViewById(R.id.bidTxtl1);
			mholder.bidTxtc1 = (TextView)vi.findViewById(R.id.bidTxtc1);
			mholder.bidTxtc2 = (TextView)vi.findViewById(R.id.bidTxtc2);
			mholder.bidTxtr2 = (TextView)vi.findViewById(R.id.bidTxtr2);
			mholder.bidTxtc3 = (TextView)vi.findViewById(R.id.bidTxtc3);
			mholder.bidTxtr3 = (TextView)vi.findViewById(R.id.bidTxtr3);
			mholder.bidTxtrt3 = (TextView)vi.findViewById(R.id.bidTxtrt3);
			// These labels are constant, so they are written only when the row view is first
			// inflated and they persist through recycling.
			mholder.bidTxtrt3.setText("描述:");
			mholder.bidTxtl3 = (TextView)vi.findViewById(R.id.bidTxtl3);
			mholder.bidTxtl3.setText("运单当前状态:");
			mholder.bidTxtrt2 = (TextView)vi.findViewById(R.id.bidTxtrt2);
			mholder.bidTxtrt2.setText("船舶id:");
			mholder.bidTxtl2 = (TextView)vi.findViewById(R.id.bidTxtl2);
			mholder.bidTxtl2.setText("运单编号:");
			vi.setTag(mholder);
		}else{
			mholder = (ViewHolder)vi.getTag();
			// A reused view still holds the log items of the row it last showed, and clearing it
			// stops them piling up under this row.
			mholder.shipTable.removeAllViews();
		}
		//准备数据
		mholder.bidTxtl1.setText(map.get("goods_name").toString());
		mholder.bidTxtc1.setText(map.get("goods_weight").toString());
		mholder.bidTxtc2.setText(map.get("format_id").toString());
		mholder.bidTxtr2.setText(map.get("ship_id").toString());
		mholder.bidTxtc3.setText(map.get("status_name").toString());
		mholder.bidTxtr3.setText(map.get("description").toString());
		
		List<Map<String,Object>> list=(List<Map<String,Object>>)map.get("log");
		for(Map<String,Object> m:list){
			ShipTxtView stv= ShipTxtView_.build(mcontxet);
			// "img_list" is optional: a null or empty list picks the text-only form, otherwise its
			// strings are passed as an array along with the same text fields.
			List<String> imgs = (List<String>) m.get("img_list");
			if(imgs!=null&&imgs.size()>0){
				stv.setTextImgView(m.get("content").toString(), m.get("createtime").toString(),m.get("yd").toString(),imgs.toArray(new String[0]),m.get("target_type").toString());
			}else{
				stv.setTextView(m.get("content").toString(), m.get("createtime").toString(),m.get("yd").toString(),m.get("target_type").toString());
			}
			mholder.shipTable.addView(stv);
		}
		// Set on every bind because a recycled view may still carry another row's open or closed
		// state.
		mholder.shipRelative.setVisibility(expandedItems.contains(map) ? View.VISIBLE : View.GONE);
		//数据加上监听
		View.OnClickListener relativeClick = new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	LogUtils.d("myBidView", "relativeClick");
				// The panel and the set change together, so later rebinds of this map show the
				// state the user last chose.
				if(expandedItems.contains(map)){
					mholder.shipRelative.setVisibility(View.GONE);
					expandedItems.remove(map);
				}else{
					mholder.shipRelative.setVisibility(View.VISIBLE);
					expandedItems.add(map);
				}
            }
        };
        mholder.bidRelative.setOnClickListener(relativeClick);
		return vi;
	}
	
	
	/**
	 * Caches the row's child views; showTb, showJx and showWz each make one of bidBtnTb,
	 * bidLinearJx and bidLinearWz visible and hide the other two, so those fields must be non-null
	 * before they are called.
	 */
	public static class ViewHolder{
		RelativeLayout bidRelative,shipRelative;
		LinearLayout shipTable;
		TextView bidTxtl1,bidTxtc1,
				bidTxtl2,bidTxtr2,bidTxtc2,bidTxtrt2,
				bidTxtl3,bidTxtr3,bidTxtc3,bidTxtrt3,
				bidTxtBl1,bidTxtBl2,bidTxtLx,bidTxtR1,bidTxtRt1;
		Button bidBtnTb,bidBtnJx,bidBtnWz,bidBtnBr1,bidBtnBr2;
		ImageView bidImg,bidBtnJxMore,bidBtnWzMore;
		LinearLayout bidLinear3,bidLinearJx,bidLinearWz;
		
		public void showTb(){
			show(bidBtnTb);
			hide(bidLinearJx);
			hide(bidLinearWz);
		}
		public void showJx(){
			show(bidLinearJx);
			hide(bidBtnTb);
			hide(bidLinearWz);
		}
		public void showWz(){
			show(bidLinearWz);
			hide(bidBtnTb);
			hide(bidLinearJx);
		}
		private void hide(Button button){
			button.setVisibility(View.GONE);
		}
		private void hide(LinearLayout linearLayout){
			linearLayout.setVisibility(View.GONE);
		}
		private void show(Button button){
			button.setVisibility(View.VISIBLE);
		}
		private void show(LinearLayout linearLayout){
			linearLayout.setVisibility(View.VISIBLE);
		}
	}
}
