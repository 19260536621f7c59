/*
 * Fetches one waybill's list over REST and rebuilds the given container from the reply: first a
 * ShipAddLogView header built from the first data item, then one ShipTxtView row per log entry of
 * every data item, in reply order. initListView posts the request and does all parsing inside the
 * success callback; addView builds and appends each log row. The header variant depends on whether
 * the reply allows operation (send_ship is "yes" and is_operating is 1). Any parse failure stops
 * the rebuild part-way, leaving the rows already added, and shows a "no data" toast.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.view.ShipAddLogView;
import com.lanvenix.org.jht_app_android.view.ShipTxtView;
import com.lanvenix.org.jht_app_android.view.ShipTxtView_;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderUtils {

    public static void initListView(final Activity activity, final String id, final ViewGroup view, final int order_index,
                                    final int postion, final MyShipOrderListActivity.OnClickItemInterface callback) {
        // One formatter is shared by the waybill and log timestamps, so both show as "yyyy-MM-dd
        // HH:mm".
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, String> mapJson = new HashMap<String, String>();
        mapJson.put("waybill_id", id);
        // The request goes through the four-argument restPost, which passes a null loading text.
        ParamUtils.restPost(activity, "waybill_list", (Map) mapJson, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    // A non-zero ErrorCode shows the server's message instead and leaves the
                    // container untouched.
                    if (errorCode == 0) {
                        if (view != null) {
                            // Clearing first keeps a reload from stacking a second header and a
                            // duplicate set of rows.
                            view.removeAllViews();
                        }
                        Boolean booSendShip = response.getString("send_ship").equals("yes") ? true : false;
                        int opera = 0;
                        // opera is 1 only when both conditions hold; for example send_ship "yes"
                        // with is_operating 0 gives 0.
                        if (booSendShip && response.getInt("is_operating") == 1) {
                            opera = 1;
                        } else {
                            opera = 0;
                        }

                        // The header is built from data[0] only, so an empty data array throws
                        // here and lands in the "no data" toast.
                        Map<String, Object> map_ = JsonUtils.jsonToMap(response.getJSONArray("data").getJSONObject(0));
                        if (opera == 1) {
                            // The operable header uses the overload without the "order" argument;
                            // the other uses the overload that takes it.
                            ShipAddLogView shipAddLogView = ShipAddLogView.toBuild(activity, order_index, postion, callback, map_);
                            view.addView(shipAddLogView);
                        } else if (opera == 0) {
                            ShipAddLogView shipAddLogView = ShipAddLogView.toBuild(activity, "order", order_index, postion, callback, map_);
                            view.addView(shipAddLogView);
                        }
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i1);
                            String status = jsonObject.getString("status");
                            Map<String, Object> m_time = new HashMap<String, Object>();
                            Map<String, Object> map = JsonUtils.jsonToMap(jsonObject);

                            map.put("opera", opera);//是否可操作：1 可操作，0 不可操作
                            // create_time arrives as a string and must parse as a long; a
                            // non-numeric value throws and ends the rebuild.
                            map.put("create_time", DateUtils.getDateStringByLong(Long.parseLong(jsonObject.getString("create_time")),
                                    simpleDateFormat));
                            JSONArray logJson = new JSONArray();
                            // A missing or JSON-null log leaves the empty array, so that item adds
                            // no rows.
                            if (!jsonObject.isNull("log")) {
                                logJson = jsonObject.getJSONArray("log");
                            }
                            List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();
                            for (int j = 0; j < logJson.length(); j++) {//内层循环log
                                JSONObject l = logJson.getJSONObject(j);
                                Map<String, Object> mMap = JsonUtils.jsonToMap(l);
                                mMap.put("createtime", DateUtils.getDateStringByLong(Long.parseLong(l.getString("createtime")),
                                        simpleDateFormat));
                                // img_list is required on every log entry; if it is absent
                                // getJSONArray throws and later entries are not shown.
                                JSONArray imgs = l.getJSONArray("img_list");
                                List<String> list = new ArrayList<String>();
                                for (int z = 0; z < imgs.length(); z++) {
                                    list.add(imgs.getString(z));
                                }
                                mMap.put("img_list", list);
                                String yd = "";
                                // yd is "end" when the entry's ext1 equals its parent item's
                                // status, otherwise "wc"; addView passes it on to the row.
                                if (l.getString("ext1").equals(status)) {
                                    yd = "end";
                                } else {
                                    yd = "wc";
                                }
                                mMap.put("yd", yd);
                                // Rows are appended as they are parsed, after the header, so
                                // on-screen order follows the reply.
                                addView(activity, mMap, view);

                                log.add(mMap);
                            }
                            map.put("log", log);
                        }
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(activity, "加载列表数据网络错误,请稍候再试...", Toast.LENGTH_SHORT).show();
            }
        }
        );
    }

    /**
     * Builds one log row from a parsed log map and appends it to viewGroup. The keys content,
     * createtime, yd and target_type must be present, since toString on a missing value throws;
     * the caller's try block then catches it.
     */
    private static void addView(final Activity activity, Map m, ViewGroup viewGroup) {
        ShipTxtView stv = ShipTxtView_.build(activity);
        List<String> imgs = (List<String>) m.get("img_list");
        // Entries with at least one image use the text-and-image layout; an empty list uses the
        // text-only layout.
        if (imgs != null && imgs.size() > 0) {
            stv.setTextImgView(m.get("content").toString(), m.get("createtime").toString(),
                    m.get("yd").toString(), imgs.toArray(new String[0]),
                    m.get("target_type").toString());
        } else {
            stv.setTextView(m.get("content").toString(), m.get("createtime").toString(),
                    m.get("yd").toString(), m.get("target_type").toString());
        }
        // The row's tag holds the log id so the click handler can read it back without holding the
        // map.
        stv.setTag(m.get("id"));
        stv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getViewTag turns a null tag into "", so a row without an id still opens the
                // detail screen, with an empty id.
                ShipLogDetailActivity.toIntent(activity, ParamUtils.getViewTag(v));
            }
        });
        viewGroup.addView(stv);
    }

}
