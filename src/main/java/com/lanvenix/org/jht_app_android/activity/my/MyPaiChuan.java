/*
 * Lists the user's ships in a pull-to-refresh list, loaded page by page from the "my_ship_list"
 * service, and lets the user send one of them against the order whose id came in the launching
 * intent. init reads that order id, wires refresh and row clicks, and starts the first load.
 * initListView posts the paging cursor next_id, then either builds the adapter or tells it the
 * rows changed. Tapping a row opens PopupWindows, which checks the cargo name and weight against
 * that ship's capacity before calling "my_send_ship". The shared list and next_id fields link
 * these steps: resetting next_id to "0" makes the next response replace the rows instead of
 * appending to them.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipownerActivity_;
import com.lanvenix.org.jht_app_android.adapter.MyPaiChuanAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.math.BigDecimal;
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
 * 作用：我的派船
 */
@EActivity(R.layout.activity_my_paichuan)
public class MyPaiChuan extends BaseActivity {
    @ViewById
    TextView chuanming, chuanchang, chuankuan, chuangao, chuanleixing, shipstatus, chuanzaizhong, operation;
    @ViewById
    PullToRefreshListView shipmanager;
    MyPaiChuanAdapter myPaiChuanAdapter;
    @ViewById
    FloatingActionButton shipmanager_1;

    /**
     * orderId is read from the launch intent in init and is sent as order_id when the popup's
     * confirm button succeeds validation.
     */
    String format_id = "", orderId = "";
    RestService restService = new RestServiceImpl();


    /**
     * Paging cursor sent with every list request and replaced by the server's next_id on success;
     * the value "0" marks a first-page load, which clears list before new rows are added.
     */
    String next_id = "0";
    double myWeight = 0;

    /**
     * Row data shared by reference with the adapter; each map is one entry of the response's
     * ship_list, and row clicks index into it.
     */
    List<Map<String, Object>> list = new ArrayList<>();

    /**
     * Starts the generated MyPaiChuan_ subclass and stores the order id under "orderId", the same
     * key init reads back.
     */
    public static void toIntent(Context context, String orClickEvent) {
        Intent intent = new Intent(context, MyPaiChuan_.class);
        intent.putExtra("orderId", orClickEvent);
        context.startActivity(intent);
    }

    @AfterViews
    void init() {
        orderId = getIntent().getStringExtra("orderId");

        // BOTH lets pull-down reload from the first page and pull-up fetch the next page; the
        // floating button is attached to the inner ListView so it reacts to that list's scrolling.
        shipmanager.setMode(PullToRefreshBase.Mode.BOTH);//都支持刷新
        shipmanager_1.attachToListView(shipmanager.getRefreshableView());

        // isInit true makes the first response build the adapter rather than notify one.
        initListView(true);

        shipmanager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新业务代码
                if (refreshView.isHeaderShown()) {
                    // Resetting the cursor before the request makes the success handler clear
                    // list, so a pull-down replaces the rows instead of duplicating them.
                    next_id = "0";
                    initListView(false);
                } else {//上啦加载更多
                    LogUtils.i("tex", "上拉加载更多... ");
                    // The cursor is kept, so the server's page after the current next_id is
                    // appended to list.
                    initListView(false);
                }

            }
        });

        shipmanager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable ListView counts its header as position 0, so the tapped data row
                // is list index position - 1; the row's ship_id is passed on to the popup.
                String shipId = list.get(position - 1).get("ship_id").toString();
                // The popup shows itself inside its constructor, so the new instance needs no
                // further calls.
                PopupWindows popupWindows = new PopupWindows(getApplicationContext(), shipmanager, shipId, list.get(position - 1));
            }
        });
    }

    /**
     * isInit chooses between creating a fresh adapter and notifying the existing one once the
     * response is handled.
     */
    private void initListView(final Boolean isInit) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("next_id", next_id);
        restService.post(this, "my_ship_list", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int status, Header[] headers, JSONObject response) {

                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    if (errorCode == 0) {
                        String num = response.getString("next_id");
                        // Must run before next_id is overwritten below: it tests the cursor that
                        // was sent, so only a first-page or pull-down load clears the old rows.
                        if (next_id.equals("0")) {
                            list.clear();
                        }
                        next_id = num;
                        // A missing or null ship_list adds nothing, leaving list empty after a
                        // clear or unchanged on a later page.
                        if (!response.isNull("ship_list")) {//判空
                            JSONArray jsonArray = response.getJSONArray("ship_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                list.add(JsonUtils.jsonToMap(json));
                            }
                        }
                        Toast.makeText(getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetToasst.noData(MyPaiChuan.this);
                } finally {
                    // The finally block runs on success and on a JSON error, so the list is always
                    // redrawn and the spinner stopped. The null check covers a first request that
                    // failed through onRequestError: the adapter was never built, and a later
                    // refresh with isInit false would otherwise call notifyData on null.
                    if (isInit || myPaiChuanAdapter == null) {
                        initListAdapter();
                    } else {
                        notifyData();
                    }
                    shipmanager.onRefreshComplete();
                }
            }

            @Override
            public void onRequestError(int status, Header[] headers, String throwable, Throwable error) {

                Toast.makeText(getApplicationContext(), "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                // On network failure list and next_id stay as they were, so the next pull retries
                // the same page.
                shipmanager.onRefreshComplete();

            }
        });
    }

    /**
     * The floating button scrolls the list back to the top, addShip opens the ship-owner release
     * screen, and operation opens MyCJOrderActivity_.
     */
    @Click({R.id.shipmanager_1, R.id.addShip, R.id.operation})
    public void setOnclick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.shipmanager_1:
                if (myPaiChuanAdapter != null) {
                    myPaiChuanAdapter.notifyDataSetChanged();
                }
                shipmanager.getRefreshableView().setSelection(0);
                break;

            case R.id.addShip://添加船东
                intent = new Intent(getApplicationContext(), ReleaseShipownerActivity_.class);
                startActivity(intent);
                break;

            case R.id.operation:
                Intent evaluation = new Intent(getApplicationContext(), MyCJOrderActivity_.class);
                startActivity(evaluation);
                break;

        }
    }

    /**
     * Full-screen popup anchored at the bottom of the list that collects cargo name, weight and
     * description for sending the chosen ship; it builds, shows and wires itself in the
     * constructor.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent, final String shipId, final Map<String, Object> map) {

            final View view = View.inflate(mContext, R.layout.act_paichuan_window, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            final TextView queding = (TextView) view.findViewById(R.id.queding);
            TextView quxiao = (TextView) view.findViewById(R.id.quxiao);
            final TextView goods_name = (TextView) view.findViewById(R.id.goods_name);
            final TextView goods_zhongliang = (TextView) view.findViewById(R.id.goods_zhongliang);
            final TextView miaoshu = (TextView) view.findViewById(R.id.miaoshu);

            // Trailing non-digit characters are stripped from the ship's dead_weight, e.g. "3000吨"
            // becomes "3000"; an empty result is replaced by "0" so the BigDecimal below has a
            // number to parse.
            String myWeight = ParamUtils.jsonToString(map, "dead_weight").replaceAll("[^0-9]*$","");
            LogUtils.d("dun",myWeight);
            if(myWeight.trim().length()==0){
                myWeight="0";
            }
            BigDecimal weight =new BigDecimal(myWeight);
            // Upper cargo limit is dead weight plus 20%, rounded half-up: 3000 gives 3600, and
            // 1234 gives 1234 + 246.8 = 1480.8, rounded to 1481.
            final int mydun = weight.add(weight.multiply(new BigDecimal("0.2"))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            queding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String goods_name_str = goods_name.getText().toString();
                    String goods_zhongliang_str = goods_zhongliang.getText().toString();
                    String miaoshu_str = miaoshu.getText().toString();

                    if (StringUtils.isBlank(goods_name_str)) {
                        Toast.makeText(v.getContext(), "货物名称不能为空", Toast.LENGTH_SHORT).show();
                        goods_name.requestFocus();
                        return;
                    }
                    // The blank test comes first so an empty field is never parsed; any weight
                    // below 500 is rejected.
                    if (StringUtils.isBlank(goods_zhongliang_str) || (new BigDecimal(goods_zhongliang_str)).doubleValue() < 500) {
                        Toast.makeText(v.getContext(), "货物重量不能为空且不能小于500吨", Toast.LENGTH_SHORT).show();
                        goods_zhongliang.requestFocus();
                        return;
                    }
                    // mydun 0 means no usable dead weight, which skips the upper check; with dead
                    // weight 3000, 3600 passes and 3601 is refused.
                    if (mydun != 0 && new BigDecimal(goods_zhongliang_str).doubleValue() > mydun) {
                        Toast.makeText(v.getContext(), "货物重量大于" + mydun + "(载重量 + 20 %)", Toast.LENGTH_SHORT).show();
                        goods_zhongliang.requestFocus();
                        return;
                    }

                    Map map = new HashMap();
                    map.put("order_id", orderId);
                    map.put("goods_name", goods_name_str);
                    map.put("goods_weight", goods_zhongliang_str);
                    map.put("ship_id", shipId);
                    map.put("description", miaoshu_str);

                    RestService restService = new RestServiceImpl();
                    // Sent as a GET to "my_send_ship" with the order id, cargo fields and the ship
                    // id from the tapped row.
                    restService.get(MyPaiChuan.this, "my_send_ship", map, new RequestCallBackController() {
                        /**
                         *
                         * @param statusCode               HTTP Status Code 状态码
                         * @param headers
                         * @param errorResponse        服务器返回的结果
                         */
                        @Override
                        public void onRequestSuccess(int statusCode, Header[] headers, JSONObject errorResponse) {

                            // Only status 200 is parsed; any other status passed here shows no
                            // message.
                            if (statusCode == 200) {
                                try {

                                    String ErrorCode = errorResponse.getString("ErrorCode");
                                    String message = errorResponse.getString("message");
                                    // ErrorCode is read as a string here; on "0" the popup closes
                                    // and LoginUtils.onBack is called with this activity.
                                    if (ErrorCode.equals("0")) {
                                        Toast.makeText(MyPaiChuan.this.getApplicationContext(), "派船成功", Toast.LENGTH_SHORT).show();
                                        dismiss();
                                        LoginUtils.onBack(MyPaiChuan.this);
                                    } else {
                                        Toast.makeText(MyPaiChuan.this, message, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MyPaiChuan.this, "派船时数据错误，请稍后再试", Toast.LENGTH_SHORT).show();
                                }

                            }

                        }

                        /**
                         *
                         * @param statusCode            HTTP Status Code 状态码
                         * @param headers
                         * @param responseString    服务器返回的结果
                         * @param throwable
                         */
                        @Override
                        public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            });

        }

    }

    /**
     * The key array and the view-id array are matched by position: name to chuanming, length to
     * chuanchang, and so on up to dead_weight to chuanzaizhong. The adapter gets the shared list
     * itself, so rows added later only appear after notifyDataSetChanged.
     */
    void initListAdapter() {
        myPaiChuanAdapter = new MyPaiChuanAdapter(getApplicationContext(), list, R.layout.paichuan_item,
                new String[]{"name", "length", "width", "height", "shiptype", "shipstatus", "dead_weight"},
                new int[]{R.id.chuanming, R.id.chuanchang, R.id.chuankuan, R.id.chuangao, R.id.chuanleixing, R.id.shipstatus, R.id.chuanzaizhong, });
        shipmanager.setAdapter(myPaiChuanAdapter);
    }

    //刷新列表
    void notifyData() {
        // Used for every load after the adapter exists, both pull-down and pull-up.
        myPaiChuanAdapter.notifyDataSetChanged();
        shipmanager.onRefreshComplete();
    }

    public void save(Map map) {

    }

}
