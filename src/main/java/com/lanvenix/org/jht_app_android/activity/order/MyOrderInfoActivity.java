/*
 * Shows one order's details, a role-dependent action button and the order's activity log, for the
 * order id passed in the "id" extra. init reads that id and builds the title menu and the add-log
 * bar once. Each onResume refetches my_order_detail and get_order_log, so coming back from any
 * child screen redraws both. Detail parsing compares the signed-in user with uid_a and uid_b. That
 * decides which contacts go into leftH/rightC, which deposit is shown, which button loader runs
 * and whether the loading date can be edited. The static is_types is shared by all instances and
 * picks the contact label and menu entries.
 */
package com.lanvenix.org.jht_app_android.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.EvaluationActivity_;
import com.lanvenix.org.jht_app_android.activity.PayDeposit_;
import com.lanvenix.org.jht_app_android.activity.dialog.DialogActivity;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddLogActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity;
import com.lanvenix.org.jht_app_android.adapter.OrderLogAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.entity.SerializableMap;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.OrderStatus;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;
import com.lanvenix.org.jht_app_android.view.ShipAddLogView;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

@EActivity(R.layout.activity_my_order_info)
public class MyOrderInfoActivity extends BaseActivity {

    /**
     * Container for the order's image strip; loadImg empties it before each fill so repeated
     * onResume loads do not stack images.
     */
    @ViewById
    LinearLayout mScroll;
    @ViewById
    ListView listView;
    @ViewById
    TitleView titleView;
    @ViewById
    GridView gridView;
    @ViewById
    Button orderOver;
    @ViewById
    TextView qishigang, zhongdiangang, zhongliang, shouzairiqi, xiangximiaoshu;
    @ViewById
    Button goodslianxi;
    @ViewById
    TextView goods_lgsj, goods_yxq, goodsType, baozhengjin, yunjia;
    @ViewById
    ImageView mImgJty;
    @ViewById
    TextView jine;
    @ViewById
    LinearLayout linearListView;

    /**
     * Static, so one value is shared across instances: 0 gives the neutral contact label and a
     * single menu entry, 1 and 2 give the goods- or ship-owner label plus a second entry.
     */
    public static int is_types = 0;

    /**
     * is_types决定联系按钮的文字和菜单项
     * 
     * @param context
     * @param id
     * @param types
     */
    public static void toInent(Context context, String id, int types) {
        Intent intent = new Intent(context, MyOrderInfoActivity_.class);
        intent.putExtra("id", id);
        // Stored before startActivity because addOrder reads it during init of the new instance;
        // no intent extra carries it.
        is_types = types;
        context.startActivity(intent);
    }

    /**
     * 以新任务方式打开订单详情
     * 
     * @param context
     * @param id
     */
    public static void toTaskInent(Context context, String id) {
        // Leaves is_types untouched, so the contact label and menu follow whatever value was last
        // stored by toInent or by a third-party detail load.
        Intent intent = new Intent(context, MyOrderInfoActivity_.class);
        intent.putExtra("id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Order id from the launching intent; every request in this screen sends it as order_id.
     */
    String orderid;

    @AfterViews
    void init() {
        // Shows the empty placeholder while logList has no rows, including before the first
        // get_order_log response arrives.
        View view = this.findViewById(R.id.empty_id);
        listView.setEmptyView(view);
        // The id must be read before addOrder and addBtn, whose callbacks use orderid.
        this.orderid = this.getIntent().getStringExtra("id");
        addOrder();
        addBtn();
    }

    /**
     * Kept so the photo result in onActivityResult (request code 0) can read the path the popup
     * recorded.
     */
    PopupWindowsImg popupWindowsImg;

    /**
     * Remembers which add-log option was picked, because image results arrive later in
     * onActivityResult and are forwarded to ShipAddLogActivity with this value.
     */
    int wabType;

    /**
     * 添加日志的按钮
     */
    private void addBtn() {
        // Full width, with height taken from the info_log_add_height dimension, so the bar's size
        // is set by resources and not in code.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                this.getResources().getDimensionPixelSize(R.dimen.info_log_add_height));
        ShipAddLogView shipAddLogView = ShipAddLogView.toBuild(this, "order", 0, new OnClickInterface() {

            @Override
            public void onClick(View item, View widget, int position, int which) {
                // Saved for every option, including option 1, whose images come back only through
                // onActivityResult.
                wabType = which;
                switch (which) {
                case 0:
                    // Request code 10 is handled in onActivityResult, where a RESULT_OK reloads
                    // the log.
                    ShipAddLogActivity.toIntent(MyOrderInfoActivity.this, orderid, "order", which, 10);
                    break;
                case 1:
                    // Option 1 opens an image picker popup instead of a screen; its results come
                    // back as request code 0 or 100.
                    popupWindowsImg = new PopupWindowsImg(MyOrderInfoActivity.this, gridView, 8, "1");
                    break;
                case 2:
                    // Request code 40 shares the branch for code 10 in onActivityResult.
                    ShipAddLogActivity.toIntent(MyOrderInfoActivity.this, orderid, "order", which, 40);
                    break;
                default:
                    break;
                }
            }
        }, null);

        shipAddLogView.setLayoutParams(layoutParams);
        // Index 0 puts the add-log bar above everything else in linearListView.
        linearListView.addView(shipAddLogView, 0);

    }

    /**
     * 对用的菜单对象
     */
    private void addOrder() {
        String[] names;
        // Any value other than 0, 1 or 2 keeps the XML label but still gets both menu entries.
        if (is_types == 0) {
            names = new String[] { "运单管理" };
            goodslianxi.setText("联系方式");
        } else {
            if (is_types == 2) {
                goodslianxi.setText("联系船主");
            } else if (is_types == 1) {
                goodslianxi.setText("联系货主");
            }
            names = new String[] { "运单管理", "邀请关注" };
        }

        titleView.getOperation().setBackgroundResource(R.drawable.ic_dot);
        // Copied to a final local so the anonymous listener can capture it.
        final String[] finalNames = names;
        titleView.setClickOperation(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the click field as the callback, so the chosen entry arrives there as a
                // View whose id is tested.
                DialogActivity.onInent(MyOrderInfoActivity.this, click, finalNames);
            }
        });
    }

    OrderLogAdapter orderLogAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Both loads run on every resume, not just the first, so results from child screens show
        // without extra wiring.
        initView();
        initListView(false);
    }

    /**
     * 标题菜单点击事件
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ids 0 and 1 are the menu choices built in addOrder; each runs only after the
            // matching LoginUtils check calls back.
            switch (view.getId()) {
            case 0:
                LoginUtils.isShipLogin(MyOrderInfoActivity.this, new LoginUtils.LoginCallBack() {
                    public void callBack() {
                        OrderShipFllowActivity.toIntent(MyOrderInfoActivity.this, orderid);
                    }
                });
                break;
            case 1:
                LoginUtils.isNameLogin(MyOrderInfoActivity.this, new LoginUtils.LoginCallBack() {
                    public void callBack() {
                        Intent intent = new Intent(MyOrderInfoActivity.this, OrderAddOtherUser_.class);
                        // Re-reads the id from the intent instead of using orderid; both hold the
                        // same extra.
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
            }
        }
    };

    /**
     * Handles the loading-date field, the contact button and the title operation view; other views
     * never arrive here.
     */
    @Click({ R.id.shouzairiqi, R.id.goodslianxi, R.id.operation })
    public void click(View view) {
        switch (view.getId()) {
        case R.id.shouzairiqi:
            // The date is editable only when clickStatus tagged it with UPDATE_TIME, which it does
            // for the uid_b viewer before the chuanZhuPaiChuan bit is set.
            if (shouzairiqi.getTag() != null && shouzairiqi.getTag().toString().equals(UPDATE_TIME)) {
                final String load_time = shouzairiqi.getText().toString();
                ParamUtils.showDate(this, new ParamUtils.DateCallBack() {
                    @Override
                    public void callBack(StringBuilder stringBuilder) {
                        // Posts only when the picked date differs from the shown text, so
                        // reselecting the same date sends nothing.
                        if (!load_time.equals(stringBuilder.toString())) {
                            updateLoadTime(stringBuilder.toString());
                        }
                    }
                });
            }
            break;
        case R.id.goodslianxi:
            // When not logged in, nothing opens.
            if (LoginUtils.isLogin(this)) {
                // leftH and rightC start empty and are filled by initView. Only leftH set opens
                // the goods-owner dialog, only rightC the ship-owner one, and both open a two-part
                // dialog. If both are empty, for example before details load, the click does
                // nothing.
                if (!"".equals(leftH) && "".equals(rightC)) {
                    BaseDialog.DialogMessage(this, HUOZHU, leftH);
                } else if ("".equals(leftH) && !"".equals(rightC)) {
                    BaseDialog.DialogMessage(this, CHUANDONG, rightC);
                } else if (!"".equals(leftH) && !"".equals(rightC)) {
                    BaseDialog.DialogCHMessage(this, LIANXIFS, leftH, rightC, true);
                }
            }
            break;
        case R.id.operation:
            OrderShipFllowActivity.toIntent(this, orderid);
            break;
        default:
            break;
        }

    }

    /**
     * Dialog titles for the contact button, chosen by which of leftH and rightC is filled.
     */
    final String HUOZHU = "联系货主", CHUANDONG = "联系船主", LIANXIFS = "联系方式";
    /**
     * Contact text blocks built by addTel; "" means that side is not shown.
     */
    String leftH = "", rightC = "";
    StringBuilder strLxfs = new StringBuilder("联系方式加载中...");

    /**
     * Tag value that marks the loading-date field as editable; clickStatus sets it, and the click
     * handler checks for it.
     */
    final String UPDATE_TIME = "update_time";

    /**
     * 修改加载日期
     * 
     * @param date
     */
    private void updateLoadTime(final String date) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderid);
        // The picked date text is turned into a number by DateUtils.getDatePaseInt before sending.
        map.put("load_time", String.valueOf(DateUtils.getDatePaseInt(date)));
        ParamUtils.restPost(this, "up_order_load_time", map,
                new RequestCallBackController() {

                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Non-200 responses are ignored silently; any parse failure, including a
                        // missing message or ErrorCode, shows a parse-error toast.
                        if (statusCode == 200) {
                            try {
                                String message = response.getString("message");
                                int errorCode = response.getInt("ErrorCode");
                                if (errorCode == 0) {
                                    // The field shows the new date only after the server returns
                                    // ErrorCode 0.
                                    shouzairiqi.setText(date);
                                    Toast.makeText(MyOrderInfoActivity.this, "受载日期修改成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyOrderInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(MyOrderInfoActivity.this, "解析错误...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(MyOrderInfoActivity.this, responseString, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 10 and 40 come from text logs, 20 from image logs and 100 and 0 from the image
        // popup. Code 30 is handled too, but nothing shown starts with it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 10:
        case 40:
            if (resultCode == Activity.RESULT_OK) {
                initListView(false);
            }
            break;
        // Code 20 is the result of the image-log screens started below, so a saved image log also
        // reloads the list.
        case 20:
            if (resultCode == Activity.RESULT_OK) {
                initListView(false);
            }
            break;
        // Reloads whatever the result code is.
        case 30:
            initListView(false);
            break;
        // Result code 70 carries an image_list extra; a non-null list is forwarded to
        // ShipAddLogActivity with code 20, using the option stored in wabType.
        case 100:
            if (resultCode == 70) {
                List<ImageItem> incomingDataListYYZ = (List<ImageItem>) data.getExtras().get("image_list");
                if (incomingDataListYYZ != null) {
                    ShipAddLogActivity.toIntent(this, orderid, "order", wabType, incomingDataListYYZ, 20);
                }
            }
            break;
        // Builds a one-item list from popupWindowsImg.path, falling back to
        // ImageUtils.toSamsungImgPath when the popup is null or its path is empty.
        case 0:
            if (resultCode == Activity.RESULT_OK) {
                String mypath;
                if (popupWindowsImg != null && !TextUtils.isEmpty(popupWindowsImg.path)) {
                    mypath = popupWindowsImg.path;
                } else {
                    mypath = ImageUtils.toSamsungImgPath(this);
                }
                ImageItem item = new ImageItem();
                item.sourcePath = mypath;
                List<ImageItem> mDataList = new ArrayList<ImageItem>();
                mDataList.add(item);
                // 运单跟踪图片
                ShipAddLogActivity.toIntent(this, orderid, "order", wabType, mDataList, 20);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns a three-line name/mobile/landline block from a party's info object, reading each
     * field through ParamUtils.jsonToString.
     */
    private String addTel(JSONObject jsonObject) throws JSONException {
        StringBuilder strLxfs = new StringBuilder("联系方式加载中...");
        // With a null object the "加载中" placeholder is returned unchanged, so the contact field is
        // no longer "" and the contact dialog still lists that side.
        if (jsonObject != null) {
            strLxfs.setLength(0);
            strLxfs.append("姓名: ");
            strLxfs.append(ParamUtils.jsonToString(jsonObject, "bidder_name"));
            strLxfs.append("\n");
            strLxfs.append("手机: " + ParamUtils.jsonToString(jsonObject, "bidder_mobile"));
            strLxfs.append("\n");
            strLxfs.append("座机: " + ParamUtils.jsonToString(jsonObject, "bidder_tel"));
        }
        return strLxfs.toString();
    }

    /**
     * Shared ImageLoader singleton passed to ImageUtils.loadScrollImg for the image strip.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 加载订单详情
     */
    void initView() {
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderid);
        restService.get(null, "my_order_detail", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            // Called before the fields are bound; their effect on the response
                            // comes from ParamUtils.getMostMapByName, and only the response object
                            // is passed.
                            ParamUtils.getMostMapByName(response, "load_port");
                            ParamUtils.getMostMapByName(response, "unload_port");
                            ParamUtils.getMostMapByName(response, "goods_hwlx");
                            // org.json returns the text "null" for a JSON null, so that and an
                            // empty value are both shown as "—".
                            String lgsjTime = response.getString("work_time");
                            if (lgsjTime == null || "".equals(lgsjTime) || "null".equals(lgsjTime)) {
                                lgsjTime = "—";
                            }
                            response.put("work_time", lgsjTime);
                            // Keys and views pair up by position, so both arrays must keep the
                            // same order and length; load_time fills both goods_yxq and
                            // shouzairiqi.
                            ParamUtils.jsonToView(
                                    response,
                                    new String[] { "load_port", "unload_port", "load_time", "goods_hwzl", "goods_hwlx",
                                            "load_time", "work_time", "goods_description" },
                                    new View[] { qishigang, zhongdiangang, goods_yxq, zhongliang, goodsType,
                                            shouzairiqi, goods_lgsj, xiangximiaoshu });
                            String baozhen = "";
                            // A uid_a viewer gets the uid_b_info contact in rightC and their own
                            // deposit_a. A uid_b viewer gets the uid_a_info contact in leftH and
                            // deposit_b. Anyone else gets both contacts and no deposit.
                            // Each side sees the other side's contact: the goods owner (uid_a) gets
                            // the ship owner's in rightC, under "联系船主", and the other way round.
                            if (JHTApplication.userid().equals(response.getString("uid_a"))) {
                                rightC = addTel(response.getJSONObject("uid_b_info"));
                                baozhen = ParamUtils.jsonToString(response, "deposit_a");
                            } else if (JHTApplication.userid().equals(response.getString("uid_b"))) {
                                leftH = addTel(response.getJSONObject("uid_a_info"));
                                baozhen = ParamUtils.jsonToString(response, "deposit_b");
                            } else {
                                leftH = addTel(response.getJSONObject("uid_a_info"));
                                rightC = addTel(response.getJSONObject("uid_b_info"));
                                is_types = 0;
                            }
                            // A third-party viewer leaves baozhen as "", and that value is what
                            // MoneyConversion.fenToYuan receives.
                            baozhengjin.setText(MoneyConversion.fenToYuan(baozhen) + " 元");
                            String priceStr = ParamUtils.jsonToString(response, "order_amount_real");
                            // order_amount_real is read as fen; a blank value shows "—" and also
                            // makes the unit price show "—".
                            if (StringUtils.isBlank(priceStr)) {
                                jine.setText("—");
                            } else {
                                double price = Double.parseDouble(priceStr);
                                jine.setText(MoneyConversion.fenToYuan(Double.valueOf(price)) + "元");
                            }
                            // Strips only trailing non-digit characters, so "500吨" becomes "500"
                            // and "12.5吨" becomes "12.5"; a value with no leading number ends
                            // blank and shows "—".
                            String dunStr = ParamUtils.jsonToString(response, "goods_hwzl").replaceAll("[^0-9]*$", "");
                            if (StringUtils.isBlank(priceStr) || StringUtils.isBlank(dunStr)) {
                                yunjia.setText("—");
                            } else {
                                double dun = Double.parseDouble(dunStr);
                                // Unit price in fen per ton, for example 100000 fen over 500 tons
                                // gives 200 fen, then converted by fenToYuan.
                                double danjia = MoneyConversion.div(Double.parseDouble(priceStr), dun);
                                yunjia.setText(MoneyConversion.fenToYuan(Double.valueOf(danjia)) + " 元/吨");
                            }
                            // getJSONArray throws JSONException when img_list is missing, and that
                            // skips clickStatus for this response.
                            JSONArray jsonArray = response.getJSONArray("img_list");
                            List<ImageItem> paths = new ArrayList<ImageItem>();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Empty entries are dropped, so an all-empty list still calls
                                    // loadImg with no items and clears the strip.
                                    if (jsonArray.getString(i).length() > 0) {
                                        ImageItem imageItem = new ImageItem();
                                        imageItem.imgUrl = jsonArray.getString(i);
                                        paths.add(imageItem);
                                    }
                                }
                                loadImg(paths);
                            }
                            // Runs last, after the money fields, so any parse error above leaves
                            // the action button unchanged.
                            clickStatus(response);
                        } else {
                            Toast.makeText(MyOrderInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MyOrderInfoActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works out the viewer's role from uid_a/uid_b and hands the status bit mask to the matching
     * button loader. It also decides whether the loading date is editable.
     */
    public void clickStatus(JSONObject objectMap) throws JSONException {
        String status = objectMap.getString("status");
        // 0 means the viewer is uid_a, 1 means uid_b and -1 means neither; if both ids equal the
        // user, the uid_b check runs later and wins.
        int b = -1;
        if (JHTApplication.userid().equals(objectMap.get("uid_a"))) {
            b = 0;
        }
        if (JHTApplication.userid().equals(objectMap.get("uid_b"))) {
            b = 1;
        }
        if (!JHTApplication.userid().equals(objectMap.get("uid_a")) && !JHTApplication.userid().equals(objectMap.get("uid_b"))) {
            b = -1;
        }
        if (b == 0) {
            loadHuoZhuBtn(Integer.parseInt(status), orderOver, objectMap);
        }
        if (b == 1) {
            loadChuanZhuBtn(Integer.parseInt(status), orderOver, objectMap);
        } else if (b == -1) {
            loadDiSanBtn(Integer.parseInt(status), orderOver, objectMap);
        }
        // 受载日期显示
        if (b == 1 && (Integer.parseInt(status) & OrderStatus.chuanZhuPaiChuan.getId()) == 0) {
            shouzairiqi.setTag(UPDATE_TIME);
            shouzairiqi.setTextColor(getResources().getColor(R.color.img_btn_blue));
        } else {
            shouzairiqi.setTag("");
        }

    }

    /**
     * Third-party button: each branch tests OrderStatus bits in the status mask, and the first
     * match sets the text. Only the in-transit branch attaches a click action; the others clear
     * the listener and call ParamUtils.no_btn.
     */
    private void loadDiSanBtn(int status, Button v, JSONObject objectMap) throws JSONException {
        // Bits are tested with AND, so status 0 always lands here as "订单无效".
        if ((OrderStatus.xiaDanChengGong.getId() & status) == 0) {
            v.setText("订单无效");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.chuanZhuPaiChuan.getId() & status) == 0 && (OrderStatus.xiaDanChengGong.getId() & status) != 0) {
            v.setText("等待派船");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.yunShuWanCheng.getId() & status) == 0 && (OrderStatus.chuanZhuPaiChuan.getId() & status) != 0) {
            v.setText("航运跟踪");
            v.setBackgroundResource(R.drawable.button_2);
            ParamUtils.btn_bg_white_txt_green(v);
            Map<String, Object> paiChuanMap = new HashMap<String, Object>();
            paiChuanMap.put("format_id", objectMap.get("format_id"));
            paiChuanMap.put("orderId", objectMap.get("order_id"));
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(paiChuanMap);
            click(v, "paiChuan", serializableMap);
        } else if ((OrderStatus.huoZhuQueRenShouHuo.getId() & status) == 0 && (OrderStatus.chuanZhuQueRenShouKuan.getId() & status) == 0) {
            v.setText("等待双方收货/款");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.huoZhuQueRenShouHuo.getId() & status) != 0 && (OrderStatus.chuanZhuQueRenShouKuan.getId() & status) == 0) {
            v.setText("等待船主收款");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.huoZhuQueRenShouHuo.getId() & status) == 0 && (OrderStatus.chuanZhuQueRenShouKuan.getId() & status) != 0) {
            v.setText("等待货主收货");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.huoZhuYiPingJia.getId() & status) == 0 && (OrderStatus.chuanZhuYiPingJia.getId() & status) == 0) {
            v.setText("等待双方评价");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.huoZhuYiPingJia.getId() & status) != 0 && (OrderStatus.chuanZhuYiPingJia.getId() & status) == 0) {
            v.setText("等待船主评价");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.huoZhuYiPingJia.getId() & status) == 0 && (OrderStatus.chuanZhuPaiChuan.getId() & status) != 0) {
            v.setText("等待货主评价");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.huoZhuYiPingJia.getId() & status) != 0 && (OrderStatus.chuanZhuYiPingJia.getId() & status) != 0) {
            v.setText("订单完成");
            v.setOnClickListener(null);
            v.setTextColor(getResources().getColor(R.color.white));
            ParamUtils.no_btn(v);
        }
    }

    /**
     * 按钮状态数据处理 如果是货主
     * 
     * @param objectMap
     * @throws JSONException
     */
    public void loadHuoZhuBtn(int status, Button v, JSONObject objectMap) throws JSONException {
        // The result is discarded; JSONObject.get throws JSONException when format_id is absent,
        // which stops the method before the button is changed.
        objectMap.get("format_id").toString();
        Map<String, Object> paiChuanMap;
        // Goods-owner checks run in stage order, and the first clear bit picks the button. For
        // example, a mask with xiaDanChengGong and yunShuWanCheng set but huoZhuQueRenShouHuo
        // clear shows "确认收货".
        if ((OrderStatus.xiaDanChengGong.getId() & status) == 0) {
            v.setText("订单异常");
        } else if ((OrderStatus.yunShuWanCheng.getId() & status) == 0) {
            v.setText("航运跟踪");
            paiChuanMap = new HashMap<String, Object>();
            paiChuanMap.put("format_id", objectMap.get("format_id"));
            paiChuanMap.put("orderId", objectMap.get("order_id"));
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(paiChuanMap);
            click(v, "paiChuan", serializableMap);
        } else if ((OrderStatus.huoZhuQueRenShouHuo.getId() & status) == 0) {
            v.setText("确认收货");
            Map<String, Object> shouhuoMap = new HashMap<String, Object>();
            shouhuoMap.put("orderid", objectMap.get("order_id").toString());
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(shouhuoMap);
            click(v, "querenshouhuo", serializableMap);
        } else if ((OrderStatus.huoZhuYiPingJia.getId() & status) == 0) {
            v.setText("评价");
            Map<String, Object> pingJiaMap = new HashMap<String, Object>();
            pingJiaMap.put("orderId", objectMap.get("order_id"));
            pingJiaMap.put("uid_a", objectMap.get("uid_a"));
            pingJiaMap.put("uid_b", objectMap.get("uid_b"));
            SerializableMap paiJiaSerializableMap = new SerializableMap();
            paiJiaSerializableMap.setMap(pingJiaMap);
            click(v, "pingJia", paiJiaSerializableMap);
        } else if ((OrderStatus.chuanZhuYiPingJia.getId() & status) == 0) {
            v.setText("等待对方评价");
            v.setOnClickListener(null);
            v.setTextColor(getResources().getColor(R.color.white));
            v.setBackgroundResource(R.drawable.button);
        } else {
            v.setText("订单完成");
            v.setOnClickListener(null);
            v.setTextColor(getResources().getColor(R.color.white));
            v.setBackgroundResource(R.drawable.button);
        }
    }

    /**
     * 按钮状态数据处理 如果是船主
     * 
     * @param objectMap
     * @throws JSONException
     */
    public void loadChuanZhuBtn(int status, Button v, JSONObject objectMap) throws JSONException {
        // Same discarded get as in loadHuoZhuBtn: a missing format_id throws before the button
        // changes.
        objectMap.get("format_id").toString();
        Map<String, Object> paiChuanMap;
        // Ship-owner checks in stage order: the confirm step tests chuanZhuQueRenShouKuan and the
        // wait step tests huoZhuYiPingJia, mirroring the goods-owner side.
        if ((OrderStatus.xiaDanChengGong.getId() & status) == 0) {
            v.setText("订单异常");
            ParamUtils.no_btn(v);
        } else if ((OrderStatus.yunShuWanCheng.getId() & status) == 0) {
            v.setText("运单管理");
            ParamUtils.btn_trans(v);
            paiChuanMap = new HashMap<String, Object>();
            paiChuanMap.put("format_id", objectMap.get("format_id"));
            paiChuanMap.put("orderId", objectMap.get("order_id"));
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(paiChuanMap);
            click(v, "paiChuan", serializableMap);
        } else if ((OrderStatus.chuanZhuQueRenShouKuan.getId() & status) == 0) {
            v.setText("确认收款");
            ParamUtils.btn_trans(v);
            Map<String, Object> shoukuanMap = new HashMap<String, Object>();
            shoukuanMap.put("orderid", objectMap.get("order_id").toString());
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(shoukuanMap);
            click(v, "querenshoukuan", serializableMap);
        } else if ((OrderStatus.chuanZhuYiPingJia.getId() & status) == 0) {
            v.setText("评价");
            ParamUtils.btn_trans(v);
            Map<String, Object> pingJiaMap = new HashMap<String, Object>();
            pingJiaMap.put("orderId", objectMap.get("order_id"));
            pingJiaMap.put("uid_a", objectMap.get("uid_a"));
            pingJiaMap.put("uid_b", objectMap.get("uid_b"));
            SerializableMap paiJiaSerializableMap = new SerializableMap();
            paiJiaSerializableMap.setMap(pingJiaMap);
            click(v, "pingJia", paiJiaSerializableMap);
        } else if ((OrderStatus.huoZhuYiPingJia.getId() & status) == 0) {
            v.setText("等待对方评价");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        } else {
            v.setText("订单完成");
            v.setOnClickListener(null);
            ParamUtils.no_btn(v);
        }
    }

    /**
     * 加载图片
     * 
     * @param paths
     */
    private void loadImg(List<ImageItem> paths) {
        // Clears old images first, because onResume calls this path again on every return.
        mScroll.removeAllViews();
        ImageUtils.loadScrollImg(this, imageLoader, mScroll, paths, mImgJty);
    }

    /**
     * Attaches the action for a type to the view, reading its data from the map at click time. Map
     * keys must match what the loaders put: "orderId" for pingJia, zhiFu and paiChuan, and
     * "orderid" for the two confirm types.
     */
    public void click(View view, String type, final SerializableMap serializableMap) {
        if (type.equals("pingJia")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyOrderInfoActivity.this, EvaluationActivity_.class);
                    // toString on a missing key throws NullPointerException inside the click, so
                    // the map must contain orderId, uid_a and uid_b.
                    intent.putExtra("orderId", serializableMap.getMap().get("orderId").toString());
                    intent.putExtra("uid_a", serializableMap.getMap().get("uid_a").toString());
                    intent.putExtra("uid_b", serializableMap.getMap().get("uid_b").toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }

        if (type.equals("zhiFu")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyOrderInfoActivity.this, PayDeposit_.class);
                    intent.putExtra("orderId", serializableMap.getMap().get("orderId").toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }

        // Opens the tracking screen by the "id" extra; format_id is put into the map by the
        // loaders but not read here.
        if (type.equals("paiChuan")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyOrderInfoActivity.this, OrderShipFllowActivity_.class);
                    intent.putExtra("id", serializableMap.getMap().get("orderId").toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            });
        }

        // Receipt confirmation sends target_type "1" and payment confirmation sends "2", through
        // the same request.
        if (type.equals("querenshouhuo")) {
            String orderid = serializableMap.getMap().get("orderid").toString();
            String type0 = "1";
            querenShipOrGoods(view, orderid, type0);
        }
        if (type.equals("querenshoukuan")) {
            String orderid = serializableMap.getMap().get("orderid").toString();
            String type1 = "2";
            querenShipOrGoods(view, orderid, type1);
        }

    }

    /**
     * 确认收货 确认收款
     * 
     * @param view
     * @param orderid
     * @param type
     */
    public void querenShipOrGoods(View view, final String orderid, final String type) {
        // The request is only sent when the button is tapped; attaching the listener sends
        // nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestService restService = new RestServiceImpl();
                Map<String, String> map = new HashMap<String, String>();
                map.put("order_id", orderid);
                map.put("target_type", type);
                restService.get(null, "confirm_order_status", map,
                        new RequestCallBackController() {

                            @Override
                            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                                if (statusCode == 200) {
                                    try {
                                        String message = response.getString("message");
                                        int errorCode = response.getInt("ErrorCode");
                                        if (errorCode == 0) {
                                            // Calls onResume directly to refetch the details and
                                            // log so the button moves to the next stage.
                                            MyOrderInfoActivity.this.onResume();
                                        } else {
                                            Toast.makeText(MyOrderInfoActivity.this, message, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MyOrderInfoActivity.this, "解析失败,请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onRequestError(int statusCode, Header[] headers, String responseString,
                                    Throwable throwable) {
                                Toast.makeText(MyOrderInfoActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

    }

    /**
     * Fetches the order log into logList. boo true builds a fresh adapter; false only notifies, or
     * builds one if none exists yet.
     */
    private void initListView(final boolean boo) {
        // Created per call; the callback formats each createtime with it.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderid);
        ParamUtils.restPost(this, "get_order_log", map,
                new RequestCallBackController() {

                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Unlike the other callbacks, the status code is not checked; any parse
                        // failure shows a toast.
                        try {
                            String message = response.getString("message");
                            int errorCode = response.getInt("ErrorCode");
                            if (errorCode == 0) {
                                // Cleared only on ErrorCode 0, so an error response keeps the
                                // previous rows.
                                logList.clear();
                                JSONArray jsonArray = response.getJSONArray("data");
                                Map<String, Object> map;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    map = JsonUtils.jsonToMap(jsonObject);
                                    if (map.containsKey("createtime")) {
                                        // createtime is in seconds and is multiplied by 1000 for
                                        // Date; a non-numeric value throws NumberFormatException,
                                        // which the JSONException catch does not handle.
                                        map.put(
                                                "createtime",
                                                simpleDateFormat.format(new Date(Long.parseLong(map.get("createtime")
                                                        .toString()) * 1000)));
                                    }
                                    // The raw type is replaced by ModeId.iconToShipLog's result,
                                    // which the adapter binds to imgView.
                                    if (map.containsKey("target_type")) {
                                        map.put("target_type", ModeId.iconToShipLog(map.get("target_type").toString()));
                                    }
                                    logList.add(map);
                                }
                            } else {
                                Toast.makeText(MyOrderInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MyOrderInfoActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } finally {
                            // In finally, so the list is refreshed even after an error code or
                            // parse failure.
                            if (boo) {
                                loadListView();
                            } else
                                notifyData();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(MyOrderInfoActivity.this, "加载日志时网络错误,请稍候..", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 日志列表对象
     */
    List<Map<String, Object>> logList = new ArrayList<Map<String, Object>>();

    /**
     * 加载日志列表
     */
    private void loadListView() {
        // The three keys bind to txtTime, imgView and txtTitle by position.
        orderLogAdapter = new OrderLogAdapter(this, logList, R.layout.order_log_item, new String[] { "createtime",
                "target_type", "content" }, new int[] { R.id.txtTime, R.id.imgView, R.id.txtTitle });
        listView.setAdapter(orderLogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each log row must carry an "id" key, or the click fails with
                // NullPointerException.
                ShipLogDetailActivity.toIntent(MyOrderInfoActivity.this, logList.get(position).get("id").toString());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The adapter keeps a reference to logList, so refilling the list and notifying is enough
     * after the first build.
     */
    private void notifyData() {
        if (orderLogAdapter != null) {
            orderLogAdapter.notifyDataSetChanged();
        } else {
            loadListView();
        }
    }

}
