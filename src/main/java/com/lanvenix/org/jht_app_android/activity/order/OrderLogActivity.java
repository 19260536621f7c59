/*
 * Shows the action log of one order. toIntent starts the screen with the order id and a title as
 * extras. onResume calls initListView(false), which posts get_order_log for that id and turns each
 * returned JSON object into a map. It rewrites each map's createtime as text and its target_type
 * through ModeId.iconToShipLog, then refills logList. Because onResume passes false, the success
 * path goes to notifyData, which builds the adapter on the first good answer and only notifies it
 * afterwards. Tapping a row opens ShipLogDetailActivity for that row's id.
 */
package com.lanvenix.org.jht_app_android.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity;
import com.lanvenix.org.jht_app_android.adapter.OrderLogAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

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
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_log)
public class OrderLogActivity extends BaseActivity {
    @ViewById
    TextView txtTitle;
    @ViewById
    ListView listView;
    /**
     * Rows of the log, one map per entry; each load refills it in place, and the item click
     * listener indexes it by list position.
     */
    List<Map<String,Object>> logList = new ArrayList<>();
    /**
     * Stays null until loadListView first runs; notifyData checks it to choose between building
     * the adapter and notifying it.
     */
    OrderLogAdapter orderLogAdapter;
    /**
     * init and initListView read the "id" and "title" extras set here; the intent targets the
     * generated OrderLogActivity_ subclass, which AndroidAnnotations uses to inject the views.
     */
    public static void toIntent(Activity context,String orderId,String title){
        Intent intent = new Intent(context,OrderLogActivity_.class);
        intent.putExtra("id",orderId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    @AfterViews
    void init(){
        txtTitle.setText(getIntent().getStringExtra("title"));
        // The log is loaded by onResume alone; loading it here as well would list every entry
        // twice.
    }

    /**
     *  加载ListView
     */
    private void initListView(final boolean boo){
        // With boo false, as onResume passes it, nothing is cleared here, so the rows already
        // shown stay when a request fails.
        if(boo){
            logList.clear();
        }
        // Built before the request and captured by the callback, which formats every entry of one
        // answer with it.
        final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, String> map = new HashMap<String, String>();
        // The order id comes from the "id" extra that toIntent set.
        map.put("order_id", getIntent().getStringExtra("id"));
        ParamUtils.restPost(this,"get_order_log",map,new RequestCallBackController(){
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int ErrorCode = response.getInt("ErrorCode");
                    // Only ErrorCode 0 counts as success; any other code shows the server's
                    // message and leaves logList as it was.
                    if (ErrorCode == 0) {
                        // Each answer replaces the list (a later resume appended another copy).
                        logList.clear();
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String,Object> mapJson = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
                            if(mapJson.containsKey("createtime")){
                                // createtime is in seconds, so it is multiplied by 1000 for Date;
                                // a value of 90 becomes 90000 ms. The text uses the device's
                                // default time zone.
                                mapJson.put("createtime",sdf.format(new Date(Long.parseLong(mapJson.get("createtime").toString())*1000)));
                            }
                            if(mapJson.containsKey("target_type")){
                                // The mapped value replaces the raw type, and the adapter binds it
                                // to imgView.
                                mapJson.put("target_type",ModeId.iconToShipLog(mapJson.get("target_type").toString()));
                            }
                            logList.add(mapJson);
                        }
                        // Only the first load creates the adapter. Later loads only notify it
                        // about the reloaded logList.
                        if(boo)
                            loadListView();
                        else
                            notifyData();
                    } else {
                        Toast.makeText(OrderLogActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type in the answer lands here; rows added before it
                    // stay in logList, but the adapter is not notified of them.
                    Toast.makeText(OrderLogActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network failures leave logList and the adapter untouched.
                Toast.makeText(OrderLogActivity.this, "加载日志时网络错误,请稍候..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadListView() {
        // The key array and the view id array pair up by index: createtime to txtTime, target_type
        // to imgView, content to txtTitle.
        orderLogAdapter = new OrderLogAdapter(OrderLogActivity.this, logList,
                R.layout.order_log_item,
                new String[]{"createtime", "target_type", "content"},
                new int[]{R.id.txtTime, R.id.imgView, R.id.txtTitle});
        listView.setAdapter(orderLogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so position indexes logList directly; the row's "id"
                // goes to the detail screen.
                ShipLogDetailActivity.toIntent(OrderLogActivity.this, logList.get(position).get("id").toString());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the log on the first start and again on every return to the screen.
        initListView(false);
    }

    /**
     * The first load, with no adapter yet, builds it.
     */
    private void notifyData() {
        if (orderLogAdapter != null)
            orderLogAdapter.notifyDataSetChanged();
        else
            loadListView();
    }
}
