/*
 * Lets the user pick exactly one contact for an order and forwards it inside the Bundle received
 * from the previous screen. Candidates are the user's own row (myInfo, filled by a UserUtils
 * callback), a row for another contact typed into addPhoneLayout (qtItem), and history rows
 * rebuilt from DBHelper records under the "user_corder" key. Every row shares checkClick, so
 * selection always goes through addChecked, which unchecks all rows before checking one. The title
 * action runs next, which reads the checked row, stores a newly typed contact in history and opens
 * MyCorderThree.
 */
package com.lanvenix.org.jht_app_android.activity.my.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;
import com.lanvenix.org.jht_app_android.view.OrderTextItemView;
import com.lanvenix.org.jht_app_android.view.OrderTextItemView_;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_corder_two)
public class MyCorderTwo extends BaseActivity {
	 private View.OnClickListener checkClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addChecked(v);
				
			}
		};
		
		/**
		 * Tag values that next compares to tell the own row from the typed row; history rows get
		 * no tag and count as neither.
		 */
		public static final String USER_KEY = "1";
		public static final String OTHER_KEY = "other";
		
		
		@ViewById
		TextView add_txt_name, add_txt_phone,close_btn,finish_btn;
		@ViewById
		LinearLayout addPhoneLayout,qtLayout,otherLayout,lishiLayout,lishiItems;
		@ViewById
		OrderTextItemView myInfo,qtItem;
		@ViewById
		TitleView titleView;
		@ViewById
		RelativeLayout relativeLayout;
		@ViewById
		Button btn_other;
		@ViewById
		ImageView edit_add_img;
		@Extra("bundle_key")
		Bundle bundleExtra;
		
		boolean valide = true;
		boolean lishiBoo = false;
		
		/**
		 * Snapshot of history loaded once in init; addUserToDb checks duplicates and the size
		 * limit against it, and it is not reloaded after an insert or delete.
		 */
		List<DataSource> userDatas = null;
		DBHelper dbHelper;
		
		public static void toIntent(Context context,Bundle bundle){
			Intent intent = new Intent(context,MyCorderTwo_.class);
			intent.putExtra("bundle_key", bundle);
			context.startActivity(intent);
		}

	@AfterViews
	void init(){
		myInfo.setClickCallBack(checkClick);
		myInfo.setTag(USER_KEY);
		qtItem.setClickCallBack(checkClick);
		qtItem.setTag(OTHER_KEY);
		
		dbHelper = DBHelper.getInstance(this);
		// History records keep the name in getName and the phone in getArg1, the same fields
		// addUserToDb writes.
		userDatas = dbHelper.getModekeyList("user_corder");
		if(userDatas != null && userDatas.size()>0){
			lishiLayout.setVisibility(View.VISIBLE);
			for(int i = 0;i<userDatas.size();i++){
				DataSource dataSource = userDatas.get(i);
				OrderTextItemView orderTextItemView = OrderTextItemView_.build(this);
				orderTextItemView.setTxt_name(dataSource.getName());
				orderTextItemView.setTxt_phone(dataSource.getArg1());
				
				// History rows are left untagged, so choosing one sends is_myself "0" and writes
				// nothing to the database.
				orderTextItemView.setClickCallBack(checkClick);
				lishiItems.addView(orderTextItemView);
			}
		}
		
		// The own row's name and phone are set only when this callback fires.
		UserUtils.getUserInfo(MyCorderTwo.this,new UserUtils.UserUtilsCallBack() {
			@Override
			public void callBack(String name, String phone, String tel) {
				myInfo.setTxt_name(name);
				myInfo.setTxt_phone(phone);
			}
		});
		
		titleView.setClickOperation(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next(bundleExtra);
			}
		});
	}	
	
	/**
	 * 联系人列表选中
	 * @param view
	 */
	private void addChecked(View view){
			// Unchecking every row first is what keeps the choice exclusive; clicks on other view
			// types are ignored.
			if(view instanceof OrderTextItemView){
				removeTagAll();
				((OrderTextItemView) view).setChecked(true);
			}
		}
	/**
	 * 联系人列表 清除所有选中
	 */
	private void removeTagAll(){
		List<OrderTextItemView> traListViews = getViewList();
		for(int i = 0 ;i<traListViews.size();i++){
			OrderTextItemView view = traListViews.get(i);
			if(view.getChecked()){
				view.setChecked(false);
			}
		}
	}
	/**
	 * 获取页面上所有选中的选项框
	 */
	private List<OrderTextItemView> getCheckedItemToAll(){
		List<OrderTextItemView> myChecked = new ArrayList<OrderTextItemView>();
		List<OrderTextItemView> traListViews = getViewList();
		for(int i = 0 ;i<traListViews.size();i++){
			OrderTextItemView view = traListViews.get(i);
			if(view.getChecked()){
				myChecked.add(view);
			}
		}
		return myChecked;
	}
	
	/**
	 * 获取页面列表与历史记录的解析
	 * @return
	 */
	private List<OrderTextItemView> getViewList(){
		// Order is own row, typed row, then history rows in layout order; children of lishiItems
		// that are not rows are skipped.
		OrderTextItemView[] traList = {myInfo,qtItem};
		List<OrderTextItemView> traListViews = new ArrayList<OrderTextItemView>();
		traListViews.add(traList[0]);
		traListViews.add(traList[1]);
		int size = lishiItems.getChildCount();
		for(int i = 0 ;i<size;i++){
			
			if(lishiItems.getChildAt(i) instanceof OrderTextItemView){
				traListViews.add((OrderTextItemView) lishiItems.getChildAt(i));
			}
		}
		return traListViews;
	}
	
	private void next(Bundle bundle){
		
		List<OrderTextItemView> checked = getCheckedItemToAll();
		// Anything other than exactly one checked row, including none, shows the choose-a-contact
		// prompt.
		if(checked.size()==1){
			OrderTextItemView view = checked.get(0);
			if(bundle != null){
				bundle.putString("name", view.getTxt_name());
				bundle.putString("mobile", view.getTxt_phone());
				// is_myself becomes "1" only for the row tagged USER_KEY; the typed row is saved
				// to history but still sends "0".
				String is_myself = "0";
				if(view.getTag()!=null){
					if(view.getTag().toString().equals(USER_KEY)){
						is_myself = "1";
					}else if(view.getTag().toString().equals(OTHER_KEY)){
						addUserToDb(view.getTxt_name(), view.getTxt_phone());
					}
						
				}
				bundle.putString("is_myself",is_myself );
				// A null bundle skips all of this and shows a parameter error toast instead.
				MyCorderThree.toIntent(this, bundle);
				MyCorderOne.mDataList.clear();
				ActivityController.removeLastEnd();
			}else{
				Toast.makeText(this, "参数错误，请重新输入货物信息！", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请选择联系人！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void addUserToDb(String name,String tel){
		
		DataSource source = new DataSource();
		
		source.setName(name);
		source.setArg1(tel);
		source.setModecode("user_corder");
		boolean boo = true;
		if(userDatas!=null){
			// A record is a duplicate only when both name and phone match exactly; a duplicate
			// causes neither an insert nor a delete.
			for(int i = 0;i<userDatas.size()&&boo;i++){
				DataSource source2 =userDatas.get(i);
				if(source2.getName().equals(name)&&source2.getArg1().equals(tel)){
					boo = false;
					break;
				}
			}
			// The limit trips at 21 or more snapshot entries: with 21 stored and a new contact,
			// the record whose id matches the first entry is deleted and the new one added,
			// leaving 21. The id text is parsed with Integer.parseInt.
			if(boo&&userDatas.size()>20){
				dbHelper.deleteDataInfoList(Integer.parseInt(userDatas.get(0).getId().toString()));
			}
		}
		if(boo)
		dbHelper.addDataTable(source);
	}

	@Click({ R.id.edit_add_img, R.id.btn_other,R.id.close_btn,R.id.finish_btn })
	void click(View v) {
		switch (v.getId()) {
		case R.id.edit_add_img:
		case R.id.btn_other:
			// Both buttons only reveal the form; clicking again while it is open does nothing.
			if(addPhoneLayout.getVisibility()==View.GONE){
				addPhoneLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.finish_btn:
			if(addPhoneLayout.getVisibility()==View.VISIBLE){
				valideAddPhone();
			}
			break;
		case R.id.close_btn:
			if(addPhoneLayout.getVisibility()==View.VISIBLE){
				addPhoneLayout.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	private void valideAddPhone(){
		View[] views = {add_txt_name,add_txt_phone};
		String[] message = {"姓名不能为空！","手机号不能为空！"};
		boolean valide= ValideUtils.isValide(views, message);
		if(valide){
			// The phone format is checked only after both fields are non-empty; on success qtItem
			// takes the typed values, the form and otherLayout are hidden, qtLayout is shown and
			// qtItem becomes the single checked row.
			valide = ValideUtils.isMobile(ParamUtils.getViewText(add_txt_phone));
			if(valide){
				qtItem.setTxt_name(ParamUtils.getViewText(add_txt_name));
				qtItem.setTxt_phone(ParamUtils.getViewText(add_txt_phone));
				addPhoneLayout.setVisibility(View.GONE);
				otherLayout.setVisibility(View.GONE);
				qtLayout.setVisibility(View.VISIBLE);
				ParamUtils.hideInputMethod(this);
				addChecked(qtItem);
			}else{
				Toast.makeText(this, "手机号验证未通过！", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	@Override 
	public void onBackPressed() {
		// Back first closes an open add-contact form and leaves the screen only when the form is
		// already hidden.
		if(addPhoneLayout.getVisibility() == View.GONE){
			super.onBackPressed();
		}else{
			addPhoneLayout.setVisibility(View.GONE);
		}
	}
}
