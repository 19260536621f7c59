/*
 * Shows a paged list of goods listings from the "get_new" endpoint in a pull-to-refresh list,
 * filtered by a status picked in a dialog. Pulling down calls clearListView, which resets next_id
 * to "0", empties goodsList and requests the first page. Pulling up calls initListView with the
 * current next_id so the next page is appended. The response handler turns each JSON item into a
 * display map, adds it to goodsList and calls notifyListView, which builds the adapter on first
 * use and afterwards only notifies it. A pick in the filter dialog stores the chosen id in status
 * and restarts from the first page.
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
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsActivity_;
import com.lanvenix.org.jht_app_android.adapter.GoodsListAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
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

@EViewGroup(R.layout.activity_goods_list)
public class GoodsListView extends LinearLayout {
    @ViewById
    PullToRefreshListView list_view;
    @ViewById
    FloatingActionButton fab;

    @ViewById
    TextView txtGoodsSel;//选择

    /**
     * Paging cursor sent as next_id and replaced from each response. "0" means the first page,
     * which also makes the response handler clear goodsList before adding rows.
     */
    public String next_id = "0";
    /**
     * Filter sent as status. It is replaced by the tag of txtGoodsSel when a dialog pick is made
     * and is "1" until then.
     */
    private String status="1";
    int index = 0;
    /**
     * Row data behind the adapter. Each map holds the six display keys plus the ids and contact
     * fields copied in initListView.
     */
    List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
    private GoodsListAdapter goodsListAdapter;

    private Context mcontext;

    public GoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mcontext = context;
    }

    @AfterViews
    void init() {


        // BOTH enables pulling down from the header and pulling up from the footer, which
        // onRefresh tells apart with isHeaderShown.
        list_view.setMode(PullToRefreshBase.Mode.BOTH);

        View empty = findViewById(R.id.empty_id);

        list_view.setEmptyView(empty);

        // Only sets up the filter dialog and loads nothing itself. Rows arrive through the dialog
        // callback, the pull gestures or the public initListView().
        initSelGoodsStatus();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps setSelection from running on an empty list.
                if (list_view.getRefreshableView().getCount() > 0) {
                    list_view.getRefreshableView().setSelection(0);
                }
            }
        });
        // Attaching to the inner ListView lets the button follow that list's scrolling.
        fab.attachToListView(list_view.getRefreshableView());
        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means a pull-down, which restarts from page one. A footer pull
                // appends the page after the current next_id.
                if (refreshView.isHeaderShown()) {
                    clearListView();
                } else {
                    LogUtils.i("tex", "上拉加载更多... ");
                    initListView(false);
                }
            }
        });




    }

    DBHelper dbHelper;


    private void initSelGoodsStatus() {

        dbHelper = DBHelper.getInstance(getContext());

        // Filter options come from the locally stored "HB_LEIX" entries.
        List<DataSource> listDataSources = ModeId.initModel(dbHelper,"HB_LEIX");

        DataSource allDataSource = new DataSource();
        allDataSource.setUid("0");
        allDataSource.setName("全部");
        allDataSource.setModecode("HB_LEIX");

        // Puts "全部" with uid "0" first, so it is the first choice in the dialog.
        listDataSources.add(0, allDataSource);

        List<Map<String, String>> strs = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        // The dialog takes plain id/name maps, so each DataSource is copied into one.
        for (DataSource ds : listDataSources) {
            map = new HashMap<String, String>();
            map.put("id", ds.getUid());
            map.put("name", ds.getName());
            strs.add(map);
        }

        BaseDialog.DialogResult(mcontext, getResources().getString(R.string.goods_sel_list_title), strs, txtGoodsSel, new BaseDialog.MyDialogCallBack() {


            @Override
            public void callBack() {

                // The picked id is read back from txtGoodsSel's tag, becomes the status filter,
                // and the list restarts from the first page.
                status = ParamUtils.getViewTag(txtGoodsSel);
                clearListView();

            }
        });

    }

    /**
     * notifyListView before the request empties the visible list at once. The first-page response
     * clears goodsList again because next_id is still "0" when it arrives.
     */
    private void clearListView() {
        next_id = "0";
        goodsList.clear();
        notifyListView();
        initListView(false);
    }

    @Click({R.id.button})
    void click(View view) {
        switch (view.getId()) {
            case R.id.button:
                // ReleaseGoodsActivity_ is started only from the callback handed to
                // LoginUtils.isNameLogin, so it opens only when that helper invokes it.
                LoginUtils.isNameLogin(mcontext, new LoginUtils.LoginCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mcontext, ReleaseGoodsActivity_.class);
                        mcontext.startActivity(intent);
                    }
                });


                break;
        }
    }

    /***
     * 加载货源列表数据
     */
    void initListView(Boolean boo) {
        RestService restService = new RestServiceImpl();

        Map<String, String> map = new HashMap<String, String>();

        // userid "0" is sent only when no user id is stored. Otherwise this map carries no userid
        // key.
        if (StringUtils.isBlank(JHTApplication.userid()))
            map.put("userid", "0");

        map.put("next_id", next_id);

        map.put("status", status);

        map.put("type", "1");

        restService.get(null, "get_new", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statuCode, Header[] headers, JSONObject response) {
                // Only a 200 status is parsed.
                if (statuCode == 200) {
                    try {

                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");

                        // Checked before next_id is overwritten, so a first-page response replaces
                        // the rows instead of appending to them.
                        if (next_id.equals("0"))
                            goodsList.clear();

                        // The cursor is taken before ErrorCode is checked, so error replies update
                        // it too.
                        next_id = response.getString("next_id");

                        if (ErrorCode == 0) {


                            // If "item" is not an array, no rows are added, but the finally block
                            // still refreshes the list.
                            if (response.get("item") instanceof JSONArray) {
                                JSONArray jsonArray = response.getJSONArray("item");
                                next_id = response.getString("next_id");

                                Map<String, Object> params;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    params = new HashMap<String, Object>();

                                    // Both port fields go through ParamUtils.getMostMapByName
                                    // before they are read, so qishidi uses the values that call
                                    // leaves in obj.
                                    ParamUtils.getMostMapByName(obj, "goods_zzgk");

                                    ParamUtils.getMostMapByName(obj, "goods_xzgk");


                                    params.put("qishidi", obj.getString("goods_zzgk") + "-" + obj.getString("goods_xzgk"));
                                    // Strips trailing non-digits only: "120吨" becomes "120" and
                                    // "12.5t" becomes "12.5", while "约120吨" keeps its prefix as
                                    // "约120".
                                    params.put("goodNum", obj.getString("goods_hwzl").replaceAll("[^\\d]*$", ""));

                                    String min_price = MoneyConversion.fenToYuan(obj.getString("min_price"));
                                    String max_price = MoneyConversion.fenToYuan(obj.getString("max_price"));


                                    // The converted prices are written back into obj, so
                                    // getMostMapByName and the check below read the converted
                                    // strings.
                                    obj.put("min_price", min_price);
                                    obj.put("max_price", max_price);


                                    ParamUtils.getMostMapByName(obj, "max_price");
                                    ParamUtils.getMostMapByName(obj, "min_price");


                                    // A single "不限" is shown when both bounds are "不限". Otherwise
                                    // the text is "min-max", for example "100-200".
                                    if (obj.getString("min_price").equals("不限")
                                            && obj.getString("max_price").equals("不限")) {
                                        params.put("danjia", "不限");

                                    } else {

                                        params.put("danjia",
                                                obj.getString("min_price") + "-"
                                                        + obj.getString("max_price"));
                                    }
                                    // The float has trailing non-digits removed, so a
                                    // load_time_float of "3天" gives the suffix "±3".
                                    params.put("shouzairiqi", obj.getString("load_time") + "±" + obj.getString("load_time_float").replaceAll("[^\\d]*$", ""));
                                    params.put("huowu", obj.getString("goods_type"));
                                    // huowu is stored first and then mapped inside params rather
                                    // than in obj.
                                    ParamUtils.getMostMapByName(params, "huowu");
                                    params.put("baojia", obj.getString("bid_count"));
                                    params.put("user_name", obj.getString("user_name"));
                                    params.put("user_mobile", obj.getString("user_mobile"));
                                    params.put("user_tel", obj.getString("user_tel"));
                                    params.put("img_url", obj.getString("img_url"));

                                    // These ids and contact fields are not bound to views by
                                    // initListAdapter.
                                    params.put("userid", obj.getString("userid"));
                                    params.put("status", obj.getString("status"));
                                    params.put("is_bided", obj.getString("is_bided"));
                                    params.put("id", obj.getString("id"));
                                    goodsList.add(params);

                                }
                            }
                        } else {
                            Toast.makeText(mcontext, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        // A JSON error stops the loop. Rows already added stay, and finally still
                        // refreshes the list.
                        e.printStackTrace();
                    } finally {

                        // Runs for every 200 response, so the pull indicator is reset even after a
                        // parse error.
                        notifyListView();
                        list_view.onRefreshComplete();//重置Pullfresh状态
                    }

                }

            }

            @Override
            public void onRequestError(int statuCode, Header[] headers, String responseString, Throwable throwable) {
                // goodsList and next_id stay unchanged, so the next pull retries from the same
                // cursor.
                Toast.makeText(mcontext, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                list_view.onRefreshComplete();
            }

        });
    }

    /***
     * 初始化listview适配器
     */
    void initListAdapter() {
        // Each key in the String array fills the view id at the same index, for example "qishidi"
        // to R.id.qishidi, across six columns.
        goodsListAdapter = new GoodsListAdapter(getContext(), goodsList,
                R.layout.activity_definition_goods_item, new String[]{"qishidi",
                "goodNum", "danjia", "shouzairiqi", "huowu", "baojia"}, new int[]{
                R.id.qishidi, R.id.goodNum, R.id.danjia,
                R.id.shouzairiqi, R.id.huowu, R.id.baojia});
        list_view.setAdapter(goodsListAdapter);
    }

    /***
     * 通知更新listview适配器
     */
    void notifyListView() {
        // The adapter is created over goodsList on the first call, so later changes only need
        // notifyDataSetChanged.
        if (goodsListAdapter == null)
            initListAdapter();
        else
            goodsListAdapter.notifyDataSetChanged();
    }

    /**
     * Loads with the current next_id without clearing. That is the first page while next_id is
     * "0"; otherwise the next page is appended.
     */
    public void initListView() {
        initListView(false);
    }
}
