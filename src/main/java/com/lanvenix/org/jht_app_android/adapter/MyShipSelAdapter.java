/*
 * Extends SimpleAdapter. The superclass binds the from/to columns, and getView then adds a rating,
 * tags, button state and a user image for each row. Each clickable area gets a tag on every bind,
 * holding a ship id, a LianXiEntity contact or a row id. One onclik listener per bind reads that
 * tag and, by view id, opens ship info, shows a contact dialog or starts the order screen. isSel
 * decides whether the select button is offered or only the awarded state is shown.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.GoodOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.MyShipViewInfoActivity;
import com.lanvenix.org.jht_app_android.entity.LianXiEntity;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyShipSelAdapter extends SimpleAdapter {
    List<Map<String,Object>> bidList = new ArrayList<Map<String,Object>>();
    Activity con;
    boolean isSel;
    public MyShipSelAdapter(Activity context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,boolean isSel) {

        super(context, data, resource, from, to);
        con = context;
        // The same list is kept in SimpleAdapter and here, so positions line up; the cast assumes
        // its maps hold Object values.
        bidList = (List<Map<String,Object>>)data;
        this.isSel = isSel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        final Map<String,Object> map = bidList.get(position);
        Button goodsSel = (Button)view.findViewById(R.id.btnShipSel);
        onclik click = new onclik();

        RatingBar ratingBar = (RatingBar)view.findViewById(R.id.order_user_comment);

        if(map.get("avg_score")!=null)
        {
            // avg_score must parse as a float; a non-numeric value throws NumberFormatException.
            ratingBar.setRating(Float.parseFloat(map.get("avg_score").toString()));
        }


        LinearLayout ll_lianxi = (LinearLayout)view.findViewById(R.id.ll_lianxi);
        TextView shiptype = (TextView) view.findViewById(R.id.shiptype);
        LinearLayout ll_ratingbar= (LinearLayout)view.findViewById(R.id.ll_ratingbar);

        // ship_list must be a JSONArray, and the rating area is tagged with the id of its first
        // ship. On JSONException, for example with an empty array, the tag stays as it was.
        JSONArray array = (JSONArray)map.get("ship_list");
        try {
            ll_ratingbar.setTag(array.getJSONObject(0).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        goodsSel.setTag(bidList.get(position).get("id").toString());
        String status = bidList.get(position).get("status").toString();

        //联系人
        LianXiEntity lianXiEntity = new LianXiEntity();
        lianXiEntity.setName(bidList.get(position).get("user_name").toString());
        lianXiEntity.setPhone(bidList.get(position).get("user_mobile").toString());
        lianXiEntity.setTel(bidList.get(position).get("user_tel").toString());
        ll_lianxi.setTag(lianXiEntity);

        String s = bidList.get(position).get("shipNameStr").toString();
        // indexOf must be above 0, so a "、" at index 0 does not count; "A、B" gives 1 and hides the
        // type label.
        if(s.indexOf("、")>0)
        {
            shiptype.setVisibility(View.GONE);
        }else{
            shiptype.setVisibility(View.VISIBLE);
        }

        // In select mode only status "1" shows a green 中标 button that can be clicked. Otherwise
        // status "2" shows a disabled 已中标 button with no listener, and any other status leaves the
        // button hidden.
        if(isSel)
        {


            if(status!=null&&"1".equals(status))
            {
                goodsSel.setVisibility(View.VISIBLE);
                goodsSel.setText("中标");
                ParamUtils.btn_green(goodsSel);
                goodsSel.setOnClickListener(click);
            }else{
                goodsSel.setVisibility(View.GONE);
                goodsSel.setOnClickListener(null);
            }

        }else{
            goodsSel.setVisibility(View.GONE);
            if(status!=null&&"2".equals(status))
            {
                goodsSel.setText("已中标");
                goodsSel.setOnClickListener(null);
                ParamUtils.no_btn(goodsSel);
                goodsSel.setVisibility(View.VISIBLE);
            }
        }

        ll_lianxi.setOnClickListener(click);
        ll_ratingbar.setOnClickListener(click);

        ImageView imageView = (ImageView)view.findViewById(R.id.imageView4);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // user_image_url must be present, or toString throws.
        imageLoader.displayImage(bidList.get(position).get("user_image_url").toString(), imageView, ImageUtils.initImgOptions());

        return view;
    }

    public class onclik implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The tag is read before the switch, so each view using this listener needs a non-null
            // tag. For btnShipSel it is the row id, passed on as the "id" extra.
            String id = v.getTag().toString();

            Intent intent = null;
            switch (v.getId())
            {
                case R.id.ll_ratingbar:
                    v.getTag().toString();
                    MyShipViewInfoActivity.toIntent(con,v.getTag().toString());
                    break;
                case R.id.ll_lianxi:
                    LianXiEntity lianXiEntity = (LianXiEntity)v.getTag();
                    BaseDialog.lianXiDialog(con,lianXiEntity);
                    break;
                case R.id.btnShipSel:
                    intent = new Intent(con, GoodOrderActivity_.class);
                    intent.putExtra("id", id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(intent);
                    break;
            }

        }
    }

}
