/*
 * Collects an empty-ship offer (ports, empty date, deadline, goods type, price range, carrying
 * ships and ship images), checks it, uploads the images and passes the fields in a Bundle to
 * ReleaseShipContactActivity. The images live in the static mDataList. toIntent(Activity, Ship),
 * the bid-detail response, the ship, gallery and camera results all add to it, the grid adapter
 * shows it, and onDestroy clears it. Opening with an "id" extra loads an existing bid from the
 * server to pre-fill the form. Submitting runs shipClick, then valide, then the save of the first
 * image as the top image, then uploadImg, which saves the whole list and builds the Bundle.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.HarborActivity_;
import com.lanvenix.org.jht_app_android.activity.SelectShip_;
import com.lanvenix.org.jht_app_android.activity.imgeUpload.ImageBucketChooseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.CanYuGoodsTouBiaoAdapter;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.Citem;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.entity.LianXiFangShi;
import com.lanvenix.org.jht_app_android.entity.Ship;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.ResultCode;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * 三级页面：发布空船页面
 *
 */
@EActivity(R.layout.activity_release_ship)
public class ReleaseShipActivity extends BaseActivity {

    /**
     * Static, so toIntent(Activity, Ship) can fill it before the activity exists. The grid adapter
     * built in initView holds this same list, so additions appear once notifyDataChanged runs.
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

    public static ArrayList<Map<String, String>> imageLists = new ArrayList<Map<String, String>>();


    /**
     * shipKCX, shipYXMD, goodsType and selectship show a name as text and keep the matching id in
     * their tag. Submission reads the tags through ParamUtils.getViewTag. For selectship the tag
     * is a comma-joined list of ship ids.
     */
    @ViewById
    TextView shipKCX, shipYXMD, shipKcsj, selectship, operation, shipXYDATE, shipHYCB, textView4, ship_min_price, ship_max_price, goodsType;
    @ViewById
    ProgressBar progress;
    Boolean delete = false;


    /**
     * 船舶ID
     */
    private static String shipid = "";
    /**
     * Paired with shipid. It becomes the text of selectship.
     */
    private static String shipName = "";

    private ArrayAdapter<Citem> adapterCitems;

    LianXiFangShi lianXiFangShi;
    DBHelper dbHelper;

    CanYuGoodsTouBiaoAdapter canYuGoodsTouBiaoAdapter;

    /**
     * Id of an existing bid taken from the "id" extra, or empty for a new offer. It decides
     * whether init loads bid details and is handed on to ReleaseShipContactActivity.
     */
    String weiFaBu_shipId;

    /**
     * One id/name map per goods type from the local database, filled in init and offered by the
     * goods type dialog.
     */
    List<Map<String, String>> goodsmaps = new ArrayList<Map<String, String>>();

    //-----------------------------------------------
    private ImagePublishAdapter mAdapter;
    /**
     * Request code 0 for the camera. onActivityResult matches it against requestCode, not
     * resultCode.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * The camera result does not need to carry the file, so the output path is kept here between
     * takePhoto and onActivityResult.
     */
    private String path = "";
    private GridView mGridView;
    //-----------------------------------------------

    /**
     * Activity跳转入口
     */
    public static void toIntent(Activity context, String id) {
        // Starts the generated ReleaseShipActivity_ subclass and finishes the caller, so Back does
        // not return to it.
        Intent intent = new Intent(context, ReleaseShipActivity_.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Activity跳转入口
     */
    public static void toIntent(Activity activity, Ship ship) {
        // Images are appended before the activity starts, because init builds the adapter over
        // whatever mDataList already holds. No "id" extra is sent, so no server load happens.
        List<String> imgs = ship.getShipImagList();
        for (int j = 0; j < imgs.size(); j++) {
            ImageItem item = new ImageItem();
            item.imgUrl = imgs.get(j);
            mDataList.add(item);
        }
        ReleaseShipActivity.shipid = ship.getShipId();
        ReleaseShipActivity.shipName = ship.getShipName();
        Intent intent = new Intent(activity, ReleaseShipActivity_.class);
        activity.startActivity(intent);
    }

    @AfterViews
    void init() {

        // A missing extra becomes "", so the equals check below never sees null.
        weiFaBu_shipId = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");

        // The load is asynchronous. Its callback fills the fields and calls initView again, after
        // the init code below has already run.
        if (!weiFaBu_shipId.equals(""))
            initViews();

        TextUtils.colorText(textView4, 0, 1, Color.RED);

        dbHelper = DBHelper.getInstance(this);

        // Goods types come from the local database through DBHelper, not from the server.
        List<DataSource> goodsTypeData = ModeId.initModel(dbHelper, "goodsType");
        for (DataSource goddata : goodsTypeData) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", goddata.getUid());
            map.put("name", goddata.getName());
            goodsmaps.add(map);
        }
        // For the ship entry this shows the passed ship. For the id entry these statics are
        // normally empty, and the server callback later overwrites the selector.
        selectship.setTag(shipid);
        selectship.setText(shipName);
        // Needs the inflated layout, which @AfterViews guarantees, because initView looks up the
        // grid by id.
        initView();
    }

    @Click({R.id.goodsType, R.id.shipKCX, R.id.shipYXMD, R.id.shipKcsj, R.id.shipXYDATE, R.id.operation, R.id.selectship})
    public void setOnclick(View view) {
        switch (view.getId()) {
            case R.id.goodsType:
                BaseDialog.DialogResult("货物类型", goodsmaps, goodsType, this, null);
                break;
            case R.id.shipKCX://空船港口
                Intent intent = new Intent(ReleaseShipActivity.this, HarborActivity_.class);
                intent.putExtra("style", "shipKCX");
                // onActivityResult switches on the result code, so HarborActivity_ has to return
                // ResultCode.shipKCX as its result code for the port to be filled in.
                startActivityForResult(intent, ResultCode.shipKCX);
                break;
            case R.id.shipYXMD://意向目的
                Intent shipYXMDIntent = new Intent(ReleaseShipActivity.this, HarborActivity_.class);
                shipYXMDIntent.putExtra("style", "shipYXMD");
                startActivityForResult(shipYXMDIntent, ResultCode.shipYXMD);
                break;
            case R.id.shipKcsj://空船时间
                Calendar cd = Calendar.getInstance();
                // DatePicker months are 0-based, hence the +1. No zero padding is added, so month
                // index 2, day 5 gives "year-3-5". The yyyy-MM-dd parser in uploadImg still reads
                // single-digit fields.
                DatePickerDialog dated = new DatePickerDialog(ReleaseShipActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append((year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                        shipKcsj.setText(stringBuilder);

                    }
                }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
                        cd.get(Calendar.DAY_OF_MONTH));
                DatePicker datePickerd = dated.getDatePicker();
                // Days before now cannot be picked. The same limit is set on the deadline picker
                // below.
                datePickerd.setMinDate(cd.getTime().getTime());//限制最小选择日期为当天
                dated.show();
                break;
            case R.id.selectship:
                Intent selectShipIntent = new Intent(ReleaseShipActivity.this, SelectShip_.class);
                // Handled by the ResultCode.shipImge branch of onActivityResult, which matches on
                // the result code SelectShip_ returns.
                startActivityForResult(selectShipIntent, ResultCode.shipImge);
                break;
            case R.id.shipXYDATE://截止日期
                Calendar c = Calendar.getInstance();
                DatePickerDialog date = new DatePickerDialog(ReleaseShipActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append((year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                        shipXYDATE.setText(stringBuilder);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = date.getDatePicker();
                datePicker.setMinDate(c.getTime().getTime());//限制最小选择日期为当天
                date.show();
                break;
            case R.id.operation:
                // Runs the validate, upload and hand-over chain.
                shipClick();
                break;
            default:
                break;
        }

    }


    /**
     * 表单验证
     *
     * @return 验证结果
     */
    private boolean valide() {
        //特殊验证：价格下限小于上限
        boolean boo = false;
        // The price check runs first. With min "100" and max "80" it shows the upper-limit message
        // and returns false. With min "100" and max "" the order check is skipped, and the
        // required-field check later passes it.
        String minStr = ship_min_price.getText().toString();
        String maxStr = ship_max_price.getText().toString();
        // A filled price that parseDouble rejects fails validation. The order check runs only when
        // both prices are filled. Equal prices pass.
        Double minD, maxD;
        try {
            minD = StringUtils.isEmpty(minStr) ? null : Double.parseDouble(minStr);
            maxD = StringUtils.isEmpty(maxStr) ? null : Double.parseDouble(maxStr);
        } catch (NumberFormatException e) {
            Toast.makeText(ReleaseShipActivity.this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
            return boo;
        }
        if (minD != null && maxD != null) {
            if (minD > maxD) {
                Toast.makeText(ReleaseShipActivity.this, "单价上限应高于单价下限的价格", Toast.LENGTH_SHORT).show();
                return boo;
            }
        }

        //普通验证
        View[] views = new View[]{shipKCX, shipKcsj, shipXYDATE, ship_min_price};
        String[] message = new String[]{"空船港口不能为空", "空船日期不能为空", "截止日期不能为空", "金额下限不能为空"};

        // The ship selection is checked before images and the other fields, so its message wins
        // when several are missing.
        String selecs = ParamUtils.getViewTag(selectship);

        if (StringUtils.isBlank(selecs)) {
            Toast.makeText(ReleaseShipActivity.this, "承运船舶不能为空", Toast.LENGTH_SHORT).show();
            return boo;
        }
        int i = getValide(views);
        // Images are checked before the fields, so an offer with no image shows the image message
        // even if fields are blank too. This check also guarantees mDataList.get(0) exists in
        // shipClick.
        if (getDataSize() == 0) {
            Toast.makeText(ReleaseShipActivity.this, "船舶图片不能为空", Toast.LENGTH_SHORT).show();
            return boo;
        } else if (i == -1) {
            boo = true;
            return boo;
        } else if (i >= 0 && i < message.length) {
            Toast.makeText(ReleaseShipActivity.this, message[i], Toast.LENGTH_SHORT).show();
        }
        return boo;
    }

    /**
     * 数据非空验证
     *
     * @param views 验证控件集合
     * @return 索引：-1验证通过；>=0验证失败且为验证失败的控件所在的位置
     */
    private int getValide(View[] views) {
        // i is declared outside the loop so it can be read afterwards. The loop stops at the first
        // blank TextView. A view that is not a TextView is never counted as blank. Example:
        // shipKCX filled and shipKcsj blank gives 1, which maps to the empty-date message.
        int i = 0;
        for (; i < views.length; i++) {
            if (views[i] instanceof TextView) {
                if (StringUtils.isBlank(ParamUtils.getViewText(views[i]))) {
                    views[i].setFocusable(true);
                    break;
                }
            } else {
                try {
                    throw new Exception();
                } catch (Exception e) {
                }
            }
        }
        // Reaching the end means no view was blank.
        if (i == views.length) {
            return -1;
        }
        return i;
    }

    public void shipClick() {
        if (valide()) {
            // The first image becomes the top image (ship_top_img). All images, this one included,
            // are also saved in uploadImg.
            final ImageItem oneImg = mDataList.get(0);
            // A URL containing "http" is treated as already on the server and used as is. A local
            // image is first saved through imgOneSave, and the upload continues from its callback.
            if (oneImg.imgUrl != null && oneImg.imgUrl.indexOf("http") != -1) {
                uploadImg(oneImg.imgUrl);
            } else {
                ImageUtils.imgOneSave(ReleaseShipActivity.this, oneImg, "2", 20, 90f, 120f, new ImageUtils.ImageCallback() {
                    @Override
                    public void callBack() {
                        // The URL is read before it may be blanked, so uploadImg gets it even
                        // though an item with a local source or thumbnail path keeps only its
                        // paths in the list.
                        String imgurl = oneImg.imgUrl;
                        if (!StringUtils.isBlank(oneImg.sourcePath) || !StringUtils.isBlank(oneImg.thumbnailPath))
                            oneImg.imgUrl = "";
                        uploadImg(imgurl);
                    }
                });
            }
        }

    }

    private void uploadImg(final String oneImgUrl) {
        // The Bundle is built only in the save callback, so it reflects the list after every image
        // is saved.
        ImageUtils.imgSave(ReleaseShipActivity.this, ReleaseShipActivity.mDataList, 0, "2", 200, new ImageUtils.ImageCallback() {
            @Override
            public void callBack() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // If either date fails to parse, both stay at their last value (0 when the first
                // fails). Dates are sent as Unix seconds: the parsed milliseconds are divided by
                // 1000.
                Long time = 0l, validtime = 0l;
                try {
                    time = sdf.parse(ParamUtils.getViewText(shipKcsj)).getTime() / 1000;
                    validtime = sdf.parse(ParamUtils.getViewText(shipXYDATE)).getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The keys and objects line up by position, 11 of each. Adding a field means
                // inserting at the same index in both arrays.
                String[] keys = new String[]{"ship_kcgk", "ship_kcsj", "ship_yxmdgk", "ship_hwlx", "ship_validtime", "ship_memo",
                        "ship_top_img", "ship_img_list", "ship_min_price", "ship_max_price", "ship_list"};
                // Prices are converted with MoneyConversion.yuanToFen. The load path turns server
                // prices back with fenToYuan, so the two stay in the same unit.
                Object[] objects = new Object[]{ParamUtils.getViewTag(shipKCX), time.toString(),
                        ParamUtils.getViewTag(shipYXMD),
                        ParamUtils.getViewTag(goodsType), validtime.toString(),
                        shipHYCB, oneImgUrl,
                        ParamUtils.getImgsToString(ReleaseShipActivity.mDataList),
                        MoneyConversion.yuanToFen(ParamUtils.getViewText(ship_min_price)),
                        MoneyConversion.yuanToFen(ParamUtils.getViewText(ship_max_price)), ParamUtils.getViewTag(selectship)};
                Bundle bundle = ParamUtils.valueToBundle(keys, ParamUtils.objectsToView(objects));
                Toast.makeText(ReleaseShipActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                // lianXiFangShi is set only by the bid-detail load, so for a new offer the contact
                // passed on is null.
                ReleaseShipContactActivity.toIntent(ReleaseShipActivity.this, bundle, weiFaBu_shipId, lianXiFangShi);
                progress.setVisibility(View.GONE);
            }
        });
    }


    /**
     * BID数据编辑
     */
    public void initViews() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", weiFaBu_shipId);
        // Fetches the stored bid so the form can be edited. The callback runs later on its own,
        // after init has finished.
        ParamUtils.restGet(this, "get_ship_bid_detail", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    // ErrorCode 0 means success. Any other code shows the server's message and
                    // leaves the form empty.
                    if (errorCode == 0) {
                        // getString returns the text "null" for a JSON null, which is shown as an
                        // empty field here. The id still goes into the tag as returned.
                        shipKCX.setText(response.getString("ship_kcgk").equals("null") ? "" : response.getString("ship_kcgk"));
                        shipKCX.setTag(response.getString("ship_kcgk_id"));

                        shipYXMD.setText(response.getString("end_port").equals("null") ? "" : response.getString("end_port"));
                        shipYXMD.setTag(response.getString("end_port_id"));

                        shipKcsj.setText(response.getString("ship_kcsj"));

                        // Ship ids and names are joined with commas in the same format
                        // onActivityResult builds. Ships 7 and 9 give the tag "7,9".
                        JSONArray shipJson = response.getJSONArray("ship_ids");
                        // These locals hide the static shipid and shipName, so the statics are not
                        // changed.
                        String shipid = "", shipname = "";
                        for (int i = 0; i < shipJson.length(); i++) {
                            JSONObject object = shipJson.getJSONObject(i);
                            shipid += object.getString("id");
                            shipname += object.getString("name");
                            if (i != shipJson.length() - 1) {
                                shipid += ",";
                                shipname += ",";
                            }
                        }
                        selectship.setText(shipname);
                        selectship.setTag(shipid);

                        goodsType.setText(response.getString("ship_hwyq"));
                        goodsType.setTag(response.getString("ship_hwyq_id"));

                        // A stored price of "0" means no price and leaves the field blank, so
                        // valide then treats an empty lower price as missing.
                        String min_price_str = response.getString("ship_min_price").equals("0") ? "" : MoneyConversion.fenToYuan(response.getString("ship_min_price"));
                        String max_price_str = response.getString("ship_max_price").equals("0") ? "" : MoneyConversion.fenToYuan(response.getString("ship_max_price"));
                        ship_min_price.setText(min_price_str);
                        ship_max_price.setText(max_price_str);
                        shipXYDATE.setText(response.getString("ship_yxsj"));
                        shipHYCB.setText(response.getString("content"));

                        //联系方式
                        lianXiFangShi = new LianXiFangShi();
                        lianXiFangShi.setName(response.getString("ship_user_name"));
                        lianXiFangShi.setShoujihao(response.getString("ship_user_mobile"));
                        lianXiFangShi.setDianhua(response.getString("ship_user_tel"));

                        // image_list is read only when it is a JSON array. Its URLs are appended
                        // after any images already in the static list.
                        if (response.get("image_list") instanceof JSONArray) {
                            JSONArray imags = response.getJSONArray("image_list");
                            for (int i = 0; i < imags.length(); i++) {
                                ImageItem imageitem = new ImageItem();
                                imageitem.imgUrl = imags.getString(i);
                                mDataList.add(imageitem);
                            }
                        }
                        // A new adapter is built over mDataList so the loaded images appear in the
                        // grid.
                        initView();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "编辑错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试...", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void getTempFromPref() {
        // fastjson parses the stored JSON array of ImageItem. The list is replaced only when the
        // preference holds a non-empty string.
        String prefStr = getSharedPreferences("ReleaseShipImage", Context.MODE_PRIVATE).getString("pref_temp_images", null);
        if (!android.text.TextUtils.isEmpty(prefStr)) {
            List<ImageItem> tempImages = JSON.parseArray(prefStr, ImageItem.class);
            mDataList = tempImages;
        }
    }

    private void removeTempFromPref() {
        SharedPreferences sp = getSharedPreferences("ReleaseShipImage", Context.MODE_PRIVATE);
        // commit writes synchronously, so the key is gone when this returns.
        sp.edit().remove("pref_temp_images").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult adds images without telling the adapter. Android calls it before
        // onResume when returning, so the refresh here shows them.
        notifyDataChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static, so without this the next opening would start with this offer's
        // images.
        mDataList.clear();
        // The ship handed over by toIntent(Activity, Ship) is for this offer only, not for later ones.
        shipid = "";
        shipName = "";
    }


    public void initView() {
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The cap of 99999 matches the limits in getAvailableSize, the gallery request and the
        // camera result. A new adapter is made on every call.
        mAdapter = new ImagePublishAdapter(this, mDataList, 99999);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the image count is the cell after the last image, which
                // opens the add-image popup. Any other cell opens the zoom view at that image.
                if (position == getDataSize()) {
                    new PopupWindows(ReleaseShipActivity.this, mGridView);
                } else {
                    Intent intent = new Intent(ReleaseShipActivity.this, ImgZoomActivity.class);
                    // The whole list and the tapped index are sent, so the zoom view can page
                    // through all images.
                    intent.putExtra("image_list", (Serializable) mDataList);
                    intent.putExtra("stype", "5");
                    intent.putExtra("current_img_position", position);
                    startActivity(intent);
                }
            }
        });


    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    private int getAvailableSize() {
        // Room left under the 99999 cap, floored at 0. The gallery picker receives it as
        // can_add_image_size.
        int availSize = 99999 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }


    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp file name keeps earlier photos from being overwritten. The parent directory
        // is created when the file does not exist yet.
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/"
                , String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        // Stored because the photo is read from this path when the camera returns.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        // 指定照相机拍照后输出到哪里
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two switches run one after the other. The first keys on the result code each picker
        // returns, and the second handles the camera by its request code.
        switch (resultCode) {
            // The gallery picker returns its images under result code 50 whatever request code was
            // used. They are appended to the current list.
            case 50:
                @SuppressWarnings("unchecked")
                List<ImageItem> incomingDataList = (List<ImageItem>) data.getExtras().get("image_list");
                if (incomingDataList != null) {
                    mDataList.addAll(incomingDataList);
                }
                break;
            case ResultCode.shipKCX:
                shipKCX.setText(data.getStringExtra("name"));
                shipKCX.setTag(data.getStringExtra("uid"));
                break;
            case ResultCode.shipYXMD:
                shipYXMD.setText(data.getStringExtra("name"));
                shipYXMD.setTag(data.getStringExtra("uid"));
                break;
            // Choosing ships replaces every image, including ones added by hand, with the chosen
            // ships' non-blank image URLs. Ships 3 (two images) and 5 (one image) give the tag
            // "3,5" and three images.
            case ResultCode.shipImge:
                mDataList.clear();
                List<Ship> ships = (List<Ship>) data.getSerializableExtra("ships");
                String shipName = "";
                String shipid = "";
                String separator = ",";
                for (int i = 0; i < ships.size(); i++) {
                    List<String> imgs = ships.get(i).getShipImagList();

                    shipName += ships.get(i).getShipName();
                    shipid += ships.get(i).getShipId();
                    if (i < ships.size() - 1) {
                        shipName += separator;
                        shipid += separator;
                    }
                    for (int j = 0; j < imgs.size(); j++) {
                        if (!StringUtils.isBlank(imgs.get(j))) {
                            ImageItem item = new ImageItem();
                            item.imgUrl = imgs.get(j);
                            mDataList.add(item);
                        }
                    }

                }
                selectship.setTag(shipid);
                selectship.setText(shipName);
                LogUtils.d("tag", "shipid：" + shipid);
                LogUtils.d("tag", "shipName：" + shipName);
                break;
            default:
                break;
        }
        switch (requestCode) {

            // -1 is Activity.RESULT_OK. The photo is added from the path saved in takePhoto only
            // if the list is under the cap.
            case TAKE_PICTURE:
                if (mDataList.size() < 99999 && resultCode == -1) {
                    mDataList.add(ImageUtils.toPathByImageItem(this, path));
                }
                break;
        }
    }


    private void notifyDataChanged() {
        // mAdapter is created by initView in init, which runs during onCreate before the first
        // onResume.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Creating it shows a full-screen popup anchored at the bottom with camera, gallery and cancel
     * buttons. Each button dismisses it after acting.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ReleaseShipActivity.this, ImageBucketChooseActivity.class);
                    intent.putExtra("can_add_image_size", getAvailableSize());
                    intent.putExtra("imageSize", 99999);
                    intent.putExtra("style", "10");
                    // Request code 100 is not checked. The chosen images come back under result
                    // code 50, which onActivityResult handles.
                    startActivityForResult(intent, 100);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
