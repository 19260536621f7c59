/*
 * Drives the password-reset screen: the user asks for an SMS code for a phone number, then submits
 * the code with a new password. A send-code click validates the phone and issues a send_authcode
 * GET with stype "2". When the server accepts it, codetype and codeid are stored and the TimeBtn
 * countdown locks the button for 60 seconds. The reset click validates the form and POSTs find_pwd
 * with the stored values. On success it opens LoginActivity_ with the phone prefilled and closes
 * this screen.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.YanZheng;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_retrieve_password)
public class RetrievePasswordActivity extends BaseActivity
{

    @ViewById
    TextView retPhone;
    @ViewById
    TextView retVer;
    @ViewById
    TextView retPwd;
    @ViewById
    Button retVerBtn;
    @ViewById
    TextView title;
    @ViewById
    TextView operation;

    /**
     * Created in init and started only when a code request succeeds.
     */
    private TimeBtn rettime;

    /**
     * Set from a successful send_authcode reply and echoed in the find_pwd request; null until
     * such a reply arrives.
     */
    private String codetype;
    private String codeid;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The layout comes from @EActivity, so nothing else is set up here.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the actionbar_back_bac if it is present.
        getMenuInflater().inflate(R.menu.menu_registered, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The settings item is consumed without action; other items fall through to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @AfterViews
    void init()
    {
        // 60000 ms total at 1000 ms intervals, the same one-minute lock as on the sign-up screen.
        rettime = new TimeBtn(60000, 1000);
        title.setText("找回密码");
        operation.setVisibility(View.GONE);
    }

    @Click(
            {R.id.retVerBtn, R.id.ret}
    )
    public void setOnclick(View view)
    {
        switch (view.getId())
        {
            //获取验证码
            case R.id.retVerBtn:
                // Empty input is rejected before the YanZheng.isMobile format check, and both
                // failures return before any request.
                if (retPhone.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else
                {
                    if (!YanZheng.isMobile(retPhone.getText().toString()))
                    {
                        Toast.makeText(getApplicationContext(), "无效的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Map<String, String> requestParams = new HashMap<>();
                // stype "2" asks send_authcode for a password-retrieval code rather than the
                // sign-up kind ("1").
                requestParams.put("stype", "2");
                requestParams.put("userid", "0");
                requestParams.put("mobile", retPhone.getText().toString());

                RestService restService = new RestServiceImpl();
                restService.get(this, "send_authcode", requestParams, new RequestCallBackController()
                {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        // Only status 200 is handled; other statuses in this callback produce no
                        // feedback.
                        if (statusCode == 200)
                        {
                            try
                            {
                                String message = response.getString("message");
                                int errorCode = response.getInt("ErrorCode");
                                // ErrorCode 0 stores the code identifiers and starts the lock; any
                                // other value shows the server's message.
                                if (errorCode == 0)
                                {
                                    Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();

                                    codetype = response.getString("codetype");
                                    codeid = response.getString("codeid");

                                    //开启倒计时
                                    rettime.start();

                                } else
                                {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        // A transport failure leaves the button enabled, so the user can retry
                        // immediately.
                        Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });


                break;
            case R.id.ret:
                setRegClick();
                break;
        }
    }

    /**
     * Validates the form and submits the reset; the checks run in this order: phone via
     * isMobileNO, password via isPWDNO, then emptiness of phone, code and password.
     */
    public void setRegClick()
    {
        // Read once for the later emptiness check, while the isPWDNO check and the request read
        // the field again.
        String pwd = retPwd.getText().toString();

        if (!YanZheng.isMobileNO(retPhone.getText().toString()))
        {
            Toast.makeText(getApplicationContext(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!YanZheng.isPWDNO(retPwd.getText().toString()))
        {
            Toast.makeText(getApplicationContext(), "密码必须大于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (retPhone.getText().toString().equals(""))
        {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (retVer.getText().toString().equals(""))
        {
            Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwd.equals(""))
        {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        /*找回密码*/
        Map<String, String> requestParams = new HashMap<>();
        // newpwd and new2pwd both carry the single password field, so the two values always match.
        requestParams.put("newpwd", retPwd.getText().toString());
        requestParams.put("new2pwd", retPwd.getText().toString());
        requestParams.put("userid", "0");
        requestParams.put("mobile", retPhone.getText().toString());
        requestParams.put("code", retVer.getText().toString());
        // Taken from the last accepted code request; a newer request overwrites them.
        requestParams.put("stype", codetype);
        requestParams.put("codeid", codeid);

        RestService restService = new RestServiceImpl();
        restService.post(this, "find_pwd", requestParams, new RequestCallBackController()
        {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                if (statusCode == 200)
                {
                    try
                    {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        // ErrorCode 0 means the password was changed; otherwise the server's
                        // message is shown and the form stays open.
                        if (errorCode == 0)
                        {
                            Toast.makeText(getApplicationContext(), "修改密码成功!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(RetrievePasswordActivity.this, LoginActivity_.class);
                            // CLEAR_TOP brings an existing login activity forward and drops what
                            // sits above it, rather than stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Passes the number as phoneStr so the login screen can prefill it.
                            intent.putExtra("phoneStr", retPhone.getText().toString());
                            startActivity(intent);
                            // Finishing removes the reset form, so Back does not return to it.
                            finish();
                        } else
                        {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // Shown for any transport failure of the find_pwd request.
                Toast.makeText(getApplicationContext(), "发送失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //按钮文字随着倒计时的过程而改变
    class TimeBtn extends CountDownTimer
    {
        public TimeBtn(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish()
        {// 计时完毕时触发
            // After 60 seconds the button becomes clickable again with the resend label and the
            // button_1 background.
            retVerBtn.setText("重新获取验证码");
            retVerBtn.setClickable(true);
            retVerBtn.setBackgroundResource(R.drawable.button_1);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            // Each tick keeps the button unclickable and shows whole seconds left; 12900 ms gives
            // 12900 / 1000 = 12.
            retVerBtn.setBackgroundResource(R.drawable.button);
            retVerBtn.setClickable(false);
            retVerBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        }
    }



}
