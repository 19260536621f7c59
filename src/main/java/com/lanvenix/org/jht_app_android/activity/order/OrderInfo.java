/*
 * Shows one order's details, a carousel of its assigned ships, and a single action button whose
 * label and click target depend on the order status and on which party the current user is. init
 * reads the order id and calls initView, which requests my_order_detail, copies the reply into
 * objectMap, fills the text views, adds one slider per ship, then calls clickStatus. clickStatus
 * compares the current user id with uid_a and uid_b and passes the numeric status to loadHuoZhuBtn
 * or loadChuanZhuBtn. Those methods walk the status flags in a fixed order and call click to
 * attach a listener. Both confirm actions go through querenShipOrGoods, which requests
 * confirm_order_status and opens MyCJOrderActivity_ on success.
 */
package com.lanvenix.org.jht_app_android.activity.order;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.EvaluationActivity_;
import com.lanvenix.org.jht_app_android.activity.PayDeposit_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.SerializableMap;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.OrderStatus;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.OrderInfoShipBaseScrollView;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_info)
public class OrderInfo extends BaseActivity{
	@ViewById TextView orderCode;
	@ViewById TextView textView34;
	@ViewById TextView huowuzhonglei;
	@ViewById TextView textView36;
	@ViewById TextView baozhengjin;
	@ViewById TextView textView37;
	@ViewById TextView xiezaigang;
	@ViewById TextView textView35;
	@ViewById TextView textView39;
	@ViewById ImageView imageView14;
	@ViewById Button orderOver;
	@ViewById InfiniteIndicatorLayout infiniteLayout;
	@ViewById RelativeLayout relativeLayout13;
	@ViewById TextView textView43;
	@ViewById  TitleView titleView;
	@ViewById TextView back;
	@ViewById TextView textView38;
    /**
     * Order id taken from the Intent's "id" extra in init, before initView sends it as order_id.
     */
    String orderid="";
    /**
     * Whole detail reply as a map; the button methods read status, uid_a, uid_b, order_id and
     * format_id from it, so it must be filled before clickStatus runs.
     */
    Map<String, Object> objectMap=new HashMap<String, Object>();
	public static void toIntent(Context conect,String id){
		Intent intent = new Intent(conect, OrderInfo_.class);
		intent.putExtra("id",id);
		conect.startActivity(intent);
	}
	/**
	 * Same as toIntent but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the calling
	 * context is not an Activity.
	 */
	public static void toTaskIntent(Context conect,String id){
		Intent intent = new Intent(conect, OrderInfo_.class);
		intent.putExtra("id",id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		conect.startActivity(intent);
	}

	@AfterViews
	void init(){
		orderid=getIntent().getStringExtra("id");
		// The title's operation view opens the order log, labelled with whatever orderCode shows
		// at click time, so the label is empty until the detail has loaded.
		titleView.getOperation().setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderLogActivity.toIntent(OrderInfo.this, getIntent().getStringExtra("id"), "订单编号:"+ParamUtils.getViewText(orderCode));
			}
		});
		
		initView();
	}
	void initView(){
		RestService service=new RestServiceImpl();
	 	Map<String,String> map=new HashMap<String, String>();
	 	map.put("order_id", orderid);
	 	service.get(null,"my_order_detail",map,new RequestCallBackController() {
	 		 @Override
	            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
	            	try {
		             	if(statusCode==200){
	            			String message=response.getString("message");
		             		int errorCode=response.getInt("ErrorCode");
							if (errorCode == 0) {
								objectMap = JsonUtils.jsonToMap(response);
								orderCode.setText(objectMap.get("format_id").toString());
								textView34.setText(objectMap.get("goods_hwlx").toString());
								huowuzhonglei.setText(objectMap.get("goods_hwzl").toString());
								textView36.setText(objectMap.get("order_amount_orig").toString());
								baozhengjin.setText(objectMap.get("order_amount_real").toString());
								textView37.setText(objectMap.get("load_port").toString());
								xiezaigang.setText(objectMap.get("unload_port").toString());
								// textView35 and textView38 both receive load_time.
								textView35.setText(objectMap.get("load_time").toString());
								textView38.setText(objectMap.get("load_time").toString());
								textView39.setText("详情描述");
		
							   ImageLoader.getInstance().displayImage(objectMap.get("goods_head_img").toString(), imageView14, ImageUtils.initImgOptions());
							   // getJSONArray throws when ship_list is absent; the catch below
							   // then also skips clickStatus, leaving the button without a label
							   // or listener.
							   JSONArray shipList = response.getJSONArray("ship_list");
								if(shipList.length() > 0){
									for (int i = 0; i < shipList.length(); i++){
										infiniteLayout.addSlider(addShipBaseView(shipList.getJSONObject(i)));
									}
									// The indicator position is set once, after all sliders have
									// been added.
									infiniteLayout.setIndicatorPosition();
								}else {
									// With no ships, the layout's children are replaced by a
									// single centered notice sized to the layout's current height.
									relativeLayout13.removeAllViews();
									TextView textView = new TextView(OrderInfo.this);
									textView.setGravity(Gravity.CENTER);
									textView.setHeight(relativeLayout13.getHeight());
									textView.setText("尚未派船");
									relativeLayout13.setGravity(Gravity.CENTER);
									relativeLayout13.addView(textView);
								}
								// Runs last, after objectMap holds the fresh reply, because the
								// button logic reads status and both party ids from it.
								clickStatus();
	            			}else{
	            				// A nonzero ErrorCode shows the server's own message text.
	            				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	            			}
		            	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	 		
	 		@Override
	            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            	 Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
	            }
	 	});
	}
	/**
	 * 加载轮播船信息
	 * @param jsonObject 船信息
	 */
	private OrderInfoShipBaseScrollView addShipBaseView(JSONObject jsonObject){
		// Each slider receives the ship's whole JSON object; its image shows loader24 while empty
		// and loader_error on failure. If ship_head_img is missing, the view is still returned,
		// only without that image setup.
		OrderInfoShipBaseScrollView orderInfoShipBaseScrollView = new OrderInfoShipBaseScrollView(this, jsonObject);
		try {
			orderInfoShipBaseScrollView.image(jsonObject.getString("ship_head_img")).showImageResForEmpty(R.drawable.loader24).showImageResForError(R.drawable.loader_error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderInfoShipBaseScrollView;
	}

	public void clickStatus(){
		// Status arrives as a string and is parsed to an int for the bit tests in the load
		// methods.
		String status = (String) objectMap.get("status").toString();
		// role defaults to 0, so a user matching neither uid_a nor uid_b gets the uid_a buttons;
		// if both ids match, the later uid_b test wins.
		int role = 0;
		if (JHTApplication.userid().equals(objectMap.get("uid_a"))) {
			role = 0;
		}
		if (JHTApplication.userid().equals(objectMap.get("uid_b"))) {
			role = 1;
		}
		if(role==0){
			loadHuoZhuBtn(Integer.parseInt(status), orderOver, objectMap);
		}
		if(role==1){
			loadChuanZhuBtn(Integer.parseInt(status), orderOver, objectMap);
		}
	}
	/**
	 * Button for the uid_a side. Each test (flag & status) <= 0 holds when that flag's bit is
	 * clear, and the chain stops at the first clear bit, so the earliest unfinished step decides
	 * the label. With a hypothetical flag id of 2 and a status of 3, 2 & 3 = 2, so the test fails
	 * and the next flag is checked; with a status of 1, 2 & 1 = 0 and that branch is taken. Only
	 * the pay, tracking, confirm and evaluate branches attach a listener through click; the others
	 * set text and sometimes a background.
	 */
	public void loadHuoZhuBtn(int status, Button view, Map<String, Object> objectMap){
		objectMap.get("format_id").toString();
		if((OrderStatus.xiaDanChengGong.getId() & status) <= 0){
			view.setText("订单异常");
		}else if((OrderStatus.huoZhuZhiFu.getId() & status) <= 0){
			view.setText("支付保证金");
			Map<String, Object> PayMap = new HashMap<String, Object>();
			PayMap.put("orderId", objectMap.get("order_id"));
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(PayMap);
			// zhiFu carries only order_id, under the key orderId that click reads back.
			click(view, "zhiFu", serializableMap);
		}else if((OrderStatus.chuanZhuZhiFu.getId() & status) <= 0){
			view.setText("等待对方支付保证金");
			view.setBackgroundResource(R.drawable.button);
		}else if((OrderStatus.yunShuWanCheng.getId() & status) <= 0){
			view.setText("航运跟踪");
			Map<String, Object> paiChuanMap = new HashMap<String, Object>();
			paiChuanMap.put("format_id", objectMap.get("format_id"));
			paiChuanMap.put("orderId", objectMap.get("order_id"));
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(paiChuanMap);
			click(view, "paiChuan", serializableMap);
		}else if((OrderStatus.huoZhuQueRenShouHuo.getId() & status) <= 0){
			view.setText("确认收货");
			Map<String, Object> shouhuoMap = new HashMap<String, Object>();
			// The confirm branch stores order_id as a string under the lowercase key orderid,
			// which click looks up for both confirm types.
			shouhuoMap.put("orderid", objectMap.get("order_id").toString());
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(shouhuoMap);
			click(view, "querenshouhuo", serializableMap);
		}else if((OrderStatus.tuiBaoZhengJin.getId() & status) <= 0){
			view.setText("等待退保证金");
		}else if((OrderStatus.huoZhuYiPingJia.getId() & status) <= 0){
			view.setText("评价");
			Map<String, Object> pingJiaMap = new HashMap<String, Object>();
			pingJiaMap.put("orderId", objectMap.get("order_id"));
			pingJiaMap.put("uid_a", objectMap.get("uid_a"));
			pingJiaMap.put("uid_b", objectMap.get("uid_b"));
			SerializableMap paiJiaSerializableMap = new SerializableMap();
			paiJiaSerializableMap.setMap(pingJiaMap);
			click(view, "pingJia", paiJiaSerializableMap);
		}else if((OrderStatus.chuanZhuYiPingJia.getId() & status) <= 0){
			view.setText("等待对方评价");
			view.setBackgroundResource(R.drawable.button);
		}else {
			view.setText("订单完成");
			view.setBackgroundResource(R.drawable.button);
		}
	}
	/**
	 * Mirror of loadHuoZhuBtn for the uid_b side. Its own payment flag chuanZhuZhiFu is tested
	 * before huoZhuZhiFu, chuanZhuQueRenShouKuan takes the place of huoZhuQueRenShouHuo, and the
	 * two evaluation flags are swapped, so each party first sees its own pending step.
	 */
	public void loadChuanZhuBtn(int status, Button view, Map<String, Object> objectMap){
		objectMap.get("format_id").toString();
		if((OrderStatus.xiaDanChengGong.getId() & status) <= 0){
			view.setText("订单异常");
		}else if((OrderStatus.chuanZhuZhiFu.getId() & status) <= 0){
			view.setText("支付保证金");
			Map<String, Object> PayMap = new HashMap<String, Object>();
			PayMap.put("orderId", objectMap.get("order_id"));
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(PayMap);
			click(view, "zhiFu", serializableMap);
		}else if((OrderStatus.huoZhuZhiFu.getId() & status) <= 0){
			view.setText("等待对方支付保证金");
			view.setBackgroundResource(R.drawable.button);
		}else if((OrderStatus.yunShuWanCheng.getId() & status) <= 0){
			view.setText("运单管理");
			Map<String, Object> paiChuanMap = new HashMap<String, Object>();
			paiChuanMap.put("format_id", objectMap.get("format_id"));
			paiChuanMap.put("orderId", objectMap.get("order_id"));
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(paiChuanMap);
			click(view, "paiChuan", serializableMap);
		}else if((OrderStatus.chuanZhuQueRenShouKuan.getId() & status) <= 0){
			view.setText("确认收款");

			Map<String, Object> shoukuanMap = new HashMap<String, Object>();
			shoukuanMap.put("orderid", objectMap.get("order_id").toString());
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(shoukuanMap);
			click(view, "querenshoukuan", serializableMap);
		}else if((OrderStatus.tuiBaoZhengJin.getId() & status) <= 0){
			view.setText("等待退保证金");
		}else if((OrderStatus.chuanZhuYiPingJia.getId() & status) <= 0){
			view.setText("评价");
			Map<String, Object> pingJiaMap = new HashMap<String, Object>();
			pingJiaMap.put("orderId", objectMap.get("order_id"));
			pingJiaMap.put("uid_a", objectMap.get("uid_a"));
			pingJiaMap.put("uid_b", objectMap.get("uid_b"));
			SerializableMap paiJiaSerializableMap = new SerializableMap();
			paiJiaSerializableMap.setMap(pingJiaMap);
			click(view, "pingJia", paiJiaSerializableMap);
		}else if((OrderStatus.huoZhuYiPingJia.getId() & status) <= 0){
			view.setText("等待对方评价");
			view.setBackgroundResource(R.drawable.button);
		}else {
			view.setText("订单完成");
			view.setBackgroundResource(R.drawable.button);
		}
	}


	/**
	 * Attaches a listener chosen by type; an unrecognised type leaves the button untouched. The
	 * listeners read back the map keys that the load methods stored, so renaming a key on one side
	 * means changing it on the other. pingJia, zhiFu and paiChuan open other screens, while both
	 * confirm types share querenShipOrGoods.
	 */
	public void click(View view, String type, final SerializableMap serializableMap){
		if (type.equals("pingJia")){
			view.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(OrderInfo.this, EvaluationActivity_.class);
					intent.putExtra("orderId", serializableMap.getMap().get("orderId").toString());
					intent.putExtra("uid_a", serializableMap.getMap().get("uid_a").toString());
					intent.putExtra("uid_b", serializableMap.getMap().get("uid_b").toString());
					// Starting from the application context, as the next line does, requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}
			});
		}
		if (type.equals("zhiFu")){
			view.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), PayDeposit_.class);
					intent.putExtra("orderId", serializableMap.getMap().get("orderId").toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}if (type.equals("paiChuan")){
			view.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(OrderInfo.this, OrderShipFllowActivity_.class);
					// The tracking screen gets format_id as its title and the order id under "id".
					intent.putExtra("title", serializableMap.getMap().get("format_id").toString());
					intent.putExtra("id", serializableMap.getMap().get("orderId").toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}if (type.equals("querenshouhuo")){
			// Both confirm types read the id here, when the listener is attached, not when the
			// button is tapped.
			String orderid = serializableMap.getMap().get("orderid").toString();
			querenShipOrGoods(view, orderid);
		}if (type.equals("querenshoukuan")){
			String orderid = serializableMap.getMap().get("orderid").toString();
			querenShipOrGoods(view, orderid);
		}
	}

	/**
	 * No request is sent until the button is tapped, and every tap sends a new one.
	 */
	public void querenShipOrGoods(View view, final String orderid){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RestService service = new RestServiceImpl();
				Map<String ,String> maps=new HashMap<String ,String>();
				maps.put("order_id", orderid);
				service.get(null, "confirm_order_status", maps, new RequestCallBackController() {


					@Override
					public void onRequestSuccess(int statusCode, Header[] headers,
												 JSONObject response) {
						if(statusCode==200){
							try {
								String message=response.getString("message");
								int errorCode=response.getInt("ErrorCode");
								if(errorCode==0){
									// Success shows the same fixed text for both confirm kinds and
									// opens MyCJOrderActivity_ in a new task. A nonzero ErrorCode
									// shows the server's message, and a non-200 status shows
									// nothing.
									Toast.makeText(OrderInfo.this, "收货成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(OrderInfo.this, MyCJOrderActivity_.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}else{
									Toast.makeText(OrderInfo.this, message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {e.printStackTrace();}
						}
					}
					@Override
					public void onRequestError(int statusCode, Header[] headers,
											   String responseString, Throwable throwable) {
						Toast.makeText(OrderInfo.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
