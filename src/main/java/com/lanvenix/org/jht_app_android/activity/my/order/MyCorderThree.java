/*
 * Last step of the order form: prefills the contact fields from UserUtils, checks them, adds them
 * to the Bundle that arrived under MyCorderOne.BUNDLE_KEY and posts every field to the free_order
 * service. The button calls next(), which validates and then calls restPost(). A reply with
 * ErrorCode 0 shows success, calls ActivityController.removeLastEnd, opens MyCJOrderActivity and
 * goes back. Any other code shows the server's message.
 */
package com.lanvenix.org.jht_app_android.activity.my.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_corder_three)
public class MyCorderThree extends BaseActivity {
    @ViewById
    TextView textView4;
    @Extra(MyCorderOne.BUNDLE_KEY)
    Bundle mbundle;
    @ViewById
    EditText edit_name;
    @ViewById
    EditText edit_phone;
    @ViewById
    EditText edit_tel;
    public static void toIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MyCorderThree_.class);
        intent.putExtra(MyCorderOne.BUNDLE_KEY, bundle);

        context.startActivity(intent);
    }
    @AfterViews
    void init(){
        ValideUtils.addPhoneQu(edit_tel);
        TextUtils.colorText(textView4, 0, 1, Color.RED);
        UserUtils.getUserInfo(this,new UserUtils.UserUtilsCallBack() {
            @Override
            public void callBack(String name, String phone, String tel) {
                edit_name.setText(name);
                edit_tel.setText(tel);
                edit_phone.setText(phone);
            }
        });
        // Paired by index, so name and mobile are required; the telephone field is optional and is
        // checked in valide().
        final View[] views = new View[]{edit_name, edit_phone};
        final String[] message = new String[]{"姓名不能为空！", "手机号不能为空！"};
        findViewById(R.id.operation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(mbundle, views, message);
            }
        });
    }


    /**
     * A blank telephone passes. Text that is non-blank after trimming must pass isPhone, which
     * receives the untrimmed text.
     */
    private boolean valide() {
        boolean boo = true;
        if(ParamUtils.getViewText(edit_tel).trim().length()>0)
        if (!ValideUtils.isPhone(ParamUtils.getViewText(edit_tel))) {
            boo = false;
            Toast.makeText(this, "电话号码验证失败", Toast.LENGTH_SHORT).show();
            edit_tel.requestFocus();
        }
        return boo;
    }

    private void next(final Bundle bundle, View[] views, String[] message) {
        // The && short-circuits, so the telephone check and its toast run only after the required
        // fields pass.
        if (ValideUtils.isValide(views, message) && valide() ) {
            // The Bundle is null when the activity was started without the extra; then nothing is
            // sent and the user is told to enter the goods again.
            if (bundle!= null) {
                bundle.putString("bidder_name", ParamUtils.getViewText(edit_name));// 竞价人姓名
                bundle.putString("bidder_mobile", ParamUtils.getViewText(edit_phone)); // 竞价人手机号
                bundle.putString("bidder_tel",ParamUtils.getViewText(edit_tel));  // 竞价人电话号码
                restPost(bundle);
            } else {
                Toast.makeText(this, "参数错误，请重新输入货物信息！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void restPost(Bundle bundle) {
        // Only the keys copied here are sent, so a field added to the Bundle earlier in the flow
        // also needs a line here. A key missing from the Bundle is put as null.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("goods_zzgk", bundle.getString("goods_zzgk"));
        map.put("goods_xzgk", bundle.getString("goods_xzgk"));
        map.put("goods_hwzl", bundle.getString("goods_hwzl"));
        map.put("goods_hwlx", bundle.getString("goods_hwlx"));
        map.put("goods_load_date", bundle.getString("goods_load_date"));
        map.put("goods_load_float", bundle.getString("goods_load_float"));
        map.put("goods_lgsj", bundle.getString("goods_lgsj"));
        map.put("price", bundle.getString("price"));
        map.put("order_type", bundle.getString("order_type"));
        map.put("goods_img", bundle.getString("goods_img"));
        map.put("goods_img_list", bundle.getString("goods_img_list"));
        map.put("goods_description", bundle.getString("goods_description"));
        map.put("name", bundle.getString("name"));
        map.put("mobile", bundle.getString("mobile"));
        map.put("bidder_name", bundle.getString("bidder_name"));
        map.put("bidder_mobile", bundle.getString("bidder_mobile"));
        map.put("bidder_tel", bundle.getString("bidder_tel"));
        map.put("is_myself", bundle.getString("is_myself"));
        ParamUtils.restPost(this, "free_order", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only status 200 is handled; any other status reaching this callback shows
                // nothing.
                if (statusCode == 200) {
                    String message ="";
                    int ErrorCode =0;
                    try {
                        // message is read before ErrorCode, so a reply that lacks either field
                        // goes to the catch and shows the parse-failure toast.
                        message=response.getString("message");
                        ErrorCode=response.getInt("ErrorCode");
                        if(ErrorCode==0) {
                            Toast.makeText(MyCorderThree.this, "添加订单成功", Toast.LENGTH_SHORT).show();
                            ActivityController.removeLastEnd();
                            // A 承运 order's creator carries it (uid_b), and those orders are listed on
                            // the goods tab (true).
                            MyCJOrderActivity.toIntent(MyCorderThree.this,true);
                            LoginUtils.onBack(MyCorderThree.this);
                        }else{
                            Toast.makeText(MyCorderThree.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyCorderThree.this, "添加订单返回结果解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every error gets the same toast. mbundle still holds the order data, so the
                // button can be pressed again.
                Toast.makeText(MyCorderThree.this, "添加订单失败", Toast.LENGTH_SHORT).show();
            }

        });
    }
}
