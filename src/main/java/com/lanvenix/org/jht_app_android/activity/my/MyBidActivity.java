/*
 * Shows two pull-to-refresh lists of the user's bids on one screen, one filled from requests sent
 * with types 1 and one from types 2, plus two tab labels that switch which list's container is
 * visible. After the views are bound, init starts a first load of each list and attaches refresh
 * listeners. Pulling the header clears a list and reloads it from next_id "0". Pulling the footer
 * requests the next page using the next_id the server last returned. Each loader posts to
 * my_bid_list, turns every JSON row into a map with extra display fields and appends it to its
 * backing list. A finally block then either builds a new adapter or notifies the existing one, and
 * the hboolean flag records which panel is shown.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyBidChuanPanListAdapter;
import com.lanvenix.org.jht_app_android.adapter.MyBidHuoPanListAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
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
 * Describe：我的投标
 */
@EActivity(R.layout.activity_my_bid)
public class MyBidActivity extends BaseActivity {

    /**
     * True while the myHbLinear panel is the one shown; click reads it so that tapping the already
     * selected tab does nothing, and flips it after each switch.
     */
    boolean hboolean = true;
    @ViewById
    PullToRefreshListView hblist_view, cblist_view;
    @ViewById
    TextView hbTview, cbTview;
    String hbCount = "0", cbCount = "0";
    String[] names = {"新增", "删除"};
    @ViewById
    TitleView titleViewMytb;
    @ViewById
    LinearLayout myHbLinear, myCbLinear;
    Map<String, String> textSilp = new HashMap<>();

    MyBidHuoPanListAdapter myBidHuoPanListAdapter;
    MyBidChuanPanListAdapter myBidChuanPanListAdapter;
    /**
     * Backing lists handed to the adapters by reference; the loaders append to them and the header
     * refresh clears them, so the adapters always read these same list objects.
     */
    List<Map<String, Object>> hpbidList = new ArrayList<>();
    List<Map<String, Object>> cpbidList = new ArrayList<>();
    /**
     * Paging cursors sent as next_id: "0" asks for the first page, and each reply that gets past
     * the loader's checks overwrites the cursor with the server's next_id, which the following
     * load-more sends back.
     */
    String next_huopan_id = "0";
    String next_chuanpan_id = "0";
    int hpindex = 0;
    int cpindex = 0;
    private void mapSilpInit() {
        textSilp.put("bidTxtRt1", "投标");
    }

    @AfterViews
    void init() {
        //上啦刷新下拉加载
        hblist_view.setMode(PullToRefreshBase.Mode.BOTH);
        cblist_view.setMode(PullToRefreshBase.Mode.BOTH);
        View emptyView = findViewById(R.id.empty_id);
        View emptyViewTwo = findViewById(R.id.empty_id_two);
        hblist_view.setEmptyView(emptyView);
        cblist_view.setEmptyView(emptyViewTwo);
        // Both first loads start before the listeners are attached and run with true, so each
        // reply creates its list's adapter.
        initwocanyudehuopan(true);
        initwocanyudechuanpan(true);
        hblist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // isHeaderShown tells a top pull from a bottom pull; for a top pull the list is
                // cleared and the adapter notified at once, so the old rows vanish before the
                // fresh first page arrives.
                if (refreshView.isHeaderShown()) {
                    hpbidList.clear();
                    if (myBidHuoPanListAdapter != null) myBidHuoPanListAdapter.notifyDataSetChanged();
                    initwocanyudehuopan(true);

                } else {
                    initwocanyudehuopan(false);
                }
            }
        });

        cblist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    cpbidList.clear();
                    if (myBidChuanPanListAdapter != null) myBidChuanPanListAdapter.notifyDataSetChanged();
                    initwocanyudechuanpan(true);

                } else {
                    initwocanyudechuanpan(false);
                }
            }
        });
    }


    @Click({R.id.hbTview, R.id.cbTview})
    void click(View view) {
        switch (view.getId()) {
            case R.id.hbTview:
                // Acts only when the other panel is showing. Example: with hboolean true, tapping
                // cbTview runs xianshi on the cb pair and yinchang on the hb pair, then sets
                // hboolean false; a second tap on cbTview then does nothing.
                if (!hboolean) {
                    yinchang(myCbLinear, cbTview);
                    xianshi(myHbLinear, hbTview);
                    hboolean = true;
                }
                break;
            case R.id.cbTview:
                if (hboolean) {
                    xianshi(myCbLinear, cbTview);
                    yinchang(myHbLinear, hbTview);
                    hboolean = false;
                }
                break;
        }
    }
    /**
     * 向右滑出的动画
     */
    private void hideRight() {
        // Swaps the two labels' bottom drawables so hbTview carries xianshi_2, then slides
        // myCbLinear out to the right and myHbLinear in from the left, both over 300 ms.
        cbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.yingcang);
        hbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
        YoYo.with(Techniques.SlideOutRight).duration(300).playOn(myCbLinear);

        YoYo.with(Techniques.SlideInLeft).duration(300).playOn(myHbLinear);

    }

    /**
     * 向右滑进的动画
     */
    private void showRight() {
        // myCbLinear is made visible before its slide-in starts; myHbLinear keeps its visibility
        // and is only animated out.
        myCbLinear.setVisibility(View.VISIBLE);

        hbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,  R.mipmap.yingcang);
        cbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);

        YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(myHbLinear);

        YoYo.with(Techniques.SlideInRight).duration(300).playOn(myCbLinear);

    }

    //隐藏列表并将标签置灰
    private void yinchang(LinearLayout linearLayout,TextView textView) {
        // GONE takes the panel out of the layout, not just out of view, so the other panel can
        // fill the space.
        linearLayout.setVisibility(View.GONE);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.yingcang);
        textView.setTextColor(getResources().getColor(R.color.btn_gray));
    }

    //显示列表并高亮标签
    private void xianshi(LinearLayout linearLayout,TextView textView) {
        linearLayout.setVisibility(View.VISIBLE);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
        textView.setTextColor(getResources().getColor(R.color.text_color));

    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            LogUtils.d("mybidclick", "id:" + id);
        }
    };
    OnClickInterface callClick = new OnClickInterface() {
        @Override
        public void onClick(View item, View widget, int position, int which) {
            switch (which) {
                default:
                    break;
            }
        }
    };


    public void initwocanyudehuopan(boolean b) {
        // A fresh load resets the cursor to "0"; a load-more keeps the cursor from the last reply
        // and records the current row count in hpindex.
        if (b) {
            next_huopan_id = "0";
        } else {
            hpindex = hpbidList.size();
        }
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<>();
        // types 1 selects this list's bids; show_list and next_id are sent by both loaders.
        map.put("types", "1");
        map.put("show_list", "1");
        map.put("next_id", next_huopan_id);
        restService.get(null, "my_bid_list", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a 200 status is handled; for any other status neither the adapter nor the
                // refresh indicator is touched here.
                if (statusCode == 200) {
                    try {
                        // The list check comes first, so a reply without bid_info_list only shows
                        // the no-data toast and leaves next_huopan_id unchanged.
                        if (JsonUtils.isResponseList(response, "bid_info_list")) {
                            String message = response.getString("message");
                            // The cursor is stored before ErrorCode is checked, so an error reply
                            // that passed the list check still moves it.
                            next_huopan_id = response.getString("next_id");
                            if (response.getInt("ErrorCode") == 0) {
                                JSONArray jsonArray = response.getJSONArray("bid_info_list");
                                // The label count comes from the server's count field, not from
                                // the size of hpbidList.
                                hbTview.setText("货盘报价(" + response.getString("count") + ")");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // The regex strips any run of non-digit characters at the end
                                    // of the string, e.g. "500t" becomes "500"; everything up to
                                    // the last digit is kept.
                                    jsonObject.put("weight",jsonObject.getString("weight").replaceAll("[^\\d]*$",""));
                                    // Joins load_time, "±" and the trimmed float, e.g. load_time L
                                    // with load_time_float "3d" gives "L±3".
                                    jsonObject.put("shouzairiqi",jsonObject.getString("load_time") + "±" + jsonObject.getString("load_time_float").replaceAll("[^\\d]*$",""));
                                    // The value fenToYuanDouble returns for ship_price, times the
                                    // trimmed weight parsed as an int, divided by 10000.0; e.g. a
                                    // returned 25.0 and weight "500" give 25.0 * 500 / 10000.0 =
                                    // 1.25.
                                    jsonObject.put("wodebaojia", MoneyConversion.fenToYuanDouble(jsonObject.getString("ship_price")).doubleValue() * Integer.parseInt(jsonObject.getString("weight").replaceAll("[^\\d]*$","")) / 10000.0);
                                    jsonObject.put("danjia", MoneyConversion.fenToYuan(jsonObject.getString("ship_price")));
                                    //获取装货港
                                    ParamUtils.getMostMapByName(jsonObject, "load_port");
                                    //获取卸货港
                                    ParamUtils.getMostMapByName(jsonObject, "unload_port");
                                    // Status "2" gets the zhongbiao drawable and any other value
                                    // gets chuizi_hui; the resource id is stored in the row so the
                                    // adapter binds it under biaoshustatusimage.
                                    if (jsonObject.getString("status").equals("2")) {
                                        jsonObject.put("biaoshustatusimage", R.drawable.zhongbiao);
                                    } else {

                                        jsonObject.put("biaoshustatusimage", R.drawable.chuizi_hui);
                                    }
                                    // Rows are only appended: a load-more grows the list, and a
                                    // fresh load depends on the list being empty, either as
                                    // created or cleared by the header listener.
                                    hpbidList.add(JsonUtils.jsonToMap(jsonObject));
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            GetToasst.noData(MyBidActivity.this);
                        }
                    } catch (JSONException e) {
                        // A parse failure stops the loop at the bad row; rows already added stay,
                        // and the finally block still refreshes the view.
                        e.printStackTrace();
                    } finally {
                        // A fresh load creates and sets a new adapter. Load-more only notifies the
                        // existing one, so it needs an earlier fresh load to have reached this
                        // block; without an adapter, a new one is created instead.
                        if (b || myBidHuoPanListAdapter == null) {
                            initHPlistView();
                        } else {
                            initHPAdapter();
                        }
                        hblist_view.onRefreshComplete();
                    }
                }

            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request leaves the list and cursor unchanged and only ends the pull
                // animation.
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                hblist_view.onRefreshComplete();
            }
        });
    }

    public void initwocanyudechuanpan(Boolean b) {
        if (b) {
            next_chuanpan_id = "0";
        } else {
            cpindex = cpbidList.size();
        }
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<>();
        // types 2 selects this list's bids; the rest of the request matches the other loader.
        map.put("types", "2");
        map.put("show_list", "1");
        map.put("next_id", next_chuanpan_id);
        restService.get(null, "my_bid_list", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        // Unlike the other loader, message, ErrorCode and next_id are read before
                        // the list check, so the cursor advances even on an error reply, and a
                        // reply lacking any of them goes straight to the catch.
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        next_chuanpan_id = response.getString("next_id");
                        if (errorCode == 0) {
                            if (response.getString("count") == null) {

                            }
                            // The count label is updated whenever ErrorCode is 0, even when
                            // bid_info_list is absent.
                            cbTview.setText("船盘报价(" + response.getString("count") + ")");

                            if (JsonUtils.isResponseList(response, "bid_info_list")) {

                                JSONArray jsonArray = response.getJSONArray("bid_info_list");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    //获取空船港
                                    ParamUtils.getMostMapByName(jsonObject, "empty_port");
                                    //获取目的港
                                    ParamUtils.getMostMapByName(jsonObject, "end_port");
                                    // An empty trimmed weight is stored as "0"; e.g. "t" trims to
                                    // "" and becomes "0", while "800t" becomes "800".
                                    jsonObject.put("goods_weight", jsonObject.getString("goods_weight").replaceAll("[^\\d]*$","").equals("") ? "0" : jsonObject.getString("goods_weight").replaceAll("[^\\d]*$",""));
                                    // goods_price is overwritten in place with the fenToYuan
                                    // result, so the row shows only the converted value.
                                    jsonObject.put("goods_price", MoneyConversion.fenToYuan(jsonObject.getString("goods_price")));
                                    if (jsonObject.getString("status").equals("2")) {
                                        jsonObject.put("biaoshustatusimage", R.drawable.zhongbiao);
                                    } else {

                                        jsonObject.put("biaoshustatusimage", R.drawable.chuizi_hui);
                                    }
                                    cpbidList.add(JsonUtils.jsonToMap(jsonObject));
                                }
                            } else {
                                GetToasst.noData(MyBidActivity.this);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // A fresh load or a missing adapter builds a new adapter; otherwise the
                        // existing one is notified of the appended rows.
                        if (b || myBidChuanPanListAdapter == null) {
                            initCPlistView();
                        } else {
                            initCPAdapter();
                        }
                        cblist_view.onRefreshComplete();
                    }
                }

            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                cblist_view.onRefreshComplete();
            }
        });
    }

    public void initHPlistView() {
        // Keys and view ids are listed in matching order, one key per view; shouzairiqi,
        // wodebaojia, danjia and biaoshustatusimage are added to every row by the huopan loader,
        // the rest come from the response as received or rewritten there.
        myBidHuoPanListAdapter = new MyBidHuoPanListAdapter(MyBidActivity.this, hpbidList, R.layout.my_bid_view,
                new String[]{"load_port", "unload_port", "weight", "goods_type", "shouzairiqi", "wodebaojia", "danjia",
                        "bid_count", "biaoshustatusimage", "status_name"},
                new int[]{R.id.kaishigang, R.id.jieshugang, R.id.goodNum, R.id.zhonglei, R.id.shouzairiqi, R.id.baojia,
                        R.id.danjia, R.id.toubiaoshu, R.id.biaoshustatusimage, R.id.biaoshuzhuangtai});
        // The new adapter wraps the same hpbidList object, so rows appended later show up once
        // initHPAdapter notifies it.
        hblist_view.setAdapter(myBidHuoPanListAdapter);
        initHPAdapter();
    }

    public void initHPAdapter() {
        // Needs myBidHuoPanListAdapter to be set: the loader calls this directly only when it is
        // non-null, and initHPlistView calls it right after creating one.
        myBidHuoPanListAdapter.notifyDataSetChanged();
        hblist_view.onRefreshComplete();
    }

    public void initCPlistView() {
        // Ship rows bind empty_time as received, plus the goods_weight and goods_price values the
        // chuanpan loader rewrote.
        myBidChuanPanListAdapter = new MyBidChuanPanListAdapter(MyBidActivity.this, cpbidList, R.layout.my_bid_ship_view,
                new String[]{"empty_port", "end_port", "empty_time", "goods_weight", "goods_price", "bid_count", "biaoshustatusimage", "status_name"},
                new int[]{R.id.kaishigang, R.id.jieshugang, R.id.shouzairiqi, R.id.toubiaozhongliang, R.id.danjia,
                        R.id.toubiaoshu, R.id.biaoshustatusimage, R.id.biaoshuzhuangtai});

        cblist_view.setAdapter(myBidChuanPanListAdapter);
        initCPAdapter();
    }

    public void initCPAdapter() {
        // Same precondition as initHPAdapter: the ship adapter must already exist.
        myBidChuanPanListAdapter.notifyDataSetChanged();
        cblist_view.onRefreshComplete();
    }
}
