/*
 * Shows one bid for the user to select and turns it into an order. init reads the bid id from the
 * launching intent, and initView posts it to my_bid_detail. On success, the callback adds one map
 * each to bid_a (goods) and bid_b (bid), then calls initData and loadImg, which read index 0 of
 * those lists and so depend on that order. The queding button runs save, which scales the edited
 * total by 1000000, posts it to bid_operat_order, and on success opens the new order and closes
 * this screen.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.MyShipViewInfoActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.MyClickableSpan;
import com.lanvenix.org.jht_app_android.entity.LianXiEntity;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.text.NumberFormat;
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

/**
 * 选标03：我的投标->（选择我） 选标界面
 */
@EActivity(R.layout.activity_good_order)
public class GoodOrderActivity extends BaseActivity {
    @ViewById
    TextView shipName, baojia, end, tishi, pingjiashuoming;
    @ViewById
    Button queding, lianxi;
    @ViewById
    EditText priceCount;
    @ViewById
    LinearLayout mScroll, ll_tupian;
    @ViewById
    ImageView mImgJty;
    /**
     * Bidder contact details, set in initData and read by the contact dialog each time lianxi is
     * tapped.
     */
    LianXiEntity lianXiEntity = new LianXiEntity();
    //货物信息
    List<Map<String, Object>> bid_a = new ArrayList<Map<String, Object>>();
    //投标信息
    List<Map<String, Object>> bid_b = new ArrayList<Map<String, Object>>();
    /**
     * Bid id taken from the intent extra "id"; sent as "id" to my_bid_detail and as "bid_info_id"
     * to bid_operat_order.
     */
    String gid = "";
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    @AfterViews
    void init() {
        // getStringExtra returns null when the extra is missing, and that null is put into the
        // request params unchanged.
        gid = getIntent().getStringExtra("id");
        initView();
    }

    @Click(R.id.queding)
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.queding:
                save();
                break;
        }
    }

    public void initView() {
        RestService restService = new RestServiceImpl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", gid);
        restService.post(this, "my_bid_detail", params, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A status other than 200 leaves the screen unchanged; a non-zero ErrorCode only
                // shows the server message.
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        if (ErrorCode == 0) {
                            JSONObject a = response.getJSONObject("bid_a");
                            JSONObject b = response.getJSONObject("bid_b");
                            // ship_img_list is read before either map is added, so a response
                            // without it throws JSONException and nothing is added or shown.
                            JSONArray arr = b.getJSONArray("ship_img_list");
                            // Each successful response appends a map, but the rest of the code
                            // reads only index 0.
                            bid_a.add(JsonUtils.jsonToMap(a));
                            bid_b.add(JsonUtils.jsonToMap(b));
                            //初始化数据
                            initData();
                            loadImg(arr);
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initData() {
        // The regex strips trailing non-digit characters, so "500吨" becomes 500 and "12.5t"
        // becomes 12.5. Any other text left behind, such as a leading unit, makes Double.valueOf
        // throw NumberFormatException.
        double goods_hwzl = Double.valueOf(bid_a.get(0).get("goods_hwzl").toString().replaceAll("[^\\d]*$", ""));
        // price is the raw server value: it is shown through fenToYuan below and used unscaled in
        // the total.
        double goods_price = Double.parseDouble(bid_b.get(0).get("price").toString());
        String text="";
        // The cast works only if the map holds ship_info as a JSONArray; any other value type
        // throws ClassCastException.
        final JSONArray ar=(JSONArray)bid_b.get(0).get("ship_info");
        // Length of each ship name in order, used to locate each name inside the joined text.
        List<Integer> colorNumbers=new ArrayList<Integer>();

        try {
            // Names are joined with the one-character separator 、, so each name starts one
            // character after the previous one ends.
            for (int i=0;i<ar.length();i++){
                JSONObject jo=ar.getJSONObject(i);
                String s=jo.getString("name");
               colorNumbers.add(s.length()) ;
                text+=s;
                if(i<ar.length()-1){
                    text+="、";
                }
            }
            SpannableString span=new SpannableString(text);
            // Example: for names "AB" and "CDE" the text is "AB、CDE". indexEnd starts at 2, giving
            // [0,2); then indexStart = 2+1 = 3 and indexEnd = 2+1+3 = 6, giving [3,6).
            int indexStart=0,indexEnd=0;
            if(colorNumbers.size()>0) {
                indexEnd=colorNumbers.get(0);
            }
            for(int i=0;i<colorNumbers.size();i++) {
                //加粗显示
                span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // finalI keeps this loop index for the click, so each name opens the ship at the
                // same position in ship_info by its id.
                final int finalI = i;
                span.setSpan(new MyClickableSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            MyShipViewInfoActivity.toIntent(GoodOrderActivity.this,ar.getJSONObject(finalI).get("id").toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                }
                }),indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Stops before colorNumbers.get(i+1), which would be out of range after the last
                // name.
                if(i+1==colorNumbers.size()){
                    break;
                }
                indexStart=indexEnd+1;
                indexEnd=indexEnd+1+colorNumbers.get(i+1);
            }
            shipName.setText(span);
            shipName.setMovementMethod(ScrollingMovementMethod.getInstance());
            // This call replaces the scrolling method set just before it; LinkMovementMethod is
            // what passes taps on to the clickable spans.
            shipName.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        baojia.setText(MoneyConversion.fenToYuan(bid_b.get(0).get("price").toString()));
        tishi.setText(bid_a.get(0).get("goods_zzgk").toString());
        end.setText(bid_a.get(0).get("goods_xzgk").toString());
        // Total = weight × price / 1000000. For example, weight 500 and price 2000000 give
        // "1000.0", the double's string form. save multiplies the edited value by 1000000 again.
        priceCount.setText((goods_hwzl * goods_price/1000000) + "");
        pingjiashuoming.setText(bid_b.get(0).get("price_memo").toString());

        // Each toString throws NullPointerException if its key is absent from the map.
        lianXiEntity.setName(bid_b.get(0).get("bidder_name").toString());
        lianXiEntity.setPhone(bid_b.get(0).get("bidder_mobile").toString());
        lianXiEntity.setTel(bid_b.get(0).get("bidder_tel").toString());

        // Set again on each initData call; the dialog uses whatever lianXiEntity holds when
        // tapped.
        lianxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.lianXiDialog(GoodOrderActivity.this, lianXiEntity);
            }
        });
    }

    /**
     * Adds one tappable image per URL in arr to mScroll. Each minimum width is a third of
     * ll_tupian's current width, and its height limits use ll_tupian's height; both sizes are 0 if
     * ll_tupian has not been laid out yet.
     */
    public void loadImg(JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            final ImageView imageView = new ImageView(this);
            imageView.setMinimumWidth(ll_tupian.getWidth() / 3);
            imageView.setMinimumHeight(ll_tupian.getHeight());
            imageView.setMaxHeight(ll_tupian.getHeight());
            imageView.setPadding(5, 5, 5, 5);
            try {
                String uri = arr.get(i).toString();
                imageLoader.displayImage(uri, imageView, ImageUtils.initImgOptions());
                // The tag keeps the URL, but the tap handler uses the loaded drawable instead.
                imageView.setTag(uri);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mScroll.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("imgclick", "imgclick");
                    // Passes the shown bitmap, so the view's drawable must be a BitmapDrawable at
                    // tap time; any other drawable type or none throws.
                    ImgActivity.onInent(GoodOrderActivity.this, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
                }
            });
        }
    }

    /**
     * Reads the edited total, scales it by 1000000 and posts it with the bid id to
     * bid_operat_order.
     */
    public void save() {
        RestService restService = new RestServiceImpl();
        Map<String, String> params = new HashMap<String, String>();
        String count = priceCount.getText().toString();
        Double s = 0.00;
        // Empty input shows a dialog and sends nothing; text that is not a number makes
        // parseDouble throw NumberFormatException.
        if(!count.isEmpty() && !"".equals(count)){
        	Double price = Double.parseDouble(count); 
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);// 不使用分组，如：2,222
            // Example: input 1000 gives "1000000000" without grouping. NumberFormat.getInstance
            // follows the default locale and keeps at most three fraction digits.
            params.put("price", nf.format(price.doubleValue() * 1000000));
            params.put("bid_info_id", gid);
        } else{
        	BaseDialog.DialogMessage(this, "选标", "总价不能为空");
        	return;
        }

        restService.post(this, "bid_operat_order", params, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        if (ErrorCode == 0) {
                            // order_id goes to the order screen; finish afterwards keeps the back
                            // button from returning here.
                            String orderId = response.getString("order_id").toString();
                            Toast.makeText(GoodOrderActivity.this, "选标成功", Toast.LENGTH_SHORT).show();
                            //跳转我的订单
                            MyOrderInfoActivity.toTaskInent(GoodOrderActivity.this, orderId);
                            GoodOrderActivity.this.finish();
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
