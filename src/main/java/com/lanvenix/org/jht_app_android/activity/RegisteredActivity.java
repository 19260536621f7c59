/*
 * Drives the sign-up screen: the user asks for an SMS verification code, then submits phone, code
 * and password to create an account. A click on the send-code button checks the phone and issues a
 * send_authcode GET. When the server accepts it, the codetype and codeid values from the reply are
 * kept and the TimeCount countdown starts, which locks the button for 60 seconds. The register
 * click runs its own checks and POSTs those stored values with the form. On success it opens
 * LoginActivity_ with the phone number prefilled.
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

/**
 * 注册
 */
@EActivity(R.layout.activity_registered)
public class RegisteredActivity extends BaseActivity
{

    @ViewById
    TextView regPhone;
    @ViewById
    TextView regVer;
    @ViewById
    Button regVerBtn;
    @ViewById
    TextView regPwd;
    @ViewById
    TextView title;
    @ViewById
    TextView operation;
    @ViewById
    TextView agreement;

    /**
     * Built in init and started only after a send_authcode reply with ErrorCode 0, so a failed
     * send never locks the button.
     */
    private TimeCount time;

    /**
     * Both are filled only by a successful send_authcode reply and are sent unchanged as stype and
     * codeid in the register request; before any such reply they are null.
     */
    private String codetype;
    private String codeid;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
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
        // The settings item is consumed with no action; every other item goes to the superclass.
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
        // 60000 ms total with a 1000 ms interval gives roughly one onTick per second for a minute.
        time = new TimeCount(60000, 1000);
        title.setText("注册");
        operation.setVisibility(View.GONE);

        // Turns on anti-aliasing for the agreement text's paint so its glyphs render smoothly.
        agreement.getPaint().setAntiAlias(true);
    }

    /**
     * One handler serves the send-code button, the register button and the agreement link,
     * dispatching on the clicked view's id.
     */
    @Click(
            {R.id.regVerBtn, R.id.reg, R.id.agreement}
    )
    public void setOnclick(View view)
    {
        switch (view.getId())
        {
            //获取验证码
            case R.id.regVerBtn:
                // The empty check runs before the YanZheng.isMobile format check, and each failure
                // shows a toast and returns before any request is made.
                if (regPhone.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!YanZheng.isMobile(regPhone.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(), "无效的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> requestParams = new HashMap<>();
                // stype "1" marks this code request as the sign-up kind; the password-retrieval
                // screen sends "2" to the same endpoint.
                requestParams.put("stype", "1");
                requestParams.put("userid","0");
                requestParams.put("mobile", regPhone.getText().toString());

                RestService restService = new RestServiceImpl();
                restService.get(this, "send_authcode", requestParams, new RequestCallBackController()
                {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        // Only HTTP 200 is examined; any other status reaching this callback is
                        // ignored without feedback.
                        if (statusCode == 200)
                        {
                            try
                            {
                                String message = response.getString("message");
                                int errorCode = response.getInt("ErrorCode");
                                // ErrorCode 0 means the code was sent; any other value shows the
                                // server's message and leaves the button usable.
                                if (errorCode == 0)
                                {
                                    Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();

                                    codetype = response.getString("codetype");
                                    codeid = response.getString("codeid");

                                    //开启倒计时
                                    time.start();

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
                        // On transport failure the countdown is not started, so the user can retry
                        // at once.
                        Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case R.id.reg:
                setRegClick();
                break;
            case R.id.agreement:
                // Opens the agreement page through AgreementActivity.toIntent with a fixed
                // address.
                AgreementActivity.toIntent(this, "http://www.freight-portal.example/welcome/agreement");
                break;
        }
    }

    public void setRegClick()
    {
        String mobiles = regPhone.getText().toString();
        String mifa = regPwd.getText().toString();
        // b_mifa is the isMobileNO result for the phone text and b_pwd the isPWDNO result for the
        // password; both are computed before the emptiness checks use them.
        Boolean b_mifa = YanZheng.isMobileNO(mobiles);
        Boolean b_pwd = YanZheng.isPWDNO(mifa);

        // Checks run in a fixed order: phone empty, phone format, code empty, password empty,
        // password rule; the first failure toasts and returns.
        if (mobiles.equals(""))
        {
            Toast.makeText(getApplicationContext(), "手机不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else
        {
            if (!b_mifa)
            {
                Toast.makeText(getApplicationContext(), "手机格式有误", Toast.LENGTH_SHORT).show();
                return;
            } else
            {
                if (regVer.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else
                {
                    if (mifa.equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        if (!b_pwd)
                        {
                            Toast.makeText(getApplicationContext(), "密码不能低于6位", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
        }

                /*注册*/
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("pwd", regPwd.getText().toString());
        requestParams.put("userid", "0");
        requestParams.put("mobile", regPhone.getText().toString());
        requestParams.put("code", regVer.getText().toString());
        // These come from the most recent successful send_authcode reply, so requesting a new code
        // replaces them.
        requestParams.put("stype", codetype);
        requestParams.put("codeid", codeid);

        RestService restService = new RestServiceImpl();
        restService.post(this, "register", requestParams, new RequestCallBackController()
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
                        // On success the login screen is opened and this activity finished, so
                        // Back does not return to the filled form.
                        if (errorCode == 0)
                        {
                            Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(RegisteredActivity.this, LoginActivity_.class);
                            // With CLEAR_TOP, an existing login activity in the task is brought
                            // forward and the activities above it are removed, instead of stacking
                            // a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The login screen reads phoneStr to prefill the number just
                            // registered.
                            intent.putExtra("phoneStr", regPhone.getText().toString());
                            startActivity(intent);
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
                Toast.makeText(getApplicationContext(), "发送失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Counts down the resend lock on regVerBtn; its callbacks run on the thread that started the
     * timer, the UI thread here.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish()
        {// 计时完毕时触发
            // Restores the resend label, clickability and the original background once the 60
            // seconds are up.
            regVerBtn.setText("重新获取验证码");
            regVerBtn.setClickable(true);
            regVerBtn.setBackgroundResource(R.drawable.button_yanzhegnma);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            // Each tick disables the button and shows the remaining whole seconds; for example
            // 45300 ms left gives 45300 / 1000 = 45.
            regVerBtn.setBackgroundResource(R.drawable.button);
            regVerBtn.setClickable(false);
            regVerBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        }
    }

}
