/*
 * Shows the detail of one own message. init reads the "id" extra and passes it to initDetail,
 * which posts it as message_id to get_sys_message_detail. On ErrorCode 0, setMyView fills the
 * title, time and content from "data". When "extra" is present, it also shows a button that hands
 * that object to ModeId.pushToIntent.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  个人消息详情页
 */
@EActivity(R.layout.activity_my_news_info)
public class MyNewsInfoActivity extends BaseActivity {

    @ViewById
    TitleView titleMenu;

    @ViewById
    TextView txtTitle , txtTime , txtAuthor , txtContext;
    @ViewById
    Button btnInfo;

    /**
     * 我的消息详细页
     * @param ctx
     * @param id
     */
    public static void toIntent(Activity ctx, String id){
        Intent intent = new Intent(ctx , MyNewsInfoActivity_.class);
        intent.putExtra("id" , id);
        ctx.startActivity(intent);
    }

    @AfterViews
    void init(){
        String id = getIntent().getStringExtra("id");
        initDetail(id);
    }


    /**
     * JSONException propagates to initDetail's catch, so a missing title, add_time or content
     * stops filling the rest of the views; a null object leaves the screen untouched.
     */
    private void setMyView(final JSONObject jsonObject) throws JSONException{
        if(jsonObject != null){
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            txtTitle.setText(jsonObject.getString("title"));
            // add_time is in seconds; multiplying by 1000 gives the milliseconds Date expects,
            // e.g. 60 becomes 60000.
            txtTime.setText(f.format(new Date(Long.parseLong(jsonObject.getString("add_time")) * 1000)));
            txtContext.setText(jsonObject.getString("content"));

            // isNull is true both for an absent key and a JSON null, so either hides the button.
            if(!jsonObject.isNull("extra")){
                btnInfo.setVisibility(View.VISIBLE);
                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads "extra" from the captured object when tapped, not when the
                            // button is shown.
                            ModeId.pushToIntent(MyNewsInfoActivity.this, jsonObject.getJSONObject("extra"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                btnInfo.setVisibility(View.GONE);

            }
        }
    }

    private void initDetail(String id){
        Map<String , String> map = new HashMap<>();
        map.put("message_id" , id);
        ParamUtils.restPost(this, "get_sys_message_detail", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int ErrorCode = response.getInt("ErrorCode");
                    if (ErrorCode == 0) {
                        // A missing or non-object "data" throws, which is only printed, so the
                        // user sees no toast in that case.
                        setMyView(response.getJSONObject("data"));
                    } else {
                        Toast.makeText(MyNewsInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Called for transport failures; the fields keep their layout defaults.
                Toast.makeText(MyNewsInfoActivity.this, "加载失败,请稍后再试...", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
