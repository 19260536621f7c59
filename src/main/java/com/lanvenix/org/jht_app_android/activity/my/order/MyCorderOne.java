/*
 * Collects the cargo details of a new order, checks them, saves the attached photos and passes
 * everything on to MyCorderTwo in a Bundle. The port and cargo-type fields show text while their
 * tags hold the chosen ids. The port ids come back from HarborActivity_ through onActivityResult,
 * which also adds photos to the shared static mDataList. The title-bar button runs next(), which
 * validates, saves the cover image, then saves the whole list, and starts MyCorderTwo only from
 * the last callback. onResume refreshes the grid so that images added while the screen was away
 * appear.
 */
package com.lanvenix.org.jht_app_android.activity.my.order;

import android.app.Activity;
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

@EActivity(R.layout.activity_my_corder_one)
public class MyCorderOne extends BaseActivity {
    public static final String BUNDLE_KEY = "bundle_key";
    final String ORDER_TYPE = "2";
    @ViewById
    TitleView titleView;
    @ViewById
    TextView goodsStartPort;
    @ViewById
    TextView goodsEndtPort;
    @ViewById
    TextView goodsType;
    @ViewById
    TextView goodsInfo;
    @ViewById
    EditText goodsWeight;
    @ViewById
    EditText goodsValidityPeriod;
    @ViewById
    EditText goodsRequirement;
    @ViewById
    TextView tv_hw;
    @ViewById
    TextView textView4;
    @ViewById
    EditText load_date_float;
    @ViewById
    EditText goods_load_date;
    private  GridView mGridView;
    /**
     * Static, so the picked images outlive this activity and are shared by every instance. The
     * grid adapter is built over this same list, so changes show only after notifyDataSetChanged.
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private ImagePublishAdapter mAdapter;
    /**
     * Kept in a field because the result for request code 0 is turned into an ImageItem from this
     * popup.
     */
    PopupWindowsImg popupWindowsImg;

    @AfterViews
    void init() {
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

    /**
     * Runs the generic non-empty check first, then the business limits, stopping at the first
     * failure with a toast. The views and messages arrays are paired by index, so a field must be
     * added at the same position in both. The weight must be at least 500, so 499 fails and 500
     * passes. The price must be at most 200, so 201 fails. At least one photo is required because
     * next() takes mDataList.get(0) as the cover.
     */
    private boolean vailde() {
        final View[] views = new View[]{goods_load_date, load_date_float, goodsWeight, goodsStartPort, goodsEndtPort, goodsType, goodsRequirement, goodsValidityPeriod};
        final String[] messages = new String[]{buildEmptyMessage("受载日期"), buildEmptyMessage("受载日期浮动时间"), buildEmptyMessage("重量(吨)"), buildEmptyMessage("装载港"), buildEmptyMessage("卸载港"), buildEmptyMessage("货种"), buildEmptyMessage("单价"), buildEmptyMessage("两港时间")};
        boolean boo = ValideUtils.isValide(views, messages);
        if (boo) {
            if (Integer.parseInt(ParamUtils.getViewText(goodsWeight)) < 500) {
                boo = false;
                goodsWeight.requestFocus();
                Toast.makeText(this, "货物重量不能小于500吨！", Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(ParamUtils.getViewText(goodsRequirement)) > 200) {
                boo = false;
                goodsRequirement.requestFocus();
                Toast.makeText(this, "单价不能大于200元！", Toast.LENGTH_SHORT).show();
            } else if(mDataList.size()==0){
                boo = false;
                Toast.makeText(this, "请添加货物图片！", Toast.LENGTH_SHORT).show();
            }
        }
        return boo;
    }

    private String buildEmptyMessage(String label) {
        return label + "不能为空！";
    }

    /**
     * Fills the Bundle only after validation, then chains two saves. MyCorderTwo is started only
     * from the inner callback, so the Bundle is complete when it leaves. Ports and cargo type send
     * their tag ids, not the visible text.
     */
    private void next(  ) {
        if (vailde()) {
            final Bundle bundle = new Bundle();
            bundle.putString("goods_zzgk", ParamUtils.getViewTag(goodsStartPort));
                bundle.putString("goods_xzgk", ParamUtils.getViewTag(goodsEndtPort));
                bundle.putString("goods_hwzl", ParamUtils.getViewText(goodsWeight));
                bundle.putString("goods_hwlx", ParamUtils.getViewTag(goodsType));
                // The picker's unpadded year-month-day text is converted by
                // DateUtils.getDatePaseInt, then appended to a string literal to make it a string.
                bundle.putString("goods_load_date", DateUtils.getDatePaseInt(ParamUtils.getViewText(goods_load_date)) + "");
                bundle.putString("goods_load_float", ParamUtils.getViewText(load_date_float));
                bundle.putString("goods_lgsj", ParamUtils.getViewText(goodsValidityPeriod));
                // The price is entered in yuan and goes through MoneyConversion.yuanToFen before
                // sending.
                bundle.putString("price", MoneyConversion.yuanToFen(ParamUtils.getViewText(goodsRequirement)));
                bundle.putString("order_type", ORDER_TYPE);
                bundle.putString("goods_description", ParamUtils.getViewText(goodsInfo));
            final ImageItem oneImg=mDataList.get(0);
            ImageUtils.imgOneSave(this,oneImg, "1", 20, 90, 120, new ImageUtils.ImageCallback() {
                @Override
                public void callBack() {
                    bundle.putString("goods_img", oneImg.imgUrl);
                    // The cover URL is copied into the Bundle before it is blanked; the whole
                    // list, cover included, then goes through imgSave from index 0.
                    oneImg.imgUrl=  "";
                    ImageUtils.imgSave(MyCorderOne.this, mDataList, 0, "1", 200, new ImageUtils.ImageCallback() {
                        @Override
                        public void callBack() {
                            // Built only after the list save calls back, so it reflects the imgUrl
                            // values left by imgSave.
                            bundle.putString("goods_img_list", ParamUtils.getImgsToString(mDataList));
                            LogUtils.i("goods_img_list",ParamUtils.getImgsToString(mDataList));
                            MyCorderTwo.toIntent(MyCorderOne.this, bundle);
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取图片的长度
     */
    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishAdapter(this, mDataList, 8);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the cell just past the last image opens the photo popup with the limit
                // 8. For example, with three images this is position 3. Any lower position opens
                // that image in ImgZoomActivity.
                if (position == getDataSize()) {
                    popupWindowsImg =new PopupWindowsImg(MyCorderOne.this,mGridView,8,"1");
                } else {
                    ImgZoomActivity.toIntent(MyCorderOne.this, mDataList, position);
                }

            }
        });
    }

    /**
     * The two ports use separate request codes, 10 for loading and 20 for unloading, so
     * onActivityResult knows which field to fill.
     */
    @Click({R.id.goodsType, R.id.goodsStartPort, R.id.goodsEndtPort, R.id.goods_load_date})
    public void setOnclick(View view) {
        switch (view.getId()) {
            case R.id.goodsType:
                GetData.getGoodsType(this, goodsType);
                break;
            case R.id.goodsStartPort:
                Intent intent = new Intent(this, HarborActivity_.class);
                this.startActivityForResult(intent, 10);
                break;
            case R.id.goodsEndtPort:
                Intent endintent = new Intent(this, HarborActivity_.class);
                this.startActivityForResult(endintent, 20);
                break;
            case R.id.goods_load_date:
                // Today's date both seeds the dialog and sets its minimum, so past days can't be
                // picked.
                Calendar c = Calendar.getInstance();
                DatePickerDialog date = new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                StringBuilder stringBuilder = new StringBuilder();
                                // DatePicker months start at 0, hence the +1. Day 5 of month index
                                // 0 is written as year-1-5, with no zero padding.
                                stringBuilder.append(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);
                                goods_load_date.setText(stringBuilder);
                            }

                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = date.getDatePicker();
                datePicker.setMinDate(c.getTime().getTime());
                date.show();
                break;
        }
    }


    /**
     * Each request code matches one launch: 10 and 20 come from the port picker with uid and name
     * extras, 0 comes from the photo popup, and 100 brings an image_list only with resultCode 70.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    String uid = data.getExtras().getString("uid");
                    String name = data.getExtras().getString("name");
                    // The text shows the port name, while the tag keeps the uid that next() sends.
                    goodsStartPort.setText(name);
                    goodsStartPort.setTag(uid);
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    String enduid = data.getExtras().getString("uid");
                    String endname = data.getExtras().getString("name");
                    goodsEndtPort.setText(endname);
                    goodsEndtPort.setTag(enduid);
                }
                break;
            case 0:
                // The cap of 8 matches the grid limit; a picture returned at the limit is dropped.
                if (mDataList.size() < 8 && resultCode == Activity.RESULT_OK) {
                    mDataList.add(ImageUtils.toPathByImageItem(this,popupWindowsImg));
                }
                break;
            case 100:
                if (resultCode == 70) {
                    List<ImageItem> incomingDataListYYZ = (List<ImageItem>) data.getExtras().get("image_list");

                    if (incomingDataListYYZ != null) {
                        mDataList.addAll(incomingDataListYYZ);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Activity results arrive before onResume, so refreshing here shows images added in
        // onActivityResult.
        mAdapter.notifyDataSetChanged();
    }
}
