/*
 * Lets the user pick or type a berth and a berthing time for one waybill, for either loading or
 * unloading, and submit it to the server. On start, init reads the waybill id, berth type and
 * order id from the launching Intent, hands the time view to GetTime, and calls initOrserPort.
 * That request fetches the order's waybills, prefills berth and time from the matching waybill,
 * and records the load and unload port ids; only then does initGridView load the chosen port's
 * berths into the shared list field behind the grid. Tapping a grid item copies it into the berth
 * field, its delete icon removes it on the server and from list, and save validates, posts,
 * broadcasts a refresh and closes.
 */
package com.lanvenix.org.jht_app_android.activity.bowei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListFlwAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.configuration.GetTime;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;

import java.text.SimpleDateFormat;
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

@EActivity(R.layout.activity_set_bo_wei)
public class SetBoWeiActivity extends BaseActivity {
    @ViewById
    GridView boweilishi;
    @ViewById
    EditText setbowei;
    @ViewById
    TextView selectboweiDate, operation;
    /**
     * Set only by initOrserPort's success handler and read by initGridView, which is why
     * initGridView is started from that handler rather than from init.
     */
    public String zhuangzaiPort, xiezaiPort;
    /**
     * Waybill id from the "id" extra; matched against each waybill in initOrserPort and sent as
     * yundan_id by save.
     */
    String yundanid = "";
    /**
     * "1" means loading and "2" unloading; with any other value nothing is prefilled and
     * initGridView sends no port_id.
     */
    String berth_type = "";
    String orderid = "";
    SetBoWeiAdapter setboweiadapter;
    /**
     * Backs the grid adapter: initGridView appends to it without clearing, item clicks index into
     * it by position, and del removes from it.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
public static void toActivity(Activity activity,String ship_id,String type,String order_id){
    Intent it=new Intent(activity,SetBoWeiActivity_.class);
    it.putExtra("id", ship_id);
    it.putExtra("berth_type", type);
    it.putExtra("order_id",order_id);
    activity.startActivity(it);
}
    @AfterViews void init(){
        // Missing extras become "" so the later equals calls and request parameters never see
        // null.
        yundanid = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        berth_type = getIntent().getStringExtra("berth_type") == null ? "" : getIntent().getStringExtra("berth_type");
        orderid = getIntent().getStringExtra("order_id") == null ? "" : getIntent().getStringExtra("order_id");
        GetTime.getTime(this,selectboweiDate);
        boweilishi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly, which holds because the adapter is built on
                // this same list.
                Map<String, Object> map = list.get(position);
                setbowei.setText(map.get("name").toString());
                // The item's port_id is kept as the field's tag alongside the visible name.
                setbowei.setTag(map.get("port_id").toString());
            }
        });
        // Starts the request chain; the grid is filled only after this request succeeds.
        initOrserPort(orderid);
    }

    @Click(R.id.operation)
    void click(View view) {
        switch (view.getId()) {
            case R.id.operation:
                save();
                break;
        }
    }


    public void initOrserPort(String order) {
        RestService service = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", order);
        // Asks for every waybill of the order so the one matching yundanid can be found.
        service.post(this, "waybill_list", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            zhuangzaiPort = response.getString("load_port");
                            xiezaiPort = response.getString("unload_port");
                            // When data is not an array nothing is prefilled, but the berth grid
                            // is still loaded.
                            if (response.get("data") instanceof JSONArray) {
                                JSONArray array = response.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    // Each matching waybill overwrites the fields, so if several
                                    // ids match the last one wins; with no match the fields keep
                                    // their earlier values.
                                    if (jsonObject.getString("id").equals(yundanid)) {
                                        if (berth_type.equals("1")) {
                                            setbowei.setText(jsonObject.getString("load_berth"));
                                            selectboweiDate.setText(jsonObject.getString("load_kaobo_time"));
                                        } else if (berth_type.equals("2")) {
                                            setbowei.setText(jsonObject.getString("unload_berth"));
                                            selectboweiDate.setText(jsonObject.getString("unload_kaobo_time"));
                                        }
                                    }
                                }
                            }
                            // Runs only on ErrorCode 0, after the port ids are set; on a server
                            // error, a non-200 status or a JSON error the grid stays empty.
                            initGridView();
                        } else {
                            Toast.makeText(SetBoWeiActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A missing key such as load_port lands here, is only printed, and skips
                        // the grid load.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(SetBoWeiActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 保存泊位
     * berth_type 1 装船 2 卸船
     */
    public void save() {
        // Time and a trimmed berth name are both required; an empty time is reported first.
        String kaoboDate1 = selectboweiDate.getText() == null ? "" : selectboweiDate.getText()
                .toString();
        String name = setbowei.getText() == null ? "" : setbowei.getText().toString().trim();
        if (kaoboDate1.equals("")) {
            Toast.makeText(getApplicationContext(), "时间不能为空", Toast.LENGTH_SHORT).show();
        } else if (name.equals("")) {
            Toast.makeText(getApplicationContext(), "泊位不能为空", Toast.LENGTH_SHORT).show();
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The time text is taken to lack seconds, so ":00" is appended to fit the yyyy-MM-dd
            // HH:mm:ss pattern before DateUtils converts it; the number is sent as text.
            kaoboDate1 = DateUtils.getDatePaseInt(kaoboDate1 + ":00", simpleDateFormat) + "";
            RestService restService = new RestServiceImpl();
            Map<String, String> map = new HashMap<String, String>();
            map.put("yundan_id", yundanid);
            map.put("berth_name", name);
            map.put("berth_type", berth_type);
            map.put("kaobo_time", kaoboDate1);
            // The extra argument comes from GetStaticBianLiang.savaText keyed by the same action
            // name.
            restService.post(this, "add_berth", map, new RequestCallBackController() {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (statusCode == 200) {
                        try {
                            String message = response.getString("message");
                            int errorCode = response.getInt("ErrorCode");
                            if (errorCode == 0) {
                                Toast.makeText(getApplicationContext(), "泊位设置成功", Toast.LENGTH_SHORT).show();
                                // Stores the waybill id in MyShipOrderListFlwAdapter's static
                                // ship_id before broadcasting the refresh action and closing.
                                MyShipOrderListFlwAdapter.ship_id = yundanid;
                                sendBroadcast("MyShipOrderListActivity_refTable");
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }, GetStaticBianLiang.savaText("add_berth"));
        }
    }


    /**
     * Requires zhuangzaiPort or xiezaiPort to be set already, so it is called only from
     * initOrserPort's success handler.
     */
    public void initGridView() {
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        if (berth_type.equals("1")) {
            map.put("port_id", zhuangzaiPort);
        } else if (berth_type.equals("2")) {
            map.put("port_id", xiezaiPort);
        }
        restService.post(this, "user_port_berthlist", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            if (response.get("data") instanceof JSONArray) {
                                JSONArray array = response.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    // Each berth becomes a map; the keys name, id and port_id are
                                    // read later by the item click, the adapter and the delete
                                    // handler.
                                    list.add(JsonUtils.jsonToMap(jsonObject));
                                }
                                // A new adapter is made on each call, but it always wraps the same
                                // list field.
                                setboweiadapter = new SetBoWeiAdapter(SetBoWeiActivity.this, list,
                                        R.layout.act_def_setbowe, new String[]{"name"}, new
                                        int[]{R.id.name});
                                boweilishi.setAdapter(setboweiadapter);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Binds each berth's name to R.id.name and wires the row's delete icon.
     */
    public class SetBoWeiAdapter extends SimpleAdapter {

        public SetBoWeiAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                               String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            Map<String, Object> map = (Map<String, Object>) getItem(position);
            ImageView delButton = (ImageView) v.findViewById(R.id.del);
            // The berth id rides on the delete icon's tag; the tag and listener are reset on every
            // getView because rows are recycled across positions.
            delButton.setTag(map.get("id").toString());
            delButton.setOnClickListener(new DelBoWeiHis());
            return v;
        }

    }

    /**
     * Handles taps on a row's delete icon by deleting the berth whose id is in the icon's tag.
     */
    public class DelBoWeiHis implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.del:
                    String id = v.getTag().toString();
                    del(id);
                    break;
            }
        }

        /**
         * Posts del_berth and, on ErrorCode 0, removes the berth from list and refreshes the grid;
         * on failure the row stays.
         */
        public void del(final String id) {
            RestService restService = new RestServiceImpl();
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            restService.post(SetBoWeiActivity.this, "del_berth", map, new RequestCallBackController() {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (statusCode == 200) {
                        try {
                            String message = response.getString("message");
                            int errorCode = response.getInt("ErrorCode");
                            if (errorCode == 0) {
                                // Entries whose id equals the deleted id are removed from the
                                // shared list.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).get("id").toString().equals(id)) {
                                        list.remove(list.get(i));
                                    }
                                }
                                // setboweiadapter is set by the time a row can be tapped, since
                                // rows only exist once initGridView has built it.
                                setboweiadapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
