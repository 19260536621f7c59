/*
 * Lists system notices page by page from "sys_notice_list" and opens MySysMessageInfoActivity with
 * a row's id on tap. init fetches the first page, and each response appends its rows to list and
 * moves nextid forward. The first successful page creates the adapter and installs the scroll and
 * click listeners. Later pages, requested when the user starts dragging while the last row is
 * visible, only notify the adapter. The loading flag stops a second page request from starting
 * while one is in flight.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.trinea.android.common.util.NetWorkUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MySysNewsAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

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
 * 系统消息
 * 
 */
@EActivity(R.layout.activity_my_sys_news)
public class MySysNewsActivity extends BaseActivity {
    @ViewById
    ListView list_view;
    /**
     * Paging cursor: "0" asks for the first page, then it takes each response's next_id.
     */
    String nextid = "0";
    boolean loading;
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    MySysNewsAdapter mySysNewsAdapter;

    @AfterViews
    void init() {
        initListView(true);
    }

    void initListView(final boolean refresh) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("next_id", nextid);
        ParamUtils.restPost(null, "sys_notice_list", param, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Cleared on both success and error so the next scroll can ask for another page.
                loading = false;
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    // Read before ErrorCode is checked, so the cursor moves even on a server
                    // error; a missing next_id throws.
                    nextid = response.getString("next_id");
                    if (errorCode == 0) {
                        // A missing "lists" key throws JSONException; a non-array value shows the
                        // no-data toast instead.
                        if (response.get("lists") instanceof JSONArray) {
                            JSONArray jsonArray = response.getJSONArray("lists");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject tempJson = jsonArray.getJSONObject(i);
                                list.add(JsonUtils.jsonToMap(tempJson));
                            }
                            // refresh is true only for the call from init, so the adapter and
                            // listeners are built once, on the first page that parses.
                            if (refresh) {
                                initListAdapter();
                            } else {
                                // Safe only because load-more is triggered by the scroll listener,
                                // which exists only after initListAdapter has created the adapter.
                                mySysNewsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            GetToasst.noData(MySysNewsActivity.this);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String response, Throwable throwable) {
                loading = false;
                Toast.makeText(MySysNewsActivity.this.getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void initListAdapter() {
        mySysNewsAdapter = new MySysNewsAdapter(MySysNewsActivity.this, list, R.layout.act_def_zixun, new String[] { "title", "source", "createtime" }, new int[] { R.id.cotents, R.id.source,
                R.id.createtime });
        list_view.setAdapter(mySysNewsAdapter);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checks only when a touch drag starts, not during a fling or while idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // True when the last row is on screen, e.g. 10 rows with the last visible
                    // position 9.
                    if ((list_view.getLastVisiblePosition() == list.size() - 1) && !loading) {
                        // Without a network no callback comes back to clear the flag.
                        loading = NetWorkUtils.getNetworkType(getApplicationContext()) != -1;
                        initListView(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain ListView without header rows, so position indexes list directly.
                MySysMessageInfoActivity.toIntent(MySysNewsActivity.this, list.get(position).get("id").toString());
            }
        });
    }
}
