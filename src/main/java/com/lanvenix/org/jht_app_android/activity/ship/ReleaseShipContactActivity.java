/*
 * Collects the contact details (name, mobile, landline) for a ship being published. It merges them
 * with the fields from earlier steps, which arrive in a Bundle, and posts everything to
 * "publish_ship". toIntent launches the screen with that Bundle, an optional pending-record id and
 * a stored contact. init pre-fills the fields from the user profile, or from the stored contact
 * when an id was given. Each click sets isZanCun and then calls setGoodsContactClick, which
 * validates the fields and posts the request. On success it opens the ship list, or for an
 * existing pending record published outright it first calls updateStatus.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.activity.my.MyShipListActivity_;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.LianXiFangShi;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被发布船信息中填写联系方式页面
 */
@EActivity(R.layout.activity_release_ship_contact)
public class ReleaseShipContactActivity extends BaseActivity {

    @ViewById
    TextView back;
    @ViewById
    TextView title;
    @ViewById
    TextView operation;
    @ViewById
    TextView shipContact;
    @ViewById
    TextView shipPhone;
    @ViewById
    TextView shipTell;
    @ViewById
    TextView textView4;

    @ViewById
    Button zancun;
    @ViewById Button fabu_bottm;

    /**
     * Holds the previous steps' fields; setGoodsContactClick reads every key from it, so it must
     * be non-null when a save is attempted.
     */
    Bundle mBundle;
    LianXiFangShi lianXiFangShi;
    String weiFaBu_id;

    /**
     * Every click branch assigns this before setGoodsContactClick runs. It is read twice: while
     * building the request and again inside the asynchronous success callback.
     */
    boolean isZanCun = false;


    /**
     * The extra keys here must match those read in init. Bundle values are read back with
     * getString, so a non-string entry would end up as null in the request map.
     */
    public static void toIntent(Activity activity, Bundle bundle, String weiFaBu_id,LianXiFangShi lianXiFangShis){
        Intent intent = new Intent(activity,ReleaseShipContactActivity_.class);
        intent.putExtra("mapValue",bundle);
        intent.putExtra("weiFaBu_id",weiFaBu_id);
        intent.putExtra("lianxifangshi",lianXiFangShis);
        activity.startActivity(intent);
    }

    @AfterViews
    void init(){

        // A missing id is normalised to "", so the later equals("") checks cannot throw; an empty
        // id means a brand-new publish.
        weiFaBu_id = getIntent().getStringExtra("weiFaBu_id") == null ? "" : (getIntent().getStringExtra("weiFaBu_id"));
        mBundle = getIntent().getBundleExtra("mapValue");
        ValideUtils.addPhoneQu(shipTell);
        TextUtils.colorText(textView4, 0, 1, Color.RED);
        UserUtils.getUserInfo(this, new UserUtils.UserUtilsCallBack() {
            @Override
            public void callBack(String name, String mobile, String tel) {
                shipContact.setText(name);
                shipPhone.setText(mobile);
                shipTell.setText(tel);
                // The stored contact replaces the profile values only when an id was passed. This
                // assumes the caller also supplied the "lianxifangshi" extra in that case.
                if(!weiFaBu_id.equals("")){
                    lianXiFangShi = (LianXiFangShi)getIntent().getSerializableExtra("lianxifangshi");
                    shipContact.setText(lianXiFangShi.getName());
                    shipPhone.setText(lianXiFangShi.getShoujihao());
                    shipTell.setText(lianXiFangShi.getDianhua());
                }
            }
        });
    }

    /**
     * The operation button and the bottom publish button behave identically as a real publish;
     * only zancun saves a draft.
     */
    @Click({R.id.zancun,R.id.operation,R.id.fabu_bottm})
    public void setOnclick(View view){
        switch (view.getId()) {
            case R.id.zancun:
                isZanCun = true;
                setGoodsContactClick();
                break;
            case R.id.operation:
                isZanCun = false;
                setGoodsContactClick();
                break;
            case R.id.fabu_bottm:
                isZanCun=false;
                setGoodsContactClick();
                break;
        }
    }

    public void setGoodsContactClick(){
        // Checks run in order and stop at the first failure. Example: an empty name shows one
        // toast even if the phone is also blank. The landline is never validated.
        if(shipContact.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"联系人不能为空",Toast.LENGTH_SHORT).show();
            shipContact.setFocusable(true);
        }else if(shipPhone.getText().toString().equals(""))
        {
            Toast.makeText(getApplicationContext(),"手机号码不能为空",Toast.LENGTH_SHORT).show();
            shipPhone.setFocusable(true);
        }
        else if(!ValideUtils.isMobile(ParamUtils.getViewText(shipPhone))){
            Toast.makeText(getApplicationContext(),"手机号码格式错误",Toast.LENGTH_SHORT).show();
            shipPhone.setFocusable(true);
        }
        else{
            // 把前面信息都放到一起
            Map<String,String> map = new HashMap<String,String>();
            // Earlier-step fields go in first. The contact fields are added afterwards with
            // putAll, so they override any bundle key named name, mobile or tel.
            for(String key : mBundle.keySet()){
                String value = mBundle.getString(key);
                map.put(key,value);
            }
            String[] keys = {"name","mobile","tel"};
            Object[] views = {shipContact,shipPhone,shipTell};
            Map<String,String> conMap = ParamUtils.valueToMap(keys, ParamUtils.objectsToView(views));
            map.putAll(conMap);
            // 如果是暂存
            if(isZanCun){
                // The draft flag is added only for a temporary save; a publish omits the key
                // entirely.
                map.put("draft","1");
            }
            // 如果是待发布， 那么进行添加
            if(!weiFaBu_id.equals("")){
                // Sending the id makes the request refer to the existing pending record instead of
                // creating a new one.
                map.put("id",weiFaBu_id);
            }
            ParamUtils.restPost(this, "publish_ship", map, new RequestCallBackController() {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        if(ErrorCode==0){
                            Toast.makeText(getApplicationContext(),"保存成功",Toast.LENGTH_SHORT).show();
                            // Clears the shared list held by ReleaseShipActivity so the next
                            // publish starts empty.
                            ReleaseShipActivity.mDataList.clear();
                            // 暂存或新发布直接跳转到船舶列表，待发布则更改状态
                            if(isZanCun || weiFaBu_id.equals("")){
                                // Example: a draft with or without an id opens the list with type
                                // "5"; a new publish (id "") opens it without a type; a pending
                                // record with an id published directly goes to updateStatus
                                // instead.
                                Intent intent=new Intent(ReleaseShipContactActivity.this, MyShipListActivity_.class);
                                if(isZanCun){
                                    intent.putExtra("type","5");
                                }
                                startActivity(intent);
                                // The activity controller drops the previous screen, and finish
                                // closes this one, so back does not return into the publish flow.
                                ActivityController.removeLastEnd();
                                finish();
                            }else{
                                updateStatus(weiFaBu_id);
                            }
                        }else{
                            // A refused publish shows the server's reason.
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A response missing "message" or "ErrorCode" lands here, and the user
                        // stays on this screen.
                        Toast.makeText(getApplicationContext(),"保存失败,:"+e.toString(),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                    Toast.makeText(getApplicationContext(), "保存失败,请稍后重试...:", Toast.LENGTH_SHORT).show();
                }
            },GetStaticBianLiang.savaText("publish_ship"));
        }
    }

    // 更改待发布船舶的状态
    public void updateStatus(String id) {
        // Uses a GET with a null first argument, unlike the earlier restPost, which received this
        // activity.
        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<>();
        map.put("stype", "2");
        map.put("id", id);
        restService.get(null, "set_bid_publish", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only HTTP 200 is handled; any other status in the success path does nothing.
                // When ErrorCode is nonzero, the server message is shown and the screen stays
                // open.
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int error = response.getInt("ErrorCode");
                        if (error == 0) {
                            Toast.makeText(ReleaseShipContactActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ReleaseShipContactActivity.this, MyShipListActivity_.class);
                            startActivity(intent);
                            ActivityController.removeLastEnd();
                            finish();
                        } else {
                            Toast.makeText(ReleaseShipContactActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // This handler is empty. A failed status update gives no feedback, even though the
            // publish before it already succeeded.
            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }


}
