/*
 * Shows the details of one ship bid, whose id arrives as the "id" intent extra, and lets the user
 * act on it. init starts two requests that do not wait for each other: "get_ship_bid_detail" fills
 * the ports, dates, price range, contact text, linked ship names and images, and
 * "get_user_order_count" fills the order counts and the rating stars. The status from the detail
 * response is kept in rultStatus and decides what the queding button does: "1" opens goods
 * selection, "5" opens ship editing, and other values grey the button out. The Clickable span
 * turns each listed ship name into a link to that ship's own detail page.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsSelActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.MyShipViewInfoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_ship_info)
public class MyShipInfoActivity extends BaseActivity {
    @ViewById
    TitleView titleViewMytb;
    @ViewById
    ImageView mImgJty;
    @ViewById
    LinearLayout mScroll;
    @ViewById
    RatingBar view_count;
    @ViewById
    TextView qishigang, zhongdiangang, ship_hwyq, ship_kcgk, ship_yxmddgk,
            ship_zhdw, ship_height, ship_width, ship_kcsj, ship_type,ship_chishui, ship_price, ship_content;
    String[] params = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @ViewById
    Button queding;
    /**
     * Holds a loading placeholder until the detail response refills it; the contact dialog shows
     * whatever it holds at the moment of the tap.
     */
    StringBuilder strLxfs = new StringBuilder("联系方式加载中...");

    @ViewById
    TableLayout ll_pingjia;

    /**
     * Stays null until the detail response arrives; the click handler puts the constant first in
     * its equals calls, so a tap before then does nothing.
     */
    String rultStatus;

    DisplayImageOptions options;


    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            LogUtils.d("mybidclick", "id:" + id);
        }
    };

    /**
     * Static so the static Clickable span can read it; init sets it to the red resource color
     * before any span is drawn.
     */
    static int color;

    @AfterViews
    void init() {
        color = getResources().getColor(R.color.red);
        String id = getIntent().getStringExtra("id");
        LogUtils.d("myShipInfoActivity", "id=" + id);
        // Both requests run in parallel and fill separate views, so their order of completion does
        // not matter.
        initListView(id);
        initHis(id);
    }

    private void loadImg(List<String> strings) {
        ImageUtils.loadScrollImg(this,imageLoader,mScroll,strings,mImgJty);
    }

    private void showDialog() {
        BaseDialog dialog = new BaseDialog();
        dialog.DialogMessage(this, "联系方式",strLxfs.toString());
    }

    void initListView(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        ParamUtils.restGet(this, "get_ship_bid_detail", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int status, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    if (errorCode == 0) {
                         rultStatus = response.getString("status");//过滤我要派船详情
                        // Status "1" leaves the button unchanged, "5" relabels it as edit, and any
                        // other value greys it and removes its click listener so taps do nothing.
                        if (!rultStatus.equals("1")) {//判断是否是初始状态.选择货物联系货主
                            if (rultStatus.equals("5")) {//修改状态跳转船只修改页面
                                queding.setText("编辑");
                            }else{
                                queding.setBackgroundResource(R.drawable.green_btn_hui);
                                queding.setOnClickListener(null);
                            }
                        }
                        // The same ship_kcgk value fills both the open-port field and the
                        // start-port header.
                        ship_kcgk.setText(response.getString("ship_kcgk"));
                        qishigang.setText(response.getString("ship_kcgk"));
                        // Shown as ship_kcsj, then "+", then empty_date.
                        ship_kcsj.setText(response.getString("ship_kcsj")+"+"+response.getString("empty_date"));
                        ParamUtils.getMostMapByName(response, "end_port");
                        zhongdiangang.setText(response.getString("end_port"));
                        ship_yxmddgk.setText(response.getString("end_port"));
                        ParamUtils.getMostMapByName(response, "ship_hwyq");
                        ship_type.setText(response.getString("ship_hwyq"));
                        ship_zhdw.setText(response.getString("ship_yxsj"));
                        // Both prices are rewritten in the response through
                        // MoneyConversion.fenToYuan before being read back for the range text,
                        // shown as "min--max  元/吨".
                        response.put("ship_max_price", MoneyConversion.fenToYuan(response.getString("ship_max_price")));
                        response.put("ship_min_price", MoneyConversion.fenToYuan(response.getString("ship_min_price")));
                        ParamUtils.getMostMapByName(response, "ship_max_price");
                        ship_height.setText(response.getString("ship_min_price") + "--" + response.getString("ship_max_price") + "  " + "元/吨");
                        ship_width.setText(response.getString("content"));
                        // The placeholder is cleared first, so the dialog shows only the three
                        // contact lines: name, mobile and landline.
                        strLxfs.setLength(0);
                        strLxfs.append("姓名：" + ParamUtils.jsonToString(response, "ship_user_name") + "\n手机："
                                + ParamUtils.jsonToString(response, "ship_user_mobile") + "\n座机：" + ParamUtils.jsonToString(response, "ship_user_tel"));
                        // Ship names are joined with "、", and ids[i] keeps each name's length for
                        // the span walk below; names "A1" and "B22" give the text "A1、B22" and
                        // lengths {2, 3}.
                        final StringBuilder sbIds = new StringBuilder();
                        final JSONArray jsonArray = response.getJSONArray("ship_ids");
                        int[] ids = new int[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String name = jsonArray.getJSONObject(i).get("name").toString();
                            String id = jsonArray.getJSONObject(i).get("id").toString();
                            ids[i] = name.length();
                            if (i + 1 < jsonArray.length()) {
                                sbIds.append(jsonArray.getJSONObject(i).get("name") + "、");
                            } else {
                                sbIds.append(jsonArray.getJSONObject(i).get("name"));
                            }
                        }
                        SpannableString ss = new SpannableString(sbIds);

                        // each ship name becomes a bold, clickable span opening that ship's details
                        int start = 0;
                        int end = ids[0];
                        // Each pass styles and links one name: "A1" covers 0 to 2, then start = 0
                        // + 2 + 1 = 3 skips the separator and end = 3 + 3 = 6 covers "B22". The
                        // break on the last name keeps ids[i + 1] from being read past the end.
                        for (int i = 0; i < ids.length; i++) {
                            ss.setSpan(
                                    new StyleSpan(Typeface.BOLD), start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // A final copy of i lets the click listener open
                            // MyShipViewInfoActivity with that entry's own id.
                            final int finalI = i;
                            ss.setSpan(new Clickable(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        MyShipViewInfoActivity.toIntent(MyShipInfoActivity.this, jsonArray.getJSONObject(finalI).get("id").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (i + 1 == ids.length) {
                                break;
                            }
                            start = start + ids[i] + 1;
                            end = start + ids[(i + 1)];
                        }

                        ship_chishui.setText(ss);
                        ship_chishui.setMovementMethod(ScrollingMovementMethod.getInstance());
                        // This call replaces the scrolling method set just above;
                        // LinkMovementMethod is what sends taps to the clickable spans.
                        ship_chishui.setMovementMethod(LinkMovementMethod.getInstance());
                        ship_hwyq.setText(response.getString("bid_count"));
                        // Each image_list entry is turned into a string and the list is handed to
                        // ImageUtils.loadScrollImg to fill the scroll strip.
                        JSONArray imgs = response.getJSONArray("image_list");

                        List<String> imgList = new ArrayList<String>();
                        for (int i = 0; i < imgs.length(); i++) {
                            imgList.add(imgs.get(i).toString());
                        }
                        loadImg(imgList);
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "编辑错误..", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onRequestError(int status, Header[] headers, String throwable, Throwable error) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initHis(String id) {
        Map<String, String> userMap = new HashMap<String, String>();
        userMap.put("id", id);
        // types "2" is sent with the bid id when asking for the order statistics.
        userMap.put("types", "2");
        ParamUtils.restPost(this, "get_user_order_count", userMap, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int status, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    if (errorCode == 0) {
                        ship_content.setText(response.getString("order_suc_count"));
                        ship_price.setText(response.getString("order_goods_weight"));

                        int stars =  0;
                        String avg_score;
                        // A score that is present is shown; "null" or "" counts as 0.
                        if (!response.isNull("avg_score")) {
                        avg_score = response.getString("avg_score").equals("null") || response.getString("avg_score").equals("") ? "0" : response.getString("avg_score");
                         stars = Integer.parseInt(avg_score);
                        }
                        // A score of 0, whether absent, "null" or empty, hides the rating table.
                        if (stars == 0) {
                            ll_pingjia.setVisibility(View.GONE);
                        } else {
                            ll_pingjia.setVisibility(View.VISIBLE);
                        }
                        // The score sets how many star icons the bar has, so a score of 4 draws
                        // four stars.
                        view_count.setNumStars(stars);

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int status, Header[] headers, String throwable, Throwable error) {
                Toast.makeText(getApplicationContext(), "统计数据加载失败,请稍候再试...", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Click({R.id.queding, R.id.txtLxfs})
    void click(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.queding:
                if ("1".equals(rultStatus)) {//判断是否是初始状态.选择货物联系货主
                    // The same bid id is passed on to goods selection, started with
                    // FLAG_ACTIVITY_NEW_TASK.
                    GoodsSelActivity_.intent(this).extra("id", getIntent().getStringExtra("id")).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                } else if ("5".equals(rultStatus)) {//编辑船只的启用状态
                    ReleaseShipActivity.toIntent(this, getIntent().getStringExtra("id"));
                }
                break;
            case R.id.txtLxfs:
                showDialog();
                break;
        }

    }

    /**
     * Link span that draws its text in the shared red color, underlined on a white background, and
     * passes taps to the wrapped listener if one was given.
     */
    static class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;
        }

        //实现该方法，当该span被单击后会调用该方法
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(v);
            }
        }

    }
}
