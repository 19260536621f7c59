/*
 * Shows a paged list of ship entries with pull-to-refresh, filtered by a category chosen from a
 * dialog. The dialog's choices come from the DBHelper model table "HB_LEIX", plus a leading entry
 * with id "0". Picking a choice stores its tag in status and restarts paging. Pulling down calls
 * clearListView, which resets next_id and requests the first page; pulling up calls initListView
 * with the next_id the last response returned. Responses append rows to shipList, which the
 * adapter reads directly, so every change to shipList is followed by notifyDataSetChanged or by
 * creating the adapter.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsara.bean.DataSource;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipActivity_;
import com.lanvenix.org.jht_app_android.adapter.ShipListAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.activity_ship_list)
public class ShipListView extends LinearLayout {

    @ViewById
    PullToRefreshListView shipListView;

    @ViewById
    LinearLayout mScroll;

    @ViewById
    TextView txtShipSel;

    @ViewById
    FloatingActionButton shipfab;

    /**
     * Backing rows for the adapter, which is built on this same list object, so the list must be
     * cleared and refilled in place rather than replaced.
     */
    List<Map<String, Object>> shipList = new ArrayList<>();
    /**
     * Paging cursor sent as next_id: "0" asks for the first page, and each parsed response
     * overwrites it with the server's value.
     */
    public String next_id = "0";
    private ShipListAdapter shipListAdapter;
    DBHelper dbHelper;

    private Context mcontext;


    /**
     * Filter value sent as status; it is replaced by the tag of txtShipSel whenever the dialog
     * selection changes.
     */
    private String status = "1";

    public ShipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
    }


    @AfterViews
    void init(){
        View emptyView = findViewById(R.id.empty_id);
        shipListView.setEmptyView(emptyView);
        // BOTH turns on pull-down and pull-up together; the refresh listener below tells them
        // apart with isHeaderShown.
        shipListView.setMode(PullToRefreshBase.Mode.BOTH);
        dbHelper = DBHelper.getInstance(getContext());
        List<DataSource> data = ModeId.initModel(dbHelper, "HB_LEIX");
        DataSource ds = new DataSource();
        ds.setUid("0");
        ds.setName("全部");
        ds.setModecode("HB_LEIX");
        // Inserted at index 0 so the extra choice with uid "0" heads the dialog list, before the
        // model entries.
        data.add(0, ds);
        List<Map<String, String>> Strs = new ArrayList<>();
        for (DataSource d : data) {
            Map<String, String> map = new HashMap<>();
            map.put("id", d.getUid());
            map.put("name", d.getName());
            Strs.add(map);
        }
        // Nothing in init requests data directly, so loading starts from this callback or from a
        // pull gesture.
        BaseDialog.DialogResult(mcontext, getResources().getString(R.string.ships_sel_list_title), Strs, txtShipSel, new BaseDialog.MyDialogCallBack() {
            @Override
            public void callBack() {
                status = ParamUtils.getViewTag(txtShipSel);
                clearListView();
            }
        });
        // attachToListView needs the ListView itself, which getRefreshableView returns from the
        // pull-to-refresh wrapper.
        shipfab.attachToListView(shipListView.getRefreshableView());
        shipListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    clearListView();
                } else {
                    LogUtils.i("tex", "上拉加载更多... ");
                    initListView();
                }
            }
        });
    }

    /**
     * Restarts paging. The cursor goes back to "0", and the rows are removed and the adapter
     * notified before the request, so old rows do not stay on screen while it runs.
     */
    private void clearListView() {
        next_id = "0";
        shipList.clear();
        if (shipListAdapter != null) {
            shipListAdapter.notifyDataSetChanged();
        }
        initListView();
    }


    @Click({R.id.button, R.id.shipfab})
    void click(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The release screen is opened from inside the LoginUtils.isShipLogin callback
                // rather than directly.
                LoginUtils.isShipLogin(mcontext, new LoginUtils.LoginCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mcontext, ReleaseShipActivity_.class);
                        mcontext.startActivity(intent);
                    }
                });
                break;
            case R.id.shipfab: {
                // Scrolls to the top only when the list holds at least one row.
                if (shipListView.getRefreshableView().getCount() > 0) {
                    shipListView.getRefreshableView().setSelection(0);
                }
                break;
            }
        }
    }


    /**
     * Requests one page from "get_new" with the current next_id and status, and also sends userid
     * "0" when JHTApplication.userid() is blank. Rows are appended to shipList, so a caller
     * wanting a fresh list must first reset next_id to "0", as clearListView does.
     */
    public void initListView() {
        RestService restService = new RestServiceImpl();
        Map<String, String> mapLogin = new HashMap<String, String>();
        if (StringUtils.isBlank(JHTApplication.userid())) {
            mapLogin.put("userid", "0");
        }
        mapLogin.put("next_id", next_id);
        mapLogin.put("status", status);
        mapLogin.put("type", "2");

        restService.get(null, "get_new", mapLogin, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        // next_id is checked when the response arrives, so a first-page response
                        // replaces any rows still in the list; the cursor then advances.
                        if (next_id.equals("0")) {
                            shipList.clear();
                        }
                        next_id = response.getString("next_id");
                        if (ErrorCode == 0) {
                            // Rows are added only when item is a JSON array; any other value
                            // leaves the list unchanged.
                            if (response.get("item") instanceof JSONArray) {
                                JSONArray jsonArray = response.getJSONArray("item");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    // Both price fields are converted with
                                    // MoneyConversion.fenToYuan before the row is stored, so the
                                    // adapter sees the converted strings.
                                    json.put("ship_max_price", MoneyConversion.fenToYuan(json.getString("ship_max_price")));
                                    json.put("ship_min_price", MoneyConversion.fenToYuan(json.getString("ship_min_price")));
                                    // A null or "0" ship_yxmdgk, and a null ship_kcgk, are
                                    // replaced with the fixed text instead.
                                    if (json.isNull("ship_yxmdgk") || json.getString("ship_yxmdgk").equals("0")) {
                                        json.put("ship_yxmdgk", "不限");
                                    }
                                    if (json.isNull("ship_kcgk")) {
                                        json.put("ship_kcgk", "不限");
                                    }
                                    shipList.add(JsonUtils.jsonToMap(json));
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether parsing succeeded or threw, so the refresh indicator stops
                        // and the adapter shows whatever rows were added before a failure.
                        shipListView.onRefreshComplete();
                        notifyListView();
                    }

                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Toast.makeText(getContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();

                shipListView.onRefreshComplete();
            }
        });
    }


    /**
     * The key array and the view id array are matched by position, so the first key fills
     * R.id.goodszhonglei and so on; keep both arrays the same length and order.
     */
    void initListAdapter() {
        shipListAdapter = new ShipListAdapter(mcontext, shipList,
                R.layout.activity_definition_ship_item,
                new String[]{"ship_kcgk","ship_yxmdgk", "bid_count", "zuidajiage"},
                new int[]{R.id.goodszhonglei ,R.id.data , R.id.youxiaoqi, R.id.zuidajiage});

        shipListView.setAdapter(shipListAdapter);
    }

    /**
     * Creates the adapter on the first completed response; later calls only refresh it.
     */
    void notifyListView() {
        if (shipListAdapter != null) {
            shipListAdapter.notifyDataSetChanged();
        } else {
            initListAdapter();
        }
    }
}
