/*
 * Lists the user's ports from "my_port" in a pull-down-to-refresh list, with a menu to add ports
 * through the port list screen or enter delete mode. In delete mode the adapter is rebuilt with
 * isDelete true, and selected ids collect in the static MyCYGangKouAdapter.deletePortId list.
 * Pressing the operation button again sends one "del_my_port" request per selected id. Each
 * successful reply removes its row by delete_id and rebuilds the adapter. Loads always append, so
 * every caller clears list first, and onResume reloads the whole list each time the page shows.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.port.PortListActivity_;
import com.lanvenix.org.jht_app_android.adapter.MyCYGangKouAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;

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

@EActivity(R.layout.activity_my_cygang_kou)
public class MyCYGangKouActivity extends BaseActivity {

    @ViewById
    PullToRefreshListView chuangYongGangKouListView;


    @ViewById
    TextView changkou;
    @ViewById
    TextView xinzeng;


    @ViewById
    TextView operation;
    @ViewById
    TextView shanchu;
    @ViewById
    RelativeLayout rela_caidan;

    /**
     * Replaced by a new instance on every initListAdapter call; the rows live in list, which every
     * instance shares.
     */
    MyCYGangKouAdapter myCYGangKouAdapter;
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * Tracks whether rela_caidan is shown, so the operation button can toggle it.
     */
    Boolean b_caidan=false;//true的话表示打开菜单，false表示关闭菜单
    Boolean isUpdate = false;//true表示删除状态，false表示非删除状态
    /**
     * Passed to every new adapter to choose delete-mode rows; it is true between pressing
     * "shanchu" and pressing "完成".
     */
    Boolean isDelete = false;

    @AfterViews
    void init(){
        View emptyView = findViewById(R.id.empty_id);
        chuangYongGangKouListView.setEmptyView(emptyView);

        // Only pull-down from the top is enabled here, and each pull reloads the whole list.
        chuangYongGangKouListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        chuangYongGangKouListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    // Loads append, so the rows and any pending delete selection are cleared
                    // before the reload.
                    list.clear();
                    if (myCYGangKouAdapter != null) myCYGangKouAdapter.notifyDataSetChanged();
                    MyCYGangKouAdapter.deletePortId.clear();
                    initListView(false,isDelete);
                } else {
                    LogUtils.i("tex", "上拉加载更多... ");
                    initListView(true,isDelete);
                }

            }
        });
    }

    @Click({R.id.xinzeng ,R.id.shanchu , R.id.operation})
    void click(View view){

        switch (view.getId()){
            case R.id.xinzeng:
                Intent intent = new Intent(MyCYGangKouActivity.this ,PortListActivity_.class);
                startActivity(intent);
                // The menu is closed as the port list screen opens; onResume then reloads, so a
                // newly added port appears on return.
                rela_caidan.setVisibility(View.GONE);
                b_caidan=false;
                break;
            case R.id.shanchu:
                // Stale selections are dropped before entering delete mode, and the rebuilt
                // adapter shows the delete rows.
                MyCYGangKouAdapter.deletePortId.clear();
                operation.setText("完成");
                rela_caidan.setVisibility(View.GONE);
                isUpdate = true;
                isDelete = true;
                initListAdapter(isDelete);
                break;
            case R.id.operation:
                // Outside delete mode the button only toggles the menu; inside it, the button
                // confirms the deletions.
                if(!isUpdate) {
                    if (b_caidan) {
                        rela_caidan.setVisibility(View.GONE);
                        b_caidan = false;
                    } else {
                        rela_caidan.setVisibility(View.VISIBLE);
                        b_caidan = true;
                    }
                }else{
                    LogUtils.d("tag", MyCYGangKouAdapter.deletePortId.toString());

                    // This is the adapter's static list itself; each id is passed to deletePort as
                    // its own final value, so clearing the list after the loop does not affect
                    // requests already sent.
                    List<String> ports = MyCYGangKouAdapter.deletePortId;
                    // Set before the requests so both the immediate rebuild and each delete
                    // callback draw normal rows.
                    isDelete = false;
                    for (int i=0;i<ports.size();i++){
                        deletePort(ports.get(i),new CallBack() {
                            @Override
                            public void callBack() {
                                initListAdapter(isDelete);
                            }
                        });
                    }
                    // Leaves delete mode on screen at once; each successful delete reply rebuilds
                    // again after removing its row.
                    initListAdapter(isDelete);
                    MyCYGangKouAdapter.deletePortId.clear();
                    isUpdate = false;
                    b_caidan = false;
                    operation.setText("管理");
                }
                break;
        }
    }

    //初始化列表
    void initListView(final Boolean loadMore, final Boolean isDelete) {

        RestService restService = new RestServiceImpl();

        Map<String, String> mapLogin = new HashMap<String, String>();

        // my_port is called with no parameters; the reply holds the whole list, not a page.
        restService.get(null, "my_port", mapLogin, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");

                        if (errorCode == 0) {
                            if (response.get("port_list") instanceof JSONArray) {
                                JSONArray jsonArray = response
                                        .getJSONArray("port_list");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray
                                            .getJSONObject(i);
                                    // Rows are appended to the shared list, which is why onRefresh
                                    // and onResume clear it first.
                                    list.add(JsonUtils.jsonToMap(json));
                                }
                            } else {
                                GetToasst.noData(MyCYGangKouActivity.this);
                            }


                        } else {
                            // A non-zero ErrorCode shows the server's message, and the existing
                            // rows stay.
                            Toast.makeText(getApplicationContext(),
                                    message, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after a JSONException, and rebuilds the adapter with the mode
                        // captured when the load started.
                        initListAdapter(isDelete);

                        myCYGangKouAdapter.notifyDataSetChanged();
                        chuangYongGangKouListView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试",
                        Toast.LENGTH_SHORT).show();
                chuangYongGangKouListView.onRefreshComplete();

            }
        });

    }

    void initListAdapter(Boolean isDelete){
        // The adapter gets the shared list and shows each row's "name" in R.id.changkou; isDelete
        // selects the row mode.
        myCYGangKouAdapter = new MyCYGangKouAdapter(this, list, R.layout.act_definition_mycygangkou, new String[]{"name"}, new int[]{R.id.changkou},isDelete);
        chuangYongGangKouListView.setAdapter(myCYGangKouAdapter);
        myCYGangKouAdapter.notifyDataSetChanged();
    }

    //删除港口的请求
    public void deletePort(final String portId, final CallBack callBack) {
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", portId);
        // Unlike the list load, this call passes an extra argument built from "del_my_port".
        restService.get(null, "del_my_port", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            for (int i = 0; i<list.size();i++){
                                // Matches the row's delete_id text against the requested id and
                                // removes only the first match.
                                if (list.get(i).get("delete_id").toString().equals(portId)) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(getApplicationContext(),
                                    message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // Rebuilds the caller's view after any 200 reply, even when ErrorCode was
                        // non-zero or parsing failed, but not after a failed request.
                        callBack.callBack();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request leaves its row in the list; the caller has already left delete
                // mode.
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }
        } ,GetStaticBianLiang.chanChuText("del_my_port"));
    }

    //删除回调
    public interface  CallBack{
        /**
         * Invoked from deletePort's finally block after each 200 reply.
         */
        void callBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first because initListView appends; this reload runs each time the page comes to
        // the front.
        list.clear();
        initListView(false,isDelete);
    }
}
