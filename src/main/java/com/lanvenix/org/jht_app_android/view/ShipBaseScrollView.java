/*
 * A slider page for the infinite indicator that renders one order from a JSONObject. getView
 * inflates a fresh act_def_orderlistxia layout on each call, fills the status icon, description,
 * goods, ship name and weight, then hands the view to bindEventAndShow. Fields that are null in
 * the JSON show "空".
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipBaseScrollView extends BaseSliderView {
    private JSONObject jsonObject;

    public ShipBaseScrollView(Context context, JSONObject jsonObject) {
        super(context);
        this.jsonObject = jsonObject;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.act_def_orderlistxia, (ViewGroup) null);
        try {
            ImageView imgTextView = (ImageView)v.findViewById(R.id.imgIcon);
            TextView textView = (TextView)v.findViewById(R.id.txtIcon);
            TextView zhuangType = (TextView)v.findViewById(R.id.zhuangType);
            // A JSONException from any getString stops filling at that field and leaves the
            // remaining fields as the layout defines them; the view is still bound and returned.
            this.showImgTxtView(ParamUtils.jsonToString(jsonObject,"status"),imgTextView,textView,ParamUtils.jsonToString(jsonObject,"status_name"));
            TextView description = (TextView) v.findViewById(R.id.description);
            description.setText(jsonObject.isNull("description") ? "空" : jsonObject.getString("description"));
            TextView zaihuo = (TextView) v.findViewById(R.id.zaihuo);
            zaihuo.setText(jsonObject.isNull("goods_name") ? "空" : jsonObject.getString("goods_name"));
            TextView huozhonglei = (TextView)v.findViewById(R.id.huozhonglei);
            huozhonglei.setText(jsonObject.isNull("ship_name")?"空":jsonObject.getString("ship_name"));
            TextView zhongliang = (TextView)v.findViewById(R.id.zhongliang);
            // A null, empty or "0" load_weight shows "预装:" with goods_weight, so load_weight "0"
            // and goods_weight "500" give "预装:" and "500"; any other load_weight shows "实装:" with
            // that value, with both texts in red.
            if (jsonObject.isNull("load_weight")){
                zhuangType.setText("预装:");
                zhongliang.setText(jsonObject.isNull("goods_weight") ? "空" : jsonObject.getString("goods_weight"));
            }else {
                String shizhuang = jsonObject.getString("load_weight");
                if (shizhuang.equals("")
                        ||shizhuang.equals("0")){
                    zhuangType.setText("预装:");
                    zhongliang.setText(jsonObject.isNull("goods_weight") ? "空" : jsonObject.getString("goods_weight"));
                }else {
                    zhuangType.setText("实装:");
                    zhongliang.setTextColor(getContext().getResources().getColor(R.color.red));
                    zhuangType.setTextColor(getContext().getResources().getColor(R.color.red));
                    zhongliang.setText(jsonObject.isNull("load_weight") ? "空" : jsonObject.getString("load_weight"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageView target = (ImageView)v.findViewById(R.id.bidImg);
        try {
            // Any Throwable from binding is swallowed, so the page is still returned.
            bindEventAndShow(v, target);
        }catch (Throwable e){

        }

        return v;
    }

    /**
     * Status "900" or "910" gives the red shiptypered icon with red text, "150" gives icon1 with
     * gray text, and any other status gives ico1 with the red color resource; name is shown in
     * every case.
     */
    private void showImgTxtView(String status,ImageView imageView,TextView textView,String name){
        switch (status){
            case "900":
            case "910":
                imageView.setImageResource(R.drawable.shiptypered);
                textView.setText(name);
                textView.setTextColor(Color.RED);
                break;
            case "150":
                imageView.setImageResource(R.drawable.icon1);
                textView.setText(name);
                textView.setTextColor(Color.GRAY);
                break;
            default:
                imageView.setImageResource(R.drawable.ico1);
                textView.setText(name);
                textView.setTextColor(this.getContext().getResources().getColor(R.color.red));
                break;
        }
    }
}
