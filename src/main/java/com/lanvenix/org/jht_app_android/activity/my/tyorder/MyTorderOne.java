/*
 * Collects the first page of a goods order (ports, cargo type, weight, unit price, load date and
 * its float, two-port time, description) plus up to eight photos, checks the entries and hands a
 * Bundle to MyTorderTwo. Photos live in the static mDataList, shown by an ImagePublishAdapter in
 * the grid and appended in onActivityResult from the camera or an image picker. Port and
 * cargo-type views carry display text plus a tag, and the tag is what goes into the Bundle. next
 * acts only after vailde passes, then saves the first image and the whole list through ImageUtils
 * in nested callbacks before starting the next screen.
 */
package com.lanvenix.org.jht_app_android.activity.my.tyorder;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.HarborActivity_;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.service.GetData;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_torder_one)
public class MyTorderOne extends BaseActivity {
	public static final String BUNDLE_KEY = "bundle_key";
	
	PopupWindowsImg popupWindowsImg;
	
	@ViewById
	TextView goodsStartPort;
	@ViewById
	TextView goodsEndtPort;
	@ViewById
	TextView goodsType;
	
	@ViewById
	TextView tv_hw;
	@ViewById
	TextView textView4;
	@ViewById
	TextView goodsInfo;
	@ViewById
	EditText goodsWeight;
	@ViewById
	EditText goodsRequirement;//单价
	@ViewById
	EditText goodsValidityPeriod;
	@ViewById
	EditText goods_load_date;//装载日期
	@ViewById
	EditText load_date_float;//受载日期浮动时间
	@ViewById
	TitleView titleView;
	final String ORDER_TYPE = "1";
	/**
	 * Static, so the photo list outlives any single instance of this screen; the grid adapter,
	 * vailde and next all read this same list.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private GridView mGridView;
    private ImagePublishAdapter mAdapter;
	
	@AfterViews
	void init(){
		TextUtils.colorText(tv_hw, 0, 1, Color.RED);
		TextUtils.colorText(textView4, 0, 1, Color.RED);
		titleView.setClickOperation(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next();
			}
		});
		initView();
	}
	
	private boolean vailde(){
		// Views and messages are parallel arrays, so a new required field needs an entry at the
		// same position in both.
		View[] views = {goods_load_date,load_date_float,goodsWeight,goodsStartPort,goodsEndtPort,goodsType,goodsRequirement,goodsValidityPeriod};
		String[] messages = {buildEmptyMessage("受载日期"),buildEmptyMessage("受载日期浮动时间"),buildEmptyMessage("重量(吨)"),buildEmptyMessage("装载港"),buildEmptyMessage("卸载港"),buildEmptyMessage("货种"),buildEmptyMessage("单价"),buildEmptyMessage("两港时间")};
		boolean boo = ValideUtils.isValide(views, messages);
		if(boo)
		{	
			// Runs only once no field is empty; weight and price are read with Integer.parseInt,
			// so they must be whole numbers. 500 tons passes and 499 fails; a price of 200 passes
			// and 201 fails. Only the first failing rule is reported.
			if( Integer.parseInt(ParamUtils.getViewText(goodsWeight))<500){
				//单位是吨
				goodsWeight.requestFocus();
				boo =false;
				Toast.makeText(this, "货物重量不能小于500吨！", Toast.LENGTH_SHORT).show();
				
			}else if(Integer.parseInt(ParamUtils.getViewText(goodsRequirement))>200){
				boo =false;
				goodsRequirement.requestFocus();
				Toast.makeText(this, "单价不能大于200元！", Toast.LENGTH_SHORT).show();
			}else if(mDataList.size()==0){
				boo =false;
				Toast.makeText(this, "请添加货物图片！", Toast.LENGTH_SHORT).show();
			}
		}
		return boo;
	}
	
	private String buildEmptyMessage(String strs){
		return strs+"不能为空！";
	}

	private void next(){
		if(vailde()){
			final Bundle bundle = new Bundle();
			// Ports send the uid tags set in onActivityResult, and the cargo type sends its tag,
			// not the visible text.
			bundle.putString("goods_zzgk", ParamUtils.getViewTag(goodsStartPort));
			bundle.putString("goods_xzgk", ParamUtils.getViewTag(goodsEndtPort));
			bundle.putString("goods_hwzl", ParamUtils.getViewText(goodsWeight));
			bundle.putString("goods_hwlx", ParamUtils.getViewTag(goodsType));
			// The date text written by the picker is converted by DateUtils.getDatePaseInt and
			// then sent as a string.
			bundle.putString("goods_load_date", DateUtils.getDatePaseInt(ParamUtils.getViewText(goods_load_date))+"");
			bundle.putString("goods_load_float", ParamUtils.getViewText(load_date_float));
			bundle.putString("goods_lgsj", ParamUtils.getViewText(goodsValidityPeriod));
			// The price is sent after MoneyConversion.yuanToFen, while the 200 limit in vailde
			// applies to the entered text.
			bundle.putString("price", MoneyConversion.yuanToFen(ParamUtils.getViewText(goodsRequirement)));
			bundle.putString("order_type", ORDER_TYPE);
			bundle.putString("goods_description", ParamUtils.getViewText(goodsInfo));
			final ImageItem oneImg =mDataList.get(0);
			// The first photo is saved alone and its imgUrl becomes goods_img; then the whole list
			// is saved and serialised into goods_img_list, and MyTorderTwo is started only in that
			// inner callback, after both saves have called back.
			ImageUtils.imgOneSave(this, oneImg, "1", 20, 90.0F, 120.0F, new ImageUtils.ImageCallback() {
				@Override
				public void callBack() {
					bundle.putString("goods_img", oneImg.imgUrl);
					// When the first photo has a local source or thumbnail path, its imgUrl is
					// blanked after being copied into goods_img and before the whole list is
					// saved.
					if(!StringUtils.isBlank(oneImg.sourcePath)||!StringUtils.isBlank(oneImg.thumbnailPath)){
						oneImg.imgUrl="";
					}
					ImageUtils.imgSave(MyTorderOne.this, mDataList, 0, "1", 200, new ImageUtils.ImageCallback() {
						@Override
						public void callBack() {
							bundle.putString("goods_img_list", ParamUtils.getImgsToString(mDataList));
							LogUtils.i("goods_img_list", ParamUtils.getImgsToString(mDataList));
							MyTorderTwo.toIntent(MyTorderOne.this, bundle);
						}
					});
					
				}
			});
		}
	}
	
	private int getDataSize(){
		return mDataList == null ? 0 : mDataList.size();
	}
	
	private void initView(){
        this.mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishAdapter(this, mDataList,8);
        this.mGridView.setAdapter(this.mAdapter);
        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the photo count is treated as the add cell, any lower
                // position as an existing photo: with 3 photos, positions 0 to 2 open the zoom
                // view and 3 opens the add popup.
                if (position == getDataSize()) {
                	// Kept in a field because the camera result in onActivityResult passes it to
                	// ImageUtils.toPathByImageItem.
                	popupWindowsImg = new PopupWindowsImg(MyTorderOne.this,mGridView,8,"1");
                } else {
                	ImgZoomActivity.toIntent(MyTorderOne.this, mDataList ,position);
                } 
                
            }
        });
    }
	
	@Click({R.id.goodsType,R.id.goodsStartPort,R.id.goodsEndtPort,R.id.goods_load_date})
	public void setOnclick(View view){
        switch (view.getId()) {
        case R.id.goodsType://货物种类
                GetData.getGoodsType(MyTorderOne.this,goodsType);
                break;
        case R.id.goodsStartPort://装载港
        		// Request codes 10 and 20 tell onActivityResult which port view the harbor pick
        		// fills.
        		Intent intent=new Intent(this, HarborActivity_.class);
        		startActivityForResult(intent, 10);
                break;
        case R.id.goodsEndtPort://卸载港
        		Intent endintent=new Intent(this, HarborActivity_.class);
        		startActivityForResult(endintent, 20);
                break;
        case R.id.goods_load_date://装载日期
        		
        		Calendar c = Calendar.getInstance();
				DatePickerDialog date = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, hence the +1; nothing is zero-padded,
								// so month index 2 and day 5 give text ending in "-3-5".
								StringBuilder stringBuilder = new StringBuilder();
								stringBuilder
										.append(year + "-"
												+ (monthOfYear + 1) + "-"
												+ (dayOfMonth));
								 goods_load_date.setText(stringBuilder);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				DatePicker datePicker = date.getDatePicker();
				// The minimum is the current moment, so past days cannot be picked.
				datePicker.setMinDate(c.getTime().getTime());

				date.show();
				break;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从上一个Activity获取返回的值
		switch (requestCode) {
		case 0://拍照添加图片
			 // -1 equals RESULT_OK; a camera photo is added only while fewer than 8 are held, the
			 // same limit of 8 given to the adapter and popup.
			 if(mDataList.size() < 8 && resultCode == -1){
				  mDataList.add(ImageUtils.toPathByImageItem(this, popupWindowsImg));
			  }
			break;
		case 10:	
			if(resultCode==RESULT_OK){
				// The harbor screen returns the port's uid and name in extras; the name is shown
				// and the uid becomes the tag that next sends.
				String uid=data.getExtras().getString("uid");
				String name=data.getExtras().getString("name");
				goodsStartPort.setText(name);
				goodsStartPort.setTag(uid);
			 }
			break;
		case 20:
			if(resultCode==RESULT_OK){
				String enduid=data.getExtras().getString("uid");
				String endname=data.getExtras().getString("name");
				goodsEndtPort.setText(endname);
				goodsEndtPort.setTag(enduid);
			 }
			break;
		case 100://选择图片
			// The image picker reports success with result code 70 and puts its list under
			// "image_list"; the whole list is appended.
			if (resultCode == 70) {
				//获取对应的图片数据
				 List<ImageItem> incomingDataListYYZ = (List<ImageItem>) data.getExtras().get("image_list");
				 if(incomingDataListYYZ!=null){
					 mDataList.addAll(incomingDataListYYZ);	 
				 }
			} 
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list can change while another screen is in front, so the grid is refreshed on every
		// return.
		mAdapter.notifyDataSetChanged();
	}
}
