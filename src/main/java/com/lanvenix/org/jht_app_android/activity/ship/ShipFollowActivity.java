/*
 * Shows the waybills of one order in a pull-to-refresh list, with each waybill's log entries and
 * their image URLs. toIntent passes the order id and a display name as intent extras. init shows
 * the name, wires both pull directions to initListView and starts the first load. initListView
 * posts the order id as "waybill_list" and turns each returned waybill into a map in bidList. It
 * then hands off to loadListView on the first load or to reshListView afterwards, which build or
 * refresh the adapter over that same list. bidList is the one list shared by the request callback,
 * the adapter and callClick, and row positions index into it directly.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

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
import com.lanvenix.org.jht_app_android.adapter.MyShipFlwListAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_ship_follow)
public class ShipFollowActivity extends BaseActivity {

    /**
     * Created by loadListView and null until the first response with ErrorCode 0, which is why
     * reshListView and initListView check it before use.
     */
    private MyShipFlwListAdapter shipFlwListAdapter;
    @ViewById
    PullToRefreshListView hylist_view;
    @ViewById
    TextView txtShipid;
    @ViewById
    TitleView menuTv;
    /**
     * Paging marker compared against "0" in initListView; this class only ever assigns "0", so
     * every load starts from an empty bidList.
     */
    String next_id = "0";
    /**
     * One map per waybill, holding its JSON fields plus "opera", a formatted "create_time" and a
     * "log" list; the adapter reads this list directly.
     */
    List<Map<String, Object>> bidList = new ArrayList<Map<String, Object>>();

    /**
     * "id" becomes the order_id posted by initListView, and "ordername" becomes the text of
     * txtShipid.
     */
    public static void toIntent(Context ctx, String id, String ordername) {
        Intent i = new Intent(ctx, ShipFollowActivity_.class);
        i.putExtra("id", id);
        i.putExtra("ordername", ordername);
        ctx.startActivity(i);
    }

    int conut = 0;


    @AfterViews
    void init() {

        // A missing or blank name leaves txtShipid with its layout text.
        String ordername = getIntent().getStringExtra("ordername");
        if (!StringUtils.isBlank(ordername)) {
            txtShipid.setText(ordername);
        }


        // BOTH enables pull-down and pull-up; onRefresh below tells them apart with isHeaderShown.
        hylist_view.setMode(PullToRefreshBase.Mode.BOTH);
        hylist_view
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Pull-down resets next_id to "0" so the list is cleared and reloaded,
                        // while pull-up calls the same load with next_id unchanged. Both pass
                        // false, so the result goes through reshListView, which also stops the
                        // refresh indicator.
                        if (refreshView.isHeaderShown()) {
                            next_id = "0";

                            initListView(false);
                        } else {
                            LogUtils.i("tex", "上拉加载更多... ");
                            initListView(false);
                        }

                    }
                });
        // true makes the first success build the adapter through loadListView rather than
        // reshListView.
        initListView(true);

    }

    /**
     * Builds shipFlwListAdapter through loadListView if no earlier load did. onRefreshComplete ends
     * the pull indicator, whichever direction triggered it.
     */
    private void reshListView() {

        // Covers a refresh that succeeds before any first load did: the adapter is built here
        // instead of being notified.
        if (shipFlwListAdapter == null) {
            loadListView();
        } else {
            shipFlwListAdapter.notifyDataSetChanged();
        }

        hylist_view.onRefreshComplete();


    }

    /**
     * Row callback handed to the adapter, where position indexes bidList and which is the id of
     * the tapped widget. Only a tap on R.id.bidBtnTb is handled, by logging that row's "goodNum".
     */
    OnClickInterface callClick = new OnClickInterface() {

        @Override
        public void onClick(View item, View widget, int position, int which) {
            switch (which) {
                case R.id.bidBtnTb:
                    LogUtils.d("bidItemClick", bidList.get(position).get("goodNum").toString());
                    break;

                default:
                    break;
            }
        }
    };

    private void loadListView() {

        // The adapter is given bidList itself, so later adds and clears show after
        // notifyDataSetChanged without rebuilding it.
        shipFlwListAdapter = new MyShipFlwListAdapter(ShipFollowActivity.this, bidList, R.layout.my_shipfl_view, null, callClick);

        hylist_view.setAdapter(shipFlwListAdapter);


    }

    private void initListView(final Boolean firstLoad) {
        // One formatter per request, captured by the callback; this endpoint's create_time and
        // createtime strings are parsed as epoch milliseconds with no scaling.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Clearing before the request and notifying at once stops the adapter from showing rows
        // that the callback is about to replace.
        if (next_id.equals("0")) {
            bidList.clear();
            if (shipFlwListAdapter != null) {
                shipFlwListAdapter.notifyDataSetChanged();
            }
        }
        String id = getIntent().getStringExtra("id");
        // A missing or empty "id" extra falls back to order "1".
        if (id == null || id.equals("")) {
            id = "1";
        }
        Map<String, String> mapJson = new HashMap<String, String>();
        mapJson.put("order_id", id);
        ParamUtils.restPost(this, "waybill_list", mapJson, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    String message = response.getString("message");
                    int ErrorCode = response.getInt("ErrorCode");
                    // ErrorCode 0 means success; any other value shows the server's message and
                    // stops the refresh indicator, leaving bidList as cleared above.
                    if (ErrorCode == 0) {
                        JSONArray resultArray = response.getJSONArray("data");

                        // The top-level "is_operating" value is copied into every waybill map as
                        // "opera", so each row can read it on its own.
                        int opera = response.getInt("is_operating");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject bidJson = resultArray.getJSONObject(i);
                            String status = bidJson.getString("status");
                            Map<String, Object> bidMap = new HashMap<String, Object>();
                            bidMap = JsonUtils.jsonToMap(bidJson);
                            bidMap.put("opera", opera);
                            String times = bidJson.getString("create_time");

                            // Replaces the raw millisecond string with "yyyy-MM-dd HH:mm"; a
                            // non-numeric value throws NumberFormatException into the catch below.
                            bidMap.put("create_time", simpleDateFormat.format(new Date(Long.parseLong(times))));
                            JSONArray resultlogArray = new JSONArray();

                            // isNull is true for both an absent key and a JSON null, and either
                            // leaves an empty array, so the waybill gets an empty "log" list
                            // rather than no key.
                            if (!bidJson.isNull("log")) {
                                resultlogArray = bidJson.getJSONArray("log");
                            }

                            List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();
                            for (int j = 0; j < resultlogArray.length(); j++) {
                                JSONObject contentJson = resultlogArray.getJSONObject(j);
                                Map<String, Object> contentMap = new HashMap<String, Object>();
                                contentMap = JsonUtils.jsonToMap(contentJson);

                                contentMap.put("createtime", simpleDateFormat.format(new Date(Long.parseLong(contentJson.getString("createtime")))));
                                //  获取图片URL 组
                                JSONArray resultImgArray = contentJson.getJSONArray("img_list");
                                List<String> img_list = new ArrayList<String>();
                                for (int z = 0; z < resultImgArray.length(); z++) {
                                    img_list.add(resultImgArray.getString(z));
                                }
                                contentMap.put("img_list", img_list);
                                String yd = "";
                                // Each entry gets "yd" as "wc" when its ext1 equals the waybill's
                                // status and "end" otherwise; e.g. status "2" with entries whose
                                // ext1 is "1" then "2" yields "end" then "wc".
                                if (contentJson.getString("ext1").equals(status)) {
                                    yd = "wc";
                                } else {
                                    yd = "end";
                                }

                                contentMap.put("yd", yd);
                                log.add(contentMap);
                            }
                            bidMap.put("log", log);
                            bidList.add(bidMap);
                        }

                        // Parsing has finished at this point, so the adapter sees the complete
                        // list whether it is built now or only notified.
                        if (firstLoad) {

                            loadListView();

                        } else {
                            reshListView();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        hylist_view.onRefreshComplete();
                    }
                } catch (Exception e) {
                    // Any JSON or number error ends here, even one in a later waybill, so waybills
                    // already parsed stay in bidList without an adapter update.
                    Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                    hylist_view.onRefreshComplete();
                }


            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A network failure also ends the refresh indicator, so the list is not left
                // spinning.
                Toast.makeText(getApplicationContext(), "网络错误,请稍候再试...", Toast.LENGTH_SHORT).show();
                hylist_view.onRefreshComplete();

            }

        });

    }


}
