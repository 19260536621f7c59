/*
 * Shows the details of one goods listing and a pull-to-refresh, paged list of ship bids for it,
 * both fetched by the listing id passed in the "id" extra. init wires the title toggle and refresh
 * listener and calls initView; the first successful detail response then triggers the first list
 * load, and later list reloads come from pull gestures or onResume. initListView keeps a next_id
 * cursor: a pull down resets it to "0" and clears the list, a pull up requests the next page and
 * appends to it. Each bid is flattened before display, with ship names and types joined, weights
 * summed and the price converted by MoneyConversion.fenToYuan, and the adapter is built on the
 * first result.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.MyShipSelAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_ship_sel)
public class ShipSelActivity extends BaseActivity {
    /**
     * True while the detail table is expanded; each title tap flips it.
     */
    boolean isBoo=false;
    /**
     * Paging cursor sent with each list request: "0" means the first page, and later pages use the
     * value the server returned.
     */
    String next_id="0";
    String goodsid="";
    /**
     * Set from the detail response's status ("1" means true) and passed to the adapter when it is
     * built.
     */
    boolean isSel=false;
    private MyShipSelAdapter myShipSelAdapter;
    /**
     * Stays true until the first successful detail response has started the first list load.
     */
    boolean isOne=true;
    @ViewById PullToRefreshListView cplist_view;
    @ViewById TableLayout tableTitle;
    @ViewById TextView tv_zhuangzaigang,tv_lianxiren,tv_xiezaigang,tv_zuoji,tv_huowuleixing,
            tv_lianxifangshi,tv_zhongliang,tv_chuanxingyaoqiu,tv_lianggangshijian,tv_youxiaoqi,
            tv_xiangximiaoshu, txtTitle;
    public static void toIntent(Context cox,String id){
        Intent i = new Intent(cox, ShipSelActivity_.class);
        i.putExtra("id",id);
        cox.startActivity(i);
    }

    /**
     * Same as toIntent, but adds FLAG_ACTIVITY_NEW_TASK so it can be started from a context that
     * is not an activity.
     */
    public static void toTaskIntent(Context cox,String id){
        Intent i = new Intent(cox, ShipSelActivity_.class);
        i.putExtra("id",id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cox.startActivity(i);
    }


    /**
     * Shared backing list of the adapter; it is only cleared or appended in place, so
     * notifyDataSetChanged is enough to show changes.
     */
    List<Map<String, Object>> bidList = new ArrayList<Map<String, Object>>();
    @AfterViews
    void init(){
        View emptyView = findViewById(R.id.empty_id);

        cplist_view.setEmptyView(emptyView);
        goodsid=getIntent().getStringExtra("id");
        // BOTH lets the user pull from the top (reload) and from the bottom (next page).
        cplist_view.setMode(PullToRefreshBase.Mode.BOTH);
        // The same LayoutParams object is changed on each tap.
        final ViewGroup.LayoutParams layoutParams = txtTitle.getLayoutParams();
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded state: collapse the table, shrink the title to its content and swap the
                // arrow icon; the else branch does the reverse.
                if(isBoo){

                    YoYo.with(Techniques.SlideInLeft)
                            .duration(300)
                            .playOn(txtTitle);
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tableTitle.setVisibility(View.GONE);
                    txtTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,0,R.mipmap.jtx,0);
                     isBoo=false;
                }else{
                    YoYo.with(Techniques.SlideInRight)
                            .duration(300)
                            .playOn(txtTitle);
                    layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                    tableTitle.setVisibility(View.VISIBLE);
                    txtTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,0,R.mipmap.jts,0);
                    isBoo=true;
                }
            }
        });
        initView();
        cplist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A shown header means a pull from the top, which reloads from page one; otherwise
                // the footer was pulled and the next page is appended.
                if (refreshView.isHeaderShown()) {

                    initListView(false);
                } else {

                    initListView(true);
                }
            }
        });
    }

         /**
          * Loads one page of bids: false resets the cursor and list before requesting, true
          * continues from the current next_id.
          */
         public void initListView(Boolean b){
            if(!b){
                next_id="0";
                bidList.clear();
                // The adapter is null until the first result arrives, so the cleared list is only
                // refreshed once the adapter exists.
                if (myShipSelAdapter != null) {
                    myShipSelAdapter.notifyDataSetChanged();
                }
            }

            RestService s = new RestServiceImpl();

            Map<String, String> mapLogin = new HashMap<String, String>();
           mapLogin.put("next_id", next_id);
            mapLogin.put("id", goodsid);


            s.get(null, "get_goods_bid_list", mapLogin, new RequestCallBackController() {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (statusCode == 200) {

                            try {
                                String message = response.getString("message");
                                int ErrorCode = response.getInt("ErrorCode");
                                if(ErrorCode==0){
                                    // Only an array under "item" is read; anything else shows the
                                    // no-data toast and leaves next_id unchanged.
                                    if(response.get("item") instanceof JSONArray){
                                        JSONArray jsonArray = response.getJSONArray("item");
                                        next_id=response.getString("next_id");
                                        for(int i=0;i<jsonArray.length();i++){
                                            JSONObject json = jsonArray.getJSONObject(i);
                                            // The price is replaced in place, so the adapter shows
                                            // the converted value rather than the raw one.
                                            json.put("ship_price",MoneyConversion.fenToYuan(json.getString("ship_price")));
                                            JSONArray shiplist= json.getJSONArray("ship_list");
                                            String shipNameStr ="";
                                            String shipTypeStr ="";
                                            BigDecimal shipWeightStr = BigDecimal.ZERO;
                                            // Two ships named "A" and "B" with weights "300t" and
                                            // "120.5" give "A、B" and 420.5.
                                            for(int n=0;n<shiplist.length();n++){
                                                JSONObject ship =  shiplist.getJSONObject(n);
                                                shipNameStr+=ship.getString("name");
                                                shipTypeStr+=ship.getString("type");

                                                String ship_weight = ship.getString("ship_weight").replaceAll("[^\\d]*$","");
                                                if(ship_weight.equals("")){
                                                    ship_weight="0";
                                                }
                                                // Only trailing non-digits are stripped, so "300t"
                                                // becomes 300. A weight left empty counts as
                                                // "0".
                                                shipWeightStr = shipWeightStr.add(new BigDecimal(ship_weight));
                                                // The separator is added after every ship except the
                                                // last, so there is no trailing separator.
                                                if(n<shiplist.length()-1){
                                                    shipNameStr +="、";
                                                    shipTypeStr +="、";
                                                }
                                            }
                                            json.put("shipNameStr",shipNameStr);
                                            json.put("shipTypeStr",shipTypeStr);
                                            // toPlainString keeps the sum out of exponent
                                            // notation.
                                            json.put("shipWeightStr",shipWeightStr.toPlainString());
                                            json.put("ship_yunli_text",ParamUtils.jsonToString(json,"ship_yunli_text"));

                                            // Converted to a map so the adapter can bind the
                                            // shipNameStr, shipTypeStr, ship_price, shipWeightStr
                                            // and ship_yunli_text keys.
                                            bidList.add(JsonUtils.jsonToMap(json));
                                        }

                                    }else{
                                        GetToasst.noData(ShipSelActivity.this);
                                    }

                                }else{
                                    // A non-zero ErrorCode shows the server's message and adds no
                                    // rows.
                                    Toast.makeText(ShipSelActivity.this, message,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            } finally {
                                loadAdapter();
                                cplist_view.onRefreshComplete();
                            }




                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers,
                                               String responseString, Throwable throwable) {

                        Toast.makeText(ShipSelActivity.this, "加载失败,请稍后再试",
                                Toast.LENGTH_SHORT).show();
                        // Also stops the indicator on failure, and builds the adapter if it does
                        // not exist yet.
                        loadAdapter();
                        cplist_view.onRefreshComplete();
                    }
                });

        }



    /**
     * Fetches the listing details and fills the text views; any missing key throws JSONException
     * before the views are set and the first list load is skipped.
     */
    public void initView(){
        RestService s = new RestServiceImpl();
        Map<String, String> mapLogin = new HashMap<String, String>();
        mapLogin.put("id", goodsid);


        s.get(null, "get_goods_bid_detail", mapLogin, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (statusCode == 200) {

                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        // On a non-200 status nothing is shown and no toast appears.
                        if (ErrorCode == 0) {

                            String goods_zzgk = response.getString("goods_zzgk");
                            String goods_user_name = response.getString("goods_user_name");
                            String goods_xzgk = response.getString("goods_xzgk");
                            String goods_user_tel = response.getString("goods_user_tel");
                            String goods_hwlx = response.getString("goods_hwlx");
                            String goods_user_mobile = response.getString("goods_user_mobile");
                            String goods_hwzl = response.getString("goods_hwzl");
                            ParamUtils.getMostMapByName(response, "goods_cxyq");
                                   String goods_cxyq=response.getString("goods_cxyq");
                            String goods_lgsj  = response.getString("goods_lgsj");
                            String goods_yxq= response.getString("goods_yxq");
                            String goods_content= response.getString("goods_content");

                            String status=ParamUtils.jsonToString(response,"status");

                            // Any status other than "1", including an empty value, makes isSel
                            // false.
                            if(status.equals("1")){
                                isSel=true;
                            }else{
                                isSel=false;
                            }






                            tv_zhuangzaigang.setText(goods_zzgk);
                            tv_lianxiren.setText(goods_user_name);
                            tv_xiezaigang.setText(goods_xzgk);
                            tv_zuoji.setText(goods_user_tel);
                            tv_huowuleixing.setText(goods_hwlx);
                            tv_lianxifangshi.setText(goods_user_mobile);
                            tv_zhongliang.setText(goods_hwzl);
                            tv_chuanxingyaoqiu.setText(goods_cxyq);
                            tv_lianggangshijian.setText(goods_lgsj);
                            tv_youxiaoqi.setText(goods_yxq);
                            tv_xiangximiaoshu.setText(goods_content);
                            // Only the first successful detail load starts the list; after that,
                            // list reloads come from onResume and pull gestures.
                            if(isOne){
                                initListView(false);
                                isOne=false;
                            }



                        }else{
                            Toast.makeText(ShipSelActivity.this, message,
                                    Toast.LENGTH_SHORT).show();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {

                Toast.makeText(ShipSelActivity.this, "加载失败,请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }
        });


    }
    /**
     * The five keys map to the five item views in order; isSel is passed as it stands when the
     * adapter is built.
     */
    public void  initAdapter() {
        myShipSelAdapter = new MyShipSelAdapter(this, bidList,
                R.layout.activity_ship_sel_item, new String[]{"shipNameStr", "shipTypeStr",
                "ship_price", "shipWeightStr", "ship_yunli_text"}, new int[]{R.id.shipname, R.id.shiptype,
                R.id.baojia, R.id.zaizhong, R.id.shuoming},isSel);
        cplist_view.setAdapter(myShipSelAdapter);

    }
    /**
     * Creates the adapter on the first call and otherwise only refreshes it.
     */
    public void loadAdapter() {
        if (myShipSelAdapter == null) {
            initAdapter();
        } else {

            myShipSelAdapter.notifyDataSetChanged();
        }

    }
    int conut=0;
    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume, isOne is still true because the detail response has not arrived,
        // so this avoids a second list request; on later resumes the list is reloaded from page
        // one.
        if(!isOne){
            initListView(false);
        }

    }
}
