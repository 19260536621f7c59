/*
 * Final step of publishing a goods listing: collects the contact name, mobile and landline for a
 * GoodsInfo built on earlier screens and sends the whole listing to the "publish_goods" endpoint.
 * toIntent starts the screen, and init fills the three fields. Each button click sets isZanCun and
 * runs setGoodsContactClick, which validates the fields, writes them into mgoodsInfo and the local
 * GoodsInfoHelper store, builds the request map and posts it. On success it clears cached image
 * prefs and the local store, then either opens the user's goods list or shows a dialog.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.welsara.bean.GoodsInfo;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.GoodsOrShipActivity_;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodsListActivity_;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.GoodsInfoHelper;
import com.lanvenix.org.jht_app_android.entity.LianXiFangShi;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.IdTypeUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_release_goods_contact)
public class ReleaseGoodsContactActivity extends BaseActivity {
    /**
     * Bound by matching each field name to a view id in the layout.
     */
    @ViewById
    TextView title, back, operation, goodsContact, goodsPhone, goodsTell;
    @ViewById
    Button fabu_bottm, zancun;
    GoodsInfoHelper goodsInfoHelper;
    GoodsInfo mgoodsInfo;
    /**
     * Set on every click before submitting: true for the temporary-save button, false for the
     * publish buttons.
     */
    boolean isZanCun = false;
    /**
     * An empty string means a new listing; any other value is the id of an existing draft being
     * edited.
     */
    String goodsid = "";
    LianXiFangShi lianXiFangShi;

    /**
     * Callers editing a draft must pass a non-empty id together with a non-null contact object,
     * because init reads the contact extra whenever the id is non-empty.
     */
    public static void toIntent(Context context, GoodsInfo goodsInfo, String id, LianXiFangShi lianxifangshi) {
        Intent intent = new Intent(context, ReleaseGoodsContactActivity_.class);
        intent.putExtra("goodsInfo", goodsInfo);
        intent.putExtra("goodsid", id);
        intent.putExtra("lianxifangshi", lianxifangshi);
        context.startActivity(intent);

    }

    @AfterViews
    void init() {
        //判断是否为草稿
        goodsid = getIntent().getStringExtra("goodsid") == null ? "" : getIntent().getStringExtra("goodsid");
        goodsInfoHelper = GoodsInfoHelper.getInstance(getApplicationContext());
        mgoodsInfo = getIntent().getParcelableExtra("goodsInfo");
        // Fills the fields from the passed GoodsInfo, which therefore must be present in the
        // intent.
        ParamUtils.valueToView(new String[]{mgoodsInfo.getName(), mgoodsInfo.getMobile(), mgoodsInfo.getTel()}, new View[]{goodsContact, goodsPhone, goodsTell});
        // Whatever this callback supplies replaces the values just filled in. For a draft, the
        // stored contact then replaces the user info, so the draft's contact always shows last.
        UserUtils.getUserInfo(this, new UserUtils.UserUtilsCallBack() {
            @Override
            public void callBack(String name, String phone, String tel) {
                goodsContact.setText(name);
                goodsPhone.setText(phone);
                goodsTell.setText(tel);
                if (!goodsid.equals("")) {
                    lianXiFangShi = (LianXiFangShi) getIntent().getSerializableExtra("lianxifangshi");
                    goodsContact.setText(lianXiFangShi.getName());
                    goodsPhone.setText(lianXiFangShi.getShoujihao());
                    goodsTell.setText(lianXiFangShi.getDianhua());
                }
            }
        });
    }


    /**
     * The temporary-save button differs from the two publish buttons only in the isZanCun value it
     * sets before calling the same submit routine.
     */
    @Click({R.id.zancun, R.id.fabu_bottm, R.id.operation})
    public void setOnclick(View v) {
        switch (v.getId()) {
            case R.id.zancun:
                isZanCun = true;
                setGoodsContactClick();
                break;
            case R.id.operation:
            case R.id.fabu_bottm:
                isZanCun = false;
                setGoodsContactClick();
                break;
            default:
                break;
        }

    }


    /**
     * Must run before goodsInfoToMap so the map carries the edited contact text rather than the
     * values the screen opened with.
     */
    private void saveGoodsInfo() {
        mgoodsInfo.setName(ParamUtils.getViewText(goodsContact));
        mgoodsInfo.setMobile(ParamUtils.getViewText(goodsPhone));
        mgoodsInfo.setTel(ParamUtils.getViewText(goodsTell));
        goodsInfoHelper.updateGoodsInfo(mgoodsInfo);
    }


    /**
     * Dates go through DateUtils.getDatePaseInt and prices through MoneyConversion.yuanToFen. All
     * other fields are copied as they are, in the same order as the key array.
     */
    private Map<String, String> goodsInfoToMap(GoodsInfo goodsInfo) {
        Long goods_load_date = 0L;
        Long goods_validtime = 0L;
        String max = "";
        String min = "";
        // A failure part-way keeps the earlier results and defaults for the rest. For example, if
        // the first price conversion throws, both dates are already set but both price entries are
        // sent as "".
        try {
            goods_load_date = (long) DateUtils.getDatePaseInt(goodsInfo.getGoods_load_date());
            goods_validtime = (long) DateUtils.getDatePaseInt(goodsInfo.getGoods_validtime());
            max = MoneyConversion.yuanToFen(goodsInfo.getGoods_max_price());
            min = MoneyConversion.yuanToFen(goodsInfo.getGoods_min_price());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> goodsInfoMap = ParamUtils.valueToMap(new String[]{"name", "mobile", "tel", "goods_zzgk", "goods_xzgk", "goods_hwlx", "goods_hwzl", "goods_max_price", "goods_min_price", "goods_load_date",
                "goods_cxyq", "goods_validtime", "goods_contents", "goods_img","goods_img_list","load_date_float"}, new Object[]{goodsInfo.getName(), goodsInfo.getMobile(), goodsInfo.getTel(),
                goodsInfo.getGoods_zzgk(), goodsInfo.getGoods_xzgk(), goodsInfo.getGoods_hwlx(), goodsInfo.getGoods_hwzl(),
                max, min, goods_load_date.toString(), goodsInfo.getGoods_cxyq(),
                goods_validtime.toString(), goodsInfo.getGoods_contents(), goodsInfo.getGoods_img(),goodsInfo.getGoods_img_list(),goodsInfo.getLoad_date_float()});
        return goodsInfoMap;
    }

    public void setGoodsContactClick() {
        // Checks run in this order and stop at the first failure, showing one toast. The landline
        // is optional and is only checked when not blank.
        if (goodsContact.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "联系人不能为空", Toast.LENGTH_SHORT).show();
            goodsContact.setFocusable(true);
        } else if (goodsPhone.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "手机号码为空", Toast.LENGTH_SHORT).show();
            goodsPhone.setFocusable(true);
        } else if (!ValideUtils.isMobile(ParamUtils.getViewText(goodsPhone))) {
            Toast.makeText(getApplicationContext(), "手机号码不合法", Toast.LENGTH_SHORT).show();
            goodsPhone.setFocusable(true);
        } else if (!StringUtils.isBlank(ParamUtils.getViewText(goodsTell)) && !ValideUtils.isPhone(ParamUtils.getViewText(goodsTell))) {
            Toast.makeText(getApplicationContext(), "座机不合法", Toast.LENGTH_SHORT).show();
            goodsTell.setFocusable(true);
        } else {
            // Reached only when every check has passed.
            saveGoodsInfo();
            Map<String, String> goodsInfoMap = goodsInfoToMap(mgoodsInfo);
            // An edited draft is always sent with draft=1, even when published. Its status is then
            // changed separately after success. For example, publishing draft "42" sends draft=1
            // and id=42, then calls updateStatus("42").
            if (isZanCun || !goodsid.equals("")) {
                goodsInfoMap.put("draft", "1");
            }
            if (!goodsid.equals("")) {
                goodsInfoMap.put("id", goodsid);
            }
            ParamUtils.restPost(this, "publish_goods", goodsInfoMap, new RequestCallBackController() {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Responses with any other status code are ignored without feedback.
                    if (statusCode == 200) {
                        try {
                            LogUtils.d("goodsConAct", "response:" + response);
                            String message = response.getString("message");
                            int errorCode = response.getInt("ErrorCode");
                            if (errorCode == 0) {
                                response.getString("id");
                                // Only a publish of an existing draft needs the second request. A
                                // temporary save leaves the draft flag in place.
                                if (!isZanCun && !ReleaseGoodsContactActivity.this.goodsid.equals("")) {
                                    updateStatus(ReleaseGoodsContactActivity.this.goodsid);
                                }
                                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                // Cached image paths and the local GoodsInfo store are cleared
                                // only after the server accepted the listing, so a failed request
                                // keeps them for a retry.
                                removeTempFromPref();
                                goodsInfoHelper.deleteAll();
                                IdTypeUtils.goodsType(ReleaseGoodsContactActivity.this, new IdTypeUtils.IdTypeCallBack() {
                                    @Override
                                    public void callBack(Boolean boo) {
                                        // The IdTypeUtils callback decides between the goods list
                                        // and the dialog.
                                        if (boo) {
                                            Intent intent = new Intent(ReleaseGoodsContactActivity.this, MyGoodsListActivity_.class);
                                            // For a temporary save, the goods list is opened with
                                            // type "5".
                                            if (isZanCun) {
                                                intent.putExtra("type", "5");
                                            }
                                            startActivity(intent);
                                            // Removes an entry from ActivityController and closes
                                            // this screen so back navigation does not return here.
                                            ActivityController.removeLastEnd();
                                            finish();
                                        } else {
                                            showDialog();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(ReleaseGoodsContactActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Network or server failures leave the local store and cached images
                    // untouched.
                    Toast.makeText(ReleaseGoodsContactActivity.this, "保存失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }, GetStaticBianLiang.savaText("publish_goods"));
        }
    }

    /**
     * Sends a GET to "set_bid_publish" with stype=1 and the draft id. Success gives no feedback
     * and transport errors are ignored; only a non-zero ErrorCode shows the server message.
     */
    public void updateStatus(String id) {
        final RestService restService = new RestServiceImpl();
        Map<String, String> paMap = new HashMap<>();
        paMap.put("stype", "1");
        paMap.put("id", id);
        // A null context is passed here, unlike the POST in setGoodsContactClick, which passes
        // this activity.
        restService.get(null, "set_bid_publish", paMap, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode != 0) {//失败
                            Toast.makeText(ReleaseGoodsContactActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Builds a dialog from a custom layout with three controls. The message button only shows a
     * toast; the other two start other screens.
     */
    private void showDialog() {
        View bd_dialog = LayoutInflater.from(this).inflate(R.layout.activity_definition_goods_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(bd_dialog);
        Button openPhonemessge = (Button) bd_dialog.findViewById(R.id.openPhoneMessge);
        TextView close_btn = (TextView) bd_dialog.findViewById(R.id.close_btn);
        TextView finish_btn = (TextView) bd_dialog.findViewById(R.id.finish_btn);
        openPhonemessge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "打开手机消息", Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Starts GoodsOrShipActivity without dismissing the dialog or finishing this activity, so
        // both stay on the back stack.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GoodsOrShipActivity_.class);
                startActivity(intent);
            }
        });
        // Starts AtteGoodsOwnerActivity and finishes this activity.
        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AtteGoodsOwnerActivity_.class);
                startActivity(intent);
                finish();
            }
        });
    }

    //清除缓存的图片
    private void removeTempFromPref() {
        // commit writes synchronously, so the key is gone before navigation continues.
        SharedPreferences tempFilesPref = getSharedPreferences("ReleaseGoodsImage", Context.MODE_PRIVATE);
        tempFilesPref.edit().remove("pref_temp_images").commit();
    }

}
