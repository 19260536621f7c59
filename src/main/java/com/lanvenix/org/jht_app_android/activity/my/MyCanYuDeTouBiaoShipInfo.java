/*
 * Shows one bid from the ship side. init() reads the "id" Intent extra, and initTouBiaoInfo()
 * posts it to "my_bid_detail". A success reply turns "bid_b" into goodsMap and "bid_a" into
 * shipMap, the reverse of the pairing the goods-side screen uses. initView() fills the ship fields
 * from shipMap, the quote fields and image strip from goodsMap, and computes a total from price
 * and weight. Only the panel toggle is bound through @Click; the contact row gets its listener
 * inside initView(), once data exists.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.entity.LianXiEntity;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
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

@EActivity(R.layout.activity_toubiaoship_info)
public class MyCanYuDeTouBiaoShipInfo extends BaseActivity {
    @ViewById
    TextView zuoji;
    @ViewById
    TextView jiezhiriqi;
    @ViewById
    LinearLayout lianxi;
    @ViewById
    TextView lianxiren;
    @ViewById
    TextView baojia;
    @ViewById
    TextView xiangxishuoming;
    @ViewById
    TextView chuanxingyaoqiu;
    @ViewById
    LinearLayout mScroll;
    @ViewById
    ImageView mImgJty;
    @ViewById
    TextView baojia_kaishigang;
    @ViewById
    TextView shouzairiqi;
    @ViewById
    RelativeLayout neirong;
    /**
     * Mirrors neirong's visibility; it starts true, so the first tap on linearLayout11 hides the
     * panel and the next shows it again.
     */
    Boolean contentVisible = true;
    @ViewById
    LinearLayout linearLayout11;
    @ViewById
    TextView zongjia;
    @ViewById
    TextView yixiangjiage;
    @ViewById
    TextView kongchuangangkou;
    @ViewById
    TextView kongchuanshijian;
    @ViewById
    TextView huowuleixing;
    @ViewById
    TextView baojiarenshu;
    @ViewById
    TextView lianxifangshi;
    @ViewById
    TextView mudigang;
    @ViewById
    TextView baojia_jieshugang;
    @ViewById
    TextView baojia_zaizhong;
    @ViewById
    TextView baojia_type;
    @ViewById
    TextView lianggangshijian;
    /**
     * The bid id from the "id" extra, sent as the only request parameter.
     */
    String tId;
    @ViewById
    TextView goodsxiangximiaoshu;

    /**
     * Empty until the request callback reassigns both fields. initView() works on its parameters,
     * which shadow these fields.
     */
    Map<String,Object> goodsMap = new Hashtable<>();
    Map<String,Object> shipMap = new Hashtable<>();

    @AfterViews
    void init() {
        // Must be read before initTouBiaoInfo(), which puts it into the request parameters.
        tId = getIntent().getStringExtra("id");
        initTouBiaoInfo();
    }

    @Click(R.id.linearLayout11)
    void click(View view){
        switch (view.getId()) {
            case R.id.linearLayout11:
                if(contentVisible){
                    neirong.setVisibility(View.GONE);
                    contentVisible  = false;
                }else{
                    neirong.setVisibility(View.VISIBLE);
                    contentVisible = true;
                }
                break;
        }
    }

    public void initTouBiaoInfo(){
        RestService restService = new RestServiceImpl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", tId);
        restService.post(this, "my_bid_detail", params, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {

                // Only HTTP 200 is examined; other statuses reaching this method change nothing on
                // screen.
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        // ErrorCode 0 fills the screen; any other code shows the server's message
                        // as a short toast.
                        int code = response.getInt("ErrorCode");
                        if (code == 0) {
                            // The keys initView reads from goodsMap (price, load_port,
                            // unload_port, weight, goods_img_list) come from "bid_b", so it is
                            // stored under that name here.
                            JSONObject jsonObject1 = response.getJSONObject("bid_b");

                            goodsMap = JsonUtils.jsonToMap(jsonObject1);
                            JSONObject jsonObject = response.getJSONObject("bid_a");
                            // Called on the raw "bid_a" object for both port keys before it is
                            // converted to shipMap.
                            ParamUtils.getMostMapByName(jsonObject,"ship_kcgk");
                            ParamUtils.getMostMapByName(jsonObject,"end_port");

                            shipMap = JsonUtils.jsonToMap(jsonObject);
                            initView(goodsMap, shipMap);
                        } else
                            Toast.makeText(MyCanYuDeTouBiaoShipInfo.this,
                                    message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        // A missing or mistyped key (message, ErrorCode, bid_a, bid_b) lands here
                        // and the screen stays as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {

                // A failed request shows a fixed short toast through the application context;
                // nothing retries.
                Toast.makeText(MyCanYuDeTouBiaoShipInfo.this.getApplicationContext(),
                        "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * shipMap is final so the contact listener can read it. Every get(...).toString() needs its
     * key present, or it throws NullPointerException.
     */
    public  void initView(Map<String, Object> goodsMap,final Map<String, Object> shipMap){
        kongchuangangkou.setText(shipMap.get("ship_kcgk").toString());
        lianxiren.setText(shipMap.get("ship_user_name").toString());
        // Combines the empty-ship value and its tolerance: ship_kcsj X with empty_date 3 shows
        // "X±3(天)".
        kongchuanshijian.setText(shipMap.get("ship_kcsj").toString()+"±"+shipMap.get("empty_date").toString()+"(天)");
        lianxifangshi.setText( shipMap.get("ship_user_mobile").toString());
        ParamUtils.getMostMapByName( shipMap,"end_port");
        mudigang.setText(shipMap.get("end_port").toString());
        zuoji.setText(shipMap.get("ship_user_tel").toString());
        huowuleixing.setText(shipMap.get("ship_hwyq").toString());
        // When "status" reads "4", the fixed "(已流标)" suffix follows the validity time; any other
        // status shows the time alone.
        jiezhiriqi.setText(shipMap.get("ship_yxsj").toString()+(ParamUtils.jsonToString(shipMap,"status").equals("4")?"(已流标)":""));

        // The bid count is followed by "人": a count of 5 shows "5人".
        baojiarenshu.setText(shipMap.get("bid_count").toString()+"人");


        // ship_max_price is overwritten in the map with its fenToYuan text before getMostMapByName
        // and display, while the minimum is converted inline. Because the entry is replaced in
        // place, initView should run once per freshly built map, or the value would be converted
        // again.
        shipMap.put("ship_max_price",MoneyConversion.fenToYuan(shipMap.get("ship_max_price").toString()));
        ParamUtils.getMostMapByName(shipMap,"ship_max_price");
        // Displays the range as "¥" + converted minimum + "-¥" + stored maximum.
        yixiangjiage.setText("¥"+MoneyConversion.fenToYuan(shipMap.get("ship_min_price").toString())+"-¥"+shipMap.get("ship_max_price"));

        goodsxiangximiaoshu.setText(shipMap.get("content").toString());

        // lianxi has no @Click binding in this class, so this is its only listener, and the
        // contact dialog opens only after initView has run.
        lianxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LianXiEntity lianXiEntity = new LianXiEntity();
                lianXiEntity.setName(shipMap.get("ship_user_name").toString());
                lianXiEntity.setPhone(shipMap.get("ship_user_mobile").toString());
                lianXiEntity.setTel(shipMap.get("ship_user_tel").toString());
                BaseDialog.lianXiDialog(MyCanYuDeTouBiaoShipInfo.this,lianXiEntity);
            }
        });

        List<ImageItem> ims = new ArrayList<>();

        // The cast expects jsonToMap to keep nested arrays as JSONArray values. Each string
        // becomes one ImageItem URL in array order, and an empty array yields an empty list.
        JSONArray jsonArrayImg = (JSONArray) goodsMap.get("goods_img_list");
        try {
            for (int i = 0;i<jsonArrayImg.length();i++){
                if(jsonArrayImg.length()>0) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.imgUrl = jsonArrayImg.getString(i);
                    ims.add(imageItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadImg(ims);

        // Load port, unload port and weight are shown as the raw text from the reply.
        baojia_kaishigang.setText(goodsMap.get("load_port").toString());
        baojia_jieshugang.setText(goodsMap.get("unload_port").toString());
        baojia_zaizhong.setText(goodsMap.get("weight").toString());

        ParamUtils.getMostMapByName(goodsMap,"goods_type");
        baojia_type.setText(goodsMap.get("goods_type").toString());
        baojia.setText(MoneyConversion.fenToYuan(goodsMap.get("price").toString()));

        // Reads the same "price" value as the text above, through fenToYuanDouble, so it can be
        // multiplied by the weight.
        Double dingjia = MoneyConversion.fenToYuanDouble(goodsMap.get("price").toString());
        // strip trailing non-digit unit text before parsing the weight
        Double shul = Double.parseDouble(goodsMap.get("weight").toString().replaceAll("[^\\d]*$", ""));
        // For example, a price giving 30.0 and a weight of "5000吨" cut to "5000" yield 30.0 ×
        // 5000.0, shown as "150000.0". A weight with no leading digits leaves an empty string, and
        // parseDouble throws NumberFormatException.
        zongjia.setText(dingjia*shul+"");

        shouzairiqi.setText(goodsMap.get("load_time").toString());
        lianggangshijian.setText(goodsMap.get("work_time").toString());
        // As with goods_type above, getMostMapByName is called on the key before its value is read
        // into the view.
        ParamUtils.getMostMapByName(goodsMap,"ship_type");
        chuanxingyaoqiu.setText(goodsMap.get("ship_type").toString());
        xiangxishuoming.setText(goodsMap.get("price_memo").toString());
    }
    private void loadImg(List<ImageItem> selectedImage) {
        ImageUtils.loadScrollImg(this, null, mScroll, selectedImage, mImgJty);
    }
}
