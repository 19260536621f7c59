/*
 * Lists the users already linked to an order and lets the user invite more. init sets up
 * pull-to-refresh and calls initInfo, which requests user_invite_list for the order id found in
 * the launching Intent's "id" extra. A successful reply stores the user array and the is_relation
 * flag, then hands off to showInfo, which rebuilds the rows. onResume and the invite dialog's
 * callback also call initInfo, so the list is fetched again whenever the screen returns or an
 * invite finishes. The operation button reads is_relation to decide whether the invite dialog may
 * open.
 */
package com.lanvenix.org.jht_app_android.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.view.OrderAddUserItemView;
import com.lanvenix.org.jht_app_android.view.OrderAddUserItemView_;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_add_otheruser)
public class OrderAddOtherUser extends BaseActivity{
	/**
	 * Last user array received, kept across requests; a reply whose lists is null leaves this
	 * array in place, and it is rendered again.
	 */
	JSONArray userlist=new JSONArray();
	@ViewById LinearLayout otherLayout;
	@ViewById LinearLayout kongbaiLayout;
	@ViewById LinearLayout lishiLayout;
	@ViewById TitleView titleView;
	@ViewById LinearLayout lishiItems;
	@ViewById RelativeLayout relativeLayout;
    @ViewById SwipeRefreshLayout swipeId;
	List<OrderAddUserItemView> adduserlist=new ArrayList<OrderAddUserItemView>();
	@ViewById ImageView edit_add_img;
	/**
	 * Server flag that gates invites; it starts at 1, so the operation button opens the dialog
	 * even before the first reply arrives.
	 */
	int is_relation=1;
	
	/**
	 * Callers must put the order id under "id" in the bundle, because initInfo reads it from
	 * there; a null bundle starts the screen with no id.
	 */
	public static void toIntent(Context conect,Bundle bundle){
		Intent intent = new Intent(conect, OrderAddOtherUser_.class);
		if(bundle!=null) intent.putExtras(bundle);
		conect.startActivity(intent);
	}
	@AfterViews
	void init(){
		swipeId.setColorSchemeColors(getResources().getColor(R.color.light_blue),Color.RED, Color.GREEN);
        swipeId.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initInfo();
                // The spinner is cleared straight away rather than when the reply lands, since
                // initInfo returns before its request completes.
                swipeId.setRefreshing(false);
            }
        });
		initInfo();
	}
    public void showInfo(){
    	// Clearing first stops repeated calls from stacking duplicate rows when several replies
    	// arrive.
    	lishiItems.removeAllViews();
    	if(userlist!=null&&userlist.length()>0){
        	for(int i=0;i<userlist.length();i++){
        		// The try sits inside the loop, so a row missing name, mobile, description or
        		// types_name is skipped while the other rows still render.
        		try {
        			OrderAddUserItemView user=OrderAddUserItemView_.build(this);
        			user.setTxt_name(userlist.getJSONObject(i).get("name").toString());
        			user.setTxt_phone(userlist.getJSONObject(i).get("mobile").toString());
        			user.setTxt_content(userlist.getJSONObject(i).get("description").toString());
        			user.setTxt_type(userlist.getJSONObject(i).get("types_name").toString());
        			user.ycCheck();
					lishiItems.addView(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
    	}else{
    		Toast.makeText(this, "没有已关联用户，可邀请...", Toast.LENGTH_SHORT).show();
    	}
    }
    
    public void initInfo(){
    	RestService service=new RestServiceImpl();
    	Map<String,String> map=new HashMap<String, String>();
    	map.put("order_id", getIntent().getStringExtra("id"));
		service.get(this,"user_invite_list", map, new RequestCallBackController() {
			
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,JSONObject response) {
				if (statusCode ==200) {
					try {
						// getString throws when message is absent, which drops the whole reply
						// before ErrorCode is read.
						response.getString("message");
						int errorCode=response.getInt("ErrorCode");
						// A nonzero ErrorCode leaves the screen as it was and shows no message.
						if (errorCode == 0) {
							is_relation=response.getInt("is_relation");
							if(! response.isNull("lists")){
								userlist=response.getJSONArray("lists");
							}
							showInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					GetToasst.noData(OrderAddOtherUser.this);
				}
			}
			@Override
			public void onRequestError(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				Toast.makeText(OrderAddOtherUser.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    @Click(R.id.operation)
    void click(View view){
    	switch (view.getId()) {
		case R.id.operation:
			// Invites are allowed only while is_relation is exactly 1; any other value shows the
			// limit toast instead of the dialog.
			if(is_relation==1){
				// The dialog's callback fetches the list again, so a new invite shows up without
				// leaving the screen.
				BaseDialog.DialogAddUser(this, getIntent().getStringExtra("id"), new OnClickItemInterface() {
					
					@Override
					public void onClick() throws JSONException {
						initInfo();
					}
				});
			}else{
				Toast.makeText(this, "已邀请的关联用户已达到最大数量,不可再邀请！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
    }
    
    /**
     * Callback that the invite dialog invokes when it finishes; onClick may throw JSONException.
     */
    public static interface OnClickItemInterface{
    	public abstract void onClick() throws JSONException;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// On first launch this runs after init has already called initInfo, so two requests go
    	// out; showInfo clears the rows each time, so only one set remains.
    	initInfo();
    }
}
