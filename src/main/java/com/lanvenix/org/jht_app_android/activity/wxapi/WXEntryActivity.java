/*
 * Reuses WXCallbackActivity from the Umeng social library unchanged, adding no behaviour of its
 * own.
 */
package com.lanvenix.org.jht_app_android.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
