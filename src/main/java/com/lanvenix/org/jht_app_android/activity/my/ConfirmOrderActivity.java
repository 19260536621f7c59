/*
 * Shows one bid's details and lets the user submit a total price to turn the bid into an order.
 * toIntent starts the screen with the bid id. init stores that id and posts my_bid_detail, and the
 * success callback fills the ship-side views from bid_a through addShipInfo. The same callback
 * fills the cargo-side views, the suggested total, the contact text and the image strip from
 * bid_b. Tapping the title folds or unfolds the detail table, and the contact button shows the
 * text gathered in strLxfs. The confirm button runs saveOrder, which posts the edited total and
 * the stored id to bid_operat_order, then on success opens the new order's detail and closes this
 * screen.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单界面
 */
@EActivity(R.layout.activity_myoder)
public class ConfirmOrderActivity extends BaseActivity {

    @ViewById
    TextView kongchuangangkou;//空舱港口
    @ViewById
    TextView kongchuanshijian;//空舱时间
    @ViewById
    TextView chengyunchuanbo;//承运船舶
    @ViewById
    TextView yixiangjiage;//总运单价
    @ViewById
    TextView lianggangshijian;//靠港时间
    @ViewById
    TextView xiangximiaoshu;//详细描述
    @ViewById
    TextView toubiaoshu;//投标数
    @ViewById
    TextView huozhongyaoqiu;//货种要求
    @ViewById
    TextView yixiangmudigang;//目的港
    @ViewById
    TextView huowuleixing;//货物种类
    @ViewById
    TextView huowuzhongliang;//货物重量
    @ViewById
    TextView jihuaData;//计划受载日
    @ViewById
    TextView youxiaoqi;
    @ViewById
    TextView youxiaoshijian;//有效时间
    @ViewById
    TextView zhuangzaigang;//装载港
    @ViewById
    TextView xiezaigang;//卸载港
    @ViewById
    TextView fabiaoren;//发标人
    @ViewById
    TextView fabiaorendianhua;//发标人电话
    @ViewById
    TextView myxiangximiaoshu;//我的详细描述
    @ViewById
    TableLayout tableTitle;
    @ViewById
     TextView txtTitle;//展开 收缩
    @ViewById
    Button queding;
    @ViewById
    TextView fabiaorenshouji;//发标人手机
    @ViewById
    TextView ship_price;
    @ViewById
    EditText zongjia;
    @ViewById
    RelativeLayout lianxiBtn;
    /**
     * Bid id from the launching intent, set in init and sent by saveOrder as bid_info_id.
     */
    String bid_info_id;

    @ViewById
    TextView chuanxingyaoqiu;//船型要求

    @ViewById
    LinearLayout mScroll;
    @ViewById
    ImageView mImgJty;
    DisplayImageOptions options;
    /**
     * Contact text for the contact dialog; it keeps this loading placeholder until a successful
     * detail response rebuilds it, so a tap before then shows the placeholder.
     */
    final StringBuilder strLxfs = new StringBuilder("联系方式加载中...");
    /**
     * Shared loader instance handed to ImageUtils for the goods image strip.
     */
    protected ImageLoader imageLoader=ImageLoader.getInstance();

    /**
     * Toggles the collapsible table, and its current visibility picks the branch, so each call
     * reverses the last one. Expanding stretches the title to full width with one arrow icon, and
     * collapsing wraps it and shows the other icon. The width is changed on the title's existing
     * params object.
     */
    private void hideOrShowInfo () {
        ViewGroup.LayoutParams lf = txtTitle.getLayoutParams();
        if (tableTitle.getVisibility() == View.GONE) {
            YoYo.with(Techniques.SlideInRight).duration(300).playOn(txtTitle);
            lf.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tableTitle.setVisibility(View.VISIBLE);
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.jts, 0);
        } else {
            YoYo.with(Techniques.SlideInLeft).duration(300).playOn(txtTitle);
            lf.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tableTitle.setVisibility(View.GONE);
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.jtx, 0);
        }
    }

    /**
     * Starts the AndroidAnnotations-generated subclass, which performs the view injection; init
     * reads back the id extra set here.
     */
    public static void toIntent(Context context, String id) {
        Intent orderMessage = new Intent(context, ConfirmOrderActivity_.class);
        orderMessage.putExtra("id", id);
        context.startActivity(orderMessage);
    }

    //获得详情
    private void initListView(String id) {
        // Asks my_bid_detail for the bid pair: bid_a feeds addShipInfo, and bid_b feeds the cargo
        // fields, the suggested total, the contact text and the images.
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);

        restService.post(this, "my_bid_detail", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Other status codes reaching this callback are dropped without feedback, and a
                // nonzero ErrorCode only shows the server message.
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        if (ErrorCode == 0) {
                            JSONObject object_a = response.getJSONObject("bid_a");
                            // addShipInfo can throw JSONException, which lands in the catch below
                            // and skips every bid_b step.
                            ConfirmOrderActivity.this.addShipInfo(object_a);
                            JSONObject object_b = response.getJSONObject("bid_b");
                            new HashMap<String, Object>();
                            Map<String, Object> m = JsonUtils.jsonToMap(object_b);
                            map.put("price", MoneyConversion.fenToYuan(m.get("price").toString()));
                            BigDecimal priceb = new BigDecimal(MoneyConversion.fenToYuan(m.get("price").toString()));
                            // Only a trailing run of non-digits is stripped, so "500吨" gives 500
                            // and "12.5吨" gives 12.5. A weight that starts with no number makes
                            // the BigDecimal constructor throw NumberFormatException, and the
                            // catch below covers only JSONException.
                            BigDecimal weightb = new BigDecimal(m.get("weight").toString().replaceAll("[^\\d]*$", ""));
                            BigDecimal zjb = priceb.multiply(weightb);
                            // The suggested total is price times weight divided by 10000; for
                            // example, price 35.00 and weight 2000 give 70000.00 / 10000 = 7.0.
                            // saveOrder multiplies by 10000 again. Dividing by a power of ten
                            // always terminates, so divide without a scale cannot throw here.
                            Double zj = zjb.divide(new BigDecimal("10000"))
                                    .doubleValue();
                            zongjia.setText(zj + "");
                            zhuangzaigang.setText(m.get("load_port").toString());
                            xiezaigang.setText(m.get("unload_port").toString());
                            ParamUtils.getMostMapByName(m, "goods_type");
                            huowuleixing.setText(m.get("goods_type").toString());
                            huowuzhongliang.setText(m.get("weight").toString());
                            ParamUtils.getMostMapByName(m, "ship_type");
                            chuanxingyaoqiu.setText(m.get("ship_type").toString());

                            lianggangshijian.setText(m.get("work_time").toString());
                            jihuaData.setText(m.get("load_time").toString());//计划受载日
                            // The validity field shows the same load_time as the planned loading
                            // date.
                            youxiaoqi.setText(m.get("load_time").toString());
                            xiangximiaoshu.setText(m.get("price_memo").toString());
                            // m still holds the raw price here, because the earlier conversions
                            // were stored elsewhere, so the displayed ship price is converted
                            // exactly once.
                            m.put("price", MoneyConversion.fenToYuan(m.get("price").toString()));
                            ship_price.setText(m.get("price").toString());

                            // Cleared first so that a later response replaces the contact text
                            // instead of appending to it.
                            strLxfs.setLength(0);
                            strLxfs.append("姓名:");
                            strLxfs.append(m.get("bidder_name"));
                            strLxfs.append("\n");

                            strLxfs.append("手机:" + m.get("bidder_mobile"));
                            strLxfs.append("\n");

                            strLxfs.append("座机:" + m.get("bidder_tel"));

                            // The image list is read from the raw bid_b object, not from the
                            // converted map.
                            JSONArray jsonArray = object_b.getJSONArray("goods_img_list");
                            loadImg(jsonArray);
                        } else {
                            Toast.makeText(ConfirmOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a toast is shown; the views keep their layout text and the contact text
                // keeps its placeholder.
                Toast.makeText(ConfirmOrderActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fills the ship-side views from bid_a. The key and view arrays are paired by index, so they
     * must keep the same length and order. The price bounds are rewritten in jsonObject before
     * they are formatted as ¥min-¥max. end_port, already filled by jsonToView, is written again at
     * the end.
     */
    private void addShipInfo(JSONObject jsonObject) throws JSONException {
        ParamUtils.getMostMapByName(jsonObject, "ship_hwyq");
        View[] view = {kongchuangangkou, youxiaoshijian, kongchuanshijian, yixiangmudigang, toubiaoshu, huozhongyaoqiu, fabiaoren, fabiaorenshouji, fabiaorendianhua, myxiangximiaoshu};
        String[] str = {"ship_kcgk", "ship_yxsj", "ship_kcsj", "end_port", "bid_count", "ship_hwyq", "ship_user_name", "ship_user_mobile", "ship_user_tel", "content"};
        ParamUtils.jsonToView(jsonObject, str, view);
        // The carrier count is the length of ship_ids followed by the unit 艘; a missing array
        // throws JSONException to the caller.
        JSONArray jsonArray = jsonObject.getJSONArray("ship_ids");
        //承运船舶
        chengyunchuanbo.setText(jsonArray.length() + "艘");
        // Each bound is replaced in place with its converted value, so the later get calls read
        // the converted text.
        jsonObject.put("ship_min_price", MoneyConversion.fenToYuan(ParamUtils.jsonToString(jsonObject, "ship_min_price")));
        jsonObject.put("ship_max_price", MoneyConversion.fenToYuan(ParamUtils.jsonToString(jsonObject, "ship_max_price")));
        ParamUtils.getMostMapByName(jsonObject, "ship_min_price");
        ParamUtils.getMostMapByName(jsonObject, "ship_max_price");
        //总运单价
        yixiangjiage.setText("\u00a5" + jsonObject.get("ship_min_price").toString() + "-\u00a5" + jsonObject.get("ship_max_price").toString());
        ParamUtils.getMostMapByName(jsonObject, "end_port");
        //目的港
        yixiangmudigang.setText(jsonObject.get("end_port").toString());

    }

    /**
     * Hands the image array to ImageUtils together with the scroll container and the mImgJty view.
     */
    private void loadImg(JSONArray json) {
        ImageUtils.loadScrollImg(this,imageLoader,mScroll,json,mImgJty);
    }


    /**
     * Runs after view injection, so every view the request callbacks touch already exists. The id
     * is stored before the request because saveOrder needs it later.
     */
    @AfterViews
    void init() {
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        bid_info_id = id;
        this.initListView(id);
    }

    /**
     * One handler serves three views, told apart by id. The boolean result of saveOrder is not
     * acted on here, because feedback comes from its own dialogs and callback. Contact details are
     * shown only when LoginUtils.isLogin returns true.
     */
    @Click({R.id.txtTitle, R.id.queding, R.id.lianxiBtn})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.txtTitle:
                hideOrShowInfo();
                break;
            case R.id.queding:
                if (saveOrder()) {
                }
                break;
            case R.id.lianxiBtn:
                if(LoginUtils.isLogin(this))
                    BaseDialog.DialogMessage(this, "联系方式", strLxfs.toString());
                break;
        }

    }

    /**
     * 提交报价
     */
    public boolean saveOrder() {
        // Returns false only for empty or digitless input and true as soon as the request is sent.
        // Whether an order was created is known only in the callback below.
        boolean isOK = true;
        String strPrice = zongjia.getText().toString();
        Double price = 0d;
        if (strPrice.isEmpty() || "".equals(strPrice)) {
            BaseDialog.DialogMessage(this, "选标", "总价不能为空");
            isOK = false;
        } else if (!strPrice.matches(".*\\d.*")) {
            // A lone "." is the one decimal-field text without a digit, and parseDouble rejects it.
            BaseDialog.DialogMessage(this, "选标", "请输入有效总价");
            isOK = false;
        } else {
            // The field holds the total divided by 10000, so it is scaled back before the fen
            // conversion; e.g. "7" becomes 70000.0.
            price = Double.parseDouble(strPrice) * 10000;
            // price + "" yields Java's Double text, for example 70000.0, and that string is what
            // yuanToFen receives.
            String yuanFen = MoneyConversion.yuanToFen(price + "");
            RestService restService = new RestServiceImpl();
            Map<String, String> map = new HashMap<String, String>();
            map.put("price", yuanFen);
            map.put("bid_info_id", bid_info_id);

            // On ErrorCode 0 the returned order_id becomes the id extra for MyOrderInfoActivity_,
            // and this screen finishes so that Back skips it. Other error codes show the server
            // message.
            restService.post(this, "bid_operat_order", map, new RequestCallBackController() {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (statusCode == 200) {
                        try {
                            String message = response.getString("message");
                            int ErrorCode = response.getInt("ErrorCode");
                            if (ErrorCode == 0) {
                                String orderId = response.getString("order_id").toString();
                                Toast.makeText(ConfirmOrderActivity.this, "选标成功", Toast.LENGTH_SHORT).show();

                                //已生成的订单详情
                                Intent intent = new Intent(ConfirmOrderActivity.this, MyOrderInfoActivity_.class);
                                intent.putExtra("id", orderId);
                                startActivity(intent);
                                ConfirmOrderActivity.this.finish();

                            } else {
                                Toast.makeText(ConfirmOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(ConfirmOrderActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return isOK;
    }
}
