/*
 * Sets up push messaging through PushAgent and ties the current user to the device by alias.
 * initPush enables push and installs a click handler that routes a notification's custom JSON to
 * ModeId.pushToIntent. All methods share the static mPushAgent; upUserId and getmPushAgent create
 * it if needed, but removeUserId uses it directly, so one of those or initPush must run first.
 * Alias changes run on new threads, and when push is disabled they wait for registration to
 * finish. getDeviceInfo builds a device identifier with fallbacks, and getDeviceId reads it back
 * out.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    private static PushAgent mPushAgent;

    public static void initPush(Context context) {
        // Also starts the library's update check and turns on analytics encryption before push is
        // configured.
        UmengUpdateAgent.update(context);
        AnalyticsConfig.enableEncrypt(true);
        mPushAgent = PushAgent.getInstance(context);
        //关闭调试模式
        mPushAgent.setDebugMode(false);
        // Turns off the library's own log output along with push debug mode.
        Log.LOG = false;
        //开启推送
        mPushAgent.enable();

        customClick(mPushAgent);
    }

    /**
     * 自定义通知打开动作
     */
    private static void customClick(PushAgent mPushAgent) {
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                JSONObject jsonObject;
                try {
                    // A custom payload that is not valid JSON is logged and the tap then does
                    // nothing.
                    jsonObject = new JSONObject(msg.custom);
                    ModeId.pushToIntent(context, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    public static PushAgent getmPushAgent(Context context) {
        if (mPushAgent == null) mPushAgent = PushAgent.getInstance(context);
        return mPushAgent;
    }

    public static void upUserId(Context context, final String userid, final String aliasType) {
        if (mPushAgent == null) mPushAgent = PushAgent.getInstance(context);
        boolean mPushAgentStatus = mPushAgent.isEnabled();
        // When push is already enabled the alias is added at once; otherwise enable is called and
        // the alias is added from the registration callback.
        if (mPushAgentStatus) {
            LogUtils.d("mPushAgentStatus", "true");
            LogUtils.wtf("umeng_upload_userid", userid);
            addAlias(userid, aliasType);
        } else {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(final String s) {
                    addAlias(userid, aliasType);
                }
            });
        }
    }

    private static void addAlias(final String userid, final String aliasType) {
        // Runs on a new thread so the caller does not wait; a failure is logged and not reported
        // to the caller.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    mPushAgent.addAlias(userid, aliasType);
                    LogUtils.d("umeng_addAlias_callback", "jht_android");
                } catch (Exception e) {
                    LogUtils.d("umeng_addAlias_callback", "error");
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public static void removeUserId(final String userid, final String aliasType) {
        // Dereferences mPushAgent without a null check, so this needs an earlier initPush,
        // getmPushAgent or upUserId call.
        boolean mPushAgentStatus = mPushAgent.isEnabled();
        if (mPushAgentStatus) {
            removeAlias(userid, aliasType);
        } else {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(final String s) {
                    removeAlias(userid, aliasType);
                }
            });
        }
    }

    private static void removeAlias(final String userid, final String aliasType) {
        // Same threading and error handling as addAlias.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    mPushAgent.removeAlias(userid, aliasType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The identifier falls back in order: the telephony device id, then the Wi-Fi MAC
            // address, then ANDROID_ID.
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // The MAC is recorded under its own key even when it is not used as the device id.
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception in the lookup gives null instead of JSON.
        return null;
    }

    public static String getDeviceId(Context context) {
        String json = getDeviceInfo(context);
        String deviceid = "";
        // A null info string, or a failure reading the key, gives "".
        if (json == null) {
            return deviceid;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            deviceid = jsonObject.getString("device_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceid;
    }
}
