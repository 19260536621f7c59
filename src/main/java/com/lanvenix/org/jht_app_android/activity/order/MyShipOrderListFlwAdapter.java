/*
 * Builds each order row in two steps: SimpleAdapter binds the order's own fields, then a container
 * is filled with one OrderShipListView per waybill in the order's "ship_list". An order without
 * waybills shows a prompt instead. Tapping it waits for LoginUtils.isShipLogin's callback, then
 * stores the order id on the activity and opens MyPaiChuan. Each waybill view receives the
 * activity's OnClickItemInterface. The static ship_id picks which rebuilt waybill is reopened with
 * openOldOrder, and the clear callback resets it to null. Because the adapter reads the very list
 * the activity mutates, changes appear after notifyDataSetChanged.
 */
package com.lanvenix.org.jht_app_android.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.MyPaiChuan;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.view.OrderShipListView;
import com.lanvenix.org.jht_app_android.view.OrderShipListView_;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyShipOrderListFlwAdapter extends SimpleAdapter  {
	private List<? extends Map<String, ?>> mdata;
	private String[] mfrom;
	private int[] mto;
	private ViewGroup parentView;
	private static LayoutInflater mInflater = null;
	private Map<String, String> mSilp;
	private Context mcontxet;
	private int mresource;
	List<Map<String, Object>> orderLists = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> bidList = new ArrayList<Map<String, Object>>();
	boolean booHuo=true;
	ImageLoader imageLoader;
	private ImageLoader imgLoader = ImageLoader.getInstance();
	private List<Boolean> tableVis = new ArrayList<Boolean>();
	PopupWindowsImg popupWindowsImg;
	int order_index_a=-1;
	int ship_index_a=-1;
	LinearLayout shipTable;
	String wabId = "";
	/**
	 * Static, so it holds its value across adapter instances. A value matching no waybill id
	 * reopens nothing.
	 */
	public static String ship_id = null;
	int wabType =0;
	Context con;
	MyShipOrderListActivity ac;
	private MyShipOrderListActivity.OnClickItemInterface callback;
	
	public MyShipOrderListFlwAdapter(Context context,List<? extends Map<String,?>> data,int resource,String[] from,int[] to, MyShipOrderListActivity activity
			,boolean boo,MyShipOrderListActivity.OnClickItemInterface callback){
		super(context, data, resource, from, to);
		// Keeps the caller's list reference, so rows added or removed by the activity are seen
		// here.
		orderLists = (List<Map<String, Object>>) data;
		imageLoader = ImageLoader.getInstance();
		con = context;
		ac = activity;
		this.booHuo=boo;
		this.callback = callback;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// super binds the order fields and may recycle convertView. The waybill container is
		// emptied first so views from an earlier row do not remain.
		View view = super.getView(position, convertView, parent);
		JSONArray objectMap =  (JSONArray) orderLists.get(position).get("ship_list");
		LinearLayout  linearLayout = (LinearLayout) view.findViewById(R.id.shipList);
		linearLayout.removeAllViews();
		LinearLayout linearLayoutNull = (LinearLayout) view.findViewById(R.id.bidRelative);

		// A non-empty ship_list hides the prompt and adds one view per waybill. A waybill with a
		// missing key is skipped after its stack trace is printed.
		if(objectMap != null && objectMap.length() > 0){
			linearLayoutNull.setVisibility(View.GONE);
			for (int i = 0; i < objectMap.length(); i++) {
				try {
					linearLayout.addView(addOneTxt( (JSONObject) objectMap.get(i) ,position,i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			if(objectMap == null || objectMap.length() == 0){
				TextView textViewWeip = (TextView) view.findViewById(R.id.txtWeip);
				// The order id is stored as the tag so the click listener reads the current row's
				// id when tapped.
				textViewWeip.setTag(orderLists.get(position).get("order_id"));
				//显示排船提示
				linearLayoutNull.setVisibility(View.VISIBLE);
				//点击排船
				textViewWeip.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						LoginUtils.isShipLogin(con, new LoginUtils.LoginCallBack() {
							
							@Override
							public void callBack() {
								// Set before navigating so the activity knows which order the ship
								// assignment concerns.
								ac.orderId =v.getTag().toString();
								MyPaiChuan.toIntent(con,v.getTag().toString());
							}
						});
						
					}
				});
			}
			
		}
		
		return view;
	}
	

	/**
	 * Chooses the weight to show. A null, "" or "0" load_weight shows goods_weight instead. For
	 * example, load_weight "0" with goods_weight "500" shows 500, while "12.5吨" shows "实装:"
	 * followed by 12.5吨.
	 */
	private OrderShipListView addOneTxt(JSONObject m,int order_index,final int post) throws JSONException {
		final OrderShipListView stv = OrderShipListView_.build(con);
		// 如果实装重量不为空,或者不为零
		if(!m.isNull("load_weight")){ 
			if(m.getString("load_weight").equals("") || m.getString("load_weight").equals("0")){
				stv.setGood_hwzl(m.getString("goods_weight"));
			}else{
				stv.setJiaZhuang("实装:");
				stv.setGood_hwzl(m.getString("load_weight"));
			}
		}else{
			stv.setGood_hwzl(m.getString("goods_weight"));
		}
		stv.setYundanid(m.getString("format_id"));
		stv.setYunDan_Zhen(m.getString("id"));
		/**
		 * 船名
		 */
		stv.setShipname(m.getString("ship_name"));

		stv.setGood_hwlx(m.getString("goods_name"));
		stv.setShipstatu(m.getString("status_name"));
		stv.setPaichuansj(m.getString("createtime"));
		
		/**
		 * 图片加载
		 */
		stv.setBidImg(m.getString("ship_head_img"));
		/**
		 * 订位
		 */
		stv.setDingwBtn(m.getString("ship_id"));
		// The whole waybill JSON rides on the view as its tag.
		stv.setTag(m);
		final int	finalJ=post;
		final int final_order_index=order_index;
		// Passes the order and waybill indexes through to the activity's callback. The clear
		// callback nulls ship_id so the next rebuild does not reopen this waybill.
		stv.setBidRelative(m.getString("id"),final_order_index,finalJ,callback,new OnClickClearIndex() {
			@Override
			public void onClick() {
				ship_id = null;
			}
		});
		// Reopens the waybill that the activity last recorded as tapped.
		if(ship_id != null && ship_id.equals(m.getString("id"))){  //倒三角
			stv.openOldOrder(m.getString("id"),final_order_index,finalJ,callback,new OnClickClearIndex() {
				@Override
				public void onClick() {
				}
			});
		}
		return stv;
	}

	
	/**
	 * 清除选中运单的回调
	 */
    public static interface OnClickClearIndex{
		/**
		 * Called by the waybill view to drop the remembered selection. Here it either nulls
		 * ship_id or does nothing.
		 */
		public  void onClick(); 
    }


}
