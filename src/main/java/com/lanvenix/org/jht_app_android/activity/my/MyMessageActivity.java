/*
 * Shows two tabs, own messages and system notices, that share one ListView and one list of rows,
 * mDataList, with mboolean saying which tab is active. onResume and tab switches call
 * initListView(true), which resets paging and posts to the active tab's endpoint. Its callback
 * appends the parsed rows, then builds that tab's adapter and listeners on a first page or just
 * refreshes the adapter on later pages. The scroll listeners fetch the next page with
 * initListView(false), and own-message rows can be opened or deleted through the MyNewsAdapter
 * callback.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyNewsAdapter;
import com.lanvenix.org.jht_app_android.adapter.MySysNewsAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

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
import org.json.JSONObject;

/**
 * 我的消息
 */
@EActivity(R.layout.activity_my_message)
public class MyMessageActivity extends BaseActivity {

    @ViewById
    ListView list_view;// 主要用来展现数据
    @ViewById
    TextView myNews;//我的消息
    @ViewById
    TextView myNotice;//系统通知

    MyNewsAdapter myNewsAdapter;// 我的消息适配器
    MySysNewsAdapter mySysNewsAdapter;// 系统通知适配器

    boolean mboolean = true; //判断是 系统通知 还是 我的消息  true 是我的消息 false是系统通知
    /**
     * Paging cursor for own messages; "0" asks for the first page, and each successful response
     * replaces it with the server's "nextid".
     */
    String next_id = "0";// 消息id
    /**
     * Paging cursor for notices, replaced from the response's "next_id"; kept apart from next_id
     * because the two endpoints page on their own.
     */
    String sysNextId = "0"; //系统通知 下一页id

    /**
     * Both adapters are built over this same list, so clearing or appending here changes whichever
     * adapter is currently attached.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();


    /**
     * minfo picks the starting tab: true for own messages, false for system notices.
     */
    public static void toInent(Context mContext, boolean minfo) {
        Intent intent = new Intent(mContext, MyMessageActivity_.class);
        intent.putExtra("minfo", minfo);
        mContext.startActivity(intent);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when startActivity is called from a
     * context that is not an Activity.
     */
    public static void toTaskInent(Context mContext, boolean minfo) {
        Intent intent = new Intent(mContext, MyMessageActivity_.class);
        intent.putExtra("minfo", minfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @AfterViews
    void init() {
        // A missing extra defaults to the own-messages tab.
        mboolean = getIntent().getBooleanExtra("minfo", true);
        View emptyView = findViewById(R.id.empty_id);
        list_view.setEmptyView(emptyView);
        // Only the tab styling is set here; rows are fetched by onResume.
        if (mboolean) {
            hideNotice();// 我的消息
        } else {
            showNotice();// 系统通知
        }
    }


    /**
     * 初始化 容器
     *
     * @param first 是否从第一页重新加载
     */
    private void initListView(final boolean first) {
        // A first-page load resets both cursors, not just the active tab's, so the other tab also
        // starts from page one when shown.
        if (first) {
            next_id = "0";
            sysNextId = "0";
            mDataList.clear();
            // Refreshes any adapter already attached so the ListView does not keep drawing rows
            // that were just cleared.
            if (myNewsAdapter != null) myNewsAdapter.notifyDataSetChanged();
            if (mySysNewsAdapter != null) mySysNewsAdapter.notifyDataSetChanged();
        }
        String url = "get_sys_message"; //默认是我的消息
        Map<String, String> map = new HashMap<>();

        // The two endpoints name their cursor differently, "nextid" versus "next_id", and only own
        // messages send type=1.
        if (mboolean) {
            map.put("type", "1");
            map.put("nextid", next_id);
        } else {
            url = "sys_notice_list";
            map.put("next_id", sysNextId);
        }
        ParamUtils.restPost(null, url, map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int ErrorCode = response.getInt("ErrorCode");
                    // The cursor is read before ErrorCode is checked, so a missing key throws into
                    // the catch even when the response reports an error.
                    if (mboolean) {
                        next_id = response.getString("nextid");
                    } else {
                        sysNextId = response.getString("next_id");
                    }
                    if (ErrorCode == 0) {
                        if (mboolean) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray.length() == 0) {
                                GetToasst.noData(MyMessageActivity.this);
                            } else {
                                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = JsonUtils.jsonToMap(jsonObject);
                                    // add_time arrives in seconds and Date expects milliseconds,
                                    // hence the multiplication: for example 1700 seconds becomes
                                    // 1,700,000 ms, then it is formatted in the device's default
                                    // time zone.
                                    map.put("add_time", f.format(new Date(Long.parseLong(map.get("add_time").toString()) * 1000)));
                                    mDataList.add(map);// 我的消息
                                }
                            }
                        } else {
                            // Any "lists" value that is not a JSONArray is treated as no data
                            // rather than as an error.
                            if (response.get("lists") instanceof JSONArray) {
                                JSONArray jsonArray = response.getJSONArray("lists");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    mDataList.add(JsonUtils.jsonToMap(json));// 系统通知
                                }
                            } else {
                                GetToasst.noData(MyMessageActivity.this);
                            }
                        }
                    } else {
                        Toast.makeText(MyMessageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MyMessageActivity.this, "信息解析错误", Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs after success, error code or parse failure alike, so a first page
                    // always gets a fresh adapter and listeners. onRequestError never reaches
                    // here, so a network failure leaves the cleared list showing.
                    if (mboolean) {
                        if (first) {
                            loadListView();
                        } else {
                            notifyListView();
                        }
                    } else { // 系统通知
                        if (first) {
                            loadSysListView();
                        } else {
                            sysNotifyListView();
                        }
                    }

                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MyMessageActivity.this, "网络错误,请稍候...", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 删除这个消息
     *
     * @param postion
     */
    private void deleteNews(final int postion) {
        // postion is the row index at tap time; the same index is removed after the server
        // confirms.
        Map<String, Object> mapId = mDataList.get(postion);
        Map<String, String> map = new HashMap<>();
        map.put("id", mapId.get("id").toString());

        ParamUtils.restPost(this, "del_sys_message", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int ErrorCode = response.getInt("ErrorCode");
                    if (ErrorCode == 0) {
                        Toast.makeText(MyMessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // Removes the row locally only after ErrorCode 0, so a failed delete
                        // leaves the list unchanged.
                        mDataList.remove(postion);
                        notifyListView();
                    } else {
                        Toast.makeText(MyMessageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MyMessageActivity.this, "信息解析错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MyMessageActivity.this, "网络错误,请稍候...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 系统通知列表
     */
    void loadSysListView() {
        // Keys and view ids pair by position: title fills cotents, source fills source, and
        // createtime fills createtime.
        mySysNewsAdapter = new MySysNewsAdapter(this,
                mDataList,// 数据源
                R.layout.act_def_zixun, // ListItem的XML布局实现
                new String[]{"title", "source", "createtime"},// 动态数组与ListItem对应的子项
                new int[]{R.id.cotents, R.id.source, R.id.createtime});
        list_view.setAdapter(mySysNewsAdapter);
        // Replaces whichever scroll listener the other tab installed, since both tabs share
        // list_view.
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Loads more only if the last row is on screen, e.g. with 10 rows, when
                    // getLastVisiblePosition() returns 9.
                    if (list_view.getLastVisiblePosition() == mDataList.size() - 1) {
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
                // Passes the notice's "id" from the tapped row to the notice detail screen.
                MySysMessageInfoActivity.toIntent(MyMessageActivity.this, mDataList.get(position).get("id").toString());
            }
        });

    }

    /**
     * 数据源 赋值
     */
    void loadListView() {
        // Builds the own-messages adapter, whose callback reports which action was chosen on which
        // row.
        myNewsAdapter = new MyNewsAdapter(this,
                mDataList,// 数据源
                R.layout.my_news_item, // ListItem的XML布局实现
                new OnClickInterface() {
                    @Override
                    public void onClick(View item, View widget, int position, int which) {
                        final Map<String, Object> map = mDataList.get(position);
                        // which is the clicked view id for opening a row, or -1 (BUTTON_POSITIVE)
                        // for a delete tap.
                        switch (which) {
                            case R.id.txtLinear:
                                MyNewsInfoActivity.toIntent(MyMessageActivity.this, mDataList.get(position).get("id").toString());
                                // Hides the tapped row's loadImg view at once, without waiting for
                                // a reload from the server.
                                widget.findViewById(R.id.loadImg).setVisibility(View.INVISIBLE);
                                break;
                            // MyNewsAdapter reports a delete tap as -1, BUTTON_POSITIVE.
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteNews(position);
                                break;
                        }
                    }
                });
        list_view.setAdapter(myNewsAdapter);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Like the notice tab, only a finger-drag start while the last row is visible
                // asks for the next page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (list_view.getLastVisiblePosition() == mDataList.size() - 1) {
                        initListView(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 数据源更新
     */
    void notifyListView() {
        // Builds the adapter if a later page or a delete arrives before any first load has created
        // one.
        if (myNewsAdapter == null) {
            loadListView();
        } else {
            myNewsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 系统通知 数据源更新
     */
    void sysNotifyListView() {
        if (mySysNewsAdapter == null) {
            loadSysListView();
        } else {
            mySysNewsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page one every time the screen comes to the front, for example after
        // returning from a detail screen.
        initListView(true);
    }

    @Click({R.id.myNews, R.id.myNotice})
    void click(View view) {
        // Each branch acts only when the tapped tab is not already active, so tapping the current
        // tab sends no request.
        switch (view.getId()) {
            case R.id.myNews:
                if (!mboolean) {
                    mDataList.clear();
                    next_id = "0";
                    mboolean = true;
                    hideNotice();
                    initListView(true);
                }
                break;
            case R.id.myNotice: // 系统通知
                if (!mboolean) {
                    return;
                }
                mboolean = false;
                mDataList.clear();
                sysNextId = "0";
                showNotice();
                initListView(true);
                break;
        }
    }


    /**
     * 隐藏下面的游标
     */
    private void hideNotice() {
        // Marks own messages as the selected tab: the underline drawable moves to myNews and its
        // text turns black.
        myNotice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        myNotice.setTextColor(Color.GRAY);
        myNews.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi);
        myNews.setTextColor(Color.BLACK);
    }

    /**
     * 显示下面的游标
     */
    private void showNotice() {
        // Mirror of hideNotice, moving the underline and black text to the notices tab.
        myNews.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        myNews.setTextColor(Color.GRAY);
        myNotice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
        myNotice.setTextColor(Color.BLACK);
    }
}
