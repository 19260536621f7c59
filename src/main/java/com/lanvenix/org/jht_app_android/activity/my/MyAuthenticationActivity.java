/*
 * Shows a two-row list of identity-authentication names, one for the goods-owner type and one for
 * the ship-owner type, and opens the matching authentication screen when a row is tapped. init
 * starts a load that posts my_id_auth twice in sequence and stores each reply in static fields of
 * IdTypeUtils. It then copies the two names into list and builds or refreshes the adapter.
 * Pull-down refresh repeats the same chain with the flag off, and each failure path ends the
 * refresh indicator.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.AtteShipownerActivity_;
import com.lanvenix.org.jht_app_android.adapter.MyAuthAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.IdTypeUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_authentication)
public class MyAuthenticationActivity extends BaseActivity {
    /**
     * Both values are sent as the types request parameter and also serve as switch labels in
     * initTypes, which a String switch allows only because these final fields are initialized with
     * literals.
     */
    final String goods_type = "1";
    final String ship_type = "2";

    @ViewById
    PullToRefreshListView list_view;

    @ViewById
    TextView back;
    @ViewById
    TextView operation;


    /**
     * Backing rows for the adapter. The list is refilled in place rather than replaced, so
     * notifyDataSetChanged on the existing adapter picks up the new rows.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    MyAuthAdapter listAdapter;

    /**
     * The first load passes true so that it builds the adapter; pull-down refresh then reloads
     * with false.
     */
    @AfterViews
    public void init() {

        this.initListView(true);

        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // With pull-from-start mode the header is the only refresh source, and this check
                // ignores any other trigger.
                if (refreshView.isHeaderShown()) {

                    MyAuthenticationActivity.this.initListView(false);

                }

            }
        });


    }


    /**
     * With true, builds the adapter and row click handling. With false, refreshes the existing
     * adapter, building one first if no earlier load got that far, and then ends the refresh
     * spinner.
     */
    private void loadAdpter(Boolean boo) {
        if (boo) {
            listAdapter = new MyAuthAdapter(getApplicationContext(),
                    list, R.layout.activity_my_authentication_item,
                    new String[]{"goodsType"},
                    new int[]{R.id.goods_type});
            list_view.setAdapter(listAdapter);
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    // Position 1 opens goods-owner authentication and position 2 opens ship-owner
                    // authentication; other positions open no screen.
                    if(position==0){
                        Toast.makeText(getApplicationContext(),"0000", Toast.LENGTH_SHORT).show();
                    }else if(position==1){
                        intent = new Intent(getApplicationContext(), AtteGoodsOwnerActivity_.class);
                        startActivity(intent);
                    }else if(position==2){
                        intent = new Intent(getApplicationContext(), AtteShipownerActivity_.class);
                        startActivity(intent);
                    }
                }
            });

        } else {

            if (listAdapter == null) {
                loadAdpter(true);
            } else {
                listAdapter.notifyDataSetChanged();
            }
            list_view.onRefreshComplete();
        }
    }

    /**
     * Runs the two my_id_auth requests one after another through nested callbacks, goods first and
     * then ship. The rows are rebuilt only after both succeed, so a failure in either leaves the
     * current list untouched.
     */
    private void initListView(final Boolean boo) {
        initTypes(goods_type,new MyCallBack() {
            @Override
            public void callBack() {
                initTypes(ship_type, new MyCallBack() {
                    @Override
                    public void callBack() {
                        // Clearing first keeps repeated refreshes from stacking duplicate rows;
                        // the rows are always ordered goods first, then ship.
                        list.clear();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("goodsType", IdTypeUtils.goods_typeName);
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("goodsType", IdTypeUtils.ship_typeName);
                        list.add(map);
                        list.add(map1);
                        loadAdpter(boo);
                    }
                });
            }
        });

    }

    /**
     * Posts one status request. On success, the status and the name go into IdTypeUtils static
     * fields, which outlive this screen and feed the rows, and the callback continues the chain. A
     * server error, bad JSON or a network failure shows a toast, ends the refresh and stops the
     * chain.
     */
    private void initTypes(final String type, final MyCallBack boo) {
        Map param = new HashMap<>();
        param.put("types", type);
        ParamUtils.restPost(this, "my_id_auth", param, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                String message;
                int ErrorCode;
                try {
                    message = response.getString("message");
                    ErrorCode = response.getInt("ErrorCode");
                    if (ErrorCode == 0) {
                        switch (type) {
                            //认证货主信息
                            case goods_type:
                                IdTypeUtils.goods_is = response.getString("is_authed");
                                IdTypeUtils.goods_typeName = response.getString("authed_name");
                                break;
                            //认证船舶信息
                            case ship_type:
                                IdTypeUtils.ship_typeName = response.getString("authed_name");
                                IdTypeUtils.ship_is = response.getString("is_authed");
                                break;
                            default:
                                break;
                        }
                        boo.callBack();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        list_view.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "数据有误", Toast.LENGTH_SHORT).show();
                    list_view.onRefreshComplete();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "网络错误,请稍候...", Toast.LENGTH_SHORT).show();
                list_view.onRefreshComplete();
            }
        });
    }


    /**
     * Continuation step that initListView uses to run the two requests in order.
     */
    private interface MyCallBack {
        void  callBack();
    }
}
