/*
 * Shows one bid's goods details together with history counters, and leads on to order
 * confirmation. init takes the id extra and calls initView, which posts it to my_bid_detail. On
 * success, initView starts a second request through initViewTongji using bid_a's id, fills the
 * text views from bid_b, and adds goods_img_list thumbnails. The second request writes only the
 * three history views, which are separate from those the first one fills. The queding button
 * passes the same id to ConfirmOrderActivity_.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.my.ConfirmOrderActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.util.HashMap;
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
 * 投标界面01
 */
@EActivity(R.layout.activity_good_take_info)
public class GoodTakeInfoActivity extends BaseActivity {
    @ViewById
    ImageView mImgJty;
    @ViewById
    TextView queding;
    @ViewById
    TextView baojia, zhuangzaigang, xiezaigang, huowuleixing, huowuzhoongliang, chuanxingyaoqiu, jihuaData, lianggangshijian, xiangximiaoshu;
    @ViewById
    TextView lishichengjiaodanshu, lishichegnjiao, lishipingjia;
    @ViewById
    LinearLayout mScroll;
    /**
     * Id from the launching intent; used for my_bid_detail and handed on to ConfirmOrderActivity_.
     */
    String goodId="";
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Adds one thumbnail per array entry to mScroll, with its URL kept as the tag; tapping it
     * hands that URL to ImgActivity.
     */
    private void loadImg(JSONArray arr) {

        for (int i=0;i<arr.length();i++){
        	String uri="";
			// An unreadable entry leaves uri as "", and an image view is still added for it.
			try {
				uri = arr.get(i).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            ImageView imageView=new ImageView(this);
            imageView.setAdjustViewBounds(false);
            imageView.setMaxHeight(200);
            imageView.setMaxWidth(200);
            imageView.setPadding(5, 5, 5, 5);
            imageView.setTag(uri);
            ImageLoader.getInstance().displayImage(uri, imageView,ImageUtils.initImgOptions());
            mScroll.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the URL back from the view's tag rather than using the loaded bitmap.
                    ImgActivity.onInent(GoodTakeInfoActivity.this, v.getTag().toString());
                }
            });
        }

    }

    /**
     * Loads the bid; its answer then asks for the history counters of the bid's ship offer.
     */
    @AfterViews
    void init() {
    	goodId=getIntent().getStringExtra("id");
    	initView();
    }

    @Click(R.id.queding)
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.queding:
                // ConfirmOrderActivity_ is the subclass that AndroidAnnotations generates for an
                // @EActivity, so it must be the class that is started.
                Intent intent = new Intent(getApplicationContext(), ConfirmOrderActivity_.class);
                intent.putExtra("id", goodId);
                startActivity(intent);
                break;
        }
    }
    
    /**
     * Posts offerId with types "2" to get_user_order_count and writes the three returned figures
     * into the lishi views.
     */
    public void initViewTongji(String offerId){
        RestService restService=new RestServiceImpl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", offerId);
        params.put("types", "2");
        restService.post(this,"get_user_order_count", params,new RequestCallBackController() {
			@Override
			public void  onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A status other than 200 leaves the counters as they were; a non-zero ErrorCode
				// shows the server message.
				if(statusCode==200){
		            try {
		            	
						String message =response.getString("message");
						int  ErrorCode =response.getInt("ErrorCode");
						if(ErrorCode==0){
							// The three counters of the answer.
							lishichengjiaodanshu.setText(response.getString("order_suc_count"));
							lishichegnjiao.setText(response.getString("order_goods_weight"));
							lishipingjia.setText(response.getString("avg_score"));
						}else{
							Toast.makeText(GoodTakeInfoActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void  onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(GoodTakeInfoActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
    }

    /**
     * Posts goodId to my_bid_detail and, on ErrorCode 0, fills the goods fields from bid_b.
     */
    public void initView() {
        RestService restService=new RestServiceImpl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", goodId);
        restService.post(this,"my_bid_detail",params,new RequestCallBackController() {
			@Override
			public void  onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(statusCode==200){
					try {
						String message =response.getString("message");
						int  ErrorCode =response.getInt("ErrorCode");
						if(ErrorCode==0){
							JSONObject b = response.getJSONObject("bid_b");
							// types "2" counts a ship offer's, so the counters are asked for the offer
							// (bid_a), not the bid, once the bid is known.
							initViewTongji(response.getJSONObject("bid_a").getString("id"));
							// maps.get(...).toString() throws NullPointerException for an absent
							// key; the JSONException handler does not catch it, so the fields
							// after it and the images stay unset.
							Map<String,Object> maps = JsonUtils.jsonToMap(b);
							// Only price goes through fenToYuan; the other values are shown as
							// received.
							baojia.setText(MoneyConversion.fenToYuan(maps.get("price").toString()));
							zhuangzaigang.setText(maps.get("load_port").toString());
							xiezaigang.setText(maps.get("unload_port").toString());
							huowuleixing.setText(maps.get("goods_type").toString());
							huowuzhoongliang.setText(maps.get("weight").toString());
							chuanxingyaoqiu.setText(maps.get("ship_type").toString());
							jihuaData.setText(maps.get("load_time").toString());
							xiangximiaoshu.setText(maps.get("goods_description").toString());
							lianggangshijian.setText(maps.get("work_time").toString());
							
							// Images are added only after every text field above was set without
							// error.
							JSONArray  arr= b.getJSONArray("goods_img_list");
							loadImg(arr);
						}else{
							Toast.makeText(GoodTakeInfoActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void  onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(GoodTakeInfoActivity.this, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
    }
}
