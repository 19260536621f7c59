/*
 * Shows each of the user's published ship entries as a swipeable list row. Each row gets a status
 * label, a tinted delete panel, a status-driven action button, an avatar and a joined list of ship
 * names. `getView` binds each row from the backing list of maps and attaches click listeners.
 * Those listeners carry the row id in view tags and open detail, bid-selection or edit screens.
 * Deleting calls `del`, which posts to the server and, on success, edits the list held statically
 * by `MyShipListActivity` and refreshes that activity's adapter.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsSelActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyShipInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyShipListActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipActivity;
import com.lanvenix.org.jht_app_android.configuration.GetAlertDialog;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.QueDingDialogDao;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShipsListAdapter extends SimpleAdapter {

    /**
     * Activity used for toasts, colors, dialogs and as the context for every screen launched from
     * a row.
     */
    Activity con;
    /**
     * The same list object that was handed to the superclass, so `myShipLists.get(position)` and
     * `getItem(position)` read the same row map.
     */
    List<Map<String, Object>> myShipLists = new ArrayList<>();
    ImageLoader imageLoader = ImageLoader.getInstance();

    public MyShipsListAdapter(Activity context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.con = context;
        // Unchecked cast: rows are expected to hold `String` keys with `Object` values such as
        // `String` ids and a `JSONArray` under "ship_info".
        this.myShipLists = (List<Map<String, Object>>) data; //初始化传入的集合
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass first fills the views named in the from/to mapping; everything below adds
        // what that mapping cannot express.
        View v = super.getView(position, convertView, parent);
        // Kept final so the delete callbacks can pass this exact row map to `del`, which may
        // remove it from the list.
        final Map<String, Object> map = (Map<String, Object>) getItem(position);

        TextView status = (TextView) v.findViewById(R.id.status);
        // A missing "status_name" shows as empty text rather than the string "null".
        status.setText(this.myShipLists.get(position).get("status_name") == null ?
                "" : this.myShipLists.get(position).get("status_name").toString());


        //点击跳转详情界面的按钮
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);
        // The row id is stored as the tag; `onclik` reads it back and casts it to `String`.
        linearLayout.setTag(myShipLists.get(position).get("id").toString());

        //投标数量，点击进入选标
        TextView toubiaocount = (TextView) v.findViewById(R.id.toubiaocount);
        // Passes the pattern for the leading run of digits (for example "12" at the start of "12
        // bids") and the red color to `TextUtils.colorText`.
        TextUtils.colorText(toubiaocount, "^\\d*", con.getResources().getColor(R.color.red));
        // The id is stored without `toString()`, yet `onclik` casts the tag to `String`, so the id
        // here has to be a `String` already.
        toubiaocount.setTag(myShipLists.get(position).get("id"));
        toubiaocount.setOnClickListener(new onclik());

        Button button = (Button) v.findViewById(R.id.btnGodSel);

        //控件里会有删除的图标

        final SwipeLayout sl_chuanpan = (SwipeLayout) v.findViewById(R.id.sl_chuanpan);
        sl_chuanpan.setTag(myShipLists.get(position).get("id").toString());
        // When the row is swiped open, the trash icon plays a 500 ms Tada animation after a 100 ms
        // delay.
        sl_chuanpan.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {

                YoYo.with(Techniques.Tada)
                        .duration(500)
                        .delay(100)
                        .playOn(layout.findViewById(R.id.trash));

            }

        });

        final ImageView trash = (ImageView) v.findViewById(R.id.trash);
        LinearLayout bottom_wrapper = (LinearLayout) v.findViewById(R.id.bottom_wrapper);

        // The click handlers below take the id to delete from this tag, not from the row map.
        trash.setTag(map.get("id").toString());
        // Status codes follow the legend further down; only "1" and "5" can be deleted from the
        // list.
        String status_id = map.get("status").toString();

        // Rows with status 1 or 5 get a red panel behind the swipe and an active trash icon.
        if (status_id.equals("1") || status_id.equals("5")) {
            bottom_wrapper.setBackgroundResource(R.color.text_red);
            if (status_id.equals("1")) {
                trash.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Status 1 needs a reason: an input dialog opens, an empty entry is
                        // refused with a toast, and otherwise `del` is called on the "cancel_bid"
                        // endpoint with the reason.
                        GetAlertDialog.shuRuKuangHuiDiao(con, "请输入取消原因", "删除", "取消", new QueDingDialogDao() {

                            @Override
                            public void queDingBtn(String canshu) {
                                if (canshu.equals("")) {
                                    Toast.makeText(con, "取消原因不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    del("cancel_bid", canshu, v.getTag().toString(), map);
                                }
                            }
                        }, null);
                    }
                });
            } else if (status_id.equals("5")) {
                trash.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Status 5 is deleted through "cancel_interim_bid" with no reason, so
                        // `del` leaves "reason" out of the parameters.
                        del("cancel_interim_bid", null, v.getTag().toString(), map);
                    }
                });
            }
        } else {
            //status：1待中标 2已中标 3已取消 4 已过期 5 未发布
            bottom_wrapper.setBackgroundResource(R.color.shousuobeijng);
            // Row views are recycled, so a trash listener set for an earlier status-1 or status-5
            // row must be removed here.
            trash.setOnClickListener(null);
        }

        // Status 1 shows a green bid-selection button that `onclik` routes to `GoodsSelActivity_`.
        // Status 5 shows a green edit button that `weifabu_onclik` routes to
        // `ReleaseShipActivity`.
        if (this.myShipLists.get(position).get("status").equals("1")) {  //待中标的 状态
            button.setTag(this.myShipLists.get(position).get("id").toString());
            button.setText("选标");
            ParamUtils.btn_green(button);
            button.setOnClickListener(new onclik());
        } else if (this.myShipLists.get(position).get("status").equals("5")) {  //未发布的 状态
            button.setTag(this.myShipLists.get(position).get("id").toString());
            button.setText("编辑");
            ParamUtils.btn_green(button);
            button.setOnClickListener(new weifabu_onclik());
        } else {
            // Statuses 2, 3 and 4 get a fixed label. Any other value keeps whatever text the
            // recycled button already had, and all of these are disabled with their listener
            // cleared.
            switch ((this.myShipLists.get(position).get("status").toString())) {
                case "2":
                    button.setText("已选标");
                    break;
                case "3":
                    button.setText("已取消");
                    break;
                case "4":
                    button.setText("已过期");
                    break;
                default:
                    break;
            }
            ParamUtils.no_btn(button);
            button.setOnClickListener(null);
        }

        Button goodsInfo = (Button) v.findViewById(R.id.goodsInfo);
        goodsInfo.setTag(this.myShipLists.get(position).get("id").toString());
        goodsInfo.setOnClickListener(new onclik());

        TextView textView9 = (TextView) v.findViewById(R.id.textView9);
        // The pattern matches a leading integer or decimal, for example "3.5" at the start of the
        // text, and that part is colored red.
        TextUtils.colorText(textView9, "^\\d+(\\.\\d+)?", con.getResources().getColor(R.color.red));

        ImageView imageView = (ImageView) v.findViewById(R.id.imageView4);
        // "head_img" has to be present, since `toString()` is called on it directly.
        imageLoader.displayImage(this.myShipLists.get(position).get("head_img").toString(), imageView,
                ImageUtils.initImgOptions());

        JSONArray ship_info = null;
        // "ship_info" is used only when it is a `JSONArray`; otherwise the ship name view keeps
        // what the superclass bound.
        if (this.myShipLists.get(position).get("ship_info") != null) {
            if (this.myShipLists.get(position).get("ship_info") instanceof JSONArray) {
                ship_info = (JSONArray) this.myShipLists.get(position).get("ship_info");
            }
        }
        if (ship_info != null) {
            TextView shipName = (TextView) v.findViewById(R.id.ship_name);
            shipName.setText("");
            // The names are joined with "、": entries A and B give "A、B". An entry without
            // "ship_name" adds an empty name but still gets its separator.
            for (int i = 0; i < ship_info.length(); i++) {
                if (i != 0) {
                    shipName.setText(shipName.getText() + "、");
                }
                String ship_name = "";
                try {
                    ship_name = ship_info.getJSONObject(i).getString("ship_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                shipName.setText(shipName.getText() + ship_name);
            }
        }
        return v;
    }

    /**
     * Dispatches on the clicked view's id and passes its tag as the "id" extra. The count and the
     * bid-selection button open `GoodsSelActivity_`; the info area and the info button open
     * `MyShipInfoActivity_`. `FLAG_ACTIVITY_NEW_TASK` is added to each launch.
     */
    public class onclik implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toubiaocount:
                    GoodsSelActivity_.intent(con).extra("id", (String) v.getTag()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    break;
                case R.id.linearLayout:
                    MyShipInfoActivity_.intent(con).extra("id", (String) v.getTag()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    break;
                case R.id.goodsInfo:
                    MyShipInfoActivity_.intent(con).extra("id", (String) v.getTag()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    break;
                case R.id.btnGodSel:
                    //选标的时候
                    GoodsSelActivity_.intent(con).extra("id", (String) v.getTag()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the action button of an unpublished row (status 5) uses this listener; it opens the
     * release screen with the row id so the entry can be edited.
     */
    public class weifabu_onclik implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnGodSel:
                    ReleaseShipActivity.toIntent(con, (String) v.getTag());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts "id", the fixed "stype" and an optional "reason" to endpoint `jiekou`. On HTTP 200
     * with ErrorCode 0 it updates `MyShipListActivity`'s static list and adapter. A non-zero
     * ErrorCode toasts the server message, a parse failure toasts a parse error, and a request
     * error toasts the response text.
     */
    public void del(String jiekou, final String del, final String shipid, final Map<String, Object> map1) {
        Map<String, String> params = new HashMap<>();
        params.put("id", shipid);
        params.put("stype", "2");
        if (del != null) {
            params.put("reason", del);
        }

        ParamUtils.restPost(con, jiekou, params, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int i = response.getInt("ErrorCode");
                        if (i == 0) {
                            Toast.makeText(con, "删除成功", Toast.LENGTH_SHORT).show();
                            for (int j = 0; j < MyShipListActivity.myShipList.size(); j++) {
                                // Matching uses `equals` against the `String` id, so only rows
                                // whose "id" is stored as a `String` are found.
                                if (MyShipListActivity.myShipList.get(j).get("id").equals(shipid)) {
                                    // A cancelled bid stays in the list with status "3"
                                    // (cancelled). Any other endpoint removes the row map captured
                                    // in `getView`.
                                    if ("cancel_bid".equals(jiekou)) {
                                        String status = "3";
                                        MyShipListActivity.myShipList.get(j).put("status", status);
                                    } else {
                                        MyShipListActivity.myShipList.remove(map1);
                                    }
                                    MyShipListActivity.myShipListAdapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            Toast.makeText(con, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(con, "解析错误...", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(con, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
