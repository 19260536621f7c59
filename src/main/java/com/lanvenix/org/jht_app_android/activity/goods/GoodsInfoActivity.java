/*
 * Shows the detail page for one goods offer identified by the "goodsid" intent extra: init starts
 * initListView, whose response fills the text views and image strip, sets up sharing and the
 * contact text, and decides whether bidding is allowed. Only after that response succeeds does it
 * take the publisher's userid and load two lists under two tabs: paged comments through
 * initPingJia and closed orders through initZuiXinChengJiao. The detail callback sets canBid,
 * shareBoo and strLxfs, which the single @Click handler reads, so clicks before it arrives see the
 * defaults: bidding refused, sharing deferred and a loading placeholder as contact text. nextid
 * carries the comment paging cursor between pull-to-refresh loads, and isDiYiCi lets only the
 * first finished list reset the scroll position.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipSelActivity_;
import com.lanvenix.org.jht_app_android.adapter.huopanInfo.PingJiaAdapter;
import com.lanvenix.org.jht_app_android.adapter.huopanInfo.ZuiXinChengJiaoAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.ShareUtils;
import com.lanvenix.org.jht_app_android.utils.StringChuLi;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.text.SimpleDateFormat;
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
 * 货盘招标
 */
@EActivity(R.layout.activity_goodsinfo)
public class GoodsInfoActivity extends BaseActivity {

    /**
     * Each field is bound to the view whose id matches its name. The detail callback in
     * initListView writes into these text views, and onclick uses tv_lishipingjia with
     * view_lishipingjia and tv_zuixinchengjiao with view_zuixinchengjiao as the two tab headers
     * and their markers.
     */
    @ViewById
    TextView qishigang, zhongdiangang, goods_zzgk, goods_xzgk,goods_hwzl, goods_hwlx, goods_shouzairiqi, xianjia, goods_lgsj,
            goods_cxyq, goods_content, goods_yxq,bid_count ,xingji, tv_lishipingjia, tv_zuixinchengjiao;
    @ViewById
    Button goodstoubiao, goodslianxi;
    @ViewById
    RatingBar zonghepingjia;
    @ViewById
    View view_lishipingjia, view_zuixinchengjiao;
    @ViewById
    LinearLayout ll_pingjia, ll_chengjiao,mScroll;
    @ViewById
    ScrollView sv;
    @ViewById
    ImageView mImgJty;
    /**
     * pingJiaListView loads further comment pages when pulled from the end. init disables pulling
     * on zuixinchengjiaoListView, so that list is filled once.
     */
    @ViewById
    PullToRefreshListView pingJiaListView, zuixinchengjiaoListView;
    /**
     * Created on the first comment response by initPingjiaListView and reused for every later
     * page.
     */
    PingJiaAdapter pingJiaAdapter = null;
    /**
     * Comment rows from all pages loaded so far. initPingJia appends to this list and never clears
     * it, so each pull adds the next page below the earlier ones.
     */
    List<Map<String, Object>> pingjia = new ArrayList<Map<String, Object>>();
    /**
     * Paging cursor for the comments request. It starts at "0" for the first page and takes the
     * next_id of each response that carries a comments_list array.
     */
    String nextid = "0";
    /**
     * Publisher id taken from the detail response. It is empty until that response arrives, and
     * the pull-to-refresh listener reuses it to fetch further comment pages.
     */
    String userid = "";
    ZuiXinChengJiaoAdapter zuiXinChengJiaoAdapter = null;
    /**
     * Closed-order rows, each given danjia, zongjia and time entries in initZuiXinChengJiao.
     */
    List<Map<String, Object>> zuiXinChengJiaoList = new ArrayList<Map<String, Object>>();
    /**
     * Set only by the detail callback, and true only when status is "1", is_bided is not "1" and
     * the publisher is not the current user. It stays false until the detail loads, so an early
     * click on goodstoubiao gets the closed dialog.
     */
    Boolean canBid = false;
    private GridView mGridView;
    boolean shareBoo = false;//是否获取到数据，获取到数据以后才能进行分享

    /**
     * 初始化分享
     */
    final UMSocialService mController = ShareUtils.getInteface();

    /**
     * Passes the result to the share controller's SSO handler for this request code, if there is
     * one, so that a share login started from the operation button can finish. Results with no
     * matching handler are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        /**使用SSO授权必须添加如下代码 */

        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);

        if (ssoHandler != null) {

            ssoHandler.authorizeCallBack(requestCode, resultCode, data);

        }

    }

    /**
     * Loads the goods detail for id. On success it fills the page, sets canBid, shareBoo and
     * strLxfs, and then starts the comment and closed-order loads for the publisher. A null or
     * blank id returns before any request and leaves all defaults in place.
     */
    void initListView(String id) {
        if (id == null || id.trim().length() == 0) {
            return;
        }

        RestService restService = new RestServiceImpl();

        Map<String, String> map = new HashMap<String, String>();

        map.put("id", id);
        if (JHTApplication.userid() == null || JHTApplication.userid().equals("")) {
            map.put("userid", "0");
        }

        restService.get(this, "get_goods_bid_detail", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {
                try {
                    // The body is parsed only for HTTP 200 with ErrorCode 0. A non-zero code shows
                    // the server message as a toast, and any other status does nothing.
                    if (statusCode == 200) {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            JSONObject shareJson = null;
                            // Share data is optional. Without a non-null share object, shareBoo
                            // stays false and the operation button keeps showing the loading
                            // toast. The share image comes from the top-level image_url, not from
                            // the share object.
                            if (!response.isNull("share")) {
                                shareJson = response
                                        .getJSONObject("share");
                                if (shareJson != null) {
                                    String context = ParamUtils
                                            .jsonToString(shareJson, "share_content");

                                    String title = ParamUtils
                                            .jsonToString(shareJson, "share_title");
                                    String url = ParamUtils
                                            .jsonToString(shareJson, "share_url");
                                    String imgurl = ParamUtils
                                            .jsonToString(response, "image_url");
                                    ShareUtils.addTextAndImg(GoodsInfoActivity.this, mController, title, context, url, imgurl);
                                    shareBoo = true;
                                }
                            }
                            // Empty strings in goods_image_list are skipped. For example,
                            // ["a.jpg", "", "b.jpg"] yields two ImageItem entries for the image
                            // strip.
                            List<ImageItem> paths = new ArrayList<>();
                            JSONArray imgJsonArray = (JSONArray) response.get("goods_image_list");
                            for (int i = 0; i < imgJsonArray.length(); i++) {
                                if (imgJsonArray.getString(i).length() > 0) {
                                    ImageItem ii = new ImageItem();
                                    ii.imgUrl = imgJsonArray.getString(i);
                                    paths.add(ii);
                                }
                            }
                            loadImg(paths);
                            // The response is turned into a map so that the price bounds can be
                            // overwritten in place before they are compared and shown.
                            Map<String, Object> objectMap = JsonUtils.jsonToMap(response);
                            ParamUtils.getMostMapByName(objectMap, "goods_zzgk");
                            qishigang.setText(objectMap.get("goods_zzgk").toString());
                            zhongdiangang.setText(objectMap.get("goods_xzgk").toString());
                            goods_zzgk.setText(objectMap.get("goods_zzgk").toString());
                            goods_xzgk.setText(objectMap.get("goods_xzgk").toString());
                            goods_hwzl.setText(objectMap.get("goods_hwzl").toString());
                            goods_hwlx.setText(ParamUtils.getMostMapByName(objectMap,"goods_hwlx"));
                            // Shows the load time with its tolerance in days. For example,
                            // load_date_float "3" appends "(±3天)".
                            goods_shouzairiqi.setText(objectMap.get("time").toString() + "(±" + objectMap.get("load_date_float").toString() + "天)");
                            // Both price bounds are replaced by their MoneyConversion.fenToYuan
                            // form before the comparison and display below.
                            objectMap.put("max_price", MoneyConversion.fenToYuan(objectMap.get("max_price").toString()));
                            objectMap.put("min_price", MoneyConversion.fenToYuan(objectMap.get("min_price").toString()));


                            ParamUtils.getMostMapByName(objectMap, "max_price");
                            ParamUtils.getMostMapByName(objectMap, "min_price");
                            // The single word is shown only when both bounds equal "不限". Otherwise
                            // the range runs from min to max: "3.00" and "5.00" give
                            // "3.00--5.00(元/吨)". If only one bound is "不限", that word appears
                            // inside the range text.
                            if (objectMap.get("max_price").equals("不限") && objectMap.get("min_price").equals("不限")) {
                                xianjia.setText("不限");
                            } else {
                                xianjia.setText(objectMap.get("min_price").toString() + "--" + objectMap.get("max_price").toString() + "(元/吨)");
                            }
                            // Adds a day suffix, so "2" becomes "2天".
                            goods_lgsj.setText(objectMap.get("goods_lgsj").toString() + "天");
                            ParamUtils.getMostMapByName(objectMap, "goods_cxyq");
                            goods_cxyq.setText(objectMap.get("goods_cxyq").toString());
                            goods_content.setText(ParamUtils.jsonToString(objectMap, "goods_content"));
                            goods_yxq.setText(ParamUtils.jsonToString(objectMap, "goods_yxq"));
                            bid_count.setText(ParamUtils.jsonToString(objectMap,"bid_count"));

                            // Rebuilds the contact text from scratch and replaces the loading
                            // placeholder. After this, showDialog shows the name, mobile and
                            // landline on three lines.
                            strLxfs.setLength(0);
                            strLxfs.append("姓名:");
                            strLxfs.append(response.getString("goods_user_name"));
                            strLxfs.append("\n");
                            strLxfs.append("手机:" + ParamUtils.jsonToString(response, "goods_user_mobile"));
                            strLxfs.append("\n");
                            strLxfs.append("座机:" + ParamUtils.jsonToString(response, "goods_user_tel"));
                            try {
                                String lgsj = ParamUtils
                                        .jsonToString(response, "time") + "  ±" + ParamUtils
                                        .jsonToString(response, "load_date_float");
                            } catch (Exception e) {

                            }
                            //货盘流标
                            if (ParamUtils.jsonToString(objectMap, "status").equals("4")) {
                                // Statuses "4" and "2" both disable the button through
                                // ParamUtils.no_btn and give it a final label. Any other status
                                // falls through to the per-user checks below.
                                goodstoubiao.setText("已流标");
                                ParamUtils.no_btn(goodstoubiao);
                                canBid = false;
                            } else if (ParamUtils.jsonToString(objectMap, "status").equals("2")) {
                                goodstoubiao.setText("交易达成");
                                ParamUtils.no_btn(goodstoubiao);
                                canBid = false;
                            } else {
                                // For other statuses, an is_bided value of "1" disables the
                                // button. If the logged-in user published the goods, a new
                                // listener replaces the @Click handling on goodstoubiao, so a tap
                                // shows the own-goods dialog instead.
                                if (objectMap.get("is_bided").toString().equals("1")) {
                                    goodstoubiao.setText("已报价");
                                    ParamUtils.no_btn(goodstoubiao);
                                    canBid = false;
                                } else if (JHTApplication.userid() != null && objectMap.get("userid").equals(JHTApplication.userid().toString())) {
                                    goodstoubiao.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BaseDialog.DialogMessage(GoodsInfoActivity.this, "系统消息", "这是您自己发布的货盘");

                                        }
                                    });
                                    canBid = false;
                                } else {
                                    // Only status "1" lets someone other than the publisher bid.
                                    // Any other remaining status keeps canBid false.
                                    if (ParamUtils.jsonToString(objectMap, "status").equals("1")){
                                    canBid = true;
                                }else{
                                    canBid=false;
                                }
                                }
                            }

                            // Both follow-up loads use the publisher's userid, so the comments and
                            // closed orders belong to the publisher, not the viewer. They start
                            // only after a successful detail response.
                            userid = objectMap.get("userid").toString();
                            initPingJia(userid);
                            initZuiXinChengJiao(userid);


                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {
                // A network or HTTP failure only shows a toast. The page keeps its layout defaults
                // and canBid stays false.
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Contact text for the goodslianxi dialog. It holds a loading placeholder until the detail
     * callback rebuilds it.
     */
    StringBuilder strLxfs = new StringBuilder("联系方式加载中...");

    /**
     * Shows strLxfs as it stands at click time, so before the detail arrives the dialog shows the
     * placeholder.
     */
    private void showDialog() {
        BaseDialog dialog = new BaseDialog();
        dialog.DialogMessage(this, "联系方式", strLxfs.toString());
    }

    /**
     * Passes the image URLs to ImageUtils.loadScrollImg along with the shared imageLoader, the
     * mScroll container and mImgJty.
     */
    private void loadImg(List<ImageItem> paths) {
        ImageUtils.loadScrollImg(this,imageLoader, mScroll, paths,mImgJty);
    }

    /**
     * Singleton loader shared by loadImg.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Runs once the views are bound. It resets the scroll position, sets up both lists and starts
     * the detail load with the goodsid extra that toIntent or toTaskIntent put in.
     */
    @AfterViews
    void init() {
        sv.scrollTo(0, 0);
        String id = getIntent().getStringExtra("goodsid");


        pingJiaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        zuixinchengjiaoListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pingJiaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the end shows the footer, not the header, so this check limits the
                // listener to loading more. Each call sends the current nextid and appends the
                // next page.
                if (!refreshView.isHeaderShown()) {
                    LogUtils.i("tex", "上拉加载更多... ");
                    initPingJia(userid);
                }
            }
        });
        initListView(id);

    }


    String[] params = new String[]{"goods_zzgk", "goods_xzgk", "goods_hwzl", "goods_cxyq", "goods_yxq", "goods_lgsj", "goods_content","bid_count"};

    /**
     * A single handler for the tab headers and the contact, bid, ship selection and share buttons.
     * Most cases read state set by the detail callback, so what they do depends on whether that
     * load has finished.
     */
    @Click({R.id.tv_lishipingjia, R.id.tv_zuixinchengjiao, R.id.goodslianxi, R.id.goodstoubiao, R.id.txtShipSel, R.id.operation})
    void onclick(View view) {
        switch (view.getId()) {
            // Switching tabs only changes visibility, since both lists load in the background. The
            // tapped header's text turns black.
            case R.id.tv_lishipingjia:
                tv_lishipingjia.setTextColor(getResources().getColor(R.color.black));
                ll_pingjia.setVisibility(View.VISIBLE);
                ll_chengjiao.setVisibility(View.GONE);
                view_lishipingjia.setVisibility(View.VISIBLE);
                view_zuixinchengjiao.setVisibility(View.GONE);
                break;
            case R.id.tv_zuixinchengjiao:
                tv_zuixinchengjiao.setTextColor(getResources().getColor(R.color.black));
                ll_pingjia.setVisibility(View.GONE);
                ll_chengjiao.setVisibility(View.VISIBLE);
                view_zuixinchengjiao.setVisibility(View.VISIBLE);
                view_lishipingjia.setVisibility(View.GONE);
                break;
            // Contact info is shown only when LoginUtils.isLogin returns true for this activity.
            case R.id.goodslianxi:
                if (LoginUtils.isLogin(this)) {
                    showDialog();
                }
                break;
            case R.id.goodstoubiao:
                // With canBid set, the user must also pass LoginUtils.isShipLogin. Its callback
                // reads the goodsid extra again and opens CanYuGoodsTouBiaoActivity_ with it.
                if (canBid) {

                    LoginUtils.isShipLogin(this, new LoginUtils.LoginCallBack() {
                        @Override
                        public void callBack() {
                            String id = getIntent().getStringExtra("goodsid");
                            Intent intent = new Intent(GoodsInfoActivity.this, CanYuGoodsTouBiaoActivity_.class);
                            intent.putExtra("goodsid", id);
                            startActivity(intent);
                        }
                    });
                } else {

                    BaseDialog.DialogMessage(this, "系统消息", "该货盘已招标完毕或已失效");
                }
                break;
            // Ship selection receives the goods id under the extra key "id", not "goodsid".
            case R.id.txtShipSel:
                String gid = getIntent().getStringExtra("goodsid");
                ShipSelActivity_.intent(GoodsInfoActivity.this).extra("id", gid).start();
                break;
            case R.id.operation:
                // Sharing is allowed only after the detail response has given share content to
                // mController.
                if (shareBoo) {
                    ShareUtils.btnClick(this, mController);
                } else {
                    Toast.makeText(this, "加载中...请稍后", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Opens this page for a goods id in the caller's task.
     */
    public static void toIntent(Context context, String id) {
        Intent intent = new Intent(context, GoodsInfoActivity_.class);
        intent.putExtra("goodsid", id);
        context.startActivity(intent);
    }

    /**
     * Same as toIntent but adds FLAG_ACTIVITY_NEW_TASK. Android requires this flag when an
     * activity is started from a Context that is not an Activity.
     */
    public static void toTaskIntent(Context context, String id) {
        Intent intent = new Intent(context,
                GoodsInfoActivity_.class);
        intent.putExtra("goodsid", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Requests one page of comments about user uid with types "1", starting at nextid. On success
     * it shows comments_avg as text and as the rating bar value, adds a yingcangName entry derived
     * from uname to each comment, appends it, and advances nextid. A comments_list that is not an
     * array is treated as the end and only shows a toast.
     */
    public void initPingJia(String uid) {

        RestService restService = new RestServiceImpl();

        Map<String, String> map = new HashMap<String, String>();
        map.put("next_id", nextid);
        map.put("tuid", uid);
        map.put("types", "1");

        restService.get(this, "user_comments", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {

                            String fen = response.getString("comments_avg");
                            xingji.setText(fen);
                            // comments_avg must be numeric text. For example, "4.5" sets the
                            // rating bar to 4.5.
                            zonghepingjia.setRating(Float.parseFloat(fen));
                            String avg = response.getString("comments_avg");
                            // nextid advances only when a page arrives. After the last page the
                            // cursor stays where it is, and further pulls repeat that request.
                            if (response.get("comments_list") instanceof JSONArray) {
                                nextid = response.getString("next_id");
                                JSONArray comments_list = (JSONArray) response.getJSONArray("comments_list");
                                for (int i = 0; i < comments_list.length(); i++) {
                                    Map map = JsonUtils.jsonToMap(comments_list.getJSONObject(i));
                                    map.put("yingcangName", StringChuLi.yingcangmingzi(map.get("uname").toString()));
                                    pingjia.add(map);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "加载完成", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    } finally {
                        // This runs even when parsing throws, so after any 200 response the list
                        // is refreshed and its pull indicator stops. A success callback with
                        // another status skips the whole block.
                        initPingjiaAdapter();
                        pingJiaListView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Binds the yingcangName, createtime and contents of each comment map to the name, riqi and
     * pingjia views of act_def_huopaninfo_pingjia.
     */
    public void initPingjiaListView() {
        pingJiaAdapter = new PingJiaAdapter(this, pingjia, R.layout.act_def_huopaninfo_pingjia, new String[]{"yingcangName", "createtime", "contents"}, new int[]{R.id.name, R.id.riqi, R.id.pingjia});
        pingJiaListView.setAdapter(pingJiaAdapter);
    }

    /**
     * Shared by both adapter setups. Whichever of the comment and closed-order responses finishes
     * first jumps the scroll view to the top and eases it down to y=20. Later calls leave the
     * scroll position alone.
     */
    boolean isDiYiCi = true;

    /**
     * Creates the adapter on the first page and afterwards only notifies it, because later pages
     * are appended to the same pingjia list.
     */
    public void initPingjiaAdapter() {
        if (pingJiaAdapter == null) {
            initPingjiaListView();
        } else {
            pingJiaAdapter.notifyDataSetChanged();
        }
        if (isDiYiCi){
        isDiYiCi = false;
        sv.scrollTo(0, 0);
        sv.smoothScrollTo(0, 20);}
    }

    /**
     * Requests closed orders for user uid with types "goods". The rows sit under lists.list, and a
     * lists value that is not an object is treated as empty.
     */
    public void initZuiXinChengJiao(String uid) {

        RestService restService = new RestServiceImpl();

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("types", "goods");
        restService.get(this, "end_order_list", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers,
                                         JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            if (response.get("lists") instanceof JSONObject) {


                                JSONArray comments_list = (JSONArray) response.getJSONObject("lists").getJSONArray("list");
                                for (int i = 0; i < comments_list.length(); i++) {
                                    zuiXinChengJiaoList.add(JsonUtils.jsonToMap(comments_list.getJSONObject(i)));
                                    // Unit price is order_amount_real divided by the numeric part
                                    // of goods_hwzl, then passed through fenToYuan. The regex
                                    // strips only trailing non-digits: "1200t" gives "1200", so an
                                    // order_amount_real of "3600000" divides to 3000 before
                                    // conversion.
                                    String zongjia = ParamUtils.jsonToString(zuiXinChengJiaoList.get(i),"order_amount_real");
                                    String dun =  zuiXinChengJiaoList.get(i).get("goods_hwzl").toString().replaceAll("[^0-9]*$","");
                                    double price = MoneyConversion.div(Double.parseDouble(zongjia),Double.parseDouble(dun));
                                   price = MoneyConversion.fenToYuan(price);
                                    // createtime is read as a long and formatted with the pattern
                                    // below into the time entry, which the adapter binds to
                                    // chengjiaoshijian.
                                    long dateTime = Long.parseLong(zuiXinChengJiaoList.get(i).get("createtime").toString());
                                    zuiXinChengJiaoList.get(i).put("danjia",price+"元/吨");
                                    zuiXinChengJiaoList.get(i).put("zongjia",MoneyConversion.fenToYuan(zongjia)+"元");
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    zuiXinChengJiaoList.get(i).put("time", DateUtils.getDateStringByLong(dateTime,dateFormat));
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "加载完成", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    } finally {
                        // This runs even if parsing throws, so rows added before the failure are
                        // still shown.
                        initZuiXinChengJiaoAdapter();
                        pingJiaListView.onRefreshComplete();

                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Binds load_port, unload_port, goods_hwzl, goods_hwlx, load_time, work_time and time to the
     * matching row views. Later responses only notify the adapter, because rows are appended to
     * the same zuiXinChengJiaoList.
     */
    public void initZuiXinChengJiaoAdapter() {
        if (zuiXinChengJiaoAdapter == null) {
            zuiXinChengJiaoAdapter = new ZuiXinChengJiaoAdapter(this, zuiXinChengJiaoList, R.layout.act_def_huopaninfo_zuixinchengjiao, new String[]{"load_port", "unload_port", "goods_hwzl", "goods_hwlx", "load_time", "work_time", "time"}, new int[]{R.id.qishigang, R.id.zhongdiangang, R.id.zhongliang, R.id.goodsname, R.id.shouzairiqi, R.id.lianggangshijian, R.id.chengjiaoshijian});
            zuixinchengjiaoListView.setAdapter(zuiXinChengJiaoAdapter);
        } else {
            zuiXinChengJiaoAdapter.notifyDataSetChanged();
        }
        if (isDiYiCi){
            isDiYiCi = false;
            sv.scrollTo(0, 0);
            sv.smoothScrollTo(0, 20);}
    }


}
