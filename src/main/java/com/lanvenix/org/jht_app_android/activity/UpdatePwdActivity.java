/*
 * Collects the old password and two copies of the new password from the form, checks them locally,
 * then posts them to the "up_user_pwd" endpoint through RestService. The click handler calls
 * updatePwd. It shows a toast and stops at the first failed check, so a request is sent only when
 * every check passes. A successful response clears the stored user data and login state and opens
 * the login screen, so the user must log in again.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.YanZheng;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity {

	@ViewById
	EditText jiumima;
	@ViewById
	EditText xinmima;
	@ViewById
	EditText regxinmima;
	@ViewById
	Button tijiaobut;
	
	@Click({R.id.tijiaobut})
	void click(View v){
		switch (v.getId()) {
		case R.id.tijiaobut:
			updatePwd();
			break;

		default:
			break;
		}
	}
	
	public void updatePwd() {
		String oldPwd = jiumima.getText().toString();
		String xinPwd = xinmima.getText().toString();
		String regXinPwd = regxinmima.getText().toString();

		// The YanZheng rule for the new password runs before any emptiness check, so its toast is
		// shown first.
		boolean pwd=YanZheng.isPWDNO(xinPwd);
		if (!pwd) {
			Toast.makeText(getApplicationContext(), "密码不能低于6位", Toast.LENGTH_SHORT).show();
			return;
		}
		// These checks run in order, and only the first failing one shows a message.
		if (oldPwd.equals("") && oldPwd != null) {
			Toast.makeText(getApplicationContext(), "旧密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (xinPwd.equals("") && xinPwd != null) {
			Toast.makeText(getApplicationContext(), "新密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!xinPwd.equals(regXinPwd)) {
			Toast.makeText(getApplicationContext(), "两次密码不一样",
					Toast.LENGTH_SHORT).show();
		} else {
			RestService restService = new RestServiceImpl();
			// Both copies of the new password are sent, although they have already been compared
			// equal above.
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("old_pwd", oldPwd);
			parms.put("new_pwd1", xinPwd);
			parms.put("new_pwd2", regXinPwd);

			restService.post(UpdatePwdActivity.this,
					"up_user_pwd", parms,
					new RequestCallBackController() {

						@Override
						public void onRequestSuccess(int statusCode,
								Header[] headers, JSONObject response) {

							// A missing ErrorCode defaults to -1, so success needs HTTP 200 and an
							// explicit ErrorCode of 0.
							if (statusCode == 200 && response.optInt("ErrorCode", -1) == 0) {
								Toast.makeText(UpdatePwdActivity.this,
										"修改成功,请重新登录", Toast.LENGTH_SHORT).show();
								// Stored user data and login state are removed before navigation,
								// so the login screen starts without the old session.
								DBHelper.getInstance(UpdatePwdActivity.this).deleteDataMode("user");
								LoginUtils.removeLoginUser(UpdatePwdActivity.this);
								Intent itent=new Intent(UpdatePwdActivity.this,LoginActivity_.class);
								startActivity(itent);
								// Finishing takes this screen off the back stack once the password
								// has changed.
								UpdatePwdActivity.this.finish();
							} else
								Toast.makeText(UpdatePwdActivity.this, response.optString("message", "发生异常"),
										Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onRequestError(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							// A request error only shows a toast, and the form keeps its input so
							// the user can try again.
							Toast.makeText(UpdatePwdActivity.this, "加载失败,请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					}, GetStaticBianLiang.updateText("up_user_pwd"));
		}
	}

}
