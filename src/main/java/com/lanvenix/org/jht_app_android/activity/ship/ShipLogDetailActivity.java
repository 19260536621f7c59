/*
 * Shows one waybill log entry fetched by its "log_id" extra, either as a boat marker on a Baidu
 * map or as text, an image grid and a contact block. init runs in a set order: it hides the zoom
 * controls and takes the BaiduMap, sizes the text and grid from the screen, builds the grid
 * adapter over mDataList, and only then posts "log_detail". The response's target_type picks the
 * branch: "3" goes to showMap and addMapstatus, and anything else goes to hideMap, the image list
 * and showLianxi. The MapView is handed the activity's resume, pause and destroy calls.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.adapter.ImageViewAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

@EActivity(R.layout.activity_ship__log_detail)
public class ShipLogDetailActivity extends BaseActivity {

    /**
     * Contact block filled by showLianxi, hidden as a whole when the response data is null or has
     * no keys.
     */
    @ViewById
    LinearLayout lianxiLayout;
    @ViewById
    ImageView headImg;
    @ViewById
    TextView txt_name;
    @ViewById
    TextView txt_phone;
    @ViewById
    TextView txt_time;


    /**
     * hideMap and showMap each make one of logMessage and logMap visible and hide the other.
     */
    @ViewById
    LinearLayout logMessage;
    @ViewById
    GridView logImgList;
    @ViewById
    TitleView menuTitle;
    @ViewById
    TextView txtContext;

    /**
     * dingwei
     */
    @ViewById
    LinearLayout logMap;

    @ViewById
    MapView mMapView;
    /**
     * Process-wide Universal Image Loader instance, used here only for the avatar.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    BaiduMap mMap;

    /**
     * Used by addInfoWindow, where create_time is in seconds and is multiplied by 1000 before
     * formatting.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Starts the detail screen for one log id from an activity context.
     */
    public static void toIntent(Context context, String logId) {
        Intent intent = new Intent(context, ShipLogDetailActivity_.class);
        intent.putExtra("log_id", logId);
        context.startActivity(intent);
    }

    /**
     * Same as toIntent but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is
     * not an activity, such as a service or receiver.
     */
    public static void toTaskIntent(Context context, String logId) {


        Intent intent = new Intent(context, ShipLogDetailActivity_.class);
        intent.putExtra("log_id", logId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);


    }

    @AfterViews
    public void init() {
        mMapView.showZoomControls(false);
        mMap = mMapView.getMap();
        // addInitWidth and initView run before initDetial because the request callback writes to
        // txtContext, mDataList and mAdapter; onResume also notifies mAdapter.
        addInitWidth();
        initView();
        initDetial();

    }

    private void hideMap() {

        logMessage.setVisibility(View.VISIBLE);
        logMap.setVisibility(View.GONE);

    }

    private void showMap() {

        logMap.setVisibility(View.VISIBLE);
        logMessage.setVisibility(View.GONE);

    }

    /**
     * Declared to throw JSONException, which initDetial's catch turns into the parse-error toast.
     * Each of head_pic, name, mobile and txt_time is shown only when its trimmed text is
     * non-empty, and its view is hidden otherwise.
     */
    private void showLianxi(JSONObject contentJson) throws JSONException {
        if (contentJson == null || contentJson.length() <= 0) {
            lianxiLayout.setVisibility(View.GONE);
            return;

        }

        lianxiLayout.setVisibility(View.VISIBLE);
        if (ParamUtils.jsonToString(contentJson, "head_pic").trim().length() > 0) {
            headImg.setVisibility(View.VISIBLE);
            // A fixed query suffix is appended to the avatar URL as it stands.
            String imgUrl = ParamUtils.jsonToString(contentJson, "head_pic") + "?imageView2/2/w/30/h/30";
            LogUtils.i("imgPath", imgUrl);

            // Loading is asynchronous, so headImg is set later, when loading completes, with the
            // bitmap passed to ImageUtils.createCircleImage with 30. A failed load does nothing,
            // because only onLoadingComplete is overridden.
            imageLoader.loadImage(imgUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    headImg.setImageBitmap(ImageUtils.createCircleImage(loadedImage, 30));

                }
            });
        } else {
            headImg.setVisibility(View.GONE);
        }
        if (ParamUtils.jsonToString(contentJson, "name").trim().length() > 0) {
            txt_name.setVisibility(View.VISIBLE);
            txt_name.setText(ParamUtils.jsonToString(contentJson, "name"));

        } else {
            txt_name.setVisibility(View.GONE);
        }
        if (ParamUtils.jsonToString(contentJson, "mobile").trim().length() > 0) {
            txt_phone.setVisibility(View.VISIBLE);
            // The mask is set before setText because Android applies it when text is set; this
            // turns phone numbers into tappable dial links.
            txt_phone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            txt_phone.setText(ParamUtils.jsonToString(contentJson, "mobile"));

        } else {
            txt_phone.setVisibility(View.GONE);
        }
        if (ParamUtils.jsonToString(contentJson, "txt_time").trim().length() > 0) {
            txt_time.setVisibility(View.VISIBLE);
            txt_time.setText(ParamUtils.jsonToString(contentJson, "txt_time"));

        } else {
            txt_time.setVisibility(View.GONE);

        }


    }


    private void initDetial() {

        Map<String, String> map = new HashMap<String, String>();
        String log_id = getIntent().getStringExtra("log_id");
        map.put("log_id", log_id);

        ParamUtils.restPost(this, "log_detail", map, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {


                    int error = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (error == 0) {
                        JSONObject data = response.getJSONObject("data");
                        // getString converts a JSON number to its text, so both 3 and "3" select
                        // the map branch.
                        if (data.getString("target_type").equals("3")) {
                            showMap();
                            double jd = data.getDouble("longitude");
                            double wd = data.getDouble("latitude");
                            // addMapstatus takes latitude first, matching LatLng's order, so wd
                            // goes before jd.
                            addMapstatus(wd, jd, data);

                        } else {
                            hideMap();
                            // A null or absent content leaves txtContext with its existing text.
                            if (!data.isNull("content")) {
                                txtContext.setText(data.getString("content"));
                            }
                            // Images are appended to mDataList, which belongs to this instance.
                            if (!data.isNull("img_list")) {
                                JSONArray imgArray = data.getJSONArray("img_list");
                                for (int j = 0; j < imgArray.length(); j++) {
                                    ImageItem item = new ImageItem();
                                    item.imgUrl = imgArray.getString(j);
                                    mDataList.add(item);
                                }
                                // A single notify after the loop redraws the grid once for all the
                                // added images.
                                mAdapter.notifyDataSetChanged();


                            }


                            showLianxi(data);
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    // Any exception raised while reading the response or filling the views,
                    // including one from showLianxi, ends here with a single toast.
                    Toast.makeText(getApplicationContext(), "解析错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Toast.makeText(getApplicationContext(), "获取运单日志详情网络错误,请稍候再试...", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Builds the popup text line by line; if a field is missing, getString throws and the lines
     * already appended are still shown. The -120 y offset places the popup above the marker.
     */
    private InfoWindow addInfoWindow(LatLng point, JSONObject data) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append("船舶名称:" + data.getString("ship_name"));
            stringBuilder.append("\n");
            stringBuilder.append("航速:" + data.getString("speed"));
            stringBuilder.append("\n");
            stringBuilder.append("航首向:" + data.getString("course"));
            stringBuilder.append("\n");
            // create_time is in seconds here, so it is multiplied by 1000; e.g. "1000" becomes
            // 1000000 ms. A non-numeric value throws NumberFormatException, which this catch does
            // not take, so it reaches initDetial's catch.
            stringBuilder.append("位置时间:" + simpleDateFormat.format(new Date(Long.parseLong(data.getString("create_time")) * 1000)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView textView = new TextView(this);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(stringBuilder.toString());
        textView.setBackgroundResource(R.drawable.white_btn_bg);

        InfoWindow mInfoWindow = new InfoWindow(textView, point, -120);
        return mInfoWindow;
    }

    /**
     * Places the boat marker, opens the info window at the same point, then centres the map on
     * that point at zoom level 15.
     */
    private void addMapstatus(double wd, double jd, JSONObject data) {

        LatLng point = new LatLng(wd, jd);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.boat);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mMap.addOverlay(option);
        mMap.showInfoWindow(addInfoWindow(point, data));

        MapStatus mMapStatus = new MapStatus.Builder().
                target(point)
                .zoom(15)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.setMapStatus(mMapStatusUpdate);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Returns true only when txtContext has non-blank text; otherwise it shows a toast and returns
     * false.
     */
    private boolean initVaild() {
        boolean flag = false;
        if (StringUtils.isBlank(ParamUtils.getViewText(txtContext))) {
            Toast.makeText(this, "内容不能为空!", Toast.LENGTH_SHORT).show();
            return flag;

        } else {

            flag = true;
        }
        return flag;
    }

    /**
     * 日志详情 图片适配*
     */
    private ImageViewAdapter mAdapter;

    /**
     * Sizes views from the screen in pixels, with casts truncating: on a 1080x1920 display the
     * text gets top margin 88 (from 88.32) and height 483 (from 483.84). The grid gets left margin
     * 47 (from 47.52) and the fixed top margin of 62.
     */
    private void addInitWidth() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);


        int contextMagrinTop = (int) (point.y * 0.046);
        int contextHeight = (int) (point.y * 0.252);
        // Fixed pixel value, not scaled by screen size or density.
        int imgViewMarginTop = 62;
        int imgViewMarginLeft = (int) (point.x * 0.044);


        // These params replace the layout XML's params for txtContext, giving it full width and
        // the screen-derived height.
        LinearLayout.LayoutParams contextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                contextHeight);
        contextParam.setMargins(0, contextMagrinTop, 0, 0);
        txtContext.setLayoutParams(contextParam);

        LinearLayout.LayoutParams imgViewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgViewParam.setMargins(imgViewMarginLeft, imgViewMarginTop, 0, 0);
        logImgList.setLayoutParams(imgViewParam);


    }

    /**
     * Images of this log, owned by this instance and backing mAdapter.
     */
    private final List<ImageItem> mDataList = new ArrayList<ImageItem>();

    public void initView() {

        logImgList.setSelector(new ColorDrawable(0x00000000)); //设置点击GridView时的背景色为透明色 ，以免getView中点击图片时看不见图片
        // The adapter is given mDataList itself, so items appended in initDetial appear after
        // notifyDataSetChanged.
        mAdapter = new ImageViewAdapter(this, mDataList);
        logImgList.setAdapter(mAdapter);
        logImgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // position indexes mDataList directly, which matches the grid because the adapter
                // was built on that same list.
                ImgActivity.onInent(ShipLogDetailActivity.this, mDataList.get(position).imgUrl);

            }

        });


    }

    private int getDataSize() {
        // Returns 0 for a null list, otherwise the number of images.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu's MapView needs the activity lifecycle forwarded to it; here that is resume, and
        // pause and destroy below.
        mMapView.onResume();
        // Redraws the grid each time the screen resumes, for example after returning from
        // ImgActivity.
        notifyDataChanged();
    }


    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the map view along with the activity.
        mMapView.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

}
