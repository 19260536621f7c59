/*
 * Shows the detail screen for one bid. init() reads the "id" Intent extra, and initTouBiaoInfo()
 * posts it to "my_bid_detail". On a success reply, "bid_a" becomes goodsMap and "bid_b" becomes
 * shipMap. initView() then fills the text views, joins the ship names, feeds image URLs to the
 * scrolling strip and computes a total from price and weight. The two maps are written by the
 * request callback and read by the contact handlers.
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

@EActivity(R.layout.activity_toubiao_info)
public class MyCanYuDeTouBiaoInfo extends BaseActivity {
    @ViewById
    TextView zuoji;
    @ViewById
    TextView jiezhiriqi;
    @ViewById
    TextView zhuangzaigang;
    @ViewById
    TextView zongjia;
    @ViewById
    TextView lianggangData;
    @ViewById
    TextView xiezaigang;
    @ViewById
    TextView huowuzhongliang;
    @ViewById
    TextView lianxiren;
    @ViewById
    TextView huowuleixing;
    @ViewById
    TextView lianxifangshi;
    @ViewById
    TextView baojia;
    @ViewById
    TextView goodsxiangximiaoshu;
    @ViewById
    TextView chuanxingyaoqiu;
    @ViewById
    TextView chengyunchuanbo;
    @ViewById
    LinearLayout mScroll;
    @ViewById
    ImageView mImgJty;
    @ViewById
    TextView baojiashuoming;
    @ViewById
    RelativeLayout neirong;
    /**
     * Tracks whether neirong is showing; it starts true, so the first tap on linearLayout11 hides
     * the panel and each later tap flips it back.
     */
    Boolean contentVisible = true;
    @ViewById
    LinearLayout linearLayout11,lianxi;
    String tId;
    /**
     * These start as empty tables so the contact case in click() can test isEmpty() before any
     * reply; the callback later replaces both with maps built from the reply.
     */
    Map<String, Object> goodsMap = new Hashtable<>();
    Map<String, Object> shipMap = new Hashtable<>();

    @AfterViews
    void init() {
        // Must be set before initTouBiaoInfo(), which reads tId when it builds the request
        // parameters.
        tId= getIntent().getStringExtra("id");
        initTouBiaoInfo();
    }

    @Click({R.id.linearLayout11, R.id.lianxi})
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
            case R.id.lianxi:
                // goodsMap is still the empty initial table until a reply arrives, so a tap before
                // then leaves without reading any key.
                if (goodsMap.isEmpty())
                    break;
                LianXiEntity lianXiEntity = new LianXiEntity();
                lianXiEntity.setName(goodsMap.get("goods_user_name").toString());
                lianXiEntity.setPhone(goodsMap.get("goods_user_mobile").toString());
                lianXiEntity.setTel(goodsMap.get("goods_user_tel").toString());
                break;
        }
    }
    /**
     * Hands a one-entry parameter map to RestServiceImpl with a callback; the views are filled
     * only on that callback's success path.
     */
    public void initTouBiaoInfo(){
        RestService restService = new RestServiceImpl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", tId);
        restService.post(this, "my_bid_detail", params, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {

                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        // ErrorCode 0 means success; any other code shows the server's message as
                        // a short toast and leaves the views untouched.
                        int code = response.getInt("ErrorCode");
                        if (code == 0) {
                            JSONObject jsonObject = response.getJSONObject("bid_a");
                            // Called on the raw "bid_a" object for both port keys before it is
                            // turned into a map.
                            ParamUtils.getMostMapByName(jsonObject,"goods_zzgk");
                            ParamUtils.getMostMapByName(jsonObject,"goods_xzgk");

                            goodsMap = JsonUtils.jsonToMap( jsonObject);
                            JSONObject jsonObject1 = response.getJSONObject("bid_b");
                            shipMap = JsonUtils.jsonToMap(jsonObject1);
                            initView(goodsMap,shipMap);
                        } else
                            Toast.makeText(MyCanYuDeTouBiaoInfo.this,
                                    message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        // A missing or mistyped key (message, ErrorCode, bid_a, bid_b) lands here
                        // and leaves the screen as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {

                // A failed request shows a fixed short toast through the application context;
                // nothing retries.
                Toast.makeText(MyCanYuDeTouBiaoInfo.this.getApplicationContext(),
                        "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * goodsMap is final so the contact listener below can read it. Each get(...).toString() needs
     * its key present, because a missing key throws NullPointerException.
     */
    public  void initView(final Map<String, Object> goodsMap,Map<String, Object> shipMap){
        zhuangzaigang.setText(goodsMap.get("goods_zzgk").toString());
        lianxiren.setText(goodsMap.get("goods_user_name").toString());
        xiezaigang.setText(goodsMap.get("goods_xzgk").toString());
        // Each value goes to the view of its own name: mobile and tel, goods weight and type.
        lianxifangshi.setText( goodsMap.get("goods_user_mobile").toString());
        huowuzhongliang.setText(goodsMap.get("goods_hwzl").toString());
        zuoji.setText(goodsMap.get("goods_user_tel").toString());
        huowuleixing.setText(goodsMap.get("goods_hwlx").toString());
        ParamUtils.getMostMapByName(goodsMap,"goods_cxyq");
        chuanxingyaoqiu.setText(goodsMap.get("goods_cxyq").toString());
        lianggangData.setText(goodsMap.get("goods_lgsj").toString()+"(天)");
        // When "status" reads "4", a fixed "(已流标)" suffix follows the validity date; any other
        // status shows the date alone.
        jiezhiriqi.setText(goodsMap.get("goods_yxq").toString()+(ParamUtils.jsonToString(goodsMap,"status").equals("4")?"(已流标)":""));
        goodsxiangximiaoshu.setText(goodsMap.get("goods_content").toString());

        // A View holds one click listener, so this replaces the one bound for click(). From now
        // on, a tap on lianxi builds the contact entity and opens BaseDialog.lianXiDialog.
        lianxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LianXiEntity lianXiEntity = new LianXiEntity();
                lianXiEntity.setName(goodsMap.get("goods_user_name").toString());
                lianXiEntity.setPhone(goodsMap.get("goods_user_mobile").toString());
                lianXiEntity.setTel(goodsMap.get("goods_user_tel").toString());
                BaseDialog.lianXiDialog(MyCanYuDeTouBiaoInfo.this,lianXiEntity);
            }
        });

        // The cast expects jsonToMap to keep nested arrays as JSONArray values.
        JSONArray jsonArray = (JSONArray) shipMap.get("ship_info");
        String shipString = "";
        try {
            for (int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                shipString += jsonObject.getString("name");
                // The "、" separator goes only between names: entries A, B, C give "A、B、C", one
                // entry gives just its name, and an empty array gives "".
                if(i<jsonArray.length()-1)
                    shipString+="、";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<ImageItem> ims = new ArrayList<>();

        // Each string in "ship_img_list" becomes one ImageItem URL, in array order; an empty array
        // yields an empty list.
        JSONArray jsonArrayImg = (JSONArray) shipMap.get("ship_img_list");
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

        baojia.setText(MoneyConversion.fenToYuan(shipMap.get("price").toString()));
        // Reads the same "price" value as the text above, through fenToYuanDouble, so it can be
        // multiplied.
        Double dingjia = MoneyConversion.fenToYuanDouble(shipMap.get("price").toString());
        // strip trailing non-digit unit text before parsing the weight
        Double shul = Double.parseDouble(goodsMap.get("goods_hwzl").toString().replaceAll("[^\\d]*$", ""));
        // For example, a price giving 30.0 and a weight of "5000吨" cut to "5000" yield 30.0 ×
        // 5000.0, shown through Double's string form as "150000.0".
        zongjia.setText(dingjia*shul+"");

        chengyunchuanbo.setText(shipString);
        baojiashuoming.setText(shipMap.get("price_memo").toString());
    }
    private void loadImg(List<ImageItem> selectedImage) {
        ImageUtils.loadScrollImg(this, null, mScroll, selectedImage, mImgJty);
    }
}
