/*
 * Shows the user's orders from the "user_relation_order" endpoint in a pull-to-refresh list.
 * Pulling down reloads the first page, and pulling up appends the next page using the server's
 * next_id cursor. The order_info object in each reply is reshaped for display: contact text, dash
 * placeholders, an order-number prefix, a yuan amount and a per-ton price. Each is then turned
 * into a map in orderList, which the adapter reads. A non-blank orderId switches a request to
 * fetching that single order and replacing its row in place. The adapter is created on the first
 * reply and only notified after that.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyOrderListAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_gl_order)
public class MyGLOrderActivity extends BaseActivity {


    /**
     * Starts the generated MyGLOrderActivity_ subclass, which AndroidAnnotations builds to inject
     * the views and run init; the flag travels as an extra named "booHuo".
     */
    public static void toIntent(Context context, boolean booHuo) {
        Intent intent = new Intent(context, MyGLOrderActivity_.class);
        intent.putExtra("booHuo", booHuo);
        context.startActivity(intent);
    }

    @ViewById
    PullToRefreshListView orderlist_view;
    @ViewById
    TextView huowuleixing;
    @ViewById
    TextView dunwei;
    @ViewById
    TextView dingdanjine;
    @ViewById
    TextView zhuangzaigang;
    @ViewById
    TextView xiezaigang;
    @ViewById
    TextView riqi;
    @ViewById
    TextView takeTxtId;
    @ViewById
    TextView hbTview;
    @ViewById
    TextView cbTview;
    @ViewById
    TextView back;
    @ViewById
    TitleView titleView;
    boolean addOrder = false;
    /**
     * Backing list for the adapter; the reply handler clears it, appends to it or replaces entries
     * in it, and then notifies the adapter.
     */
    List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();

    boolean shipListBoo = true;
    MyOrderListAdapter myOrderListAdapter;
    /**
     * Blank means the paged list. When non-blank, initListView asks only for this order and swaps
     * the matching row in place. Refresh gestures clear it first.
     */
    public String orderId = "";
    /**
     * Paging cursor sent as next_id; "0" asks for the first page, and each paged reply supplies
     * the value for the next load-more.
     */
    String next_id = "0";
    public static final boolean GOODS_LIST = true;
    public static final boolean SHIP_LIST = false;

    @AfterViews
    void init() {

        // BOTH enables pull-down and pull-up; the listener below tells them apart by whether the
        // header's loading view is showing.
        orderlist_view.setMode(PullToRefreshBase.Mode.BOTH);
        addOrder = ModeId.isUserConfig(MyGLOrderActivity.this, "is_free");
        View emptyView = findViewById(R.id.empty_id);
        // The empty view appears whenever the list has no rows to show, including before the first
        // reply arrives.
        orderlist_view.setEmptyView(emptyView);
        orderlist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Any single-order mode is dropped so a gesture always pages the full list. A pull
                // from the header reloads from cursor "0", and a pull from the footer continues
                // from next_id.
                orderId = "";
                if (refreshView.isHeaderShown()) {
                    // 刷新数据
                    initListView(false);
                } else {// 加载更多
                    LogUtils.i("tex", "上拉加载更多... ");
                    initListView(true);
                }
            }
        });

    }


    /**
     * 联系方式
     *
     * @throws JSONException
     */

    private String addTel(JSONObject uid_info) throws JSONException {
        // The placeholder is returned unchanged when the party object is null, which the caller
        // passes when the field is null or an array. Otherwise it is replaced by three lines of
        // name, mobile and landline, e.g. "姓名: X\n手机: Y\n座机: Z".
        StringBuilder strLxfs = new StringBuilder("联系方式加载中...");
        if (uid_info != null) {
            strLxfs.setLength(0);
            strLxfs.append("姓名: ");
            strLxfs.append(ParamUtils.jsonToString(uid_info, "bidder_name"));
            strLxfs.append("\n");
            strLxfs.append("手机: "
                    + ParamUtils.jsonToString(uid_info, "bidder_mobile"));
            strLxfs.append("\n");
            strLxfs.append("座机: " + ParamUtils.jsonToString(uid_info, "bidder_tel"));
        }
        return strLxfs.toString();
    }

    /**
     * Sends one GET for either a page or a single order and merges the reply into orderList. With
     * loadMore false, the cursor and orderId are reset, so the call yields the first page and the
     * list is cleared on success. With loadMore true, the stored next_id is sent and rows are
     * appended.
     */
    public void initListView(final boolean loadMore) {
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        if (!loadMore) {
            orderId = "";
            next_id = "0";
        }
        map.put("next_id", next_id);
        {
            // A single-order request forces next_id to "0" and adds order_id. The reply handler
            // checks for that key in map to decide whether to leave the cursor untouched.
            if (!StringUtils.isBlank(orderId)) {
                map.put("next_id", "0");
                map.put("order_id", orderId);
            }
            restService.get(MyGLOrderActivity.this, "user_relation_order", map,
                    new RequestCallBackController() {
                        @Override
                        public void onRequestSuccess(int statusCode,
                                                     Header[] headers, JSONObject response) {
                            // Replies with any other status fall through without updating the list
                            // or stopping the refresh indicator.
                            if (statusCode == 200) {

                                try {
                                    String message = response
                                            .getString("message");
                                    int errorCode = response
                                            .getInt("ErrorCode");
                                    // The cursor is taken before ErrorCode is checked, so a reply
                                    // with a nonzero ErrorCode still sets where the next load-more
                                    // starts. A single-order reply leaves the paging cursor alone.
                                    if (!map.containsKey("order_id"))
                                        next_id=response.getString("next_id");
                                    if (errorCode == 0) {
                                        // The list is cleared only after a successful reply, so
                                        // the old rows stay visible when a reload fails.
                                        if (!loadMore)
                                            orderList.clear();

                                        // Any non-array "lists" value counts as no data. A missing
                                        // key throws into the catch, so only the finally block
                                        // runs.
                                        if (response.get("lists") instanceof JSONArray) {
                                            JSONArray jsonArray = response
                                                    .getJSONArray("lists");
                                            for (int i = 0; i < jsonArray
                                                    .length(); i++) {
                                                // Rows are built from each element's order_info
                                                // object, which is edited in place before conversion
                                                // to a map. The order_id used for matching below is
                                                // read from the outer element instead.
                                                JSONObject jsonTake = jsonArray
                                                        .getJSONObject(i)
                                                        .getJSONObject(
                                                                "order_info");

                                                // 货物类型
                                                String hwlx = ParamUtils
                                                        .getMostMapByName(
                                                                jsonTake,
                                                                "goods_hwlx");
                                                // 装载港
                                                String start = ParamUtils
                                                        .getMostMapByName(
                                                                jsonTake,
                                                                "load_port");
                                                // 卸载港
                                                String end = ParamUtils
                                                        .getMostMapByName(
                                                                jsonTake,
                                                                "unload_port");

                                                // The party info is used only when present and not
                                                // an array; a null or array value gives addTel null
                                                // and so the loading placeholder text.
                                                JSONObject uid_a_info = !jsonTake
                                                        .isNull("uid_a_info")
                                                        && !(jsonTake
                                                        .get("uid_a_info") instanceof JSONArray) ? jsonTake
                                                        .getJSONObject("uid_a_info")
                                                        : null;

                                                jsonTake.put(
                                                        "my_tel_a",
                                                        addTel(uid_a_info));

                                                // Same rule for the second party, whose text is
                                                // stored under my_tel_b.
                                                JSONObject uid_b_info = !jsonTake
                                                        .isNull("uid_b_info")
                                                        && !(jsonTake
                                                        .get("uid_b_info") instanceof JSONArray) ? jsonTake
                                                        .getJSONObject("uid_b_info")
                                                        : null;

                                                jsonTake.put(
                                                        "my_tel_b",
                                                        addTel(uid_b_info));

                                                // A missing work_time throws, which ends this
                                                // reply's loop and keeps the rows added so far. A
                                                // JSON null may come back as the text "null", hence
                                                // that check; blanks also become a dash.
                                                String lgsjTime = jsonTake.getString("work_time");

                                                if (lgsjTime == null || "".equals(lgsjTime) || "null".equals(lgsjTime)) {
                                                    lgsjTime = "  —";
                                                }

                                                jsonTake.put("work_time",
                                                        lgsjTime);

                                                // The stored format_id becomes display text, e.g.
                                                // "A1" becomes "订单号：A1".
                                                jsonTake.put(
                                                        "format_id",
                                                        "订单号："
                                                                + jsonTake
                                                                .getString("format_id"));

                                                // Trailing non-digit characters are cut from the
                                                // weight, e.g. "500吨" becomes "500", so it can be
                                                // parsed as the divisor. The goods_hwzl value itself
                                                // keeps its unit for display.
                                                String dun = ParamUtils.jsonToString(
                                                        jsonTake, "goods_hwzl").replaceAll("[^0-9]*$", "");

                                                String goodPrice = ParamUtils.jsonToString(
                                                        jsonTake, "order_amount_real");
                                                // The amount is read before it is overwritten below;
                                                // a blank amount shows a dash and no per-ton price.
                                                if (StringUtils.isBlank(goodPrice)) {
                                                    jsonTake.put("order_amount_real", "—");
                                                    jsonTake.put("goods_price", "");
                                                } else {
                                                    // The stored amount is passed through fenToYuan and
                                                    // shown with 元 appended. goodPrice still holds the
                                                    // unconverted amount, so MoneyConversion.div gets
                                                    // the raw amount and the stripped weight, and only
                                                    // its result goes through fenToYuan. A blank weight
                                                    // leaves goods_price unset for this row.
                                                    jsonTake.put(
                                                            "order_amount_real",
                                                            MoneyConversion.fenToYuan(
                                                                    ParamUtils.jsonToString(jsonTake, "order_amount_real")) + "元");
                                                    if (!StringUtils.isBlank(dun)) {
                                                        double price = MoneyConversion.div(
                                                                Double.parseDouble(goodPrice),
                                                                Double.parseDouble(dun));
                                                        price = MoneyConversion.fenToYuan(price);
                                                        jsonTake.put("goods_price", "(" + price + "元/吨)");
                                                    }

                                                }

                                                // In single-order mode, the matching row replaces
                                                // the existing map with the same order_id. Every
                                                // other row, and every row in paged mode, is
                                                // appended.
                                                if (!StringUtils.isBlank(orderId)
                                                        && orderId
                                                        .equals(jsonArray
                                                                .getJSONObject(i)
                                                                .getString(
                                                                        "order_id"))) {
                                                    setListByOrderId(orderList, jsonTake);
                                                } else {
                                                    orderList.add(JsonUtils
                                                            .jsonToMap(jsonTake));
                                                }

                                            }
                                        } else {
                                            GetToasst.noData(MyGLOrderActivity.this);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs after both success and a JSON failure, so the adapter
                                    // is created or refreshed and the pull indicator stops even
                                    // when ErrorCode is nonzero or parsing fails partway.
                                    notifyListView();
                                    orderlist_view.onRefreshComplete();
                                }

                            }
                        }

                        @Override
                        public void onRequestError(int statusCode,
                                                   Header[] headers, String responseString,
                                                   Throwable throwable) {
                            // The list is left as it was; only the indicator is stopped.
                            Toast.makeText(MyGLOrderActivity.this, "加载失败,请稍后再试",
                                    Toast.LENGTH_SHORT).show();
                            orderlist_view.onRefreshComplete();
                        }
                    });
        }

    }

    /**
     * Linear search that replaces the first map whose order_id equals the new object's. If none
     * matches, the list is unchanged and the fetched order is not added.
     */
    void setListByOrderId(List<Map<String, Object>> orderList,
                          JSONObject newJson) throws JSONException {
        for (int i = 0; i < orderList.size(); i++) {
            if (ParamUtils.jsonToString(orderList.get(i), "order_id").equals(
                    newJson.getString("order_id"))) {

                orderList.set(i, JsonUtils.jsonToMap(newJson));
                break;
            }

        }
    }

    /**
     * Binds the nine keys to the nine row view ids by position, e.g. "work_time" fills
     * R.id.jieshushijian and "goods_price" fills R.id.bidTxtrt2Take. Both arrays must keep the
     * same length and order.
     */
    public void initAdapter() {
        {
            myOrderListAdapter = new MyOrderListAdapter(MyGLOrderActivity.this, orderList,
                    R.layout.my_take_view, new String[]{"goods_hwlx",
                    "goods_hwzl", 
                    "order_amount_real",
                    "load_port", "unload_port", "load_time",
                   "format_id","work_time","goods_price" },
                    new int[]{R.id.huowuleixing,
                    R.id.dunwei, R.id.dingdanjine,
                    R.id.zhuangzaigang, R.id.xiezaigang, R.id.riqi, R.id.takeTxtId,
                    R.id.jieshushijian,R.id.bidTxtrt2Take}, MyGLOrderActivity.this);
            orderlist_view.setAdapter(myOrderListAdapter);

        }
    }

    @Override
    protected void onResume() {
        // init requests no data, so this call is also where the first load happens, and it repeats
        // each time the screen returns to the foreground.
        super.onResume();
        // As in MyCJOrderActivity, a blank orderId reloads the first page and a set one refreshes
        // just that order.
        initListView(!StringUtils.isBlank(orderId));
    }

    private void notifyListView() {

        // The adapter is built on the first completed reply rather than in init, so later replies
        // only notify it.
        if (myOrderListAdapter != null) {
            myOrderListAdapter.notifyDataSetChanged();
        } else {
            initAdapter();
        }
    }

}
