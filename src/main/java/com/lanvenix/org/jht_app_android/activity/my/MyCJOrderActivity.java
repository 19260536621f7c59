/*
 * Shows the signed-in user's orders in a pull-to-refresh list that switches between a goods list
 * and a ship list. Each load calls "my_order_list" with types "2" for goods or "1" for ships. The
 * server's next_id is kept as a paging cursor, and pull-up requests append to the list. When
 * orderId is set, only that order is requested and its row is replaced in place. The adapter is
 * created on the first response; after that the shared orderList is changed in place and the
 * adapter notified. The static flag b lets another screen skip this page's next onResume reload.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.DialogActivity;
import com.lanvenix.org.jht_app_android.activity.my.order.MyCorderOne_;
import com.lanvenix.org.jht_app_android.activity.my.tyorder.MyTorderOne_;
import com.lanvenix.org.jht_app_android.adapter.MyOrderListAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;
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

/**
 * <p>
 * 订单列表,
 * 分为 货源 与 船源
 */
@EActivity(R.layout.activity_my_cj_order)
public class MyCJOrderActivity extends BaseActivity {
    //为false时，下一次onResume不刷新列表
    public static boolean b = true;

    @ViewById
    TitleView titleView;

    @ViewById
    TextView back;
    @ViewById
    Button btnHuo,btnShip;

    @ViewById
    PullToRefreshListView orderlist_view;
    //初始列表的状态，为true时表示显示货源列表，为false时为船源列表
    public static final boolean GOODS_LIST = true;
    public static final boolean SHIP_LIST = false;
    /**
     * Current list kind; read from the launch intent in init, changed only by the two buttons, and
     * copied into the adapter so rows are drawn for the right kind.
     */
    boolean booHuo = GOODS_LIST;

    /**
     * Read from the user config key "is_free" in init; only when true does the title bar get the
     * "新增" button.
     */
    boolean addOrder = false;

    MyOrderListAdapter myOrderListAdapter;

    /**
     * Backing list given to the adapter; responses clear, append to or replace rows in this same
     * list and then notify, so the adapter never needs a new list.
     */
    List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
    @ViewById
    TextView huowuleixing;
    @ViewById
    TextView dunwei;
    @ViewById
    TextView dingdanjine;
    @ViewById
    TextView xiezaigang;
    @ViewById
    TextView zhuangzaigang;
    @ViewById
    TextView riqi;
    @ViewById
    TextView takeTxtId;
    @ViewById
    TextView hbTview;
    @ViewById
    TextView cbTview;


    boolean shipListBoo = GOODS_LIST;
    /**
     * When not blank, the next request asks for this order only and the matching row is replaced;
     * a pull refresh and any full reload set it back to "".
     */
    public String orderId = "";
    /**
     * Paging cursor sent as next_id; "0" starts from the beginning, and each list reply overwrites
     * it with the server's value for the next page.
     */
    String next_id = "0";
    /**
      * 跳转到本活动静态方法
      * @param context
      * @param booHuo  true：货源，false：船源
      */
    public static void toIntent(Context context, boolean booHuo){
        // Targets the AndroidAnnotations-generated subclass, which is the class that injects the
        // views and runs init.
        Intent intent=new Intent(context,MyCJOrderActivity_.class);
        intent.putExtra("booHuo",booHuo);
        context.startActivity(intent);
    }

    /**
     * 关闭传入的活动，并跳过本页下一次onResume时的刷新
     * @param context
     */
    public static void toDiYiCiIntent(Activity context){
        // The next onResume of this page then skips its reload once, so a screen that finishes
        // back here does not reset the list.
        b = false;
        context.finish();
    }

    @AfterViews
    void init() {
        // Falls back to the goods list when the extra is absent.
        booHuo = getIntent().getBooleanExtra("booHuo",GOODS_LIST);
        hideOrShow();
        // BOTH turns on pull-down (reload from the start) and pull-up (load the next page).
        orderlist_view.setMode(PullToRefreshBase.Mode.BOTH);

        // Must be read before addOrder() runs at the end of init, because that method branches on
        // it.
        addOrder = ModeId.isUserConfig(MyCJOrderActivity.this, "is_free");

        View emptyView = findViewById(R.id.empty_id);
        orderlist_view.setEmptyView(emptyView);

        orderlist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing this first means a pull gesture never turns into a single-order
                // request.
                orderId = "";
                // The header shows for a pull-down, which reloads from page one; otherwise the
                // footer was pulled and the next page is appended.
                if (refreshView.isHeaderShown()) {
                    initListView(false);
                } else {
                    LogUtils.i("tex", "上拉加载更多... ");
                    initListView(true);
                }

            }
        });

        addOrder();
    }

    private void addOrder() {
        if (addOrder) {
            titleView.getOperation().setBackgroundResource(R.drawable.btn_add_bit);
            titleView.setOperationtxt("新增");
            titleView.setClickOperation(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the names in a dialog; the click listener below switches on view ids 0
                    // and 1, matching the positions in names.
                    DialogActivity.onInent(MyCJOrderActivity.this, click, names);
                }
            });
        }
    }

    String[] names = {"承运订单", "托运订单",};
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case 0://承运订单
                    // The create screen opens only after the ship login check calls back.
                    LoginUtils.isShipLogin(MyCJOrderActivity.this, new LoginUtils.LoginCallBack() {
                        @Override
                        public void callBack() {
                            MyCorderOne_.intent(MyCJOrderActivity.this).start();
                        }
                    });

                    break;
                case 1://托运订单

                    // Same pattern as above, but with the name login check before the consignment
                    // screen opens.
                    LoginUtils.isNameLogin(MyCJOrderActivity.this, new LoginUtils.LoginCallBack() {

                        @Override
                        public void callBack() {
                            MyTorderOne_.intent(MyCJOrderActivity.this).start();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Each button acts only when switching to the other list, so pressing the already selected
     * button does not reload.
     */
    @Click({R.id.btnHuo, R.id.btnShip})
    void click(View view){
        switch (view.getId()){
            case R.id.btnHuo://货源
                if(! booHuo){
                    booHuo = true;
                    hideOrShow();//改变 “货源” 与 “船源” 的显示
                    // false resets the cursor and orderId, so the new list kind loads from its
                    // first page.
                    initListView(false);
                    if(myOrderListAdapter != null) {
                        myOrderListAdapter.booHuo = booHuo;
                    }
                }
                break;
            case R.id.btnShip://船源
                if(booHuo){
                    booHuo = false;
                    hideOrShow();//改变 “货源” 与 “船源” 的显示
                    initListView(false);
                    if(myOrderListAdapter != null) {
                        myOrderListAdapter.booHuo = booHuo;
                    }
                }
        }

    }

    /**
     * The selected tab is marked by a bottom compound drawable, and the other button's drawables
     * are cleared.
     */
    private void hideOrShow() {
        if(booHuo){
            btnHuo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.mipmap.xianshi);
            btnShip.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else{
            btnShip.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.mipmap.xianshi_2);
            btnHuo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }

    /**
     * Returns a three-line string such as "姓名:X\n手机:Y\n座机:Z". For null it returns the placeholder
     * "联系方式加载中...".
     */
    private String addTel(JSONObject jsonobject) throws JSONException {
        StringBuilder strLxfs = new StringBuilder("联系方式加载中...");
        if (jsonobject != null) {
            strLxfs.setLength(0);
            strLxfs.append("姓名:");
            strLxfs.append(ParamUtils.jsonToString(jsonobject, "bidder_name"));
            strLxfs.append("\n");
            strLxfs.append("手机:" + ParamUtils.jsonToString(jsonobject, "bidder_mobile"));
            strLxfs.append("\n");
            strLxfs.append("座机:" + ParamUtils.jsonToString(jsonobject, "bidder_tel"));
        }
        return strLxfs.toString();
    }

    //初始化列表
    public void initListView(final boolean loadMore) {
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        // A full reload resets both the cursor and the single-order target; a load-more keeps
        // them.
        if(!loadMore) {
            orderId = "";
            next_id = "0";
        }


        if(booHuo) {
            map.put("types", "2");
        }else{
            map.put("types", "1");
        }

        map.put("next_id", next_id);
        // A single-order request sends order_id and forces next_id to "0", whatever the cursor
        // holds.
        if(!StringUtils.isBlank(orderId)){
            map.put("order_id",orderId);
            map.put("next_id","0");
        }

        restService.get(MyCJOrderActivity.this, "my_order_list", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {
                if (statusCode == 200) {
                    try {
                        // The value is not kept, but a reply without "message" throws here and
                        // goes straight to finally.
                        response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        // next_id is read before ErrorCode is checked. If the key is missing, the
                        // rest of this block is skipped, but finally still ends the refresh. A
                        // single-order reply leaves the paging cursor alone.
                        if (!map.containsKey("order_id"))
                            next_id = response.getString("next_id");
                        // A non-zero ErrorCode leaves the list as it was, but finally still
                        // notifies and ends the refresh.
                        if (errorCode == 0) {
                            if(!loadMore) {
                                // Load-more and single-order refreshes skip this, so their rows
                                // are added to or replace existing rows.
                                orderList.clear();//如果是第一次加载则清除数据
                            }
                            // A non-array order_list is treated as no data; after a full reload
                            // the list is already empty and the empty view shows.
                            if (response.get("order_list") instanceof JSONArray) {
                                JSONArray jsonArray = response
                                        .getJSONArray("order_list");


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                                    ParamUtils.getMostMapByName(jsonobject, "goods_hwlx");//货物名
                                    ParamUtils.getMostMapByName(jsonobject, "load_port");//装载港
                                    ParamUtils.getMostMapByName(jsonobject, "unload_port");//卸载港
                                    // A null or array uid_a_info is passed as null, so the row
                                    // gets the placeholder text instead of contact lines.
                                    jsonobject.put("my_tel_a",addTel(jsonobject.isNull("uid_a_info") || jsonobject.get("uid_a_info") instanceof JSONArray?null:jsonobject.getJSONObject("uid_a_info")));

                                    jsonobject.put("my_tel_b",addTel(jsonobject.isNull("uid_b_info") || jsonobject.get("uid_b_info") instanceof JSONArray?null:jsonobject.getJSONObject("uid_b_info")));


                                    // org.json returns the text "null" for a JSON null, so that
                                    // text and blank values both become "  —".
                                    String lgsjTime = jsonobject.getString("work_time");//截止时间
                                    if(lgsjTime == null || "".equals(lgsjTime) || "null".equals(lgsjTime)){
                                        lgsjTime = "  —";
                                    }
                                    jsonobject.put("work_time",lgsjTime);
                                    jsonobject.put("format_id", "订单号：" + jsonobject.getString("format_id"));
                                    // 计算单价数据
                                    String dun = ParamUtils.jsonToString(jsonobject, "goods_hwzl").replaceAll("[^0-9]*$","");//货物重量
                                    String goodPrice = ParamUtils.jsonToString(jsonobject,"order_amount_real");//订单金额
                                    double price;
                                    // goods_price is set only when both amount and tonnage are
                                    // present. The per-ton figure is the amount divided by the
                                    // tonnage, converted by fenToYuan, and shown as "(x元/吨)".
                                    if (!StringUtils.isBlank(goodPrice) && !StringUtils.isBlank(dun)) {
                                        price = MoneyConversion.div(Double.parseDouble(goodPrice),Double.parseDouble(dun));//单价
                                        price = MoneyConversion.fenToYuan(price);
                                        jsonobject.put("goods_price","(" + price + "元/吨)");
                                    }
                                    // Runs after the unit price because it replaces the raw amount
                                    // with formatted text ending in "元", which could no longer be
                                    // parsed.
                                    jsonobject.put("order_amount_real",MoneyConversion.fenToYuan(ParamUtils.jsonToString(jsonobject,"order_amount_real")) + "元");

                                    // In a single-order refresh the matching row is replaced in
                                    // place; any other returned row is appended.
                                    if(!StringUtils.isBlank(orderId) && orderId.equals(jsonobject.getString("order_id"))){
                                        // 单独刷新项时且为当前行
                                        setListByOrderId(orderList,jsonobject);
                                    }else {
                                        orderList.add(JsonUtils.jsonToMap(jsonobject));
                                    }
                                }
                            } else {
                                GetToasst.noData(MyCJOrderActivity.this);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after a JSONException, so the adapter is created or notified
                        // and the spinner always stops on a 200 reply.
                        notifyListView();
                        orderlist_view.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {
                // On a failed request the list keeps its current rows; only the refresh indicator
                // is stopped.
                Toast.makeText(MyCJOrderActivity.this, "加载失败,请稍后再试",
                        Toast.LENGTH_SHORT).show();
                orderlist_view.onRefreshComplete();

            }
        });

    }

    /**
     * Linear search by order_id that replaces only the first match; if no row matches, nothing is
     * added.
     */
    void setListByOrderId(List<Map<String,Object>> list,JSONObject jsonobject) throws JSONException {

                for(int i =0; i < list.size();i++){
                    if(ParamUtils.jsonToString(list.get(i),"order_id").equals(jsonobject.getString("order_id"))){
                        list.set(i,JsonUtils.jsonToMap(jsonobject));
                        break;
                    }
                }
    }

    public void initAdapter() {
        // Maps the keys filled in by the response handler onto the row views; goods_price is
        // present only for rows whose unit price was computed.
        myOrderListAdapter = new MyOrderListAdapter(MyCJOrderActivity.this, orderList,
                R.layout.my_take_view, new String[]{"goods_hwlx", "goods_hwzl", "order_amount_real", "load_port", "unload_port",
                "load_time", "format_id", "work_time","goods_price"},
                new int[]{R.id.huowuleixing, R.id.dunwei, R.id.dingdanjine,
                        R.id.zhuangzaigang, R.id.xiezaigang, R.id.riqi,
                        R.id.takeTxtId, R.id.jieshushijian,R.id.bidTxtrt2Take},this,booHuo);
        orderlist_view.setAdapter(myOrderListAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(b) {
            // Also performs the first load, since init does not fetch. With an orderId set it
            // passes loadMore=true, keeping the cursor and refetching just that order.
            initListView(!StringUtils.isBlank(orderId));
        }

        // Re-armed so that only the one resume after toDiYiCiIntent is skipped.
        b = true;
    }

    /**
     * The adapter is built lazily on the first finished response; later responses only notify it.
     */
    private void notifyListView(){
        if(myOrderListAdapter != null) {
            myOrderListAdapter.notifyDataSetChanged();
        }else{
            initAdapter();
        }
    }

}
