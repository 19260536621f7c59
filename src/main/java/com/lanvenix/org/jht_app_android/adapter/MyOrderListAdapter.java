/*
 * Binds each order map in a list to a row view for a signed-in user and wires the row's buttons to
 * follow-up screens or a server confirmation. The owning activity is either MyCJOrderActivity,
 * with a cargo/ship flag, or MyGLOrderActivity, and exactly one of ac and glac is set by the
 * constructor used. getView works out the user's role from uid_a, uid_b and that flag, then hands
 * the numeric status bitmask to one of three loaders that set the action button's text, style and
 * listener. Clicks and several binding steps write the chosen order id into the owning activity's
 * orderId field, so that field always holds the most recently touched order. The ship_list array
 * of each order fills a slider of ShipBaseScrollView pages.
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
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.EvaluationActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyGLOrderActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyPaiChuan;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity_;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.SerializableMap;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.OrderStatus;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.view.ShipBaseScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListAdapter extends SimpleAdapter {
    
  /**
   * Backs getCount and getView; the constructors cast the caller's list to this type unchecked, so
   * each element must really be a Map<String, Object> or a ClassCastException occurs when a row is
   * read.
   */
  List<Map<String, Object>> orderLists = new ArrayList<Map<String, Object>>();
  /**
   * Only one of ac and glac is non-null for a given adapter; most callbacks test both and update
   * whichever is present.
   */
  MyCJOrderActivity ac;
  MyGLOrderActivity glac;
  /**
   * Left at true by the MyGLOrderActivity constructor; with ac set it picks the contact label, the
   * detail-screen type and, together with uid_a/uid_b, the role in getView.
   */
  public boolean booHuo = true;
  ImageLoader imageLoader = ImageLoader.getInstance();

  final String huozhu = "联系货主";
  final String chuanzhu = "联系船主";
  final String lianxifs = "联系方式";
  Context con;

  /**
   * Used by MyCJOrderActivity; boo becomes booHuo and decides whether the contact label reads as
   * contacting the cargo owner or the ship owner.
   */
  @SuppressWarnings("unchecked")
public MyOrderListAdapter(Context context,
      List<? extends Map<String, ?>> data, int resource, String[] from,
      int[] to, MyCJOrderActivity ac,boolean boo) {
    super(context, data, resource, from, to);
    this.orderLists = (List<Map<String, Object>>) data;
    con = context;
    this.ac = ac;
    booHuo = boo;
  }
  
  /**
   * Used by MyGLOrderActivity; the contact label becomes the neutral one and booHuo keeps its
   * default of true.
   */
  @SuppressWarnings("unchecked")
public MyOrderListAdapter(Context context,
      List<? extends Map<String, ?>> data, int resource, String[] from,
      int[] to, MyGLOrderActivity glac) {
    super(context, data, resource, from, to);
    this.orderLists = (List<Map<String, Object>>) data;
    con = context;
    this.glac = glac;
  }

  @Override
  public int getCount() {
              
    return orderLists.size();
  }

  /**
   * Every widget state is set on both branches, or cleared, because convertView can come from
   * another row and would otherwise keep that row's image, listeners, sliders and button text.
   */
  @Override
  public View getView(final int i, View view, ViewGroup vg) {
    view = super.getView(i, view, vg);
    // 1: ship owner, 0: cargo owner, -1: neither party of the order
    int role	=	-1;
    Map<String, Object> objectMap = orderLists.get(i);
    TextView textView = (TextView) view.findViewById(R.id.txtLianXi);
    ImageView orderimage =(ImageView) view.findViewById(R.id.imgIconOrder);
    // Only an order_type equal to the string "1" selects the zizhu icon; a missing key or any
    // other value, including a non-String 1, selects yxdc.
    if(objectMap.containsKey("order_type") && objectMap.get("order_type").equals("1"))
    	orderimage.setImageResource(R.mipmap.zizhu);
    else
    	orderimage.setImageResource(R.mipmap.yxdc);
    // Myclick reads this map back from the tag to find the user ids, phone numbers and order id of
    // the row that was tapped.
    textView.setTag(objectMap);
    
    if (ac != null) {
      if (booHuo) {
        textView.setText(huozhu);
      } else {
        textView.setText(chuanzhu);
      }

    } else if (glac != null) {
      textView.setText(lianxifs);
    }
    textView.setOnClickListener(new Myclick());
    // Role 1 needs the user to be uid_b while booHuo is true; role 0 needs uid_a while booHuo is
    // false. A user who matches one id with the other flag value matches none of the branches, so
    // role keeps its starting -1 and the row gets the third-party buttons.
    if (JHTApplication.userid().equals(objectMap.get("uid_b")) && booHuo) {
    	role		=	1;
	} 
    else if (JHTApplication.userid().equals(objectMap.get("uid_a")) && !booHuo) {
    	role		=	0;
	} else if(!JHTApplication.userid().equals(objectMap.get("uid_a")) && !JHTApplication.userid().equals(objectMap.get("uid_b"))){
		role		=	-1;
	}
    
   

    ImageView bidImgTake = (ImageView) view.findViewById(R.id.bidImgTake);
    // goods_head_img must be present, since toString is called on it; a blank value takes the else
    // branch.
    if (!StringUtils.isBlank(objectMap.get("goods_head_img").toString())) {
	    imageLoader.displayImage(
	    objectMap.get("goods_head_img").toString(), bidImgTake,
              ImageUtils.initImgOptions());
    } else {
	    // Cancelling stops a load started earlier for this recycled ImageView from finishing later
	    // and showing another row's picture.
	    imageLoader.cancelDisplayTask(bidImgTake);
	    bidImgTake.setImageDrawable(null);
    }

    String status = objectMap.get("status").toString();
    Button bidBtnJx1 = (Button) view.findViewById(R.id.bidBtnJx1);

    Button bidBtnEnd = (Button) view.findViewById(R.id.orderInfo);
    bidBtnEnd.setTag(objectMap.get("order_id").toString());
    bidBtnEnd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  // The detail screen gets 1 for the cargo-side list, 2 for the ship-side list and stays 0
    	  // when the adapter belongs to MyGLOrderActivity.
    	  int types =	0;
    	  if(ac !=null){
    		  if (booHuo) {
    			  types = 1;
    		  } else {
    			  types = 2;
    		  }
    		  // The order id is written into the activity before the detail screen opens, so the
    		  // activity still knows the tapped order when the user comes back.
    		  ac.orderId=	v.getTag().toString();
    		  MyOrderInfoActivity.toInent(ac,v.getTag().toString(),types);
    	  }
    	  if(glac !=null){
    		  glac.orderId=	v.getTag().toString();
    		  MyOrderInfoActivity.toInent(glac,v.getTag().toString(),types);
    	  }
      }
    });
    
    
    InfiniteIndicatorLayout mIndicatorLayout = (InfiniteIndicatorLayout) view.findViewById(R.id.infiniteLayout);
    // A reused indicator still holds sliders from the previous row; they are removed before this
    // row's ships are added.
    if(mIndicatorLayout.mRecyleAdapter != null){
    	if(mIndicatorLayout.mRecyleAdapter.getRealCount()>0)
    		mIndicatorLayout.mRecyleAdapter.removeAllSliders();
    }
    TextView textViewWeip =(TextView)view.findViewById(R.id.txtWeip);
    // Only role 1 gets a clickable, blue txtWeip that, after the ship-side login check passes,
    // opens MyPaiChuan for this order.
    if(role==1){
        textViewWeip.setTag(objectMap.get("order_id"));
        textViewWeip.setTextColor(con.getResources().getColor(R.color.light_blue));
        textViewWeip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				LoginUtils.isShipLogin(con, new LoginUtils.LoginCallBack() {
					@Override
					public void callBack() {
						if(ac != null)
							ac.orderId=	v.getTag().toString();
						if(glac != null)
							glac.orderId=	v.getTag().toString();
						MyPaiChuan.toIntent(con, v.getTag().toString());
					}
				});
			}
		});
     }
    else{
    	// Clearing the listener matters for recycled views, whose txtWeip may still carry a role-1
    	// listener from another row.
    	textViewWeip.setTextColor(android.graphics.Color.GRAY);
    	textViewWeip.setOnClickListener(null);
    }
    
    
        // ship_list must be a JSONArray or null; a present order with ships shows the slider and
        // hides txtWeip, otherwise the reverse.
        JSONArray oList	=	(JSONArray) objectMap.get("ship_list");
        try{
            if(oList !=null && oList.length()>0){
            	if(textViewWeip.getVisibility() == View.VISIBLE)
            		textViewWeip.setVisibility(View.GONE);
            	if(mIndicatorLayout.getVisibility() == View.GONE)
            		mIndicatorLayout.setVisibility(View.VISIBLE);
            		
            	// A JSONException from any element aborts the rest of the loop and skips the
            	// notifyDataSetChanged call below, leaving only the sliders added so far.
            	for (int j = 0; j < oList.length(); j++) {
                   	JSONObject ship	= oList.getJSONObject(j);
           	        if(ship != null)
           	        	mIndicatorLayout.addSlider(getShipView(oList.getJSONObject(j))); 
       	        }
               
            	// The tag marks an indicator whose position has already been set, so the position
            	// is applied once per view rather than on every rebind.
            	if(mIndicatorLayout.getTag()==null){
            		mIndicatorLayout.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
            		mIndicatorLayout.setTag(true);
                }
            	mIndicatorLayout.mRecyleAdapter.notifyDataSetChanged();
            }
            else {
            	// With no ships the slider is hidden and txtWeip is shown again, undoing the state
            	// a recycled view may have carried.
            	if(mIndicatorLayout.getVisibility() == View.VISIBLE)
            		mIndicatorLayout.setVisibility(View.GONE);
            	if(textViewWeip.getVisibility() == View.GONE)
            		textViewWeip.setVisibility(View.VISIBLE);
			}
            	
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    
    
    // status is parsed as a decimal int; a non-numeric value throws NumberFormatException. Roles
    // 0, 1 and -1 are the only values role can hold, so exactly one loader runs.
    if(role	==	0){
		loadHuoZhuBtn(Integer.parseInt(status),bidBtnJx1,objectMap);
    }else if(role ==	1)
    	loadChuanZhuBtn(Integer.parseInt(status),bidBtnJx1,objectMap);
    else if(role == -1)
    	loadDiSanBtn(Integer.parseInt(status), bidBtnJx1, objectMap);
    
    return view;
  }
  
  /**
   * Sets the button for a user who is neither party. Each OrderStatus id is tested as a flag
   * against the status bitmask; once the first three branches fail, xiaDanChengGong,
   * chuanZhuPaiChuan and yunShuWanCheng are known to be set, and the later branches only sort out
   * receipt and evaluation flags. Only the tracking branch leaves a listener; every other branch
   * clears it.
   */
  private void loadDiSanBtn(int status,Button view,Map<String,Object> objectMap){
	  if((OrderStatus.xiaDanChengGong.getId()&status) == 0 ){
			view.setText("订单无效");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.chuanZhuPaiChuan.getId() & status) == 0 && (OrderStatus.xiaDanChengGong.getId() & status) != 0){
			view.setText("等待派船");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.yunShuWanCheng.getId() & status) == 0 && (OrderStatus.chuanZhuPaiChuan.getId() & status) != 0){
			view.setText("航运跟踪");
			view.setBackgroundResource(R.drawable.button_2);
			ParamUtils.btn_bg_white_txt_green(view);
			Map<String,Object> paiChuanMap = new HashMap<String,Object>();
			paiChuanMap.put("format_id", objectMap.get("format_id"));
			paiChuanMap.put("orderId", objectMap.get("order_id"));

			SerializableMap sMap=new SerializableMap();
			sMap.setMap(paiChuanMap);
			click(view, "paiChuan",sMap);
	  }else if((OrderStatus.huoZhuQueRenShouHuo.getId() & status) == 0 && (OrderStatus.chuanZhuQueRenShouKuan.getId() & status)==0 ){
			view.setText("等待双方收货/款");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.huoZhuQueRenShouHuo.getId() & status) != 0 && (OrderStatus.chuanZhuQueRenShouKuan.getId() & status)==0 ){
			view.setText("等待船主收款");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.huoZhuQueRenShouHuo.getId() & status) == 0 && (OrderStatus.chuanZhuQueRenShouKuan.getId() & status)!=0 ){
			view.setText("等待货主收货");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.huoZhuYiPingJia.getId() & status) == 0 && (OrderStatus.chuanZhuYiPingJia.getId() & status)==0 ){
			view.setText("等待双方评价");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.huoZhuYiPingJia.getId() & status) != 0 && (OrderStatus.chuanZhuYiPingJia.getId() & status)==0 ){
			view.setText("等待船主评价");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.huoZhuYiPingJia.getId() & status) == 0 && (OrderStatus.chuanZhuPaiChuan.getId() & status)!=0 ){
			view.setText("等待货主评价");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }else if((OrderStatus.huoZhuYiPingJia.getId() & status) != 0 && (OrderStatus.chuanZhuYiPingJia.getId() & status)!=0 ){
			view.setText("订单完成");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
	  }
  }
  
  /**
   * Builds one slider page from a ship object; a blank ship_head_img uses the R.mipmap.wu resource
   * instead of a URL. If ship_head_img is absent, getString throws, the exception is printed, and
   * the page is returned without an image source.
   */
  private ShipBaseScrollView getShipView(JSONObject ship){
	  ShipBaseScrollView textSliderView =	new ShipBaseScrollView(con,ship);
      try {
    	  if (StringUtils.isBlank(ship.getString("ship_head_img"))) {
				textSliderView.image(R.mipmap.wu)
				.showImageResForEmpty(R.drawable.loader24)
				.showImageResForError(R.drawable.loader_error);
          }
          else{
        	  textSliderView.image(ParamUtils.jsonToString(ship,"ship_head_img"))
  			.showImageResForEmpty(R.drawable.loader24)
  			.showImageResForError(R.drawable.loader_error);
          }
      } catch (JSONException e1) {
          e1.printStackTrace();
      }catch(Throwable t){}
        return  textSliderView;
  }
  
  
  private void initBzjImg(int status,ImageView bzjImg,TextView stateText,String bzj,boolean huozhu){
		boolean isPaid = false;
		if(huozhu && (OrderStatus.huoZhuZhiFu.getId() & status)>0)
			isPaid = true;
		else if(!huozhu && (OrderStatus.chuanZhuZhiFu.getId() & status)>0)
			isPaid = true;
		if (isPaid) {
				bzjImg.setImageResource(R.drawable.yinzhang);
				stateText.setText("已缴￥" + bzj);
				stateText.setTextColor(android.graphics.Color.RED);
		} else {

				bzjImg.setImageResource(R.drawable.yinzhangh);
				stateText.setText("待缴￥" + bzj);
				stateText.setTextColor(android.graphics.Color.GRAY);
		}
		TextUtils.sizeText(stateText,0,3,0.5f);
  }
  
  
	 /**
	  * Sets the button for the cargo-side party (role 0). Only placement and transport-finished
	  * are checked before tracking is offered; chuanZhuPaiChuan is not consulted here. After
	  * transport, the steps are confirm receipt, evaluate, wait for the other side's evaluation,
	  * then done.
	  */
	 public void loadHuoZhuBtn(int status,Button view,Map<String,Object> objectMap){
		  objectMap.get("format_id").toString();
		  if((OrderStatus.xiaDanChengGong.getId()&status) == 0 ){
			view.setText("订单异常");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
		  }else if((OrderStatus.yunShuWanCheng.getId() & status) == 0){
			view.setText("航运跟踪");
			ParamUtils.btn_bg_white_txt_green(view);
			Map<String,Object> paiChuanMap = new HashMap<String,Object>();
			paiChuanMap.put("format_id", objectMap.get("format_id"));
			paiChuanMap.put("orderId", objectMap.get("order_id"));

			SerializableMap sMap=new SerializableMap();
			sMap.setMap(paiChuanMap);
			click(view, "paiChuan",sMap);
		  }else if((OrderStatus.huoZhuQueRenShouHuo.getId() & status) == 0 ){
			view.setText("确认收货");
			ParamUtils.btn_trans(view);
			Map<String,Object> shouhuoMap = new HashMap<String,Object>();
			shouhuoMap.put("orderid", objectMap.get("order_id").toString());

			SerializableMap sMap=new SerializableMap();
			sMap.setMap(shouhuoMap);
			click(view, "querenshouhuo",sMap);
		  }else if((OrderStatus.huoZhuYiPingJia.getId() & status) == 0 ){
			view.setText("评价");
			ParamUtils.btn_trans(view);
			Map<String,Object> pingJiaMap = new HashMap<String,Object>();
			pingJiaMap.put("orderId", objectMap.get("order_id"));
			pingJiaMap.put("uid_a", objectMap.get("uid_a"));
			pingJiaMap.put("uid_b", objectMap.get("uid_b"));

			SerializableMap paiJiaSerializableMap=new SerializableMap();
			paiJiaSerializableMap.setMap(pingJiaMap);
			click(view, "pingJia",paiJiaSerializableMap);
		  }else if((OrderStatus.chuanZhuYiPingJia.getId() & status) == 0){
			view.setText("等待对方评价");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
		  }else{
			view.setText("订单完成");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
		  }
   	}
	 
	 
	 /**
	  * Mirror of loadHuoZhuBtn for the ship-side party (role 1): during transport the button opens
	  * the same tracking screen under a waybill label, and after transport it asks to confirm
	  * payment with target_type "2" instead of receipt.
	  */
	 public void loadChuanZhuBtn(int status,Button view,Map<String,Object> objectMap){
		  objectMap.get("format_id").toString();
		  if((OrderStatus.xiaDanChengGong.getId()&status) == 0 ){
			view.setText("订单异常");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
		  }else if((OrderStatus.yunShuWanCheng.getId() & status) == 0){
			view.setText("运单管理");
			ParamUtils.btn_bg_white_txt_green(view);
			Map<String,Object> paiChuanMap = new HashMap<String,Object>();
			paiChuanMap.put("format_id", objectMap.get("format_id"));
			paiChuanMap.put("orderId", objectMap.get("order_id"));

			SerializableMap sMap=new SerializableMap();
			sMap.setMap(paiChuanMap);
			click(view, "paiChuan",sMap);
		  }else if((OrderStatus.chuanZhuQueRenShouKuan.getId() & status) == 0 ){
			view.setText("确认收款");
			ParamUtils.btn_trans(view);
			Map<String,Object> shoukuanMap = new HashMap<String,Object>();
			shoukuanMap.put("orderid", objectMap.get("order_id").toString());

			SerializableMap sMap=new SerializableMap();
			sMap.setMap(shoukuanMap);
			click(view, "querenshoukuan",sMap);
		  }else if((OrderStatus.chuanZhuYiPingJia.getId() & status) == 0){
			view.setText("评价");
			ParamUtils.btn_trans(view);
			Map<String,Object> pingJiaMap = new HashMap<String,Object>();
			pingJiaMap.put("orderId", objectMap.get("order_id"));
			pingJiaMap.put("uid_a", objectMap.get("uid_a"));
			pingJiaMap.put("uid_b", objectMap.get("uid_b"));

			SerializableMap paiJiaSerializableMap=new SerializableMap();
			paiJiaSerializableMap.setMap(pingJiaMap);
			click(view, "pingJia",paiJiaSerializableMap);
		  }else if((OrderStatus.huoZhuYiPingJia.getId() & status) == 0 ){
			view.setText("等待对方评价");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
		  }else{
			view.setText("订单完成");
			view.setOnClickListener(null);
			ParamUtils.no_btn(view);
		  }
   }
	 
	 /**
	  * For "pingJia" and "paiChuan" a listener is attached that starts another screen. The two
	  * confirm types call querenShipOrGoods only when ac is set, so with only glac the button's
	  * listener is cleared here. For the confirm types, orderId is written while binding, not on
	  * click.
	  */
	 public void click(final View view,final String type,final SerializableMap serializableMap) {
		 if(type.equals("pingJia")){
			 view.setOnClickListener(new View.OnClickListener() {
	           @Override   
	           public void onClick(View v) {
	        	   if(ac != null)
	        		   ac.orderId=	serializableMap.getMap().get("orderId").toString();
	        	   if(glac != null)
	        		   glac.orderId=	serializableMap.getMap().get("orderId").toString();
	        	   Intent intent = new Intent(con,EvaluationActivity_.class);
	        	   intent.putExtra("orderId", serializableMap.getMap().get("orderId").toString());
	        	   intent.putExtra("uid_a", serializableMap.getMap().get("uid_a").toString());
	        	   intent.putExtra("uid_b", serializableMap.getMap().get("uid_b").toString());
	        	   // booShip carries booHuo, which is true for every MyGLOrderActivity adapter.
	        	   intent.putExtra("booShip", booHuo);
	        	   // FLAG_ACTIVITY_NEW_TASK lets startActivity work when con is not an Activity
	        	   // context.
	        	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	   con.startActivity(intent);
	           }});
		 }else if(type.equals("paiChuan")){
			 view.setOnClickListener(new View.OnClickListener() {
	           @Override   
	           public void onClick(View v) {
	        	   if(ac !=null)
		        	   ac.orderId=	serializableMap.getMap().get("orderId").toString();
	        	   if(glac!=null)
		 		      glac.orderId=	serializableMap.getMap().get("orderId").toString();
	 		      
	        	   
	        	   Intent intent = new Intent(con,OrderShipFllowActivity_.class);
				   intent.putExtra("id",serializableMap.getMap().get("orderId").toString());
				   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   con.startActivity(intent);
	           }});
		 }else if(type.equals("querenshouhuo")){
        	 // For receipt, target_type "1" is sent; the id is read from "orderid", so a map built
        	 // with "orderId" would throw here.
        	 if(ac!= null){
		           ac.orderId=	serializableMap.getMap().get("orderid").toString();
	        	   querenShipOrGoods(view, serializableMap.getMap().get("orderid").toString(), "1");
        	 }else
        		 view.setOnClickListener(null);
		       if(glac!=null)
			 		      glac.orderId=	serializableMap.getMap().get("orderid").toString();
		 		      
        	  
		 }else if(type.equals("querenshoukuan")){
			 if(ac != null){
				 ac.orderId=	serializableMap.getMap().get("orderid").toString();
				 querenShipOrGoods(view, serializableMap.getMap().get("orderid").toString(), "2");
			 }else
				 view.setOnClickListener(null);
		     if(glac!=null)
			     glac.orderId=	serializableMap.getMap().get("orderid").toString();
		 	
		 }
	 }
	 
	 /**
	  * Writes orderId while binding, then installs a listener that sends the confirmation. Because
	  * every confirm row writes orderId during binding, the activity's field holds the last bound
	  * or tapped order, not necessarily the one whose button is pressed later.
	  */
	 public void querenShipOrGoods(View view,final String orderid,final String type) {
	       if(ac!=null)
		       ac.orderId=	orderid;
		   if(glac!=null)
			     glac.orderId=	orderid;
	        	   // The listener captures orderid and type, so each button confirms its own order
	        	   // regardless of later changes to the activity's orderId.
	        	   view.setOnClickListener(new View.OnClickListener() {
	               @Override
	               public void onClick(View v) {
	                   RestService restService    =   new RestServiceImpl();
	                   Map<String,String> params  =   new HashMap<String, String>();
	                   params.put("order_id", orderid);
	                   params.put("target_type", type);
	                   // Sends a GET to confirm_order_status with order_id and target_type; only
	                   // the two callbacks below react to the outcome.
	                   restService.get(null,"confirm_order_status",params,new RequestCallBackController(){
	                       @Override
	                       public void onRequestSuccess(int statusCode , Header[] headers , JSONObject response){
	                            // A success callback with any status other than 200 does nothing;
	                            // a response lacking message or ErrorCode only prints the
	                            // JSONException.
	                            if(statusCode == 200){
	                                String msg;
	                                try {
	                                    msg = response.getString("message");
	                                    int Code  =   response.getInt("ErrorCode");
	                                    if(Code == 0){
	                                    	// ac is declared as MyCJOrderActivity, so this test is
	                                    	// true whenever ac is non-null; the list reloads with
	                                    	// true when ac.orderId is non-blank.
	                                    	if(ac instanceof MyCJOrderActivity){
	                                    		ac.initListView(!StringUtils.isBlank(ac.orderId) ? true :false);
	                                    	}
	                                    }else{
	                                        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	                                    }
	                                } catch (JSONException e) {
	                                    e.printStackTrace();
	                                }
	                            }
	                       }
	
	                       @Override
	                       public void onRequestError(int statusCode , Header[] headers , String responseString , Throwable throwable){
	                           Toast.makeText(con, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
	                       }
	                   }, GetStaticBianLiang.updateText("confirm_order_status"));
	               }});
	 }
  
  /**
   * Handles the contact text only; other view ids fall to the default and do nothing.
   */
  private class Myclick implements View.OnClickListener {

    @Override
    public void onClick(View v) {

      switch (v.getId()) {
        case R.id.txtLianXi:

          // Nothing happens unless LoginUtils.isLogin returns true; whatever that call does for a
          // signed-out user is the only response.
          if (LoginUtils.isLogin(con)) {
            @SuppressWarnings("unchecked")
            Map<String,Object> objectMap =	(Map<String, Object>) v.getTag();
            String uid_b	=	objectMap.get("uid_b").toString();
            String uid_a	=	objectMap.get("uid_a").toString();
            String	 uid	=	JHTApplication.userid();
            
            // The dialog is chosen by comparing the user id with uid_a and uid_b, not by booHuo,
            // so its title can differ from the row's label. uid_a is tested first: a user is uid_a
            // shows my_tel_b, uid_b shows my_tel_a, and a third party sees both numbers.
            if(uid.equals(uid_a)){
	           String tel	= objectMap.get("my_tel_b").toString();
	           BaseDialog.DialogMessage(con,"联系船主",tel+"");
            }else if(uid.equals(uid_b)){
   	            String tel	= objectMap.get("my_tel_a").toString();
	            BaseDialog.DialogMessage(con,"联系货主",tel+"");
            }else if(!uid.equals(uid_b) && !uid.equals(uid_a)){
   	            String tel_a	= objectMap.get("my_tel_a").toString();
	            String tel_b	= objectMap.get("my_tel_b").toString();
   	            BaseDialog.DialogCHMessage(con,lianxifs,tel_a,tel_b,true);
            }
            
            // The order id is recorded only after the dialog is requested, and only when the user
            // is logged in.
            if (ac != null)
                ac.orderId	=	objectMap.get("order_id").toString();
            if (glac != null)
                glac.orderId=	objectMap.get("order_id").toString();

          }

          break;

        default:
          break;
      }

    }

  }
  
  

}
