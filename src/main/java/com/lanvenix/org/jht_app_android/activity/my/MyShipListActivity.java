/*
 * Shows the user's own published ship bid entries in a pull-to-refresh list, filtered by a status
 * code taken from the launching intent or from a selection dialog. Every load goes through
 * initListView, which sends the current status and next_id cursor to "my_publish_bid_list",
 * reformats each returned record and appends it to the static myShipList that the adapter reads.
 * Pull-down, a dialog choice and each onResume restart from cursor "0" with an emptied list.
 * Pull-up keeps the rows and continues from the cursor the last response returned.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyShipsListAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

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

/**
 * 我的船舶列表
 * 
 */
@EActivity(R.layout.activity_my_ship_list)
public class MyShipListActivity extends BaseActivity {
    /**
     * Static, so the rows belong to the class rather than one activity instance; onResume clears
     * it before reloading so earlier rows are not shown twice.
     */
    public static List<Map<String, Object>> myShipList = new ArrayList<Map<String, Object>>();
    /**
     * Paging cursor sent as next_id: "0" asks for the first page, and later values are copied from
     * each response.
     */
    String next_id = "0";
    @ViewById
    TextView txtShipSel;
    @ViewById
    PullToRefreshListView list_view;
    DBHelper dbHelper;
    public static MyShipsListAdapter myShipListAdapter;
    int conut = 1;
    int index = 0;
    /**
     * Status filter sent with every request: it defaults to "1" and is replaced by the intent's
     * "type" extra in init, or by txtShipSel's tag after a dialog choice.
     */
    String status = "1";

    /**
     * 获取我的船舶列表
     */
    private void initListView(boolean refresh) {
        // A refresh empties the list and redraws before the request goes out, so old rows vanish
        // at once; the cursor is reset to the first page.
        if (refresh) {
            myShipList.clear();
            notifyListView();
            next_id = "0";
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("types", "2");
        param.put("next_id", next_id);
        param.put("status", status);
        ParamUtils.restGet(MyShipListActivity.this, "my_publish_bid_list", param, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only HTTP 200 is handled here; any other status code leaves the list as it is.
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        // The cursor is read before ErrorCode is checked, so it moves even when
                        // the server reports an error; a missing next_id throws and lands in the
                        // catch.
                        next_id = response.getString("next_id");
                        if (errorCode == 0) {
                            // A missing bid_info_list throws JSONException, while a non-array
                            // value simply appends nothing.
                            if (response.get("bid_info_list") instanceof JSONArray) {
                                JSONArray jsonArray = response.getJSONArray("bid_info_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject tempJson = jsonArray.getJSONObject(i);
                                    // min_price is first converted from fen to yuan, then read
                                    // back and given the "元/吨" suffix; the second put overwrites
                                    // the first, so the two must stay in this order.
                                    tempJson.put("min_price",
                                            MoneyConversion.fenToYuan(ParamUtils.jsonToString(tempJson, "min_price")));
                                    tempJson.put("min_price", ParamUtils.jsonToString(tempJson, "min_price") + "元/吨");
                                    tempJson.put("bid_count", ParamUtils.jsonToString(tempJson, "bid_count") + "人");
                                    // A blank port or goods type becomes "不限", otherwise the value
                                    // read by getString is kept.
                                    tempJson.put(
                                            "yxmd_port",
                                            StringUtils.isBlank(ParamUtils.jsonToString(tempJson, "yxmd_port")) ? "不限"
                                                    : tempJson.getString("yxmd_port"));
                                    tempJson.put(
                                            "goods_type",
                                            StringUtils.isBlank(ParamUtils.jsonToString(tempJson, "goods_type")) ? "不限"
                                                    : tempJson.getString("goods_type"));
                                    tempJson.put("empty_time", ParamUtils.jsonToString(tempJson, "empty_time"));
                                    // Rows are appended, so a pull-up page lands after the rows
                                    // already shown.
                                    myShipList.add(JsonUtils.jsonToMap(tempJson));
                                }
                            }
                        } else {
                            Toast.makeText(MyShipListActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure shows a no-data toast, but records added before the
                        // failing one stay in the list.
                        e.printStackTrace();
                        Toast.makeText(MyShipListActivity.this, "暂无数据..", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs whether parsing succeeded or threw: it redraws whatever was
                        // appended and stops the refresh animation.
                        notifyListView();
                        list_view.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String response, Throwable throwable) {
                Toast.makeText(MyShipListActivity.this, "加载错误,请稍候重试..", Toast.LENGTH_SHORT).show();
                list_view.onRefreshComplete();
            }
        });

    }

    // 开始绑定数据
    private void initStartListAdapter() {
        // Keys map to view ids by position (bid_count→toubiaocount, empty_port→zhuangzaigang,
        // min_price→textView9, end_time→chuanxing, yxmd_port→textView13, empty_time→youxiaoqi), so
        // both arrays must keep the same length and order.
        myShipListAdapter = new MyShipsListAdapter(this, myShipList, R.layout.activity_ship_list_item, new String[] { "bid_count", "empty_port", "min_price", "end_time", "yxmd_port", "empty_time" }, new int[] {
                R.id.toubiaocount, R.id.zhuangzaigang, R.id.textView9, R.id.chuanxing, R.id.textView13, R.id.youxiaoqi });
        list_view.setAdapter(myShipListAdapter);
    }

    /**
     * The adapter is created on the first reload or data arrival. onResume nulls it, so every
     * resume binds a fresh adapter.
     */
    private void notifyListView() {
        if (myShipListAdapter == null) {
            initStartListAdapter();
        } else {
            myShipListAdapter.notifyDataSetChanged();
        }
    }

    @AfterViews
    void init() {
        // A non-blank "type" extra becomes the status; only "5" also relabels the selector "未发布"
        // and stores "5" as its tag.
        String type = getIntent().getStringExtra("type");
        if (!StringUtils.isBlank(type)) {
            if (type.equals("5")) {
                txtShipSel.setTag(type);
                txtShipSel.setText("未发布");
            }
            status = type;
        }
        View emptyView = (View) findViewById(R.id.empty_id);
        list_view.setEmptyView(emptyView);
        // BOTH enables pull-down and pull-up; the listener uses isHeaderShown to tell them apart.
        list_view.setMode(PullToRefreshBase.Mode.BOTH); // 设置上下拉
        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    initListView(true);
                } else {
                    LogUtils.i("tex", "上拉加载更多... ");
                    initListView(false);
                }
            }
        });
        initSelGoodsStatus();
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts a header row before the data, so the first data
                // row arrives as position 1, which is why one is subtracted.
                String bidid = myShipList.get(position - 1).get("id").toString();
                MyShipInfoActivity_.intent(MyShipListActivity.this).extra("id", bidid).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            }
        });
    }

    private void initSelGoodsStatus() {
        dbHelper = DBHelper.getInstance(this);
        // Dialog options come from the local database entries under "my_fabu_ship_select", with a
        // "全部" option whose id is "0" inserted at the front.
        List<DataSource> data = ModeId.initModel(dbHelper, "my_fabu_ship_select");
        DataSource ds = new DataSource();
        ds.setUid("0");
        ds.setName("全部");
        ds.setModecode("my_fabu_ship_select");
        data.add(0, ds);
        List<Map<String, String>> strs = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        for (DataSource d : data) {
            map = new HashMap<String, String>();
            map.put("id", d.getUid());
            map.put("name", d.getName());
            strs.add(map);
        }
        // The callback reads the chosen option's id back from txtShipSel's tag into status, then
        // reloads from the first page.
        BaseDialog.DialogResult(this, getResources().getString(R.string.goods_sel_list_title), strs, txtShipSel, new BaseDialog.MyDialogCallBack() {
            @Override
            public void callBack() {
                status = ParamUtils.getViewTag(txtShipSel);
                clearListView();
            }
        });
    }

    private void clearListView() {
        next_id = "0";
        myShipList.clear();
        initListView(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after init on first display, so the first load already uses the
        // status init set; returning from the detail screen reloads page one.
        myShipList.clear();
        myShipListAdapter = null;
        initListView(true);
    }
}
