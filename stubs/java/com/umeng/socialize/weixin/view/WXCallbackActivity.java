/*
 * Stand-in for the Umeng social SDK's WeChat callback activity (not served by any registry):
 * WeChat would start it with the share result; there is no WeChat here, so it only closes itself.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
