/*
 * Collects goods-owner certification data in one of two modes, personal or company, chosen with
 * two CheckedTextViews that swap which table is visible. Picked images go into two static lists
 * that onActivityResult fills and the grid adapters read, and onResume refreshes both grids.
 * Tapping operation runs the current mode's validator, then ImageUtils.imgSave with that mode's
 * image list, whose callback builds a parameter map and sends it through ParamUtils.restGet to
 * "person_auth" or "company_auth". When the reply has ErrorCode 0, the list is cleared and the
 * activity finishes; otherwise the server's message is shown.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.AgreementActivity;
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

/**
 * 货主认证
 */
@EActivity(R.layout.activity_atte_goods_owner)
public class AtteGoodsOwnerActivity extends BaseActivity {
    /**
     * Static, so the list outlives this activity instance and is shared by every instance. It is
     * cleared only after a successful personal submit, so images picked before leaving without
     * submitting are still there on the next open. The personal grid adapter is given this same
     * list object.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();//保存图片
    /**
     * Company licence images, with the same static lifetime as mDataList; cleared only after a
     * successful company submit.
     */
    public static List<ImageItem> cardDataList = new ArrayList<>();
    /**
     * Kept so onActivityResult can read the path the popup recorded for the photo; null until the
     * user taps the add cell of the matching grid.
     */
    PopupWindowsImg popupWindowsImg, cardWindowImg;
    @ViewById
    TextView operation, txtXieyi, txtXieyiGong;
    @ViewById
    CheckedTextView checkGl, checkGr;
    @ViewById
    TableLayout tableGl, tableGr;
    @ViewById
    GridView gridShen, comCardimg;
    @ViewById
    TextView shipName, shipPhone, shipTel, shipIdentnub, comName, comMobile,
            comTel, comScope, comDescr, comNet;

    private ImagePublishIdAdapter mAdapter;
    private ImagePublishCardAdapter cardAdapter;
    /**
     * true means personal mode (tableGl shown, checkGl checked) and false means company mode; read
     * by showGrOrGl and upFrom.
     */
    boolean isGrboo = true;//默认是个人

    /**
     * glVail requires exactly this many images, onActivityResult stops adding at this count, and
     * the personal adapter and popup receive it as the limit.
     */
    int mIdCount = 2;//个人认证上传图片的长度
    /**
     * Cap on company licence images; comVail needs at least one, so with a cap of 1 exactly one is
     * sent.
     */
    int cardCount = 1;//公司上传营业执照照片的大小


    /**
     * cardRequestCode is passed to the company popup and matched in onActivityResult;
     * cardResultCode and idResultCode are result codes checked under request code 100 to pick
     * which list receives the returned image_list.
     */
    final int cardRequestCode = 110, cardResultCode = 60, idResultCode = 70;


    /**
     * 个人认证和公司认证切换
     */
    private void showGrOrGl() {
        // The checked state set here must agree with isGrboo, because upFrom submits only when
        // both match; changing visibility alone would leave submit doing nothing.
        if (isGrboo) {// 点击个人认证
            showCheck(checkGl);
            hideCheck(checkGr);
            tableGr.setVisibility(View.GONE);
            tableGl.setVisibility(View.VISIBLE);
        } else {
            showCheck(checkGr);
            hideCheck(checkGl);
            tableGl.setVisibility(View.GONE);
            tableGr.setVisibility(View.VISIBLE);
        }

    }

    @AfterViews
    void init() {
        // Runs once the injected views exist; landline fields get ValideUtils.addPhoneQu before
        // the mode is shown.
        ValideUtils.addPhoneQu(shipTel);
        ValideUtils.addPhoneQu(comTel);
        // isGrboo starts true, so the personal table is shown first.
        showGrOrGl();
        initUploadImg();
        initUploadCardImg();
        // Underlines both agreement links so they read as clickable text.
        txtXieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtXieyi.getPaint().setAntiAlias(true);//抗锯齿
        txtXieyiGong.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtXieyiGong.getPaint().setAntiAlias(true);//抗锯齿
    }

    private void upFrom() {
        // Submission needs both the check box and isGrboo to point at the same mode; if they
        // disagree neither branch runs and no message appears.
        if (checkGl.isChecked() && isGrboo) {// 判断是否选中个人认证
            upgl();
        } else if (checkGr.isChecked() && !isGrboo) {
            upgs();
        }
    }

    /**
     * 个人认证验证
     */
    private boolean glVail() {
        // Checks run in order and stop at the first failure, which shows a toast, focuses that
        // field and returns false; for example a blank name is reported before the phone is looked
        // at.
        boolean flag = false;
        if (StringUtils.isBlank(ParamUtils.getViewText(shipName))) {
            Toast.makeText(this, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            shipName.requestFocus();
        } else if (StringUtils.isBlank(ParamUtils.getViewText(shipPhone))) {
            Toast.makeText(this, "\u8054\u7cfb\u65b9\u5f0f\u4e3a\u7a7a\u6216\u4e0d\u5408\u6cd5", Toast.LENGTH_SHORT).show();
            shipPhone.requestFocus();
        } else if (!ValideUtils.isMobile(ParamUtils.getViewText(shipPhone))) {
            Toast.makeText(this, "\u8054\u7cfb\u65b9\u5f0f\u4e0d\u5408\u6cd5", Toast.LENGTH_SHORT).show();
            shipPhone.requestFocus();
        } else if (!StringUtils.isBlank(ParamUtils.getViewText(shipTel)) && !ValideUtils.isPhone(ParamUtils.getViewText(shipTel))) {
            Toast.makeText(this, "\u5ea7\u673a\u53f7\u9a8c\u8bc1\u5931\u8d25", Toast.LENGTH_SHORT).show();
            shipTel.requestFocus();
        } else {

            String s = ParamUtils.getViewText(shipIdentnub);
            if (s.indexOf("x") != -1) {
                s = s.replace("x", "X");
                shipIdentnub.setText(s);
            }
            IdCard idCard1 = new IdCard(ParamUtils.getViewText(shipIdentnub));
            // isCorrect returning anything but 0 counts as invalid, and the message shown comes
            // from getErrMsg.
            if (idCard1.isCorrect() != 0) {
                Toast.makeText(this, idCard1.getErrMsg(), Toast.LENGTH_SHORT).show();
                shipIdentnub.requestFocus();
            } else if (mDataList == null || mDataList.size() != mIdCount) {
                Toast.makeText(this, "\u8bf7\u4e0a\u4f20\u8eab\u4efd\u8bc1\u7167\u7247", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 公司提交验证
     */
    public boolean comVail() {
        // Same first-failure-wins pattern as glVail; comNet is never validated, so the web address
        // may be empty.
        boolean flag = false;
        if (StringUtils.isBlank(ParamUtils.getViewText(comName))) {
            Toast.makeText(this, "\u516c\u53f8\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            comName.requestFocus();
        } else if (StringUtils.isBlank(ParamUtils.getViewText(comMobile))) {
            Toast.makeText(this, "\u516c\u53f8\u8054\u7cfb\u624b\u673a\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            comMobile.requestFocus();
        } else if (!ValideUtils.isMobile(ParamUtils.getViewText(comMobile))) {
            Toast.makeText(this, "\u516c\u53f8\u8054\u7cfb\u624b\u673a\u683c\u5f0f\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
            comMobile.requestFocus();
        } else if (!StringUtils.isBlank(ParamUtils.getViewText(comTel)) && !ValideUtils.isPhone(ParamUtils.getViewText(comTel))) {
            Toast.makeText(this, "\u516c\u53f8\u8054\u7cfb\u7535\u8bdd\u683c\u5f0f\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
            comTel.requestFocus();
        } else if (StringUtils.isBlank(ParamUtils.getViewText(comScope))) {
            Toast.makeText(this, "\u516c\u53f8\u7ecf\u8425\u8303\u56f4\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            comScope.requestFocus();
        } else if (StringUtils.isBlank(ParamUtils.getViewText(comDescr))) {
            Toast.makeText(this, "\u516c\u53f8\u7b80\u4ecb\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            comDescr.requestFocus();
        } else if (cardDataList == null || cardDataList.size() == 0) {
            Toast.makeText(this, "\u516c\u53f8\u8425\u4e1a\u6267\u7167\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }


    /**
     * 个人提交
     */
    private void upgl() {
        // The request is built inside the ImageCallback handed to ImageUtils.imgSave, so the
        // cardimg value comes from ParamUtils.getImgsToString over mDataList as it stands when the
        // callback runs.
        if (glVail()) {
            ImageUtils.imgSave(this, mDataList, 0, "3", 200, new ImageUtils.ImageCallback() {
                @Override
                public void callBack() {
                    String imgurl = ParamUtils.getImgsToString(mDataList);
                    // Keys and values pair by position, so any key added or moved needs the
                    // matching value at the same index.
                    Map<String, String> map = ParamUtils.valueToMap(new String[]{"name", "mobile", "tel", "card", "cardimg"},
                            new Object[]{ParamUtils.getViewText(shipName),
                                    ParamUtils.getViewText(shipPhone),
                                    ParamUtils.getViewText(shipTel),
                                    ParamUtils.getViewText(shipIdentnub),
                                    imgurl});

                    ParamUtils.restGet(AtteGoodsOwnerActivity.this, "person_auth", map, new RequestCallBackController() {
                        @Override
                        public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // If "message" or "ErrorCode" is missing, getString or getInt throws,
                            // the exception is swallowed, and the user sees no toast while the
                            // activity stays open.
                            try {
                                String msg = response.getString("message");
                                int ErrorCode = response.getInt("ErrorCode");
                                if (ErrorCode == 0) {
                                    Toast.makeText(getApplicationContext(), "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                                    // Cleared before finish because the list is static and would
                                    // otherwise carry these images into the next visit.
                                    mDataList.clear();
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onRequestError(int statusCode, Header[] headers, String data, Throwable e) {
                            // On a request error the image list is left as is, so the user can tap
                            // submit again without re-picking photos.
                            Toast.makeText(getApplicationContext(), "\u4e0a\u4f20\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5..", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, "");
        }

    }

    /**
     * 公司提交
     */
    private void upgs() {
        // Company counterpart of upgl: comVail first, then the request is built in the imgSave
        // callback from cardDataList.
        if (comVail()) {
            ImageUtils.imgSave(this, cardDataList, 0, "3", 200, new ImageUtils.ImageCallback() {
                @Override
                public void callBack() {
                    String imgurl = ParamUtils.getImgsToString(cardDataList);
                    // Seven keys pair by position with seven values; netaddress and tel are sent
                    // even when blank.
                    Map<String, String> map = ParamUtils.valueToMap(new String[]{"name", "mobile", "tel", "scope", "cardimg", "description", "netaddress"},
                            new Object[]{
                                    ParamUtils.getViewText(comName),
                                    ParamUtils.getViewText(comMobile),
                                    ParamUtils.getViewText(comTel),
                                    ParamUtils.getViewText(comScope),
                                    imgurl,
                                    ParamUtils.getViewText(comDescr),
                                    ParamUtils.getViewText(comNet)});
                    ParamUtils.restGet(AtteGoodsOwnerActivity.this, "company_auth", map, new RequestCallBackController() {
                        @Override
                        public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                String msg = response.getString("message");
                                int ErrorCode = response.getInt("ErrorCode");
                                if (ErrorCode == 0) {
                                    Toast.makeText(getApplicationContext(), "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                                    // Same static-list reset as the personal path before closing.
                                    cardDataList.clear();
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }

                        }

                        @Override
                        public void onRequestError(int statusCode, Header[] headers, String data, Throwable e) {
                            Toast.makeText(getApplicationContext(), "\u4e0a\u4f20\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5..", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }


    /**
     * 公司证件补照
     */
    private void initUploadCardImg() {
        // A transparent selector hides the default press highlight on grid cells.
        comCardimg.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter holds the same static cardDataList and the cardCount cap, so additions
        // appear after notifyDataChanged.
        cardAdapter = new ImagePublishCardAdapter(this, cardDataList, cardCount, R.layout.item_publish_id);
        comCardimg.setAdapter(cardAdapter);
        comCardimg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the cell after the last image, handled as
                // the add action: with an empty list, position 0 opens the popup; with one image,
                // position 0 opens ImgZoomActivity on that image.
                if (position == getCardDataSize()) {
                    // cardRequestCode is passed so the resulting photo is routed to the
                    // cardRequestCode case of onActivityResult.
                    cardWindowImg = new PopupWindowsImg(AtteGoodsOwnerActivity.this, comCardimg, cardCount, "2", cardRequestCode);
                } else {
                    ImgZoomActivity.toIntent(AtteGoodsOwnerActivity.this, cardDataList, position);
                }
            }
        });
    }

    /**
     * 个人证件补照
     */
    private void initUploadImg() {
        gridShen.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishIdAdapter(this, mDataList, mIdCount, R.layout.item_publish_id);
        gridShen.setAdapter(mAdapter);
        gridShen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == getDataSize()) {
                    // No request code is passed here; personal picks are handled under case 0 of
                    // onActivityResult.
                    popupWindowsImg = new PopupWindowsImg(AtteGoodsOwnerActivity.this, gridShen, mIdCount, "1");
                } else {
                    ImgZoomActivity.toIntent(AtteGoodsOwnerActivity.this, mDataList, position);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String mypath;
        ImageItem imageItem;
        switch (requestCode) {
            case 0://个人
                // Results that are not RESULT_OK are ignored, and the size check keeps the list
                // from growing past mIdCount even if further results arrive.
                if (mDataList.size() < mIdCount && resultCode == RESULT_OK) {
                    // Prefers the path recorded by the popup; when it is missing or empty, the
                    // path comes from ImageUtils.toSamsungImgPath.
                    if (popupWindowsImg != null && !TextUtils.isEmpty(popupWindowsImg.path)) {
                        mypath = popupWindowsImg.path;
                    } else {
                        mypath = ImageUtils.toSamsungImgPath(this);//有的手机onActivityResult的返回时null
                    }
                    imageItem = new ImageItem();
                    imageItem.sourcePath = mypath;
                    mDataList.add(imageItem);
                }
                break;
            case cardRequestCode://公司
                if (cardDataList.size() < cardCount && resultCode == RESULT_OK) {
                    if (cardWindowImg != null && !TextUtils.isEmpty(cardWindowImg.path)) {
                        mypath = cardWindowImg.path;
                    } else {
                        mypath = ImageUtils.toSamsungImgPath(this);//有的手机onActivityResult的返回时null
                    }
                    imageItem = new ImageItem();
                    imageItem.sourcePath = mypath;
                    cardDataList.add(imageItem);
                }
                break;
            // Request code 100 returns a whole list under "image_list" in the extras, and the
            // result code decides whether it goes to the personal or the company list.
            case 100:
                if (resultCode == idResultCode) {//身份证
                    List<ImageItem> dataList = (List<ImageItem>) data.getExtras().get("image_list");
                    if (dataList != null) {
                        mDataList.addAll(dataList);
                    }
                } else if (resultCode == cardResultCode) {//执照
                    List<ImageItem> dataList = (List<ImageItem>) data.getExtras().get("image_list");
                    if (dataList != null) {
                        cardDataList.addAll(dataList);
                    }
                }
                break;
        }
    }


    /**
     * 隐藏check
     */
    private void hideCheck(CheckedTextView c1) {
        // Checked state and icon are changed together; onClick and upFrom read isChecked, so the
        // icon alone would not switch modes.
        c1.setChecked(false);
        c1.setCheckMarkDrawable(R.mipmap.checkf);
    }

    /**
     * 显示check
     */
    private void showCheck(CheckedTextView c1) {
        c1.setChecked(true);
        c1.setCheckMarkDrawable(R.mipmap.checkt);
    }

    @Click({R.id.checkGl, R.id.checkGr, R.id.txtXieyi, R.id.txtXieyiGong, R.id.operation})
    public void onClick(View v) {
        int id = v.getId();
        LogUtils.d("atte_click", "id:" + id);
        switch (id) {
            case R.id.checkGl:
                LogUtils.d("atte_click", "name:checkgr");
                // Acts only when switching to personal; tapping the already selected box does
                // nothing.
                if (!checkGl.isChecked()) {
                    isGrboo = true;
                    showGrOrGl();
                }
                break;
            case R.id.checkGr:
                LogUtils.d("atte_click", "name:checkgr");
                // Acts only when switching to company mode.
                if (!checkGr.isChecked()) {
                    isGrboo = false;
                    showGrOrGl();
                }
                break;

            case R.id.txtXieyi:
            // Both agreement links open the same page through AgreementActivity.
            case R.id.txtXieyiGong:
                AgreementActivity.toIntent(this, "http://www.freight-portal.example/welcome/seragreement");
                break;
            case R.id.operation:
                // The submit button; which form is sent depends on upFrom's mode check.
                upFrom();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 将临时的图片地址存在pref文件中（序列化到pref）
     */
    private void saveTempToPref() {
        // Serialises mDataList to a JSON string and stores it under "pref_temp_images" in a
        // private preferences file named after the activity; commit writes synchronously.
        SharedPreferences sp = this.getSharedPreferences("AtteGoodsOwnerActivity", MODE_PRIVATE);
        String prefStr = JSON.toJSONString(mDataList);
        sp.edit().putString("pref_temp_images", prefStr).commit();
    }

    /**
     * 从pref中取出临时的图片地址（pref反序列化）
     */
    private void getTempFromPref() {
        String prefStr = this.getSharedPreferences("AtteGoodsOwnerActivity", MODE_PRIVATE).getString("pref_temp_images", null);
        // A missing or empty stored string leaves mDataList unchanged; otherwise the static field
        // is replaced with the parsed list.
        if (!TextUtils.isEmpty(prefStr)) {
            List<ImageItem> tempImages = JSON.parseArray(prefStr, ImageItem.class);
            mDataList = tempImages;
        }
    }

    /**
     * 删除pref中的图片地址
     */
    private void removeTempFromPref() {
        SharedPreferences sp = this.getSharedPreferences("AtteGoodsOwnerActivity", MODE_PRIVATE);
        // Deletes only the "pref_temp_images" key from the same preferences file.
        sp.edit().remove("pref_temp_images").commit();
    }


    private void initData() {
        // Appends any image list passed in the launching intent under "image_list"; a missing
        // extra changes nothing.
        List<ImageItem> dataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up images added by onActivityResult, because that callback runs
        // before onResume.
        notifyDataChanged();
    }


    private int getDataSize() {
        // Null-safe count that the grid click handler compares with the tapped position to find
        // the add cell.
        return mDataList == null ? 0 : mDataList.size();
    }

    private int getCardDataSize() {
        // Company counterpart of getDataSize, used by the licence grid's click handler.
        return cardDataList == null ? 0 : cardDataList.size();
    }

    /**
     * 通知数据发生了改变
     */
    private void notifyDataChanged() {
        // Relies on init having created both adapters before the first onResume.
        mAdapter.notifyDataSetChanged();
        cardAdapter.notifyDataSetChanged();
    }


}
