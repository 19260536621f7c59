/*
 * Collects a shipowner's ship details plus two photo sets (ship photos and operating licence
 * photos), checks the required text fields and posts everything as a "bind_ship" request. On
 * start, IdTypeUtils.goodsType decides the screen's state: only a true callback loads the
 * dictionary dropdowns and image grids and sets shenHei, which lets the operation button submit.
 * The photo lists are static, so they outlive the activity. Camera captures and the bucket chooser
 * fill them through onActivityResult, and onResume redraws both grids. Submission saves the head
 * image, then the ship images, then the licence images, and sends the request last.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.imgeUpload.ImageBucketChooseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.DropBoxAdapter;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.Citem;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.IdTypeUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.view.TextSpinnerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 船东船舶信息发布
 */
@EActivity(R.layout.activity_release_shipowner)
public class ReleaseShipownerActivity extends BaseActivity {

    /**
     * Holds the form; when the account check fails its children are replaced by a single notice.
     */
    @ViewById
    RelativeLayout relativeLayout4;

    @ViewById
    EditText goodsHh;

    @ViewById
    EditText shipContent;

    @ViewById
    TextSpinnerView shipType;

    @ViewById
    EditText shipChiShui;

    @ViewById
    EditText shipCCCK;

    @ViewById
    EditText shipKCZZH;

    @ViewById
    EditText shipWidth;

    @ViewById
    EditText shipMMSI;

    @ViewById
    EditText shipIMO;


    @ViewById
    TextView operation;

    @ViewById
    EditText shipRegion;

    @ViewById
    TextSpinnerView shipOwnerType;

    @ViewById
    TextView title;

    @ViewById
    EditText shipEnName;

    @ViewById
    TextView textView15;

    @ViewById
    TextView txtShipIdTip;

    @ViewById
    EditText shipName;
    @ViewById
    EditText shipgao;



    /**
     * Set only in initLoadView, so it stays null while the account check has not passed.
     */
    DBHelper dbHelper;

    private ArrayAdapter<Citem> shipOwnerTypeAdapter;
    /**
     * Each Citem pairs a dictionary uid with its display name; the adapter shows the name and the
     * click listener keeps the uid.
     */
    List<Citem> shipOwnerTypeCitems = new ArrayList<>();

    private ArrayAdapter<Citem> regionAdapter;
    List<Citem> regionCitems = new ArrayList<>();

    private ArrayAdapter<Citem> shipTypeAdapter;
    List<Citem> shipTypeCitem = new ArrayList<>();


    /**
     * Gate for submission: false until goodsType reports true, and setOnclick ignores taps while
     * it is false.
     */
    boolean shenHei = false;
    private DropBoxAdapter adapter;

    /**
     * The callback decides the whole screen, so nothing else is built until it returns. On true,
     * initLoadView runs before shenHei is raised. On false, relativeLayout4 is emptied and a
     * centred waiting notice replaces the form.
     */
    @AfterViews
    void init(){
        IdTypeUtils.goodsType(this, new IdTypeUtils.IdTypeCallBack() {
            @Override
            public void callBack(Boolean aBoolean) {
                if(aBoolean){
                    operation.setText("下一步");
                    initLoadView();
                    shenHei=true;
                }else{
                    relativeLayout4.removeAllViews();
                    TextView textView = new TextView(ReleaseShipownerActivity.this);
                    textView.setText("您的实名认证正在审核中...请耐心等待..");
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    relativeLayout4.addView(textView);
                    shenHei=false;
                }
            }
        });
    }

    void initLoadView()
    {
        // Colours the range 0 to 1 of each tip label red.
        TextUtils.colorText(txtShipIdTip,0,1,Color.RED);
        TextUtils.colorText(textView15,0,1,Color.RED);

        dbHelper = DBHelper.getInstance(this);

        // ModeId.initModel reads the "shipOwnerType" dictionary through dbHelper; each DataSource
        // becomes a Citem(uid, name). The same pattern repeats for "shipType" and "region".
        List<DataSource> shipOwnerTypeData = ModeId.initModel(dbHelper, "shipOwnerType");
        for (DataSource ds : shipOwnerTypeData) {
            Citem c = new Citem(ds.getUid(), ds.getName());
            shipOwnerTypeCitems.add(c);
        }
        shipOwnerTypeAdapter = new ArrayAdapter<Citem>(this, android.R.layout.simple_dropdown_item_1line, shipOwnerTypeCitems);
        shipOwnerType.setAdapter(shipOwnerTypeAdapter);
        shipOwnerType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected uid is stored as the view's tag, and ParamUtils.getViewTag reads it
                // at submit time. The server therefore receives the id, not the visible text, and
                // nothing is tagged until the user picks an item.
                shipOwnerType.setTag(shipOwnerTypeCitems.get(position).getId());
            }
        });

        List<DataSource> shipsTypeData = ModeId.initModel(dbHelper, "shipType");
        for (DataSource ds : shipsTypeData) {
            Citem c = new Citem(ds.getUid(), ds.getName());
            shipTypeCitem.add(c);
        }
        shipTypeAdapter = new ArrayAdapter<Citem>(this, android.R.layout.simple_dropdown_item_1line, shipTypeCitem);
        shipType.setAdapter(shipTypeAdapter);
        shipType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shipType.setTag(shipTypeCitem.get(position).getId());
            }
        });

        List<DataSource> regionData = ModeId.initModel(dbHelper, "region");
        for (DataSource ds : regionData) {
            Citem c = new Citem(ds.getUid(), ds.getName());
            regionCitems.add(c);
        }

        regionAdapter = new ArrayAdapter<Citem>(this, android.R.layout.simple_dropdown_item_1line, regionCitems);

        // The grids are built only after the dictionaries, so their adapters also stay null while
        // the account check is pending.
        initView();
        initViewYYZ();
    }


    @Click(R.id.operation)
    public void setOnclick(View view){
        switch (view.getId()){
            case R.id.operation:
                // Without the flag the tap does nothing, which keeps submission off while the
                // account is under review.
                if(shenHei){
                    setGoodsClick();
                }
                break;

        }
    }

    /**
     * views and message are parallel arrays: the index getValide returns picks the toast. For
     * example, if shipName is filled and shipEnName blank, getValide returns 1 and "英文船舶名称不能为空" is
     * shown. goodsHh, shipIMO, shipContent and shipgao are not listed, so they may be left empty.
     */
    private boolean valide(){
        boolean boo = false;
        int i ;
        View[] views = {
                shipName,shipEnName,shipMMSI,shipType,shipKCZZH,shipCCCK,shipChiShui,shipWidth,shipRegion,shipOwnerType
        };

        String[] message = {
                "船舶名称不能为空","英文船舶名称不能为空","MMSI不能为空","船舶类型不能为空","空船载重不能为空",
                "船舶长度(m)不能为空","船舶吃水(m)不能为空","船舶宽度不能为空","地区信息不能为空","船舶所有者关系不能为空"
        };
        i = getValide(views);
        if(i == -1){
            boo = true;
        }else{
            // The range check guards the message lookup. -1 (all filled) never reaches here.
            if(i >=0 && i< message.length)
            Toast.makeText(getApplicationContext(),message[i],Toast.LENGTH_SHORT).show();
        }

        return boo;
    }

    /**
     * Walks the views in order and stops at the first TextView-derived view whose text
     * StringUtils.isBlank treats as blank, so whitespace-only input also fails. The view at that
     * index is made focusable. Views that are not TextViews are passed over.
     */
    private int getValide(View[] views){
        int i ;
        for(i = 0;i< views.length;i++){
            if(views[i] instanceof TextView){
                if(StringUtils.isBlank(ParamUtils.getViewText(views[i]))){
                    views[i].setFocusable(true);
                    break;
                }
            }else{
                try {
                    throw new Exception();
                }catch (Exception e){

                }
            }
        }
        // Running off the end means every checked field had text, and that is reported as -1. Any
        // other value is the index of the first empty field.
        if(i == views.length){
            i = -1;
        }
        return i;
    }
    /**
     * Submits in a fixed chain: the head image is saved first, then the ship images, then the
     * licence images, and the request goes out only inside the last callback, so every upload URL
     * exists before the parameters are built. The first ship image is the head image, so at least
     * one ship image must exist here; valide() does not check images, so an empty list is
     * refused before get(0).
     */
    public void setGoodsClick(){
        if(valide()){
            // get(0) below needs a ship photo.
            if(mDataList.isEmpty()){
                Toast.makeText(getApplicationContext(),"请上传船舶图片",Toast.LENGTH_SHORT).show();
                return;
            }

            //保存照片
            final ImageItem oneImg = mDataList.get(0);

            // The callback runs only after imgOneSave finishes with the first ship image, and
            // everything later nests inside it.
            ImageUtils.imgOneSave(this, oneImg, "2", 20, 90, 120, new ImageUtils.ImageCallback() {
                @Override
                public void callBack() {

                    // mDataList.get(0) is the same object the next imgSave pass walks over. Its
                    // URL is therefore copied into oneUrl now, and head_img is sent from that
                    // copy. When the item has a local source or thumbnail path, its imgUrl is then
                    // blanked.
                    final String oneUrl = oneImg.imgUrl;
                    if(StringUtils.isBlank(oneImg.sourcePath) && StringUtils.isBlank(oneImg.thumbnailPath)){

                    }else {
                        oneImg.imgUrl = "";
                    }
                    // Saves every ship image from index 0 under type "2". The licence save starts
                    // only in this callback.
                    ImageUtils.imgSave(ReleaseShipownerActivity.this, mDataList, 0, "2", 800, new ImageUtils.ImageCallback() {
                        @Override
                        public void callBack() {

                            // Licence images are saved under type "3"; the request is built only
                            // after this last save completes.
                            ImageUtils.imgSave(ReleaseShipownerActivity.this, YYZDataList, 0, "3", 200, new ImageUtils.ImageCallback() {
                                @Override
                                public void callBack() {

                                    // name and objects are matched by index (17 entries each), so
                                    // a new field must go at the same position in both. Note the
                                    // pairings ship_length with shipCCCK, ship_zzl with shipKCZZH
                                    // and ship_hh with goodsHh.
                                    String[] name = {
                                            "ship_name", "ship_ename", "ship_hh", "ship_mmsi", "ship_imo", "ship_type", "ship_zzl",
                                            "ship_length", "ship_width", "ship_chishui", "ship_regison", "ship_contents", "ship_owner_type",
                                            "ship_oprate_licence", "ship_img_list", "ship_height", "head_img"
                                    };
                                    Object[] objects = {
                                            shipName, shipEnName, goodsHh, shipMMSI, shipIMO, ParamUtils.getViewTag(shipType), shipKCZZH,
                                            shipCCCK, shipWidth, shipChiShui, shipRegion, shipContent, ParamUtils.getViewTag(shipOwnerType),
                                            ParamUtils.getImgsToString(YYZDataList),ParamUtils.getImgsToString(mDataList),
                                            shipgao,oneUrl
                                    };

                                    // The objects mix views, tags and strings.
                                    // ParamUtils.objectsToView processes them, and valueToMap
                                    // pairs the result with the keys.
                                    Map<String, String> map = ParamUtils.valueToMap(name, ParamUtils.objectsToView(objects));
                                    ParamUtils.restGet(ReleaseShipownerActivity.this, "bind_ship", map, new RequestCallBackController() {
                                        @Override
                                        public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            try {
                                                // ErrorCode 0 means success. Any other code shows
                                                // the server's message and leaves the form as it is.
                                                // A parse failure is swallowed, so nothing visible
                                                // happens.
                                                String message = response.getString("message");
                                                int errorCode = response.getInt("ErrorCode");
                                                if (errorCode == 0) {
                                                    Toast.makeText(getApplicationContext(), "保存成功,请等待后台审核..", Toast.LENGTH_SHORT).show();

                                                    // The lists are static, so without clearing them the
                                                    // same photos would reappear the next time this
                                                    // screen opens.
                                                    mDataList.clear();
                                                    YYZDataList.clear();
                                                    finish();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // On a transport error the lists are kept, so the user
                                            // can retry without picking the photos again.
                                            Toast.makeText(getApplicationContext(), "上传失败,请稍后再试..", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            });

                        }
                    });


                }
            });


        }


    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Images added in onActivityResult arrive while the activity is in the background, so both
        // grids are refreshed on return.
        notifyDataChanged();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------船舶图片
    private GridView shipImgList;
    /**
     * Null until initView runs; notifyDataChanged checks for that.
     */
    private ImagePublishAdapter mAdapter;
    /**
     * Static and shared by every instance of this activity. Index 0 doubles as the head image at
     * submit time.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();

    public void initView() {

        shipImgList = (GridView) findViewById(R.id.shipImgList);
        shipImgList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The limit of 8 here matches getAvailableSize(8) and the size < 8 check on camera
        // results.
        mAdapter = new ImagePublishAdapter(this, mDataList, 8);
        shipImgList.setAdapter(mAdapter);
        shipImgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A position equal to the list size is the cell after the last photo, and tapping
                // it opens the add popup. Any other position opens ImgZoomActivity on that photo,
                // with stype "3".
                if (position == getDataSize()) {
                    new PopupWindows(ReleaseShipownerActivity.this, shipImgList);
                } else {

                    Intent intent = new Intent(ReleaseShipownerActivity.this, ImgZoomActivity.class);
                    intent.putExtra("image_list", (Serializable) mDataList);
                    intent.putExtra("stype","3");
                    intent.putExtra("current_img_position",position);
                    startActivity(intent);


                }
            }
        });
    }

    /**
     * *实现图片的点击选取*
     */
    public class PopupWindows extends PopupWindow {

        /**
         * The constructor shows the popup at once, so creating an instance is enough. It fills the
         * screen, takes focus and closes on an outside touch. Each of the camera, gallery and
         * cancel buttons dismisses it after acting.
         */
        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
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
                    Intent intent = new Intent(ReleaseShipownerActivity.this, ImageBucketChooseActivity.class);
                    // Passes the remaining capacity, for example 8 - 3 = 5 when three photos
                    // exist. Both choosers use request code 100, so onActivityResult tells the two
                    // lists apart by resultCode.
                    intent.putExtra("can_add_image_size", getAvailableSize(8));
                    intent.putExtra("imageSize",8);
                    intent.putExtra("style","2");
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


    private int getDataSize() {
        // Treats a null list as empty, so the add cell is at position 0.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Clamps at zero, so a list already over the limit yields 0 instead of a negative count (8 -
     * 10 = -2 becomes 0).
     */
    private int getAvailableSize(int imsgeSize) {
        int availSize = imsgeSize - mDataList.size();

        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    /**
     * Request code for ship photos. path keeps the capture file because onActivityResult needs it
     * after the camera returns.
     */
    private static final int TAKE_PICTURE = 0;
    private String path = "";

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * Builds a file in the external storage "myimage" folder, named with the current millisecond
     * time. The folder is created when the file is absent, and a leftover file with that name is
     * deleted.
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");

        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        // Recorded before launching, because the camera writes to the EXTRA_OUTPUT URI and
        // onActivityResult later reads this path back.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The first switch handles the chooser by resultCode: 60 appends to the ship list and 70
        // to the licence list. data must carry extras in those cases.
        switch (resultCode) {
            case 60:
                List<ImageItem> incomingDataList =  (List<ImageItem>)data.getExtras().get("image_list");
                if (incomingDataList != null) {
                    mDataList.addAll(incomingDataList);
                }
                break;

            case 70:

                List<ImageItem> incomingDataListYYZ =  (List<ImageItem>)data.getExtras().get("image_list");
                if (incomingDataListYYZ != null) {
                    YYZDataList.addAll(incomingDataListYYZ);
                }
                break;

            default:
                break;
        }

        // The second switch handles camera captures by request code. -1 is Activity.RESULT_OK, so
        // a cancelled capture adds nothing, and an add is refused once a list holds 8 photos.
        switch (requestCode) {
            case TAKE_PICTURE:
                if (mDataList.size() < 8 && resultCode == -1) {
                    mDataList.add(ImageUtils.toPathByImageItem(this,path));
                }
                break;
            case  TAKE_PICTUREYYZ:

                if(YYZDataList.size() < 8 && resultCode == -1){
                    YYZDataList.add(ImageUtils.toPathByImageItem(this,pathYYZ));
                }

                break;
        }


    }


    /**
     * Both adapters may still be null if the account check has not passed. The ship grid is
     * notified of a change and the licence grid is invalidated.
     */
    private void notifyDataChanged() {
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

        if(YYAdapter != null){
            YYAdapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Removes "pref_temp_images" from the private "ReleaseShipownerImage" preferences. commit
     * writes synchronously.
     */
    private void removeTempFromPrefYYZ() {
        SharedPreferences sp
                = getSharedPreferences("ReleaseShipownerImage",
                Context.MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------运营证

    private GridView shipOprateLicence;
    private ImagePublishAdapter YYAdapter;
    /**
     * Static like mDataList; cleared only after a successful submit.
     */
    public static List<ImageItem> YYZDataList = new ArrayList<ImageItem>();//运营资质
    /**
     * Request code for licence captures; it differs from TAKE_PICTURE so results reach the right
     * list.
     */
    private static final int TAKE_PICTUREYYZ = 1;
    private String pathYYZ = "";
    /**
     * Mirrors initView for the licence grid. A tap on a photo opens the zoom view with stype "4".
     */
    public void initViewYYZ() {

        shipOprateLicence = (GridView) findViewById(R.id.shipOprateLicence);
        shipOprateLicence.setSelector(new ColorDrawable(Color.TRANSPARENT));
        YYAdapter = new ImagePublishAdapter(this, YYZDataList, 8);
        shipOprateLicence.setAdapter(YYAdapter);
        shipOprateLicence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (position == getDataSizeYYZ()) {
                    new PopupWindowsYYZ(ReleaseShipownerActivity.this, shipOprateLicence);
                } else {

                    Intent intent = new Intent(ReleaseShipownerActivity.this, ImgZoomActivity.class);
                    intent.putExtra("image_list", (Serializable) YYZDataList);
                    intent.putExtra("stype","4");
                    intent.putExtra("current_img_position",position);
                    startActivity(intent);


                }
            }
        });
    }

    /**
     * Same popup as PopupWindows, but the camera button calls takePhotoYYZ and the chooser
     * receives style "1" and the licence list's spare capacity.
     */
    public class PopupWindowsYYZ extends PopupWindow {

        public PopupWindowsYYZ(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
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
                    takePhotoYYZ();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ReleaseShipownerActivity.this, ImageBucketChooseActivity.class);
                    intent.putExtra("can_add_image_size", getAvailableSizeYYZ(8));
                    intent.putExtra("imageSize",8);
                    intent.putExtra("style","1");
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


    private int getDataSizeYYZ() {
        // Treats a null list as empty, so the licence add cell is at position 0.
        return YYZDataList == null ? 0 : YYZDataList.size();
    }

    /**
     * Same clamp as getAvailableSize, applied to the licence list.
     */
    private int getAvailableSizeYYZ(int imsgeSize) {
        int availSize = imsgeSize - YYZDataList.size();

        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    public String getStringYYZ(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * Same capture setup as takePhoto, but it stores pathYYZ and uses TAKE_PICTUREYYZ, so the
     * result is added to YYZDataList.
     */
    public void takePhotoYYZ() {
        Intent openCameraIntent = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        File vFile = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");

        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }

        pathYYZ = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTUREYYZ);
    }

}
