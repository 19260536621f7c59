/*
 * Shows a bundled HTML page in a WebView and, once that page has finished loading, posts a request
 * to the server and passes the returned "data" object into the page's loadData script function.
 * The activity is started either with a ship id or with a url code; the url code may carry a path
 * plus a query string, which initData splits into the request path and parameters. The page calls
 * back through the "demo" JavaScript object: a click either hands JSON parameters to
 * ModeId.pushToIntent or opens another instance of this activity for the clicked menu code.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_ship_report_form)
public class ShipReportFormActivity extends BaseActivity {
    boolean mIsErrorPage = false;
    /**
     * Created along with the activity on the main thread, so runnables posted from the JavaScript
     * bridge run on the UI thread.
     */
    Handler mHandler = new Handler();
    View mErrorView;
    @ViewById  WebView webView;
    @ViewById LinearLayout linearLayout;
    String shipId;
    String urlCode;
    /**
     * Two entry points: this one fills only the "id" extra and the other only "urlCode", so in
     * init one of the two fields is normally null.
     */
    public static void toIntent(Context cox, String shipid){
        Intent i = new Intent(cox, ShipReportFormActivity_.class);
        i.putExtra("id",shipid);
        cox.startActivity(i);
    }
    public static void toUrlCodeIntent(Context cox, String urlCode){
        Intent i = new Intent(cox, ShipReportFormActivity_.class);
        i.putExtra("urlCode",urlCode);
        cox.startActivity(i);
    }

    @AfterViews
    void init(){
        shipId=getIntent().getStringExtra("id");
        urlCode=getIntent().getStringExtra("urlCode");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置为自己
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                initData(urlCode);
            }
        });
        // Registered before loadUrl so the page can reach the "demo" object from its first script.
        webView.addJavascriptInterface(new DemoJavaScriptInterface(),"demo");
        webView.loadUrl("file:///android_asset/html/data.html");
    }

    /**
     * Builds the request path and parameters: with a blank urlCode the path stays
     * "ship_voyage_list" and only ship_id is sent; otherwise the part before "?" becomes the path,
     * e.g. "report?x=1&y" gives path "report", parameter x=1, and "y" is dropped because it has no
     * "=".
     */
    void initData(String urlCode){
        String url1 = "ship_voyage_list";
        Map<String,String> map = new HashMap<String,String>();
        if(!StringUtils.isBlank(shipId)){
            map.put("ship_id",shipId);
        }
        if(!StringUtils.isBlank(urlCode)){
            int paramInt = urlCode.indexOf("?");
            if(paramInt == -1){
                url1 =urlCode;
            }else{
                url1 =urlCode.substring(0, paramInt);
                String paramStr = urlCode.substring(paramInt+1, urlCode.length());
                String[] param = paramStr.split("&");
                for(int i = 0; i<param.length;i++){
                    String p = param[i];

                    paramInt = p.indexOf("=");
                    if(paramInt != -1){
                        // Splits on the first "=", so "a=b=c" yields key "a" and value "b=c"; a
                        // key repeated later, or a ship_id in the url code, overwrites the earlier
                        // entry.
                        map.put(p.substring(0,paramInt), p.substring(paramInt+1, p.length()));
                    }
                }
            }
        }
        ParamUtils.restPost(this, url1, map, new RequestCallBackController() {


            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {

                    try {
                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        // Only ErrorCode 0 on a 200 response reaches the page; every other
                        // outcome, including parse errors and request errors, leaves the page
                        // unchanged.
                        if(ErrorCode==0){


                            JSONObject json = response.getJSONObject("data");
                            JSONObject jo = new JSONObject();
                            jo.put("content",json);
                            // The data is wrapped as {"content": data} and its JSON text is placed
                            // directly into the script call, with true as the second argument.
                            webView.loadUrl("javascript:loadData(" + jo.toString() + ",true)");


                        }



                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {


            }
        });
    }

    public class DemoJavaScriptInterface {

        DemoJavaScriptInterface() {
        }

        /**
         * This is not called on the UI thread. Post a runnable to handle
         * the click on the UI thread.
         */
        @JavascriptInterface
        public void clickonAndroid(String menuCode,final String menuParams,String menuName) {

            LogUtils.i("string",menuCode);
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Non-blank menuParams take precedence; if they are not valid JSON the stack
                    // trace is printed and nothing opens.
                    if(!StringUtils.isBlank(menuParams)){
                        try {
                            JSONObject jsonObject = new JSONObject(menuParams);
                            ModeId.pushToIntent(ShipReportFormActivity.this,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        if(!StringUtils.isBlank(menuCode)){
                            // The menu code becomes the url code of a new instance, so each click
                            // can open a further level of reports.
                            toUrlCodeIntent(ShipReportFormActivity.this,menuCode);
                        }
                    }

                }
            });
        }

    }


}
