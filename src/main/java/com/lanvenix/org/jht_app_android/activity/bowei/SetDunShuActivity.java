/*
 * Lets the user enter a waybill weight in tons and submit it. toActivity passes a type, the
 * waybill id and the current weight as extras; onCreate binds the views by id, prefills the
 * current weight, and wires the confirm button to check the input is present, numeric and at least
 * 500 before setZhongLiang posts it. On success the waybill id is stored on
 * MyShipOrderListFlwAdapter, a refresh is broadcast, carrying the id and weight only when type is
 * "1", and the screen closes; cancel just closes.
 */
package com.lanvenix.org.jht_app_android.activity.bowei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListFlwAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置运单重量
 */
public class SetDunShuActivity extends BaseActivity {
    Button quxiao, queding;
    EditText dunshu;
    /**
     * zhongliang is not null-checked, so the launching Intent must carry a non-null "zhongliang"
     * extra or onCreate throws at the equals call.
     */
    String type, yundanid, zhongliang;
   public static void toActivity(Activity act,String type, String yundanId, String
            zhongLiang){
    // Starts this class directly, since it binds views itself with findViewById rather than
    // through generated code.
    Intent it=new Intent(act,SetDunShuActivity.class);
    it.putExtra("type", type);
    it.putExtra("yundanId", yundanId);
    it.putExtra("zhongliang", zhongLiang);
    act.startActivity(it);
}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_dun_shu);
        type = getIntent().getStringExtra("type");
        yundanid = getIntent().getStringExtra("yundanId");
        zhongliang = getIntent().getStringExtra("zhongliang");
        quxiao = (Button) findViewById(R.id.quxiao);
        queding = (Button) findViewById(R.id.queding);
        dunshu = (EditText) findViewById(R.id.dunshu);
        //已经设置过重量
        if (!zhongliang.equals("")) {
            dunshu.setText(zhongliang);
        }
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dunshu.getText() == null || dunshu.getText().toString().equals("")) {
                    Toast.makeText(SetDunShuActivity.this, "请填写有效信息", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                    // Examples: "480" parses to 480.0 and is rejected, "500" passes, and "abc"
                    // throws NumberFormatException and gets the invalid-input message.
                    if (Double.parseDouble(dunshu.getText().toString()) >= 500d) {
                        // The raw text is sent, so the server receives the weight exactly as
                        // typed, not the parsed double.
                        setZhongLiang(dunshu.getText().toString(), type, yundanid, dunshu);
                    } else {
                        Toast.makeText(SetDunShuActivity.this, "不能低于500吨", Toast.LENGTH_SHORT).show();
                    }
                    } catch (NumberFormatException e) {
                        Toast.makeText(SetDunShuActivity.this, "请填写有效信息", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_dun_shu, menu);
        // Shows the menu_set_dun_shu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交重量
     */
    public void setZhongLiang(String zhongLiang, final String type, final String yundan_id, EditText editText) {
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<String, String>();
        // Posts the waybill id, the type as "types" and the weight to up_weight, with an extra
        // value from GetStaticBianLiang.savaText.
        map.put("waybill_id", yundan_id);
        map.put("types", type);
        map.put("weight", zhongLiang);
        restService.post(this, "up_weight", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            Toast.makeText(SetDunShuActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            MyShipOrderListFlwAdapter.ship_id = yundan_id;
                            // Only type "1" puts the waybill id and the new weight on the refresh
                            // broadcast; other types send the bare action.
                            if (type.equals("1")){
                                sendBroadcastWithParams("MyShipOrderListActivity_refTable", "yundanId", yundan_id, "weight", zhongLiang);
                            }else{
                                sendBroadcast("MyShipOrderListActivity_refTable");
                            }

                            finish();
                        } else {
                            Toast.makeText(SetDunShuActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A response missing message or ErrorCode is only printed; the screen stays
                    // open with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(SetDunShuActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }, GetStaticBianLiang.savaText("up_weight"));
    }
}
