/*
 * Collects shipowner verification details in one of two forms and submits whichever form is
 * selected. The personal form takes a name, mobile, optional landline, ID number and two ID
 * photos; the company form takes a name, mobile, landline, scope, description, web address and one
 * licence photo. The isGrboo flag and the two CheckedTextViews decide which table is visible, and
 * which validator and upload path a click on operation runs. Photos enter the two static lists
 * through grid clicks and onActivityResult, and onResume refreshes both grids. A submit passes the
 * list to ImageUtils.imgSave, and only its callback sends the request; on ErrorCode 0 the list is
 * cleared and ReleaseShipownerActivity_ replaces this screen.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishCardAdapter;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishIdAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.IdCard;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_atte_shipowner)
public class AtteShipownerActivity extends BaseActivity
{	
	@ViewById
	TextView txtIdTip,back,operation;
	@ViewById
	CheckedTextView checkGl,checkGr;
	@ViewById
	GridView comCardimg,gridShen;
	@ViewById
	TextView shipName,shipPhone,shipIdentnub,shipTel;
	@ViewById
	TextView comName,comMobile,comTel,comScope,comDescr,comNet;
	@ViewById
	TableLayout tableGl,tableGr;
	/**
	 * True selects the personal form (checkGl, tableGl) and false the company form (checkGr,
	 * tableGr); starting true makes init show the personal form.
	 */
	boolean isGrboo=true;
	private ImagePublishIdAdapter mAdapter;
	private ImagePublishCardAdapter cardAdapter;
	/**
	 * Capacities of the two grids: two ID photos, which glVail also requires exactly, and one
	 * licence photo.
	 */
	int mIdCount =2,cardCount = 1;
	/**
	 * cardRequestCode routes the licence popup's result to its own case in onActivityResult; under
	 * request code 100 the two result codes choose which list receives the returned image_list.
	 */
	final int cardRequestCode = 110,cardResultCode=60,idResultCode=70;
	PopupWindowsImg popupWindowsImg,cardWindowImg;
	/**
	 * Static, so the lists outlive this activity instance and are shared with the adapters and
	 * ImgZoomActivity; they are only cleared after a successful upload.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	public static List<ImageItem> cardDataList = new ArrayList<ImageItem>();
	/**
	 * Makes the checkboxes and tables match isGrboo, using the same steps as the two onClick
	 * branches.
	 */
	private void showGrOrGl()
	{
		if(isGrboo)
		{
			showCheck(checkGl);
			hideCheck(checkGr);
			tableGr.setVisibility(View.GONE);
			tableGl.setVisibility(View.VISIBLE);
		}
		else
		{
			showCheck(checkGr);
			hideCheck(checkGl);
			tableGl.setVisibility(View.GONE);
			tableGr.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs after view injection, so the adapters exist before onResume calls notifyDataChanged;
	 * the tip is colored with range 0 to 1 and opaque red ARGB.
	 */
	@AfterViews void init()
	{
		TextUtils.colorText(txtIdTip, 0, 1, 0xffff0000);
		showGrOrGl();
		initUploadImg();
		initUploadCardImg();
	}

	/**
	 * 表单验证 个人
	 * @return
	 */
	private boolean glVail()
	{
		// Checks run in order and stop at the first failure, which shows one toast and marks that
		// field focusable; true is returned only when every check passes.
		boolean boo= false;
		
		if(StringUtils.isBlank(ParamUtils.getViewText(shipName)))
		{
			Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
			shipName.setFocusable(true);
		}
		else if(StringUtils.isBlank(ParamUtils.getViewText(shipPhone)))
		{
			Toast.makeText(getApplicationContext(), "联系方式为空或不合法", Toast.LENGTH_SHORT).show();
			shipPhone.setFocusable(true);
		}
		else if(!ValideUtils.isMobile(ParamUtils.getViewText(shipPhone)))
		{
			Toast.makeText(getApplicationContext(), "联系方式不合法", Toast.LENGTH_SHORT).show();
			shipPhone.setFocusable(true);
		}
		else if((!StringUtils.isBlank(ParamUtils.getViewText(shipTel))) && (!ValideUtils.isPhone(ParamUtils.getViewText(shipTel))))
		{//座机不为空 但是验证失败
			Toast.makeText(getApplicationContext(), "座机号验证失败", Toast.LENGTH_SHORT).show();
			shipTel.setFocusable(true);
		}
		else
		{
			// isCorrect returns 0 for a valid number; any other code shows the IdCard's own error
			// message.
			IdCard id = new IdCard(ParamUtils.getViewText(shipIdentnub));
			int code = id.isCorrect();
			if(code!=0)
			{
				Toast.makeText(getApplicationContext(),id.getErrMsg(), Toast.LENGTH_SHORT).show();
				shipIdentnub.setFocusable(true);
			}
			else if(mDataList==null || mDataList.size()!=2)
			{
				Toast.makeText(getApplicationContext(), "请上传身份证照片", Toast.LENGTH_SHORT).show();
			}
			else boo = true;
		}		
		return boo;
	}
	/**
	 * 表单验证 公司
	 * @return
	 */
	public boolean comVail()
	{
		// Unlike the personal form, the landline is mandatory here, comNet is never checked, and
		// at least one licence image is needed.
		boolean boo= false;
		if(StringUtils.isBlank(ParamUtils.getViewText(comName)))
		{
			Toast.makeText(getApplicationContext(), "公司名称不能为空", Toast.LENGTH_SHORT).show();
			comName.setFocusable(true);
		}
		else if(StringUtils.isBlank(ParamUtils.getViewText(comMobile)))
		{
			Toast.makeText(getApplicationContext(), "公司联系手机不能为空", Toast.LENGTH_SHORT).show();
			comMobile.setFocusable(true);
		}
		else if(!ValideUtils.isMobile(ParamUtils.getViewText(comMobile)))
		{
			Toast.makeText(getApplicationContext(), "公司联系手机格式不正确", Toast.LENGTH_SHORT).show();
			comMobile.setFocusable(true);
		}
		else if(StringUtils.isBlank(ParamUtils.getViewText(comTel)))
		{
			Toast.makeText(getApplicationContext(), "公司联系电话不能为空", Toast.LENGTH_SHORT).show();
			comTel.setFocusable(true);
		}
		else if(!ValideUtils.isPhone(ParamUtils.getViewText(comTel)))
		{
			Toast.makeText(getApplicationContext(), "公司联系电话格式不正确", Toast.LENGTH_SHORT).show();
			comTel.setFocusable(true);
		}
		else if(StringUtils.isBlank(ParamUtils.getViewText(comScope)))
		{
			Toast.makeText(getApplicationContext(), "公司经营范围不能为空", Toast.LENGTH_SHORT).show();
			comScope.setFocusable(true);
		}
		else if(StringUtils.isBlank(ParamUtils.getViewText(comDescr)))
		{
			Toast.makeText(getApplicationContext(), "公司简介不能为空", Toast.LENGTH_SHORT).show();
			comDescr.setFocusable(true);
		}
		else if(cardDataList==null || cardDataList.size()==0)
		{
			Toast.makeText(getApplicationContext(), "公司营业执照不能为空", Toast.LENGTH_SHORT).show();
		}
		else boo = true;
		return boo;
	}
	@Click({R.id.checkGl,R.id.checkGr,R.id.operation})
	public void onClick(View v)
	{
		int id=v.getId();
		LogUtils.d("atte_click", "id:"+id);
		switch(id)
		{
		case R.id.checkGl:
			LogUtils.d("atte_click", "name:checkgr");
			// The views are restyled only when this option was unchecked; tapping the active
			// option just sets isGrboo again.
			if(!checkGl.isChecked())
			{
				showCheck(checkGl);
				hideCheck(checkGr);
				tableGr.setVisibility(View.GONE);
				tableGl.setVisibility(View.VISIBLE);
				
			}
			isGrboo = true;
			break;
		case R.id.checkGr:
			LogUtils.d("atte_click", "name:checkgr");
			if(!checkGr.isChecked())
			{
				showCheck(checkGr);
				hideCheck(checkGl);
				tableGl.setVisibility(View.GONE);
				tableGr.setVisibility(View.VISIBLE);
			}
			isGrboo = false;
			break;
		case R.id.operation:
			upFrom();
			break;
		default:
			break;
		}
	}
	
	 
	/**
	 * 提交表单处理
	 */
	private void upFrom()
	{
		//isGrboo==true个人认证
		if(checkGl.isChecked() && isGrboo) 
		{
			// Reached only when checkGl is checked and isGrboo is true; the company branch needs
			// checkGr checked with isGrboo false, so if neither pairing holds the click submits
			// nothing.
			upgl();
		}
		else if(checkGr.isChecked() && (!isGrboo)) 
		{//.企业认证
			upgs();
		}
		
	}
	//上传个人信息
	private void upgl()
	{
		// The request is built only inside the imgSave callback, after imgSave has finished with
		// mDataList, so getImgsToString reads the list in that state.
		if(!glVail())return;
		ImageUtils.imgSave(AtteShipownerActivity.this,mDataList, 0, "3",200,new ImageUtils.ImageCallback()
		{	
			@Override
			public void callBack()
			{
				String imgurl = ParamUtils.getImgsToString(mDataList);
				// Keys and values pair by position; tel is sent even when it is an empty string.
				Map<String,String> params = ParamUtils.valueToMap(new String[]{"name","mobile","tel","card","cardimg"}, 
						new Object[]{ParamUtils.getViewText(shipName),ParamUtils.getViewText(shipPhone),ParamUtils.getViewText(shipTel),ParamUtils.getViewText(shipIdentnub),imgurl});
				ParamUtils.restGet(AtteShipownerActivity.this, "person_auth", params, new RequestCallBackController()
				{
					
					@Override
					public void onRequestSuccess(int statusCode, Header[] headers,JSONObject response)
					{
						try
						{
							// If either key is missing, getString or getInt throws and the empty
							// catch swallows it, so no toast appears and the screen stays.
							String errMessage = response.getString("message");
							int errCode = response.getInt("ErrorCode");
							if(errCode==0)
							{
								Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
								// Clearing the static list keeps the two submitted photos from
								// appearing when the screen next opens.
								mDataList.clear();
								//此处处理跳转页面
								Intent intent = new Intent(getApplicationContext(),ReleaseShipownerActivity_.class);
				        		startActivity(intent);
				        		finish();
							}
							else
							{
								Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
							}
						}
						catch(Exception e){}
					}
					
					@Override
					public void onRequestError(int statusCode, Header[] headers, String responseString,
							Throwable throwable)
					{
						Toast.makeText(getApplicationContext(), "上传失败,请稍后再试..", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	//上传公司信息
	private void upgs()
	{
		if(!comVail())return;
		ImageUtils.imgSave(AtteShipownerActivity.this,cardDataList, 0, "3",200,new ImageUtils.ImageCallback()
		{	
			@Override
			public void callBack()
			{
				String imgurl = ParamUtils.getImgsToString(cardDataList);
				// comNet is sent as typed, blank included, since comVail does not check it.
				Map<String,String> params = ParamUtils.valueToMap(new String[]{"name","mobile","tel","scope","cardimg","description","netaddress"}, 
						new Object[]{ParamUtils.getViewText(comName),ParamUtils.getViewText(comMobile),ParamUtils.getViewText(comTel),
						ParamUtils.getViewText(comScope),imgurl,ParamUtils.getViewText(comDescr),ParamUtils.getViewText(comNet)});
				ParamUtils.restGet(AtteShipownerActivity.this, "company_auth", params, new RequestCallBackController()
				{
					
					@Override
					public void onRequestSuccess(int statusCode, Header[] headers,JSONObject response)
					{
						try
						{
							String errMessage = response.getString("message");
							int errCode = response.getInt("ErrorCode");
							if(errCode==0)
							{
								Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
								cardDataList.clear();
								//此处处理跳转页面
								Intent intent = new Intent(getApplicationContext(),ReleaseShipownerActivity_.class);
				        		startActivity(intent);
				        		finish();
							}
							else
							{
								Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
							}
						}
						catch(Exception e){}
					}
					
					@Override
					public void onRequestError(int statusCode, Header[] headers, String responseString,
							Throwable throwable)
					{
						Toast.makeText(getApplicationContext(), "上传失败,请稍后再试..", Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		});
	}
	/**
	 * Uses the same pattern as the ID grid: a position equal to the list size is treated as the
	 * add-photo cell. With no image, position 0 opens the popup; with one image, position 0 opens
	 * ImgZoomActivity.
	 */
	private void initUploadCardImg()
	{
		comCardimg.setSelector(new ColorDrawable(Color.TRANSPARENT));
		cardAdapter = new ImagePublishCardAdapter(this, cardDataList, cardCount, R.layout.item_publish_id);
		
		comCardimg.setAdapter(cardAdapter);
		comCardimg.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				if (position == getCardDataSize())//点击添加照片 
				{
					// This popup gets cardRequestCode, so its result lands in the 110 case. The ID
					// popup is built without a request code, and its photo is handled under
					// request code 0.
					cardWindowImg = new PopupWindowsImg(AtteShipownerActivity.this, comCardimg,cardCount,"2",cardRequestCode);
				}
				else 
				{
					ImgZoomActivity.toIntent(AtteShipownerActivity.this, cardDataList, position);
				}
			}
		});
	}
	private void initUploadImg()
	{
		gridShen.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImagePublishIdAdapter(this, mDataList, mIdCount, R.layout.item_publish_id);
		gridShen.setAdapter(mAdapter);
		gridShen.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				if (position == getDataSize())//点击添加照片 
				{
					popupWindowsImg = new PopupWindowsImg(AtteShipownerActivity.this, gridShen,mIdCount,"1");
				}
				else 
				{
					ImgZoomActivity.toIntent(AtteShipownerActivity.this, mDataList, position);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cases 0 and 110 each append one ImageItem built from a path; case 100 appends a whole
		// returned list.
		switch (requestCode) 
		{
		case 0:
			// Adds only while under capacity, so with two ID photos already held a further result
			// is ignored.
			if (mDataList.size() < mIdCount && resultCode == Activity.RESULT_OK) 
			{
				String mypath =null;
				// Prefers the path recorded by the popup and falls back to
				// ImageUtils.toSamsungImgPath when the popup is missing or its path is empty.
				if(popupWindowsImg!=null && !android.text.TextUtils.isEmpty(popupWindowsImg.path))
				{
					mypath = popupWindowsImg.path;
				}
				else
				{
					mypath = ImageUtils.toSamsungImgPath(this);
				}
				ImageItem item = new ImageItem();
				item.sourcePath = mypath;
				mDataList.add(item);
			}
			break;
		case 100:
			// Reads extras from data without a null check. Result code 70 fills the ID list and 60
			// the licence list, and unlike cases 0 and 110 no count limit is applied.
			if(resultCode== idResultCode)
			{//身份证返回
				Bundle b = data.getExtras();
				List<ImageItem> dataList =  (List<ImageItem>) b.get("image_list");
				if(dataList!=null)mDataList.addAll(dataList);
			}
			else if(resultCode==cardResultCode)
			{//营业执照返回
				Bundle b = data.getExtras();
				List<ImageItem> dataList =  (List<ImageItem>) b.get("image_list");
				if(dataList!=null)cardDataList.addAll(dataList);
			}
			break;
		case cardRequestCode:
			if (cardDataList.size() < cardCount && resultCode == Activity.RESULT_OK) 
			{
				String mypath =null;
				if(cardWindowImg!=null && !android.text.TextUtils.isEmpty(cardWindowImg.path))
				{
					mypath = cardWindowImg.path;
				}
				else
				{
					mypath = ImageUtils.toSamsungImgPath(this);
				}
				ImageItem item = new ImageItem();
				item.sourcePath = mypath;
				cardDataList.add(item);
			}
			break;
		}
	}

	/**
	 * Null-safe size, used by the item click to find the add-photo cell.
	 */
	private int getDataSize() 
	{
		return mDataList == null ? 0 : mDataList.size();
	}
	private int getCardDataSize() 
	{
		return cardDataList == null ? 0 : cardDataList.size();
	}
	
	/**
	 * The checked state and the check-mark image change together; showCheck does the opposite.
	 */
	private void hideCheck(CheckedTextView checkbox)
	{
		checkbox.setChecked(false);
		checkbox.setCheckMarkDrawable(R.mipmap.checkf);
	}
	private void showCheck(CheckedTextView checkbox)
	{
		checkbox.setChecked(true);
		checkbox.setCheckMarkDrawable(R.mipmap.checkt);
	}

	/**
	 * Android delivers onActivityResult before onResume, so images added there are already in the
	 * lists when the adapters are notified here.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		notifyDataChanged();
	}
	
	/**
	 * Depends on init having created both adapters.
	 */
	private void notifyDataChanged()
	{
		mAdapter.notifyDataSetChanged();
		cardAdapter.notifyDataSetChanged();
	}

}
