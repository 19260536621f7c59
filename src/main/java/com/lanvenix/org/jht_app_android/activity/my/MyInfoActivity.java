/*
 * Shows the signed-in user's profile as a two-column table, lets the user replace the avatar, and
 * shows their real-name verification status. init first draws placeholder rows, then loadData
 * fetches "user_info", swaps in the individual or company title and value arrays, and redraws via
 * initData. Tapping the avatar row opens PopupWindowsImg. The chosen or captured picture comes
 * back through onActivityResult to upUserImg. upUserImg saves it, posts "modify_user_image", and
 * on success updates the application-wide avatar URL, the first table value and the local "user"
 * record. titles and values are shared state that initData reads by index, so they must stay the
 * same length.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welsara.bean.DataSource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.IdTypeUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.StringChuLi;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 *
 * 我的 个人信息
 *
 */

@EActivity(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {

    /**
     * The ImageLoader singleton that renders the avatar URL into the circular image.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    @ViewById
    TableLayout tableInfo, shiming, exitTable;
    @ViewById
    GridView gridView;

    public static void toIntent(Context context) {
        MyInfoActivity_.intent(context).start();
    }

    /**
     * Row labels for an individual account (five rows) and a company account (seven rows). Each
     * label has the value at the same index in values.
     */
    String[] titlesUser = {"头像", "姓名", "座机", "手机", "身份证"};
    String[] titlesGs = {"照片", "名称", "座机", "手机", "业务范围", "描述", "网址"};

    /**
     * Placeholder values: the cached avatar URL followed by "loading" text, matching the five
     * titlesUser rows shown before the response arrives.
     */
    String[] values = {JHTApplication.userImgUrl(), "加载中..", "加载中..", "加载中..", "加载中.."};
    String[] titles = titlesUser;

    /**
     * Each of these is a single params object shared by many views. initData sets centerLayout's
     * gravity and spanLayout's span to 2, so every view using them gets those settings.
     */
    TableRow.LayoutParams centerLayout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    TableRow.LayoutParams spanLayout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

    /**
     * initData runs right after the request starts, so placeholders appear immediately. It also
     * sets the shared layout params before initShiming uses them.
     */
    @AfterViews
    public void init() {
        loadData();
        initData();
        initShiming();
    }

    private void loadData() {
        // Posts with no parameters. A missing "mobile", "card" or "type" key in the response
        // throws and falls into the catch below, leaving the placeholders on screen.
        ParamUtils.restPost(MyInfoActivity.this, "user_info", new HashMap<String, String>(),
                new RequestCallBackController() {

                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            int error = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (error == 0) {
                                JSONObject json = response.getJSONObject("info");

                                // 手机号 隐藏
                                json.put("yingcangshouji", StringChuLi.yingcangshouji(json.getString("mobile")));
                                // 身份证 
                                json.put("yingcangshenfenzheng", StringChuLi.yingcangshengfenzheng(json.getString("card")));

                                // Type "1" picks the five-row individual layout; any other type
                                // picks the seven-row company layout. Each assignment replaces
                                // titles and values together so their lengths match.
                                if (json.getString("type").equals("1")) {
                                    titles = titlesUser;
                                    values = new String[]{
                                            JHTApplication.userImgUrl(),
                                            ParamUtils.jsonToString(json, "name"),
                                            ParamUtils.jsonToString(json, "tel"),
                                            ParamUtils.jsonToString(json, "yingcangshouji"),
                                            ParamUtils.jsonToString(json, "yingcangshenfenzheng")
                                    };
                                } else {
                                    titles = titlesGs;
                                    values = new String[]{
                                            JHTApplication.userImgUrl(),
                                            ParamUtils.jsonToString(json, "name"),
                                            ParamUtils.jsonToString(json, "tel"),
                                            ParamUtils.jsonToString(json, "yingcangshouji"),
                                            ParamUtils.jsonToString(json, "scope"),
                                            ParamUtils.jsonToString(json, "description"),
                                            ParamUtils.jsonToString(json, "netaddress")
                                    };
                                }
                                // Redraws the whole table from the new arrays. initData clears
                                // tableInfo first, so the placeholder rows are replaced, not
                                // duplicated.
                                initData();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Kept as a field so onActivityResult can read the path of a photo the popup asked the camera
     * to write.
     */
    PopupWindowsImg popupWindowsImg;

    private void updateImg() {
        //点击头像触发
        popupWindowsImg = new PopupWindowsImg(MyInfoActivity.this, gridView, 0, "1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two ways back from picking an avatar: request 100 with result 70 carries an "image_list"
        // of ImageItem; request 0 with RESULT_OK is a captured photo whose file path must be
        // worked out here.
        switch (requestCode) {
            case 100:
                if (resultCode == 70) {
                    Bundle simpleBundle = data.getExtras();
                    List<ImageItem> mAsynImageList = (List<ImageItem>) simpleBundle.get("image_list");
                    if (mAsynImageList != null) {
                        upUserImg(mAsynImageList);
                    }
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    String path = "";
                    // The popup's recorded path is preferred. When it is missing or empty,
                    // ImageUtils.toSamsungImgPath supplies the path instead.
                    if (popupWindowsImg != null && !TextUtils.isEmpty(popupWindowsImg.path))
                        path = popupWindowsImg.path;
                    else {
                        path = ImageUtils.toSamsungImgPath(this);
                    }
                    ImageItem imageBig = new ImageItem();
                    imageBig.sourcePath = path;
                    List<ImageItem> mDataList = new ArrayList<ImageItem>();
                    mDataList.add(imageBig);
                    upUserImg(mDataList);
                }
                break;
        }
    }

    /**
     * Saves the images through ImageUtils.imgSave, and only in its callback sends the resulting
     * image string to "modify_user_image". The upload therefore waits for the save to finish, and
     * imgUrl on the first item is read once the server accepts.
     */
    private void upUserImg(final List<ImageItem> imageItems) {
        ImageUtils.imgSave(MyInfoActivity.this, imageItems, 0, "3", 200, new ImageUtils.ImageCallback() {

            @Override
            public void callBack() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_head_img", ParamUtils.getImgsToString(imageItems));

                ParamUtils.restPost(MyInfoActivity.this, "modify_user_image", map, new RequestCallBackController() {

                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            int error = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (error == 0) {
                                // 设置头像url
                                JHTApplication.userImgUrl(imageItems.get(0).imgUrl);
                                // Keeping values[0] in step with the application-wide URL means
                                // this redraw, and any later one, shows the new avatar.
                                values[0] = JHTApplication.userImgUrl();

                                initData();

                                //修改本地数据库图片路径
                                DBHelper dbHelper = DBHelper.getInstance(MyInfoActivity.this);
                                // Only the first stored "user" record is updated. Its arg3 gets
                                // the new URL, and the record is written back by deleting the
                                // "user" mode and re-adding the changed copy. With no stored
                                // record, the database is left alone.
                                List<DataSource> dataSourceList = dbHelper.getModekeyList("user");
                                if(null != dataSourceList && dataSourceList.size() > 0){
                                    DataSource userData = dataSourceList.get(0);
                                    userData.setArg3(JHTApplication.userImgUrl());
                                    dbHelper.deleteDataMode("user");
                                    dbHelper.addDataTable(userData);
                                }

                                Toast.makeText(MyInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MyInfoActivity.this, "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(MyInfoActivity.this, "网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Builds the avatar cell: a circular image sized from the screen height, plus a right-aligned
     * arrow. For a 1920-pixel-tall screen, dim is 384 and hei is 384 / 4 * 3 = 288. The integer
     * division happens before the multiply.
     */
    private RelativeLayout initImageView(final String val) {
        Point pont = new Point();
        getWindowManager().getDefaultDisplay().getSize(pont);
        int dim = (int) (pont.y * 0.2);
        int hei = dim / 4 * 3;

        TableRow.LayoutParams p = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(p);

        ViewGroup.LayoutParams imgParam = new ViewGroup.LayoutParams(dim, hei);

        CircleImageView ig = new CircleImageView(this);
        ig.setLayoutParams(imgParam);
        ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image itself opens a full preview of the URL, while tapping
                // elsewhere in the row goes through the row listener that starts an avatar change.
                ImgActivity.onInent(MyInfoActivity.this, val);
            }
        });

        imageLoader.displayImage(val, ig, ImageUtils.initImgOptions());
        rl.addView(ig);

        RelativeLayout.LayoutParams imgYouParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgYouParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgYouParam.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView you = new ImageView(this);
        you.setLayoutParams(imgYouParam);
        you.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        you.setImageResource(R.drawable.youjiantou);
        rl.addView(you);

        return rl;
    }


    /**
     * Rebuilds tableInfo from titles and values: one label-and-value row per title, with a grey
     * separator row between rows.
     */
    private void initData() {
        spanLayout.span = 2;

        Point pont = new Point();
        getWindowManager().getDefaultDisplay().getSize(pont);

        centerLayout.gravity = Gravity.CENTER_VERTICAL;

        // Clearing first lets this run again after loadData or an avatar upload without stacking
        // duplicate rows.
        tableInfo.removeAllViews();

        for (int i = 0; i < titles.length; i++) {
            {
                TableRow tpr = new TableRow(this);
                tpr.setPadding(0, 20, 0, 20);

                TextView title = new TextView(this);
                title.setPadding(0, 0, 120, 0);
                title.setText(titles[i]);
                title.setGravity(Gravity.LEFT);
                title.setTextSize(17);
                title.setLayoutParams(centerLayout);
                tpr.addView(title);

                // values is indexed with the same i as titles, which is why the two arrays are
                // always replaced as a pair.
                final String val = values[i];

                if (i == 0) {
                    // Square placeholder sized to 15% of screen width, for example 162 by 162
                    // pixels on a 1080-pixel-wide screen.
                    TableRow.LayoutParams p = new TableRow.LayoutParams((int) (pont.x * 0.15), (int) (pont.x * 0.15));

                    // A valid URL gets the loaded circular image. Anything else, such as the
                    // cached URL being empty, gets the bundled placeholder, whose tap previews a
                    // built-in drawable.
                    if (URLUtil.isValidUrl(val)) {
                        tpr.addView(initImageView(val));
                    } else {
                        ImageView ig = new ImageView(this);
                        ig.setLayoutParams(p);
                        ig.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ig.setImageResource(R.mipmap.bimg);
                        ig.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImgActivity.onInent(MyInfoActivity.this, R.mipmap.wu);
                            }
                        });
                        tpr.addView(ig);

                        ImageView you = new ImageView(this);
                        you.setLayoutParams(centerLayout);
                        you.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        you.setImageResource(R.drawable.ic_youjiantou);

                        tpr.addView(you);
                    }

                    // The listener is on the whole first row, so tapping anywhere in it opens the
                    // picture chooser.
                    tpr.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            updateImg();
                        }
                    });
                } else {
                    TextView value = new TextView(this);
                    value.setText(val);
                    value.setTextSize(17);
                    value.setGravity(Gravity.LEFT);
                    value.setLayoutParams(spanLayout);

                    tpr.addView(value);
                }

                tableInfo.addView(tpr);
            }

            {
                // 最后一行后不加分隔线
                if (i != titles.length - 1) {
                    TableRow line = new TableRow(this);

                    TextView tv = new TextView(this);
                    tv.setBackgroundColor(Color.GRAY);
                    // A one-pixel grey row spanning both columns serves as the divider.
                    tv.setHeight(1);
                    TableRow.LayoutParams p = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    p.span = 2;
                    tv.setLayoutParams(p);
                    line.addView(tv);

                    tableInfo.addView(line);
                }
            }

        }
    }


    /**
     * Adds the single real-name verification row to the shiming table. Its text starts as
     * "loading" and is filled in by the IdTypeUtils callback.
     */
    private void initShiming() {

        TableRow tpr = new TableRow(this);

        tpr.setPadding(0, 0, 0, 0);

        TextView title = new TextView(this);
        title.setText("实名认证");
        title.setGravity(Gravity.LEFT);
        title.setLayoutParams(centerLayout);
        title.getPaint().setFakeBoldText(true);

        tpr.addView(title);

        final TextView value = new TextView(this);
        value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        value.setText("加载中...");
        value.setLayoutParams(spanLayout);

        tpr.addView(value);

        IdTypeUtils.getGoodsTypeName(MyInfoActivity.this,
                new IdTypeUtils.IdTypeCallBack() {

                    @Override
                    public void callBack(Boolean boo) {
                        // Only the text is updated in the callback. The colour and click handling
                        // below are decided from IdTypeUtils.goods_is as it stands once
                        // getGoodsTypeName returns.
                        value.setText(IdTypeUtils.goods_typeName);

                    }
                });

        // Status "2" uses the queding colour.
        if (IdTypeUtils.goods_is.equals("2")) {
            value.setTextColor(getResources().getColor(R.color.queding));
        }

        // Status "3" is shown in red, with an arrow and a row tap that opens
        // AtteGoodsOwnerActivity_.
        if (IdTypeUtils.goods_is.equals("3")) {
            value.setTextColor(Color.RED);

            final TextView youTxt = new TextView(this);
            youTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.youjiantou, 0);
            youTxt.setLayoutParams(centerLayout);
            tpr.addView(youTxt);

            tpr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(
                            getApplicationContext(),
                            AtteGoodsOwnerActivity_.class);
                    startActivity(i);
                    // Finishing means the profile screen is rebuilt from scratch, with a fresh
                    // request, if the user returns to it.
                    finish();
                }
            });
        }

        shiming.addView(tpr);
    }
}
