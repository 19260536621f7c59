/*
 * Runs a form screen that loads a remote record by the id passed in the "shipid" extra, shows its
 * fields, and collects user input that is checked and then posted to the "pub_bid_ship" endpoint.
 * init runs once the views are injected. It builds the huowuleixing choices from the local
 * database, starts the detail request, fills the contact fields from the user profile and wires
 * the image grid. Picked images live in the static mDataList, which the camera result, the gallery
 * result, the grid adapter and the submit path all share. On submit, sava checks the fields in a
 * fixed order, then uploads the first image, then the whole list, and only then posts the form.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.GoodsOrShipActivity_;
import com.lanvenix.org.jht_app_android.activity.HarborActivity_;
import com.lanvenix.org.jht_app_android.activity.imgeUpload.ImageBucketChooseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.ResultCode;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;
import com.lanvenix.org.jht_app_android.utils.YanZheng;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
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

@EActivity(R.layout.activity_can_yu_ship_tou_biao)
public class CanYuShipTouBiaoActivity extends BaseActivity {
    /**
     * Request code for the camera intent started in takePhoto; onActivityResult matches it in its
     * second switch, which is on requestCode.
     */
    private static final int TAKE_PICTURE = 0;

    /**
     * Static, so one list is shared by every instance of this activity and outlives it; it is
     * cleared only after a successful post. Images picked on a visit that did not submit are still
     * present when the screen opens again.
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
    public List<Map<String, String>> imageLists = new ArrayList<Map<String, String>>();
    /**
     * Filled from the intent extra and sent as "id" in the post; it is null when the extra is
     * absent, and initData then skips the request.
     */
    String shipid = "";
    /**
     * Lower bound that sava compares baojia against, in the unit returned by
     * MoneyConversion.fenToYuanDouble. It stays 0 until the detail request succeeds, so before
     * that any non-negative baojia passes the check.
     */
    double minPrice = 0;
    /**
     * Each entry has "id" and "name" keys taken from one goodsType DataSource row; BaseDialog
     * offers these entries for huowuleixing.
     */
    List<Map<String, String>> goodsmaps = new ArrayList<Map<String, String>>();

    @ViewById
    EditText baojia,baojiashuoming, huowuzhongliang, lainxiren, shoujihao, zuojiahao, lianggangshijian;
    @ViewById
    TextView txtTip,chuanboleixing, zhuangzaigang, xiezaigang, faburen, huowuleixing, huozhongyaoqiu, zhuangzairiqi, teshuyaoqiu, kongchuanriqi;
    @ViewById
    TextView qishigangyaoqiu, mudidiyaoqiu, kongchuangangkou, lianxifangshi, lianxiren, operation, zaihuoliang, txtHzyq;
    @ViewById
    TextView xiala;
    @ViewById
    Button saveship;
    @ViewById
    RelativeLayout neirong;

    DBHelper dbHelper;

    @AfterViews
    void init() {
        TextUtils.colorText(txtTip, 0, 1, Color.RED);
        // 获取helper
        dbHelper = DBHelper.getInstance(this);
        // Rows come from the local database through ModeId, and each becomes an id/name map
        // appended to goodsmaps; init runs once per instance, so the list is built once.
        List<DataSource> goodsTypeData = ModeId.initModel(dbHelper, "goodsType");
        for (DataSource goddata : goodsTypeData) {
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("id", goddata.getUid());
            map1.put("name", goddata.getName());
            goodsmaps.add(map1);
        }

        // May be null; initData returns at once for a null or blank id, so the detail views then
        // stay empty.
        shipid = getIntent().getStringExtra("shipid");
        initData(shipid);
        ValideUtils.addPhoneQu(zuojiahao);

        // The profile callback overwrites lainxiren, zuojiahao and shoujihao with username, tel
        // and mobile, replacing anything typed before it fires.
        UserUtils.getUserInfo(this, new UserUtils.UserUtilsCallBack() {
            @Override
            public void callBack(String username, String mobile, String tel) {
                lainxiren.setText(username);
                zuojiahao.setText(tel);
                shoujihao.setText(mobile);
            }
        });

        // Creates mAdapter. onResume calls notifyDataChanged, which uses it; @AfterViews methods
        // run during onCreate, so the adapter exists by then.
        initView();

    }

    @Click({R.id.xiala, R.id.zhuangzaigang, R.id.xiezaigang, R.id.huowuleixing, R.id.zhuangzairiqi, R.id.saveship})
    void click(View view) {
        switch (view.getId()) {
            case R.id.xiala:
                // Any state other than GONE, including INVISIBLE, switches to GONE, so each tap
                // toggles between hidden and shown.
                if (neirong.getVisibility() != View.GONE) {
                    neirong.setVisibility(View.GONE);
                } else {
                    neirong.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.zhuangzaigang:
                // The picked harbor comes back in onActivityResult under the result code
                // ResultCode.QIYUNGANG, which sets both the text and the tag of zhuangzaigang.
                Intent intent = new Intent(this, HarborActivity_.class);
                intent.putExtra("style", "qiyungang");
                startActivityForResult(intent, ResultCode.QIYUNGANG);
                break;
            case R.id.xiezaigang:
                Intent intent1 = new Intent(this, HarborActivity_.class);
                intent1.putExtra("style", "ship_mudigang");
                startActivityForResult(intent1, ResultCode.MUDIGANG);
                break;
            case R.id.huowuleixing:
                // The selection is later read back in sava through
                // ParamUtils.getViewTag(huowuleixing).
                BaseDialog.DialogResult("货物类型", goodsmaps, huowuleixing, this, null);
                break;

            case R.id.zhuangzairiqi:
                // The current time serves both as the picker's initial date and as its minimum.
                Calendar c = Calendar.getInstance();
                DatePickerDialog date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // monthOfYear is zero-based, hence the +1. The text has no zero padding:
                        // month index 0 and day 7 give "year-1-7". sava later turns this text into
                        // an int with DateUtils.getDatePaseInt.
                        stringBuilder.append(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        zhuangzairiqi.setText(stringBuilder.toString());
                    }
                }, c.get(c.YEAR), c.get(c.MONTH), c.get(c.DAY_OF_MONTH));
                android.widget.DatePicker dp = date.getDatePicker();
                // 不能选择今天之前的日期
                dp.setMinDate(c.getTime().getTime());
                date.show();

                break;
            case R.id.saveship:
                sava();
                break;
        }
    }

    /**
     * Issues a GET to get_ship_bid_detail with the id. On success it converts the JSON into a Map
     * and copies selected keys into the read-only views.
     */
    public void initData(String id) {
        if (id == null || id.trim().length() == 0)
            return;

        RestService restService = new RestServiceImpl();
        Map<String, String> mapLogin = new HashMap<String, String>();
        mapLogin.put("id", id);
        restService.get(this, "get_ship_bid_detail", mapLogin, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject jsono) {
                try {
                    String message = jsono.getString("message");
                    int errorCode = jsono.getInt("ErrorCode");
                    // An ErrorCode of 0 means success; any other value shows the server's message
                    // instead. A JSONException from a missing "message" or "ErrorCode" key is only
                    // printed, so the views stay unfilled.
                    if (errorCode == 0) {
                        Toast.makeText(getApplicationContext(), "加载成功", Toast.LENGTH_SHORT).show();
                        Map<String, Object> map = JsonUtils.jsonToMap(jsono);
                        chuanboleixing.setText(map.get("ship_kcgk").toString());
                        zhuangzaigang.setText(ParamUtils.jsonToString(map, "ship_kcgk"));
                        // The tag holds the harbor id that sava sends as goods_zzgk; it is set
                        // here from the detail or later by the harbor picker.
                        zhuangzaigang.setTag(ParamUtils.jsonToString(map, "ship_kcgk_id"));
                        faburen.setText(map.get("ship_user_name").toString());
                        kongchuangangkou.setText(map.get("ship_kcsj").toString());
                        lianxifangshi.setText(map.get("ship_user_tel").toString());
                        ParamUtils.getMostMapByName(map, "end_port");
                        kongchuanriqi.setText(map.get("end_port").toString());

                        lianxiren.setText(map.get("ship_user_mobile").toString());
                        zaihuoliang.setText(map.get("bid_count").toString());

                        huozhongyaoqiu.setText(map.get("ship_yxsj").toString());
                        txtHzyq.setText(StringUtils.isBlank(map.get("ship_hwyq").toString()) ? "不限" : map.get("ship_hwyq").toString());
                        // The cast expects JsonUtils to keep a JSON array value as a JSONArray;
                        // only its length is shown.
                        JSONArray qishigangarray = (JSONArray) map.get("ship_ids");
                        qishigangyaoqiu.setText(qishigangarray.length() + "艘");

                        // Stored in the field so that sava can enforce it as the lowest allowed
                        // baojia.
                        minPrice = MoneyConversion.fenToYuanDouble(map.get("ship_min_price").toString());
                        // The max price is converted and written back into the map before
                        // getMostMapByName, so the displayed range uses the converted value.
                        String max_price = MoneyConversion.fenToYuan(map.get("ship_max_price").toString());
                        map.put("ship_max_price", max_price);
                        ParamUtils.getMostMapByName(map, "ship_max_price");
                        mudidiyaoqiu.setText(minPrice + "-" + map.get("ship_max_price").toString() + " 元/吨");

                        teshuyaoqiu.setText(ParamUtils.jsonToString(map, "content"));
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String string, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each check stops at the first failure with a toast, and usually moves focus to the offending
     * field. Only when all checks pass does the two-stage image upload start, and the post is sent
     * from inside its last callback.
     */
    void sava() {

        if (baojia.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "请输入报价", Toast.LENGTH_SHORT).show();
            baojia.requestFocus();
        } else {
            // The quote text must parse as a decimal, or the user is prompted to correct it.
            BigDecimal baojiaDeci;
            try {
                // BigDecimal rejects text such as "." or "1.2.3" with NumberFormatException, which
                // is caught and stops the submit.
                baojiaDeci = new BigDecimal(ParamUtils.getViewText(baojia));
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "请输入有效报价", Toast.LENGTH_SHORT).show();
                baojia.requestFocus();
                return;
            }
            // Equal values pass: with minPrice 120.0, "119.99" is rejected and "120" is accepted.
            if (baojiaDeci.doubleValue() < minPrice) {
                Toast.makeText(getApplicationContext(), "请提高报价金额,不能小于" + minPrice, Toast.LENGTH_SHORT).show();
                baojia.requestFocus();
            } else if (baojiashuoming.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请输入报价说明", Toast.LENGTH_SHORT).show();
                baojiashuoming.requestFocus();
            } else if (huowuzhongliang.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请输入货物重量", Toast.LENGTH_SHORT).show();
                huowuzhongliang.requestFocus();
            } else if (!huowuzhongliang.getText().toString().matches(".*\\d.*")) {
                // A lone "." is the one decimal-field text without a digit, and parseDouble
                // rejects it.
                Toast.makeText(getApplicationContext(), "请输入有效货物重量", Toast.LENGTH_SHORT).show();
                huowuzhongliang.requestFocus();
            } else if (Double.parseDouble(huowuzhongliang.getText().toString()) < 500) {
                Toast.makeText(getApplicationContext(), "货物重量不能小于500吨", Toast.LENGTH_SHORT).show();
                huowuzhongliang.requestFocus();
            } else if (zhuangzaigang.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请选择装载港", Toast.LENGTH_SHORT).show();
            } else if (xiezaigang.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请选择卸载港", Toast.LENGTH_SHORT).show();
            } else if (zhuangzairiqi.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请输入装载日期", Toast.LENGTH_SHORT).show();
            } else if (lianggangshijian.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请输入两港作业天数", Toast.LENGTH_SHORT).show();
                lianggangshijian.requestFocus();
            } else if (lainxiren.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请输入联系人", Toast.LENGTH_SHORT).show();
                lainxiren.requestFocus();
            } else if (!StringUtils.isBlank(ParamUtils.getViewText(zuojiahao)) && !ValideUtils.isPhone(ParamUtils.getViewText(zuojiahao))) {
                Toast.makeText(getApplicationContext(), "请输入有效座机号", Toast.LENGTH_SHORT).show();
                zuojiahao.requestFocus();
            } else if (shoujihao.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                shoujihao.requestFocus();
            } else if (!YanZheng.isMobile(shoujihao.getText().toString())) {
                Toast.makeText(getApplicationContext(), "请输入有效手机号", Toast.LENGTH_SHORT).show();
                shoujihao.requestFocus();
            } else if (mDataList.size() == 0) {
                Toast.makeText(getApplicationContext(), "请添加货物图片", Toast.LENGTH_SHORT).show();
            } else {
                // The first image is saved on its own first with the parameters "2", 20, 90f and
                // 120f; the rest of the flow runs in its callback.
                final ImageItem oneImg = mDataList.get(0);
                ImageUtils.imgOneSave(this, oneImg, "2", 20, 90f, 120f, new ImageUtils.ImageCallback() {
                    @Override
                    public void callBack() {
                        // The URL from the single-image step is captured before the item is reset.
                        // When the item has a local source or thumbnail path, its imgUrl is then
                        // emptied before the whole list, this item included, is handed to imgSave.
                        final String oneUrl = oneImg.imgUrl;
                        if (!StringUtils.isBlank(oneImg.sourcePath) || !StringUtils.isBlank(oneImg.thumbnailPath)) {
                            oneImg.imgUrl = "";
                        }

                        // Saves every image from index 0. The form is built only in this callback,
                        // so all image steps finish before the post; the last argument comes from
                        // GetStaticBianLiang.savaText for "pub_bid_ship".
                        ImageUtils.imgSave(CanYuShipTouBiaoActivity.this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback() {
                            @Override
                            public void callBack() {
                                String id = shipid;
                                String goods_price = baojia.getText().toString();
                                String goods_price_memo = baojiashuoming.getText().toString();
                                // The port ids are read from the view tags, not the visible names;
                                // the tags are set alongside the text by onActivityResult or
                                // initData.
                                String goods_zzgk = zhuangzaigang.getTag().toString();
                                // Converts the year-month-day text from the date picker through
                                // DateUtils.getDatePaseInt; the leading "" turns the int into a
                                // String.
                                String load_time = "" + DateUtils.getDatePaseInt(ParamUtils.getViewText(zhuangzairiqi));
                                String goods_xzgk = xiezaigang.getTag().toString();
                                String goods_hwlx = ParamUtils.getViewTag(huowuleixing);
                                String goods_hwzl = huowuzhongliang.getText().toString();
                                String goods_lgsj = lianggangshijian.getText().toString();
                                String goods_head_img = oneUrl;
                                String bidder_name = lainxiren.getText().toString();
                                String bidder_mobile = shoujihao.getText().toString();
                                String bidder_tel = zuojiahao.getText().toString();
                                // Builds the image-list parameter from the same shared list after
                                // imgSave has run over it.
                                String goods_img_list = ParamUtils.getImgsToString(mDataList);
                                //创建service
                                RestService restService = new RestServiceImpl();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", id);
                                // The price is checked in sava as typed but sent after
                                // MoneyConversion.yuanToFen; the weight and other fields are sent
                                // exactly as typed.
                                map.put("goods_price", MoneyConversion.yuanToFen(goods_price));
                                map.put("goods_price_memo", goods_price_memo);
                                map.put("goods_zzgk", goods_zzgk);
                                map.put("load_time", load_time);
                                map.put("goods_xzgk", goods_xzgk);
                                map.put("goods_hwlx", goods_hwlx);
                                map.put("goods_hwzl", goods_hwzl);
                                map.put("goods_lgsj", goods_lgsj);
                                map.put("goods_head_img", goods_head_img);
                                map.put("bidder_name", bidder_name);
                                map.put("bidder_mobile", bidder_mobile);
                                map.put("bidder_tel", bidder_tel);
                                map.put("goods_img_list", goods_img_list);
                                restService.post(CanYuShipTouBiaoActivity.this, "pub_bid_ship", map, new RequestCallBackController() {
                                    @Override
                                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject jsono) {
                                        try {
                                            String message = jsono.getString("message");
                                            int errorCode = jsono.getInt("ErrorCode");
                                            // On ErrorCode 0 the shared list is cleared so the
                                            // next form starts empty, then the next screen opens;
                                            // this activity is not finished.
                                            if (errorCode == 0) {
                                                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                                mDataList.clear();
                                                // 添加成功跳转到船货管理
                                                Intent intent = new Intent(CanYuShipTouBiaoActivity.this, GoodsOrShipActivity_.class);
                                                startActivity(intent);

                                            } else {
                                                Toast.makeText(CanYuShipTouBiaoActivity.this, message, Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }


                                    @Override
                                    public void onRequestError(int statusCode, Header[] headers,
                                                               String string, Throwable throwable) {
                                        // The shared list is left as it is on failure, so the same
                                        // images are still there if the user submits again.
                                        Toast.makeText(getApplicationContext(), "提交失败,请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }, GetStaticBianLiang.savaText("pub_bid_ship"));
                    }
                });

            }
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

    private void saveTempToPref() {
        SharedPreferences sp = getSharedPreferences("canyuchuanpantoubiao", Context.MODE_PRIVATE);
        String prefStr = JSON.toJSONString(mDataList);
        sp.edit().putString("pref_temp_images", prefStr).commit();
    }


    /**
     * Both are set in initView and point at the same static mDataList that the adapter displays.
     */
    private ImagePublishAdapter mAdapter;
    private GridView mGridView;

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume when a picker or the camera returns, so images
        // added there show in the grid on this refresh.
        notifyDataChanged();
    }

    public void initView() {

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter gets the shared list itself along with the limit 8, so list changes appear
        // after notifyDataSetChanged.
        mAdapter = new ImagePublishAdapter(this, mDataList, 8);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the image count is the cell after the last image and opens
                // the add-image popup. Any other position opens ImgZoomActivity on that image with
                // the full list.
                if (position == getDataSize()) {
                    new PopupWindows(CanYuShipTouBiaoActivity.this, mGridView);
                } else {
                    Intent intent = new Intent(CanYuShipTouBiaoActivity.this, ImgZoomActivity.class);
                    // The list is passed as an extra through the Serializable cast; ArrayList
                    // implements Serializable.
                    intent.putExtra("image_list", (Serializable) mDataList);
                    intent.putExtra("stype", "7");
                    intent.putExtra("current_img_position", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Inflates a full-screen popup at the bottom of the grid with camera, gallery and cancel
     * buttons; each button dismisses the popup after acting.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CanYuShipTouBiaoActivity.this, ImageBucketChooseActivity.class);
                    // Passes the remaining capacity from getAvailableSize; the picked images
                    // return with result code 50, which onActivityResult handles in its first
                    // switch.
                    intent.putExtra("can_add_image_size", getAvailableSize());
                    intent.putExtra("imageSize", 8);
                    intent.putExtra("style", "10");
                    startActivityForResult(intent, 100);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    // 已选图片的数量
    private int getDataSize() {
        // Guards against a null list by returning 0, which the grid click compares with the tapped
        // position.
        return mDataList == null ? 0 : mDataList.size();
    }


    /**
     * Remaining slots out of MAX_IMAGE_SIZE, floored at 0: 3 images give 5, and 10 images give 0,
     * not -2.
     */
    private int getAvailableSize() {
        int availSize = MAX_IMAGE_SIZE - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * File path of the pending camera capture. takePhoto sets it and onActivityResult reads it; it
     * is held only in this field.
     */
    private String path = "";

    /**
     * Targets a new file named by the current millisecond under "myimage" on external storage. The
     * parent folders are created when the file does not exist, and an existing file of that name
     * is deleted first. Its Uri goes in EXTRA_OUTPUT, so the camera writes the photo to that file.
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动拍照
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");

        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else { // 照过照以后，删除文件夹里的照片
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * The first switch matches custom result codes set by the pickers and reads data from them;
     * the second matches the request code used for the camera. A camera result of RESULT_OK
     * matches none of the first switch's cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {

            case 50:

                @SuppressWarnings("unchecked")
                List<ImageItem> incomingDataList = (List<ImageItem>) data.getExtras().get("image_list");
                if (incomingDataList != null) {
                    mDataList.addAll(incomingDataList);
                }
                break;
            case ResultCode.QIYUNGANG:
                // The harbor's uid goes to the tag, which sava sends, and its name goes to the
                // visible text.
                String code1 = data.getStringExtra("uid");
                String city1 = data.getStringExtra("name");
                zhuangzaigang.setText(city1);
                zhuangzaigang.setTag(code1);
                break;

            case ResultCode.MUDIGANG:
                String code2 = data.getStringExtra("uid");
                String city2 = data.getStringExtra("name");
                xiezaigang.setText(city2);
                xiezaigang.setTag(code2);
                break;
        }

        switch (requestCode) {
            case TAKE_PICTURE:
                // A cancelled capture or a full list of 8 leaves mDataList unchanged; otherwise
                // the file at path is turned into an ImageItem.
                if (mDataList.size() < 8 && resultCode == RESULT_OK) {
                    mDataList.add(ImageUtils.toPathByImageItem(this, path));
                }
                break;
        }
    }

    /**
     * The same limit of 8 is passed to the adapter and to the gallery picker as imageSize.
     */
    private static final int MAX_IMAGE_SIZE = 8;

    /**
     * Called from onResume to redraw the grid after mDataList has changed elsewhere.
     */
    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }


}
