/*
 * Runs the screen where a user bids on a goods listing. init reads the goods id from the intent
 * and loads the listing through "get_goods_bid_detail" into read-only labels. It pre-fills the
 * contact fields from the user profile and builds the image grid over the static mDataList. Images
 * reach that list from a preferences draft, the intent, the camera, the album chooser and the ship
 * picker, all in onActivityResult, and onResume redraws the grid. Submitting validates the form,
 * uploads the first image and then the whole list through nested ImageUtils callbacks, and posts
 * "pub_bid_goods". The list is saved to preferences on pause and on save-state, and cleared on a
 * fresh start and after a successful post.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.GoodsOrShipActivity_;
import com.lanvenix.org.jht_app_android.activity.SelectShip_;
import com.lanvenix.org.jht_app_android.activity.imgeUpload.ImageBucketChooseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.CanYuGoodsTouBiaoAdapter;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.entity.Ship;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.ResultCode;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.YanZheng;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;
import com.lanvenix.org.jht_app_android.view.MyGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_can_yu_goods_tou_biao)
public class CanYuGoodsTouBiaoActivity extends BaseActivity {

    /**
     * Set by takePhoto to the file the camera should write, and read in onActivityResult for
     * TAKE_PICTURE; when it is empty, ImageUtils.toSamsungImgPath supplies the path instead.
     */
    private String path="";
    @ViewById
    TextView txtTip;
    @ViewById
    TextView zhaobiaozongjine;
    // 报价金额
    @ViewById
    EditText baojiaet;
    @ViewById
    TextView xiala;
    // 最底价
    double minPrice = 0.0;
    /**
     * Panel that the xiala click shows and hides.
     */
    @ViewById
    RelativeLayout neirong;
    // 报价说明
    @ViewById
    EditText baojiashuominget;
    /**
     * Used as a picker rather than a text field: a tap opens SelectShip_, and onActivityResult
     * sets its text to the ship names and its tag to the comma-joined ship ids sent as ship_list.
     */
    @ViewById
    EditText chengyunchuanboet;
    @ViewById
    EditText liangxinrenet;
    @ViewById
    EditText zuojihaoet;
    @ViewById
    EditText shoujihaoet;
    @ViewById
    Button tijiaobut;
    @ViewById
     TextView youxiaoqi;
    @ViewById
    TextView goodsxiangximiaoshu;
    @ViewById
    TextView lianggangData;
    @ViewById
    TextView chuanxingyaoqiu;
    @ViewById
    TextView zhuangzaigang;
    @ViewById
    TextView xiezaigang;
    @ViewById
    TextView lianxiren;
    @ViewById
    TextView lianxifangshi;
    @ViewById
    TextView huowuleixing;
    @ViewById
    TextView zuoji;
    @ViewById
    TextView huowuzhongliang;
    /**
     * A tap here submits, the same as tijiaobut.
     */
    @ViewById
    TextView operation;

    /**
     * One service instance serves both the detail GET and the bid POST.
     */
    RestService restService = new RestServiceImpl();
    /**
     * Taken from the intent extra "goodsid" and sent as "id" in both requests.
     */
    String goodsId = "";
    /**
     * Ships last returned by SelectShip_.
     */
    List<Ship> imageLists = new ArrayList<Ship>();
    /**
     * The ImageItems created from the selected ships' pictures, kept so that the next ship
     * selection can remove them from mDataList before adding the new set.
     */
    private List<ImageItem> shipImageItems = new ArrayList<ImageItem>();
    Boolean delete = false;
    CanYuGoodsTouBiaoAdapter canYuGoodsTouBiaoAdapter;


    /**
     * This list is static, so every instance of this screen shares it. init clears it on a fresh
     * start, and a successful submit clears it again, so images from an earlier bid do not leak
     * into a new one.
     */
    public static List<ImageItem> mDataList=new ArrayList<ImageItem>();


    /**
     * Request code of the camera intent; onActivityResult matches it against requestCode, not
     * resultCode.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Created in initView, after initData() has possibly replaced the mDataList reference, so it
     * wraps the list that all later code mutates in place.
     */
    private ImagePublishAdapter mAdapter;
    MyGridView mGridView;
    /**
     * True when the activity is recreated from saved state; it must be set before init runs,
     * because init uses it to decide whether to wipe the draft and whether to take the intent's
     * images.
     */
    private boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init(){
        TextUtils.colorText(txtTip, 0, 1, Color.RED);
        // On a fresh start the list is cleared and the saved copy is removed before initData()
        // reloads. A new screen therefore starts from the intent's image_list and not from a
        // stale draft.
        if (!restored) {
            mDataList.clear();
            removeTempFromPref();
        }
        // When the extra is null or blank, initData(String) returns at once and the listing labels
        // stay empty.
        goodsId = getIntent().getStringExtra("goodsid");
        initData(goodsId);
        // Only pre-fills the editable contact fields; submit reads whatever the user leaves in
        // them.
        UserUtils.getUserInfo(CanYuGoodsTouBiaoActivity.this, new UserUtils.UserUtilsCallBack() {
            @Override
            public void callBack(String userName, String phone,String tel) {
                liangxinrenet.setText(userName);
                zuojihaoet.setText(tel);
                shoujihaoet.setText(phone);
            }
        });
        // Must run before initView, because the adapter takes the mDataList reference that this
        // call may replace.
        initData();
        initView();
    }

    @Click({R.id.xiala,R.id.operation,R.id.tijiaobut,R.id.chengyunchuanboet})
    void click(View v){
        // The ship picker's answer is matched in onActivityResult by result code, not by the
        // request code passed here, so SelectShip_ has to return ResultCode.shipImge as its
        // result.
        switch(v.getId()){
            case R.id.xiala:
                if (neirong.getVisibility() != View.GONE) {
                    neirong.setVisibility(View.GONE);
                } else
                    neirong.setVisibility(View.VISIBLE);
                break;
            case R.id.chengyunchuanboet :   //选择承运船舶
                Intent ini = new Intent(this, SelectShip_.class);
                startActivityForResult(ini, ResultCode.shipImge);
                break;
            case R.id.operation:
            case R.id.tijiaobut:
                tijiaoClick();//发布方法
                break;
        }
    }

    /**
     * Fetches the listing by id and copies its fields into the labels; a server ErrorCode other
     * than 0 shows the server's message, and a transport error shows a generic failure toast.
     */
    public void initData(String id) {
        if (id == null || id.trim().length() == 0) {
            return;
        }
        Map<String, String> mapLogin = new HashMap<String, String>();
        mapLogin.put("id", id);
        restService.get(CanYuGoodsTouBiaoActivity.this, "get_goods_bid_detail",
                mapLogin, new RequestCallBackController() {

                    @Override
                    public void onRequestSuccess(int loginStatus,
                                                 Header[] headers, JSONObject response) {

                        // A success callback with any status other than 200 changes nothing on
                        // screen.
                        if (loginStatus == 200) {
                            try {
                                String message = response.getString("message");
                                int ErrorCode = response.getInt("ErrorCode");
                                if (ErrorCode == 0) {
                                    Toast.makeText(getApplicationContext(),
                                            "加载成功", Toast.LENGTH_SHORT).show();
                                    new ArrayList<Ship>();

                                    // 货物要求港口
                                    ParamUtils.getMostMapByName(response, "goods_zzgk");
                                    zhuangzaigang.setText(response.get("goods_zzgk").toString());

                                    ParamUtils.getMostMapByName(response, "goods_xzgk");
                                    xiezaigang.setText(response.get("goods_xzgk").toString());

                                    lianxiren.setText(response.get("goods_user_name").toString());
                                    lianxifangshi.setText(response.get("goods_user_mobile").toString());

                                    // Shows the load time with its tolerance, so time "T" and
                                    // load_date_float 2 display as "T±2天".
                                    huowuleixing.setText(response.get("time").toString()+"±"+response.get("load_date_float").toString()+"天");

                                    zuoji.setText(response.get("goods_user_tel").toString());

                                    huowuzhongliang.setText(response.get("goods_hwzl").toString());
                                    // 分转化为元
                                    response.put("max_price", MoneyConversion.fenToYuan(response.get("max_price").toString()));
                                    ParamUtils.getMostMapByName(response,"max_price");

                                    // Kept in yuan as a double; tijiaoClick uses it as the lower
                                    // bound for the quote and in its error message.
                                    minPrice = MoneyConversion.fenToYuanDouble(response.get("min_price").toString());
                                    String endPrice = response.get("max_price").toString();

                                    // minPrice is a double, so a minimum of 80 yuan prints as
                                    // "80.0" before the dash, for example "80.0—120 元/吨".
                                    zhaobiaozongjine.setText(minPrice + "—"
                                            + endPrice + " 元/吨");

                                    ParamUtils.getMostMapByName(response, "goods_cxyq");
                                    chuanxingyaoqiu.setText(response.get("goods_cxyq").toString());

                                    lianggangData.setText(response.get("goods_lgsj").toString()+"天");

                                    response.get("goods_content").toString();
                                    goodsxiangximiaoshu.setText(ParamUtils.jsonToString(
                                            response, "goods_content"));

                                    // 截止时间
                                    youxiaoqi.setText(response.get("goods_yxq").toString());

                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // response.get throws on a missing key, so labels set before that
                                // key keep their values and the later ones stay unset.
                                e.printStackTrace();
                            }
                        }
                    }


                    @Override
                    public void onRequestError(int loginStatus,
                                               Header[] headers, String responseString,
                                               Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "加载失败,请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Checks the fields in a fixed order; the first failure shows a toast, usually moves focus to
     * the field, and stops. Only a fully valid form starts the upload chain, and the post is sent
     * only from the innermost callback.
     */
    public void tijiaoClick() {
        final String baojia = baojiaet.getText().toString();
        final String baojiashuoming = baojiashuominget.getText().toString();
        final String lianxiren = liangxinrenet.getText().toString();
        final String zuojihao = zuojihaoet.getText().toString();
        final String shoujihao = shoujihaoet.getText().toString();

        // Rejects an empty quote, or one whose MoneyConversion.fen value is below minPrice.
        if (baojia.equals("")||MoneyConversion.fen(baojia)<minPrice) {
            Toast.makeText(getApplicationContext(), "报价不能为空且不能小于"+minPrice, Toast.LENGTH_SHORT).show();
            baojiaet.requestFocus();
        } else if (baojiashuoming.equals("")) {
            Toast.makeText(getApplicationContext(), "报价说明不能为空", Toast.LENGTH_SHORT).show();
            baojiashuominget.requestFocus();
        } else if (lianxiren.equals("")) {
            Toast.makeText(getApplicationContext(), "联系人不能为空", Toast.LENGTH_SHORT).show();
            liangxinrenet.requestFocus();
        } else if (shoujihao.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            shoujihaoet.requestFocus();
        } else if (!YanZheng.isMobile(shoujihao)) {
            Toast.makeText(getApplicationContext(), "无效的手机号", Toast.LENGTH_SHORT).show();
            shoujihaoet.requestFocus();
        } else if (zuojihao != null && zuojihao.trim().length() > 0 && !YanZheng.isPhone(zuojihao)) {
            zuojihaoet.requestFocus();
            Toast.makeText(getApplicationContext(), "无效的电话号码",
                    Toast.LENGTH_SHORT).show();

        }
        // With no ship chosen the tag below is null, so the submit stops here, before the images
        // are uploaded.
        else if (chengyunchuanboet.getTag() == null) {
            Toast.makeText(getApplicationContext(), "请选择承运船舶", Toast.LENGTH_SHORT).show();
        }
        // mDataList.get(0) below needs at least one image.
        else if (mDataList.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请添加图片", Toast.LENGTH_SHORT).show();
        }
        else {
            // The check above leaves at least one image in mDataList.
            // The first image is always sent as ship_head_img.
            final ImageItem oneImg =mDataList.get(0);
            // The steps nest: the head image is saved first, its imgUrl goes into ship_head_img,
            // and only then is the whole list saved and the form posted, so no request leaves
            // before both saves call back.
            ImageUtils.imgOneSave(this,oneImg,"2",20,90,120,new ImageUtils.ImageCallback() {
                @Override
                public void callBack() {
                    final Map<String, String> map = new HashMap<>();
                    map.put("id",goodsId);
                    map.put("ship_head_img",oneImg.imgUrl);
                    // After its URL has gone into the map, a head item that has a local source or
                    // thumbnail path gets an empty imgUrl before imgSave walks the list from index
                    // 0.
                    if (!StringUtils.isBlank(oneImg.sourcePath)||!StringUtils.isBlank(oneImg.thumbnailPath)){
                        oneImg.imgUrl="";
                    }
                    ImageUtils.imgSave(CanYuGoodsTouBiaoActivity.this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback() {
                        @Override
                        public void callBack() {
                            // 船价格
                            map.put("ship_price", MoneyConversion.yuanToFen(baojia));
                            map.put("ship_price_memo", baojiashuoming);
                            // Built inside this callback, after imgSave has run over mDataList.
                            String imgListString = ParamUtils.getImgsToString(mDataList);
                            LogUtils.d("tag", "图片列表:" + imgListString);
                            map.put("ship_img_list",imgListString );
                            // The ship check earlier in the chain guarantees the tag is set here.
                            map.put("ship_list", chengyunchuanboet.getTag().toString());
                            map.put("bidder_name", lianxiren);
                            map.put("bidder_mobile", shoujihao);
                            // May be an empty string, because the landline is optional.
                            map.put("bidder_tel", zuojihao);
                            restService.post(CanYuGoodsTouBiaoActivity.this, "pub_bid_goods", map, new RequestCallBackController() {
                                @Override
                                public void onRequestSuccess(int loginStatus, Header[] headers, JSONObject response) {
                                    try {
                                        String message = response.getString("message");
                                        int ErrorCode = response.getInt("ErrorCode");
                                        if (ErrorCode == 0) {
                                            Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(getApplicationContext(),
                                                    GoodsOrShipActivity_.class);
                                            // The list and the draft are cleared before finish().
                                            // onPause still runs and saves the emptied list as the
                                            // JSON text "[]", which restores as an empty list next
                                            // time.
                                            mDataList.clear();
                                            removeTempFromPref();
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRequestError(int loginStatus, Header[] headers, String responseString, Throwable throwable) {
                                    Toast.makeText(getApplicationContext(), "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            },GetStaticBianLiang.savaText("pub_bid_goods"));

                        }
                    });
                }
            });

        }
    }


    /**
     * Saves the image list whenever the screen leaves the foreground, including on the way to the
     * camera or album.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveTempToPref();
    }

    /**
     * Saves the same draft that init keeps when restored is true.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTempToPref();
    }

    /**
     * Serialises the whole static list with fastjson under one preferences key; commit writes it
     * synchronously.
     */
    private void saveTempToPref() {
        SharedPreferences sp = getSharedPreferences("canyugoodspantoubiao", Context.MODE_PRIVATE);
        String prefStr= JSON.toJSONString(mDataList);
        sp.edit().putString("pref_temp_images", prefStr).commit();
    }

    /**
     * Replaces the static list reference with the parsed draft only when the stored string is
     * non-empty; otherwise the current list stays.
     */
    private void  getTempFromPref() {
        SharedPreferences sp = getSharedPreferences("canyugoodspantoubiao", MODE_PRIVATE);
        String prefStr = sp.getString("pref_temp_images", null);
        if (!android.text.TextUtils.isEmpty(prefStr)) {
            List<ImageItem> tempImages = JSON.parseArray(prefStr, ImageItem.class);
            mDataList= tempImages;
        }
    }

    private void removeTempFromPref(){
        SharedPreferences sp = getSharedPreferences("canyugoodspantoubiao", Context.MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
    }



    /**
     * A draft saved in preferences is restored first, and then, on a fresh start, the images passed
     * in the intent are appended after it.
     */
    private void initData() {
        // On a fresh start init has already removed the key, so nothing is restored and the list
        // holds only the intent's images. On recreation the draft replaces the list, and the
        // intent's images are skipped so they are not added twice.
        getTempFromPref();
        List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        if(incomingDataList!=null && !restored) {
            mDataList.addAll(incomingDataList);
        }
    }




    /**
     * onActivityResult changes mDataList without notifying the adapter, and Android calls it
     * before onResume, so this refresh shows the added images.
     */
    @Override
    protected void onResume() {
        super.onResume();
        notifyDataChanged();
    }

    /**
     * The cell at position equal to the image count opens the picker popup; any lower position
     * opens ImgZoomActivity with the full list and the tapped index. With 3 images, taps on 0–2
     * zoom and a tap on 3 opens the popup.
     */
    public void initView() {
        mGridView = (MyGridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishAdapter(this, mDataList, 8);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == getDataSize()) {
                    new PopupWindows(CanYuGoodsTouBiaoActivity.this, mGridView);
                } else {
                    Intent intent = new Intent(CanYuGoodsTouBiaoActivity.this, ImgZoomActivity.class);
                    intent.putExtra("image_list", (Serializable) mDataList);
                    intent.putExtra("stype","goodsTouBiao");
                    intent.putExtra("current_img_position", position);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Treats a null list as empty.
     */
    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }
    /**
     * Free slots out of 8, never negative: 5 images give 3, and 10 images, which ship selection
     * can produce because it has no cap, give 0.
     */
    private int getAvailableSize() {
        int availSize = 8 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }
    public String getString(String s) {
        String path = null;
        if (s == null) {
            return "";
        }
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }
    /**
     * Names the photo after the current time in milliseconds, under "myimage" in external storage,
     * and creates that folder when the file does not exist yet. The path is kept in path so
     * onActivityResult can find the file the camera wrote to the given URI.
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        path=vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Three separate switches: the ship and album results are matched on resultCode and the camera
     * on requestCode, so one result is checked against all three.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选择船货的返回结果
        switch (resultCode)
        {
            case ResultCode.shipImge:
                imageLists = (List<Ship>) data.getSerializableExtra("ships");
                String shipName = "";
                String shipid = "";
                String separator = ",";
                // The previous ship's pictures are removed first, so choosing ships again replaces
                // them instead of adding them twice.
                mDataList.removeAll(shipImageItems);
                shipImageItems.clear();
                // Ships A (id 1, two pictures) and B (id 2, one picture) give the text "A,B", the
                // tag "1,2" and three new ImageItems with only imgUrl set.
                for (int i = 0; i < imageLists.size(); i++) { //根据得到的船的列表进行重新组项
                    List<String> imagLista=imageLists.get(i).getShipImagList();
                    shipName += imageLists.get(i).getShipName();
                    shipid += imageLists.get(i).getShipId();
                    if (i < imageLists.size() - 1) {
                        shipName += separator;
                        shipid += separator;
                    }
                    for(int j=0;j<imagLista.size();j++){
                        ImageItem item=new ImageItem();
                        item.imgUrl=imagLista.get(j);
                        mDataList.add(item);
                        shipImageItems.add(item);
                    }
                }
                chengyunchuanboet.setText(shipName);
                chengyunchuanboet.setTag(shipid);
                break;
        }

        //相册选图返回
        switch (resultCode) {
            // The album chooser answers with result code 50; its images are appended without a cap
            // check here, because the chooser was told the remaining slot count.
            case 50:
                List<ImageItem> incomingDataList = (List<ImageItem>) data.getExtras().get("image_list");
                if(incomingDataList!=null) {
                    mDataList.addAll(incomingDataList);
                }
                break;
        }
        switch(requestCode) {
            case TAKE_PICTURE:
                // Adds the photo only on RESULT_OK (-1) and while fewer than 8 images exist. path
                // is an instance field, so it is empty if the activity was recreated while the
                // camera was open, and then ImageUtils.toSamsungImgPath supplies the path.
                if (mDataList.size() < 8 && resultCode == -1) {
                    String mypath="";
                    if(android.text.TextUtils.isEmpty(path)){
                        mypath= ImageUtils.toSamsungImgPath(CanYuGoodsTouBiaoActivity.this);
                    }else{
                        mypath=path;
                    }
                    ImageItem item = new ImageItem();
                    item.sourcePath = mypath;
                    mDataList.add(item);
                }
                break;
        }
    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A full-screen popup anchored at the bottom of the given view, offering camera, album or
     * cancel. The constructor shows it at once, so creating it in onItemClick is enough.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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
                    // Starts the camera and then closes the popup.
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(CanYuGoodsTouBiaoActivity.this,
                            ImageBucketChooseActivity.class);
                    //剩余的可以传递的大小
                    intent.putExtra("can_add_image_size",getAvailableSize());
                    //总共可以选多少张图片
                    intent.putExtra("imageSize",8);
                    intent.putExtra("style","10");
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
