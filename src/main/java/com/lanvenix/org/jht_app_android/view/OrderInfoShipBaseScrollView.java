/*
 * One slide of an image slider, built from a single ship JSON object. getView inflates a fresh
 * layout on each call. It writes ship type, ship name, description and status name into four
 * labels, using "空" when a key is absent or JSON null. It then hands the image view to the base
 * class.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

import com.lanvenix.org.jht_app_android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoShipBaseScrollView extends BaseSliderView {

    private JSONObject jsonObject;

    public OrderInfoShipBaseScrollView(Context context, JSONObject jsonObject) {
        super(context);
        this.jsonObject = jsonObject;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.order_info_ship_item_view, (ViewGroup) null);
        try {
            TextView huozhongyaoqiu = (TextView) v.findViewById(R.id.huozhongyaoqiu);
            // If a getString call throws, the stack trace is printed and that label and the ones
            // after it keep their layout text; the view is still returned.
            huozhongyaoqiu.setText(jsonObject.isNull("ship_type") ? "空" : jsonObject.getString("ship_type"));
            // 承运船舶
            TextView chengyunchuanbo = (TextView) v.findViewById(R.id.chengyunchuanbo);
            chengyunchuanbo.setText(jsonObject.isNull("ship_name") ? "空" : jsonObject.getString("ship_name"));

            TextView textView_38 = (TextView) v.findViewById(R.id.textView_38);
            textView_38.setText(jsonObject.isNull("description") ? "空" : jsonObject.getString("description"));
            TextView textView_43 = (TextView) v.findViewById(R.id.textView_43);
            textView_43.setText(jsonObject.isNull("status_name") ? "空" : jsonObject.getString("status_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView target = (ImageView) v.findViewById(R.id.imageView_14);

        // 交给父类绑定事件并展示
        bindEventAndShow(v, target);
        return v;
    }
}
