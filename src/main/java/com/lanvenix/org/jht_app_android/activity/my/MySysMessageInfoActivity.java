/*
 * Shows one system notice: init reads the "id" extra and posts it to "sys_notice_detail". On
 * ErrorCode 0, initView fills the title, time, source and HTML body from the response. When the
 * response has a usable wb_link, a button is shown with the link as its tag, and tapping it opens
 * the link in GongGaoWebInfoActivity. The two static helpers start the screen with the id; one
 * also adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.webViewActivity.GongGaoWebInfoActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_sys_message_info)
public class MySysMessageInfoActivity extends BaseActivity {

    @ViewById
    TextView txtTitle, txtTime, txtAuthor;
    @ViewById
    WebView webview;
    @ViewById
    Button btnSysInfo;

    public static void toIntent(Context activity, String id) {
        final Intent intent = new Intent(activity, MySysMessageInfoActivity_.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the screen be started from a Context that is not an Activity,
     * which Android otherwise refuses.
     */
    public static void toTaskIntent(Context activity, String id) {
        final Intent intent = new Intent(activity, MySysMessageInfoActivity_.class);
        intent.putExtra("id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @AfterViews
    void init() {
        String id = getIntent().getStringExtra("id");
        initDetail(id);
    }

    @Click(resName = "btnSysInfo")
    void click(View view) {
        switch (view.getId()) {
        case R.id.btnSysInfo:

            // The tag is set only when initView makes the button visible, so it holds the link
            // whenever the button can be tapped.
            GongGaoWebInfoActivity_.toIntent(this, view.getTag().toString());
            break;
        }
    }

    void initDetail(String id) {
        // A blank id sends no request, and the views keep their layout defaults.
        if (!StringUtils.isBlank(id)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("id", id);
            ParamUtils.restPost(this, "sys_notice_detail", param, new RequestCallBackController() {

                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            initView(response);
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(int statusCode, Header[] headers, String response, Throwable throwable) {
                    Toast.makeText(MySysMessageInfoActivity.this.getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initView(JSONObject response) {
        try {
            String title = response.getString("title");
            String time = response.getString("createtime");
            String author = response.getString("source");
            // Despite its name, this holds the HTML body passed to the WebView.
            String context = response.getString("contents"); // contents
            txtTitle.setText(title);
            txtTime.setText(time);
            // A blank source leaves txtAuthor with its layout text.
            if (!StringUtils.isBlank(author))
                txtAuthor.setText(author);
            // A JSON null comes back from getString as the text "null", so it and an empty string
            // both hide the button; a missing key throws and lands in the catch.
            if (response.get("wb_link") != null && !response.getString("wb_link").equals("null")
                    && !response.getString("wb_link").equals("")) {
                btnSysInfo.setVisibility(View.VISIBLE);
                btnSysInfo.setTag(response.getString("wb_link"));
            } else {
                btnSysInfo.setVisibility(View.GONE);
            }
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webview.getSettings().setJavaScriptEnabled(true);
            // The body is rendered as HTML with no base URL, so relative links in it have nothing
            // to resolve against.
            webview.loadDataWithBaseURL(null, context, "text/html", "UTF-8", null);
        }catch(Exception e){
            // Any failure here, including a missing key, shows a parse-error toast; views set
            // before the failure keep their new text.
            Toast.makeText(this.getApplicationContext(), "解析错误...", Toast.LENGTH_SHORT).show();
        }
    }
}
