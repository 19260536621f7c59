/*
 * Shows two paginated lists of comments fetched from the user_comments endpoint, one requested
 * with types 1 and one with types 2, each in its own pull-to-refresh list whose header shows a
 * star average and a count. Both lists load once in init. After that, pulling down clears a list
 * and reloads it from next_id 0, and pulling up asks for the page after the stored next_id. Each
 * success callback appends rows with uname masked, rebuilds that list's adapter and jumps to the
 * position recorded before the request. Tapping a tab label slides its panel in and the other one
 * out, and mboo records which panel is current.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyCreditAdapter;
import com.lanvenix.org.jht_app_android.adapter.MyShipCreditAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;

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
 * 描述：我的信誉度
 */
@EActivity(R.layout.activity_my_credit)
public class MyCreditActivity extends BaseActivity {
    @ViewById PullToRefreshListView hblist_view;
    @ViewById TextView hbTview;
    @ViewById LinearLayout myHbLinear;
    @ViewById PullToRefreshListView cblist_view;
    @ViewById TextView cbTview;
    @ViewById LinearLayout myCbLinear;
    MyCreditAdapter myCreditAdapter;
    MyShipCreditAdapter myShipCreditAdapter;
    /**
     * True while the first (types 1) panel is current. click animates only when the tapped tab
     * differs from this state, so repeated taps on the current tab do nothing.
     */
    boolean mboo = true;
    /**
     * Row counts recorded when a request starts, used afterwards by setSelection. For example,
     * with 10 rows loaded, a pull-up stores 10.
     */
    int cbindex = 0, hbindex = 0;
    /**
     * Paging cursors sent as next_id. They are reset to "0" for a fresh load and overwritten with
     * the response's next_id before ErrorCode is checked, so a response carrying an error code
     * still moves the cursor.
     */
    String cbnext_id = "0", hbnext_id = "0";
    /**
     * Backing rows for the two adapters, one map per comment after uname masking. Each new adapter
     * is given these same list instances, so clearing a list and notifying empties the shown rows.
     */
    private List<Map<String, Object>> hblist = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> cblist = new ArrayList<Map<String, Object>>();
    View hbheader, cbheader;
    TextView hbtextView16, cbtextView16, hbtextView17, cbtextView17;
    LinearLayout hbll, cbll;

    /**
     * Headers are added here, before initHBAdapter and initCBAdapter first call setAdapter from a
     * response callback, which older ListView versions require for addHeaderView.
     */
    @AfterViews void init() {
        // BOTH allows pull-down to reload and pull-up to fetch more; onRefresh tells them apart
        // with isHeaderShown.
        hblist_view.setMode(PullToRefreshBase.Mode.BOTH);
        cblist_view.setMode(PullToRefreshBase.Mode.BOTH);
        View emptyView = findViewById(R.id.empty_id);
        View emptyViewTwo = findViewById(R.id.empty_id_two);
        hblist_view.setEmptyView(emptyView);
        cblist_view.setEmptyView(emptyViewTwo);
        //首次加入头布局
        hbheader = View.inflate(this, R.layout.header_mycredit, null);
        cbheader = View.inflate(this, R.layout.header_myshipcredit, null);
        // Both header layouts reuse the same ids, so each lookup is scoped to its own inflated
        // header rather than to the activity.
        hbtextView16 = (TextView) hbheader.findViewById(R.id.textView16);
        cbtextView16 = (TextView) cbheader.findViewById(R.id.textView16);
        hbtextView17 = (TextView) hbheader.findViewById(R.id.textView17);
        cbtextView17 = (TextView) cbheader.findViewById(R.id.textView17);
        hbll = (LinearLayout) hbheader.findViewById(R.id.ll);
        cbll = (LinearLayout) cbheader.findViewById(R.id.ll);
        hblist_view.getRefreshableView().addHeaderView(hbheader);
        cblist_view.getRefreshableView().addHeaderView(cbheader);
        hblist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down: rows are cleared and notified first so stale rows disappear while the
                // reload runs, then the cursor is reset. The null check covers a pull made before
                // the first response has created the adapter.
                if(refreshView.isHeaderShown()){
                    hblist.clear();
                    if (myCreditAdapter != null) myCreditAdapter.notifyDataSetChanged();
                    initHBListView(false);
                }else{
                    // Pull-up: existing rows stay and the request continues from the stored
                    // next_id.
                    initHBListView(true);
                }
            }
        });
        cblist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(refreshView.isHeaderShown()){
                    cblist.clear();
                    if (myShipCreditAdapter != null) myShipCreditAdapter.notifyDataSetChanged();
                    initCBListView(false);
                }else{
                    initCBListView(true);
                }
            }
        });
        // Both initial loads are issued together; each callback touches only its own list, cursor,
        // header and tab label.
        initHBListView(false);
        initCBListView(false);
    }
    /**
     * Each branch acts only when the other panel is current, so the slide animations never replay
     * for the tab already shown.
     */
    @Click({R.id.hbTview, R.id.cbTview})
    void click(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.hbTview:
                if (!mboo) {
                    hideRight();
                    mboo = true;
                }
                break;
            case R.id.cbTview:
                if (mboo) {
                    showRight();
                    mboo = false;
                }
                break;
        }
    }

    /**
     * Marks the first tab active by swapping the bottom drawables and text colors, then slides the
     * second panel out to the right while the first slides in from the left, both over 300 ms.
     */
    private void hideRight() {
        cbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.yingcang);
        hbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
        cbTview.setTextColor(getResources().getColor(R.color.btn_gray));
        hbTview.setTextColor(getResources().getColor(R.color.text_color));
        YoYo.with(Techniques.SlideOutRight).duration(300).playOn(myCbLinear);
        YoYo.with(Techniques.SlideInLeft).duration(300).playOn(myHbLinear);
    }

    /**
     * The second panel is made visible before it slides in from the right while the first slides
     * out to the left; the drawable and color swaps mirror hideRight.
     */
    private void showRight() {
        hbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.yingcang);
        cbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
        myCbLinear.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(myHbLinear);
        YoYo.with(Techniques.SlideInRight).duration(300).playOn(myCbLinear);
        hbTview.setTextColor(getResources().getColor(R.color.btn_gray));
        cbTview.setTextColor(getResources().getColor(R.color.text_color));
    }

    //货盘评价      1
    public void initHBListView(Boolean aBoolean) {
        // false means a fresh load, so the cursor restarts at "0"; true keeps the cursor from the
        // last response to fetch the following page.
        if (!aBoolean) {hbnext_id = "0";}
        // Recorded before any rows are appended, so initHBAdapter can return to the point where
        // the new page begins.
        hbindex = hblist.size();
        RestService restService = new RestServiceImpl();
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("next_id", hbnext_id);
        // types 1 selects this list's comments; initCBListView sends 2 to the same endpoint.
        mapLogin.put("types", "1");
        restService.get(null, "user_comments", mapLogin, new RequestCallBackController() {
            @Override public void onRequestSuccess(int StatusCode, Header[] headers, JSONObject response) {
                // Only a 200 status is processed; for any other status this callback does nothing.
                if (StatusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        hbnext_id = response.getString("next_id");
                        String hbString = response.getString("comments_count");
                        // A JSON null or the literal string "null" skips the star row and leaves
                        // earlier stars in place. getInt truncates a value such as 4.6 to 4, and a
                        // value it cannot convert is swallowed by the inner catch.
                        if ((!response.isNull("comments_avg")) && (!response.getString("comments_avg").equals("null"))) {
                            try {
                                int comments_avg = response.getInt("comments_avg");
                                hbtextView16.setText(comments_avg + "星");
                                hbll.removeAllViews();//先移除顶部所有的图片，防止刷新时重复加入
                                // One star image per whole point of the average; for example, 3
                                // adds three ImageViews.
                                for (int i = 0; i < comments_avg; i++) {
                                    ImageView imageView = new ImageView(MyCreditActivity.this);
                                    imageView.setImageResource(R.drawable.wujiaoxing);
                                    hbll.addView(imageView);
                                }
                            } catch (Exception e) {}
                        }
                        // comments_count is shown exactly as received, in both the tab label and
                        // the header.
                        hbTview.setText("货盘评价（" + hbString + ")");
                        hbtextView17.setText("船主评价(" + hbString + ")");
                        // With ErrorCode 0, a comments_list that is not an array is taken as the
                        // end of the data and only toasts a completion notice. A non-zero code
                        // toasts the server's message instead.
                        if (errorCode == 0) {
                            if(response.get("comments_list") instanceof JSONArray){
                                JSONArray jsonArray = response.getJSONArray("comments_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String unameStr = object.get("uname").toString();
                                    // The stored name keeps only its first character followed by
                                    // three asterisks; for example, a four-character name becomes
                                    // its first character plus "***".
                                    String nameNew = unameStr.substring(0, 1) + "***";
                                    object.put("uname", nameNew);
                                    // The masked object becomes one row map; its uname, contents
                                    // and createtime keys feed the adapter's from-array.
                                    hblist.add(JsonUtils.jsonToMap(object));
                                }
                            }else {
                                Toast.makeText(MyCreditActivity.this, "货盘评价加载完成", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MyCreditActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // finally also runs after a JSONException, so rows appended before the
                        // failure are still shown and the pull indicator is released.
                        initHBAdapter();
                        hblist_view.onRefreshComplete();
                    }
                }
            }

            @Override public void onRequestError(int StatusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                // On a request error the rows and cursor stay unchanged, so the next pull-up asks
                // for the same page again.
                Toast.makeText(MyCreditActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                hblist_view.onRefreshComplete();
            }
        });
    }

    //船盘评价      2
    public void initCBListView(Boolean aBoolean) {
        // Same flow as initHBListView but with types 2, writing to cblist, cbnext_id, cbTview and
        // the second header.
        if (!aBoolean) {cbnext_id = "0";}
        cbindex = cblist.size();
        RestService restService = new RestServiceImpl();
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("next_id", cbnext_id);
        mapLogin.put("types", "2");
        restService.get(null, "user_comments", mapLogin, new RequestCallBackController() {
            @Override public void onRequestSuccess(int StatusCode, Header[] headers, JSONObject response) {
                if (StatusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        cbnext_id = response.getString("next_id");
                        String cbString = response.getString("comments_count");
                        cbTview.setText("船盘评价(" + cbString + ")");
                        cbtextView17.setText("货主评价(" + cbString + ")");
                        // Unlike the first list, a blank comments_avg string also skips the star
                        // row, via StringUtils.isBlank. The count labels here are set before the
                        // average is parsed.
                        if (!response.isNull("comments_avg") && !StringUtils.isBlank(response.getString("comments_avg")) &&
                            !response.getString("comments_avg").equals("null")) {
                            try {
                                int comments_avg = response.getInt("comments_avg");
                                cbtextView16.setText(comments_avg + "星");
                                cbll.removeAllViews();//先移除顶部所有的图片，防止刷新时重复加入
                                for (int i = 0; i < comments_avg; i++) {
                                    ImageView imageView = new ImageView(MyCreditActivity.this);
                                    imageView.setImageResource(R.drawable.wujiaoxing);
                                    cbll.addView(imageView);
                                }
                            } catch (Exception e) {}
                        }
                        if(errorCode == 0){
                            if(response.get("comments_list") instanceof JSONArray){
                                JSONArray jsonArray = response.getJSONArray("comments_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String unameStr = object.get("uname").toString();
                                    String nameNew = unameStr.substring(0, 1) + "***";
                                    object.put("uname", nameNew);
                                    cblist.add(JsonUtils.jsonToMap(object));
                                }
                            }else {
                                Toast.makeText(MyCreditActivity.this, "船盘评价加载完成", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(MyCreditActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // As in the first list, the adapter is rebuilt and the indicator released
                        // even when parsing stopped partway.
                        initCBAdapter();
                        cblist_view.onRefreshComplete();
                    }
                }
            }

            @Override public void onRequestError(int StatusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                Toast.makeText(MyCreditActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                cblist_view.onRefreshComplete();
            }
        });
    }

    /**
     * A new adapter over the shared hblist is built on every response, binding uname, contents and
     * createtime to the row views by array position. setSelection counts the header as position 0,
     * so after a pull-up from 10 rows the tenth old row lands at the top with the new rows below
     * it.
     */
    public void initHBAdapter() {
        myCreditAdapter = new MyCreditAdapter(this, hblist, R.layout.activity_definition_mycredit,
                                                    new String[]{"uname","contents","createtime"},
                                                    new int[]{R.id.name,R.id.textView19,R.id.data});
        hblist_view.setAdapter(myCreditAdapter);
        myCreditAdapter.notifyDataSetChanged();
        hblist_view.getRefreshableView().setSelection(hbindex);
        hblist_view.onRefreshComplete();
    }

    /**
     * Mirror of initHBAdapter for cblist, using cbindex for the jump position.
     */
    public void initCBAdapter() {
        myShipCreditAdapter = new MyShipCreditAdapter(this, cblist, R.layout.activity_definition_mycredit,
                                                        new String[]{"uname","contents","createtime"},
                                                        new int[]{R.id.name,R.id.textView19,R.id.data});
        cblist_view.setAdapter(myShipCreditAdapter);
        myShipCreditAdapter.notifyDataSetChanged();
        cblist_view.getRefreshableView().setSelection(cbindex);
        cblist_view.onRefreshComplete();
    }
}
