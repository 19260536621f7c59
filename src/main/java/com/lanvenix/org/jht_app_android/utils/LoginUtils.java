/*
 * Gates app features behind login and verification checks, restores a saved login from the local
 * database, and syncs per-user config and port lists from the server into DBHelper rows grouped by
 * a mode code. isLogin reads JHTApplication.userid(), and isNameLogin and isShipLogin chain it
 * with asynchronous IdTypeUtils checks, then either run the caller's LoginCallBack or show dialogs
 * that open verification screens. loginInit loads the first saved "user" row into application
 * state, registers the push alias, then requests the user config; removeLoginUser undoes this by
 * deleting the user's rows and resetting the shared flags. Each network method replaces its mode's
 * rows only when the response carries ErrorCode 0.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.activity.LoginActivity;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipownerActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.AtteShipownerActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the state they read and write lives in JHTApplication, in IdTypeUtils
 * static fields and in the DBHelper singleton.
 */
public class LoginUtils {

    /**
     * 判断账号是否登录，否则登入
     */
    public static boolean isLogin(Context activity) {
        // A null, empty or whitespace-only userid counts as logged out. The method returns false
        // at once while the dialog stays open, so callers must stop rather than wait for a later
        // result.
        if (StringUtils.isBlank(JHTApplication.userid())) {
            final BaseDialog baseDialog = new BaseDialog();
            baseDialog.DialogAir(activity, "取消", "是的", "使用此功能需要登录，您需要登录吗", "江海通提醒您", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The login screen is opened with the same context that was passed in, so it
                    // must be one that can start activities.
                    LoginActivity.revolution(activity);
                }
            });
            return false;
        } else
            return true;
    }

    /**
     * 判断账号是不登录登入
     */
    public static boolean isLoginNo() {
        // Same test as isLogin but with no dialog, for silent checks.
        return !StringUtils.isBlank(JHTApplication.userid());
    }

    /**
     * 检查是否实名成功
     */
    public static  void isNameLogin(final Context context, final LoginCallBack callBack){
        // If not logged in, isLogin has already shown its dialog and the callback is never run.
        if(isLogin(context)){
            IdTypeUtils.goodsType(context, new IdTypeUtils.IdTypeCallBack() {
                @Override
                public void callBack(Boolean boo) {
                   // Only a true result from IdTypeUtils.goodsType runs the caller's action; a
                   // false result never calls it.
                   if (boo){
                       callBack.callBack();
                   }else {
                       BaseDialog baseDialog = new BaseDialog();
                       // A goods_is value of "1" only shows a waiting message; any other value
                       // offers to open AtteGoodsOwnerActivity_ to start verification.
                       if (IdTypeUtils.goods_is.equals("1")){
                           baseDialog.DialogMessage(context, IdTypeUtils.ship_typeName, "您的实名认证正在审核中...请耐心等待..");
                       }else {
                           baseDialog.DialogAir(context, "取消", "是的", "使用此功能需要实名认证，您需要认证吗", "江海通提醒您", new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   Intent intentAtte = new Intent(context, AtteGoodsOwnerActivity_.class);
                                   context.startActivity(intentAtte);
                               }
                           });
                       }
                   }
                }
            });
        }
    }

    /**
     * 检查是否已认证船舶，否则引导实名认证或添加船舶
     */
    public static  void isShipLogin(final Context activity, final LoginCallBack callBack){
        // Same pattern as isNameLogin, but it checks ship status first and falls back to the goods
        // check to choose where to send the user.
        if (isLogin(activity)){
            IdTypeUtils.shipType(activity, new IdTypeUtils.IdTypeCallBack() {
                @Override
                public void callBack(Boolean boo) {

                    if (boo){
                        callBack.callBack();
                    }else {
                        BaseDialog baseDialog = new BaseDialog();
                        // ship_is "1" means the ship check is awaiting review, so only a message
                        // is shown and no second request is made.
                        if (IdTypeUtils.ship_is.equals("1")){
                            baseDialog.DialogMessage(activity, IdTypeUtils.ship_typeName, "您的船舶正在认证审核中...请耐心等待..");
                        }else {
                            // This second asynchronous check picks the target screen. A true
                            // result offers ReleaseShipownerActivity_; false with goods_is "1"
                            // shows a waiting message; false otherwise offers
                            // AtteShipownerActivity_.
                            IdTypeUtils.goodsType(activity, new IdTypeUtils.IdTypeCallBack() {
                                @Override
                                public void callBack(Boolean boo) {
                                    // This local dialog hides the outer baseDialog, which this
                                    // branch never uses.
                                    BaseDialog baseDialog = new BaseDialog();
                                    if (boo){
                                        baseDialog.DialogAir(activity, "取消", "是的", "使用此功能需要添加船舶，您需要添加吗", "江海通提醒您", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(activity, ReleaseShipownerActivity_.class);
                                                activity.startActivity(intent);
                                            }
                                        });
                                    }else {
                                        if (IdTypeUtils.goods_is.equals("1")){
                                            baseDialog.DialogMessage(activity, IdTypeUtils.ship_typeName, "您的实名认证正在审核中...请耐心等待..");
                                        }else {
                                            baseDialog.DialogAir(activity, "取消", "是的", "使用此功能需要添加船舶，您需要添加吗", "江海通提醒您", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(activity, AtteShipownerActivity_.class);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }

                }
            });
        }
    }



    /**
     * 初始化账号信息
     */
    public static void loginInit() {
        // Only the first "user" row is read. If there are no rows, nothing changes and the current
        // userid stays as it is.
        List<DataSource> dataSourceList = DBHelper.getInstance(JHTApplication.getMyContext()).getModekeyList("user");
        if (dataSourceList != null && dataSourceList.size() > 0) {
            DataSource userData = dataSourceList.get(0);
            // Saved user rows keep the phone in arg1, the id in uid, the image URL in arg3 and the
            // display name in name. The phone is read here but not used.
            String phone = userData.getArg1(); //账号
            String userid = userData.getUid();
            String imgUrl = userData.getArg3();
            String userName = userData.getName();
            JHTApplication.userid(userid);
            JHTApplication.username(userName);
            JHTApplication.userImgUrl(imgUrl);
            // The push alias is bound to the restored userid before the config request goes out.
            PushUtils.upUserId(JHTApplication.getMyContext(), userid, AliasType.USERID);
            // The config request runs asynchronously, so loginInit returns before the config rows
            // are rewritten.
            restUserConfig(userid);
        }
    }

    /**
     * Callback with no arguments, run only after a check or a download succeeds.
     */
    public interface LoginCallBack {
        public void callBack();
    }

    /**
     * 返回按钮
     */
    public static void onBack(Context context) {
        // With more than one entry in ActivityController.activitys the screen just closes.
        // Otherwise the main screen is started first, so leaving the last tracked screen returns
        // to main. The context must be an Activity, or the cast throws ClassCastException.
        if (ActivityController.activitys.size() > 1) {
            ((Activity) context).finish();
        } else {
            MainJhtActivity_.intent(context).start();
            ((Activity) context).finish();
        }
    }

    /**
     * 获取用户配置信息
     */
    public static void restUserConfig(final String userId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        // The only parameter sent is userid.
        ParamUtils.restPost(null, "user_config", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    // A non-zero ErrorCode or a null user_config leaves the existing config rows
                    // as they are.
                    if (errorCode == 0) {//标识成功获取数据
                        if (!response.isNull("user_config")) {
                            DBHelper dbHelper = DBHelper.getInstance(JHTApplication.getMyContext());
                            // Old rows are deleted before the new object is read. Each key becomes
                            // one row with name set to the key and arg1 set to its value as a
                            // string, so {"a":1} is stored as name "a" with arg1 "1".
                            dbHelper.deleteDataMode("user_config"); ///清空json配置文件
                            JSONObject jobj = response.getJSONObject("user_config");
                            Iterator<String> keys = jobj.keys();
                            List<DataSource> list = new ArrayList<DataSource>();
                            while (keys.hasNext()) {
                                String key = keys.next().toString();
                                DataSource source = new DataSource();
                                source.setName(key);
                                source.setModecode("user_config");
                                source.setArg1(jobj.getString(key));
                                list.add(source);
                            }
                            // All keys are inserted in one batch. Any exception is swallowed and
                            // request errors are ignored, so failures give no sign at all.
                            dbHelper.addDataTable(list);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable exception) {

            }
        });
    }

    /**
     * 销毁登陆账号
     */
    public static void removeLoginUser(Context context) {
        // The push alias is removed with the current userid, which is why this call must come
        // before userid is cleared below.
        PushUtils.removeUserId(JHTApplication.userid(), AliasType.USERID);
        DBHelper dbHelper = DBHelper.getInstance(context);
        // The user, order and config rows are deleted, but the "sport" and "cysport" port rows are
        // kept.
        dbHelper.deleteDataMode("user");
        dbHelper.deleteDataMode("user_torder");
        dbHelper.deleteDataMode("user_corder");
        dbHelper.deleteDataMode("user_config");
        // A null userid makes isLogin and isLoginNo report logged out.
        JHTApplication.userid(null);
        // The status flags are reset to "0", so the next user is not shown a "pending review"
        // message left over from this one.
        IdTypeUtils.goods_is = "0";
        IdTypeUtils.ship_is = "0";
        UserUtils.exitUser();
    }

    /**
     * 获取常用港口
     */
    public static void getMyPort(final LoginCallBack loginCallBack) {
        // The request is sent with an empty parameter map.
        Map<String, String> mapLogin = new HashMap<String, String>();
        ParamUtils.restPost(null, "my_port", mapLogin, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Responses with any status other than 200 are ignored.
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) { //成功获取港口代码
                            LogUtils.d("log", "获取常用港口数据成功");
                            DBHelper dbHelper = DBHelper.getInstance(JHTApplication.getMyContext());
                            // The old "cysport" rows are deleted before port_list is parsed. If
                            // the array is missing or an element is not an object, the
                            // JSONException is caught with the table already empty and the
                            // callback not run.
                            dbHelper.deleteDataMode("cysport");
                            List<DataSource> dataSourcesList = new ArrayList<DataSource>();
                            JSONArray arr = response.getJSONArray("port_list");
                            for (int i = 0; i < arr.length(); i++) {
                                DataSource dataSource = new DataSource();
                                JSONObject obj = (JSONObject) arr.get(i);
                                dataSource.setUid(obj.get("id").toString());
                                dataSource.setName(obj.get("name").toString());
                                dataSource.setModecode("cysport");
                                dataSourcesList.add(dataSource);
                            }
                            dbHelper.addDataTable(dataSourcesList);
                            // Runs only after the rows are stored. Here it is called without a
                            // null check, so callers must pass a non-null callback.
                            loginCallBack.callBack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable exception) {

            }
        });
    }

    /**
     * 获取港口信息
     */
    public static void getHarbor(final LoginCallBack loginCallBack) {
        // Unlike the other requests, this one goes straight through RestServiceImpl and sends null
        // parameters.
        RestService restService = new RestServiceImpl();
        restService.post(null, "all_port", null, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) { //成功获取港口代码
                            LogUtils.d("log", "获取港口数据成功");
                            DBHelper dbHelper = DBHelper.getInstance(JHTApplication.getMyContext());
                            dbHelper.deleteDataMode("sport");
                            List<DataSource> dataSourcesList = new ArrayList<DataSource>();
                            JSONArray arr = response.getJSONArray("port_list");
                            for (int i = 0; i < arr.length(); i++) {
                                DataSource dataSource = new DataSource();
                                JSONObject obj = (JSONObject) arr.get(i);
                                dataSource.setUid(obj.get("id").toString());
                                dataSource.setName(obj.get("name").toString());
                                // Each port row also keeps fst_letter in arg1 and pinyin in arg2,
                                // beyond its id and name.
                                dataSource.setArg1(obj.get("fst_letter").toString());
                                dataSource.setArg2(obj.get("pinyin").toString());
                                dataSource.setModecode("sport");
                                dataSourcesList.add(dataSource);
                            }
                            dbHelper.addDataTable(dataSourcesList);
                            // A null callback is allowed here, for callers that only want the
                            // table refreshed.
                            if (loginCallBack != null) {
                                loginCallBack.callBack();
                            }
                        } else {
                            // A non-zero ErrorCode shows the server's message as a toast through
                            // the application context, and the old rows are kept.
                            Toast.makeText(JHTApplication.getMyContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable exception) {
                // A network failure is only logged: the rows are unchanged and the callback is not
                // run.
                LogUtils.d("log", "获取港口数据失败");
            }
        });
    }

}
