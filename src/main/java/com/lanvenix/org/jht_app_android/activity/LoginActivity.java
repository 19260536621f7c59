/*
 * Runs the phone-and-password login. If JHTApplication already holds a user id, the screen goes
 * straight to pushToIntent; otherwise setLogClick checks the input and posts a login request. A
 * successful reply saves the user into JHTApplication, the push alias, LoginUtils config and a
 * DBHelper row under mode user, then calls pushToIntent. pushToIntent forwards to a target
 * described by intent extras when toTaskIntent supplied them, and always ends with
 * LoginUtils.onBack.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.update.UpdateManager;
import com.lanvenix.org.jht_app_android.utils.AliasType;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.PushUtils;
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

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    JHTApplication jhtApplication;
    public String pwd_text;

    @ViewById
    TextView back;
    @ViewById
    TextView title;
    @ViewById
    TextView operation;
    @ViewById
    TextView logPhone;
    @ViewById
    TextView logPwd;
    @ViewById
    TextView logForgetPwd;
    @ViewById
    TextView logReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates menu_registered; the settings item is consumed without any action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_registered, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A user id that is already set means no login is needed. A phoneStr extra fills in the phone
     * field and moves focus to the password, so only that remains to type; the operation view is
     * hidden only on this path.
     */
    @AfterViews
    void init() {
        title.setText("登录江海通");
        if (!StringUtils.isBlank(JHTApplication.userid())) {
            pushToIntent();
        } else {
            String phoneStr = getIntent().getStringExtra("phoneStr");
            if (phoneStr != null) {
                logPhone.setText(phoneStr);
                logPwd.requestFocus();
            }
            operation.setVisibility(View.GONE);
        }
    }


    /**
     * Register and forgot-password open their generated activities on top of this one without
     * finishing it.
     */
    @Click({R.id.log, R.id.logReg, R.id.logForgetPwd})
    public void setOnclick(View v) {
        switch (v.getId()) {
            case R.id.log:
                setLogClick();
                break;
            case R.id.logReg:
                Intent intent1 = new Intent(this, RegisteredActivity_.class);
                startActivity(intent1);
                break;
            case R.id.logForgetPwd:
                Intent intent2 = new Intent(this, RetrievePasswordActivity_.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses the
     * field: empty phone, empty password, phone format, then password length. For example, phone
     * 138 with password abc fails the format check, so the short password is not reported until
     * the phone is valid.
     */
    public void setLogClick() {

        if (logPhone.getText().toString().equals("")) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            logPhone.requestFocus();
        } else if (logPwd.getText().toString().equals("")) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            logPwd.requestFocus();
        } else if (!YanZheng.isMobile(logPhone.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            logPhone.requestFocus();
        } else if (logPwd.getText().toString().length() < 6) {
            Toast.makeText(this, "密码无效，必须大于或等于6位", Toast.LENGTH_SHORT).show();
            logPwd.requestFocus();
        } else {
            // pwd_text keeps the entered password on the instance. Among the request parameters,
            // userid is sent as 0, and the push device id, the platform and the app version code
            // are sent as text.
            pwd_text = logPwd.getText().toString();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            Map<String, String> mapLogin = new HashMap<String, String>();
            mapLogin.put("mobile", logPhone.getText().toString());
            mapLogin.put("userid", "0");
            mapLogin.put("pwd", logPwd.getText().toString());
            mapLogin.put("device_id", PushUtils.getDeviceId(this));
            mapLogin.put("device_type", "android");
            mapLogin.put("driver_version", "" + UpdateManager.getVersionCode(this));
            RestService restService = new RestServiceImpl();
            restService.post(
                    this,
                    "login",
                    mapLogin,
                    new RequestCallBackController() {

                        @Override
                        public void onRequestSuccess(int statusCode,
                                                     Header[] headers, JSONObject response) {
                            // Only a 200 reply with ErrorCode 0 logs the user in, and another
                            // ErrorCode shows the server message. A success callback with another
                            // status shows nothing, and a missing userid, mobile or username lands
                            // in the catch with no toast.
                            if (statusCode == 200) {
                                try {
                                    String message = response.getString("message");
                                    int ErrorCode = response.getInt("ErrorCode");
                                    if (ErrorCode == 0) {
                                        Toast.makeText(getApplicationContext(),
                                                "登录成功", Toast.LENGTH_SHORT).show();
                                        String userid = response.getString("userid");
                                        String mobile = response.getString("mobile");
                                        String userName = response.getString("username");
                                        String userImgUrl = "";
                                        // user_img_url is optional. When it is null, the image url
                                        // in JHTApplication is left unchanged and the database row
                                        // gets an empty Arg3.
                                        if (!response.isNull("user_img_url")) {
                                            userImgUrl = response
                                                    .getString("user_img_url");
                                            JHTApplication.userImgUrl(userImgUrl);
                                        }
                                        JHTApplication.username(userName);
                                        JHTApplication.userid(userid);
                                        PushUtils.upUserId(LoginActivity.this,
                                                userid,
                                                AliasType.USERID);

                                        LoginUtils.restUserConfig(userid);

                                        DataSource dataSource = new DataSource();
                                        dataSource.setUid(userid);
                                        dataSource.setArg1(mobile);
                                        dataSource.setName(userName);
                                        dataSource.setModecode("user");
                                        dataSource.setArg3(userImgUrl);
                                        DBHelper dbHelper = DBHelper.getInstance(LoginActivity.this);
                                        // Old user rows are deleted before the insert, so the
                                        // database keeps just this login's row, with the mobile in
                                        // Arg1 and the image url in Arg3.
                                        dbHelper.deleteDataMode("user");
                                        dbHelper.addDataTable(dataSource);

                                        // The screen is left only after the user has been stored.
                                        pushToIntent();
                                    } else {
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onRequestError(int statusCode,
                                                   Header[] headers, String responseString,
                                                   Throwable throwable) {
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    /**
     * The extras and json extras are set by toTaskIntent. When extras is present, three entries
     * are read, so callers must pass at least three strings. A JSONException while parsing leaves
     * jsonObject null, which is still passed on, and LoginUtils.onBack runs in every case.
     */
    private void pushToIntent() {
        String[] extras = getIntent().getStringArrayExtra("extras");
        if (extras != null && extras.length > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ModeId.customToClassByType(JHTApplication.getMyContext(), extras[0], extras[1], extras[2], jsonObject);
        }
        LoginUtils.onBack(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a Context that is not an Activity.
     */
    public static void revolution(Context activity) {
        Intent intent = new Intent(activity, LoginActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Carries the target to open after login, the extra strings plus the JSON as text, which
     * pushToIntent reads back. jsonObject must not be null, since its toString is called here.
     */
    public static void toTaskIntent(Context activity, JSONObject jsonObject, String... extra) {
        Intent intent = new Intent(activity, LoginActivity_.class);
        intent.putExtra("extras", extra);
        intent.putExtra("json", jsonObject.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

}
