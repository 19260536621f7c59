/*
 * Full-screen image viewer started through one of the static launchers, each of which puts a type
 * code and the matching data into the intent. onCreate switches on that code to show one image
 * from a resource id, a Bitmap or a path loaded by the universal image loader, or fills the slider
 * with a list of images. Taps on the photo, the surrounding layout, a slide or the slider close
 * the activity.
 */
package com.lanvenix.org.jht_app_android.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;
import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.view.ImageSlideView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgActivity extends BaseActivity implements OnClickListener{

    InfiniteIndicatorLayout viewPager;
    private ImageView imgView;
    private RelativeLayout imgRelative;
    /**
     * Adds zoom gestures and tap detection to imgView; it is created after the switch, once the
     * image source has been set.
     */
    PhotoViewAttacher mAttacher;

    // 图片类型为 Bitmap
    private static final String IMG_BITMAP = "1";
    // 图片类型为资源 ID
    private static final String IMG_INT = "0";
    // 图片类型为 图片路径
    private static final String IMG_PATH = "2";
    //图片类型为 List
    private static final String IMG_LIST_IMAGEITEM = "3";
    //图片类型为 String
    private static final String IMG_LIST_STRING = "4";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img);
        viewPager = (InfiniteIndicatorLayout) findViewById(R.id.viewPager);
        imgView = (ImageView) findViewById(R.id.imgView);
        imgRelative= (RelativeLayout) findViewById(R.id.imgRelative);
        imgRelative.setOnClickListener(this);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras() must not be null and type must be set, as every launcher below does; a null
        // type makes the string switch throw.
        String type = extras.getString("type");
        // No case handles IMG_LIST_STRING; an unmatched code leaves imgView and the slider empty.
        switch (type) {
            case IMG_INT:// 图片类型为资源 ID
                int imgid = intent.getIntExtra("imgId", 0);
                // 0 is the default when imgId is absent and is not a valid resource id, so nothing
                // is set in that case.
                if (imgid != 0) {
                    imgView.setImageResource(imgid);
                }
                break;
            case IMG_BITMAP:// 图片类型为 Bitmap
                Bitmap bitmap = intent.getParcelableExtra("imgDraw");
                imgView.setImageBitmap(bitmap);
                break;
            case IMG_PATH:// 图片类型为 图片路径
                String path = intent.getStringExtra("imgPath");
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The path is loaded asynchronously into imgView with the shared display options
                // from ImageUtils.
                imageLoader.displayImage(path, imgView, ImageUtils.initImgOptions());
                break;
            case IMG_LIST_IMAGEITEM:
                // Elements may be ImageItem or String; addImgPager tells them apart per element.
                List<?> imageItems= (List<?>) intent.getSerializableExtra("list");
                // The key "postion" must match the spelling used in onIntent.
                int postion=intent.getIntExtra("postion",0);
                addImgPager(imageItems,postion);
                break;
        }
        //创建attacher
        mAttacher= new PhotoViewAttacher(imgView);
        //图片单击事件
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            // A tap on the photo closes the viewer, whether or not it is zoomed.
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                finish();
            }
        });
    }

    /**
     *  传递图片数据 进入本界面， 3
     * @param <T>
     * @param context
     * @param list
     */
    public static <T> void onIntent(Context context, List<T> list,int postion) {
        // list must be a List that also implements Serializable, such as ArrayList, or this cast
        // throws ClassCastException.
        Intent intent = new Intent(context, ImgActivity.class);
        intent.putExtra("type", IMG_LIST_IMAGEITEM);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("postion",postion);
        context.startActivity(intent);
    }

    /**
     * 路径  2
     * @param context
     * @param httpPath
     */
    public static void onInent(Context context,String httpPath) {
        // httpPath is handed unchanged to ImageLoader.displayImage in onCreate.
        Intent intent = new Intent(context,ImgActivity.class);
        intent.putExtra("imgPath",httpPath);
        intent.putExtra("type",IMG_PATH);
        context.startActivity(intent);
    }

    /**
     * 资源文件 0
     * @param context
     * @param img
     */
    public static void onInent(Context context,int img) {
        // An id of 0 shows nothing, since onCreate treats 0 as absent.
        Intent intent = new Intent(context,ImgActivity.class);
        intent.putExtra("imgId",img);
        intent.putExtra("type",IMG_INT);
        context.startActivity(intent);
    }

    /**
     * Bitmap  1
     * @param context
     * @param img
     */
    public static void onInent(Context context,Bitmap img) {
        // The Bitmap itself is placed in the intent, so its size counts toward the limit on data
        // an intent can carry.
        Intent intent = new Intent(context,ImgActivity.class);
        intent.putExtra("imgDraw",img);
        intent.putExtra("type",IMG_BITMAP);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // All three ids close the viewer; of these views onCreate registers only imgRelative with
        // this listener.
        switch (v.getId()) {
            case R.id.queding:
                finish();
                break;
            case R.id.imgRelative:
                finish();
                break;
            case R.id.imgView:
                finish();
                break;
        }
    }


    /**
     * One listener shared by every slide, so a tap on any slide closes the viewer.
     */
    public BaseSliderView.OnSliderClickListener myImgClick = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
               finish();
        }
    };

    private void addImgPager() {
    }

    /**
     * Adds one slide per entry in list order; for an ImageItem the source is chosen as a valid
     * imgUrl, then thumbnailPath as a file, then sourcePath as a file. The first entry with no
     * usable source, or that is neither an ImageItem nor a String holding a valid URL, stops the
     * loop, so later entries are skipped even if valid: for [valid URL, 42, valid URL] only one
     * slide is added.
     */
    private void addImgPager(List<?> list,int postion) {
        for (int i = 0; i < list.size(); i++) {
            Object obj=list.get(i);
            ImageSlideView textSliderView =new ImageSlideView(this);
            if (obj instanceof ImageItem){
                ImageItem item=(ImageItem) obj;
                if (URLUtil.isValidUrl(item.imgUrl)){
                    textSliderView.image(item.imgUrl).setScaleType(BaseSliderView.ScaleType.CenterInside);
                }else if (!StringUtils.isBlank(item.thumbnailPath)) {
                    textSliderView.image(new File(item.thumbnailPath)).setScaleType(BaseSliderView.ScaleType.CenterInside);
                }else {
                    // 没有可显示的图片时停止添加
                    if (StringUtils.isBlank(item.sourcePath)) {
                        break;
                    }
                    textSliderView.image(new File(item.sourcePath)).setScaleType(BaseSliderView.ScaleType.CenterInside);
                }
            }else {
                if (!(obj instanceof String) || !URLUtil.isValidUrl(obj.toString())) {
                    break;
                }
                textSliderView.image(obj.toString()).setScaleType(BaseSliderView.ScaleType.CenterInside);
            }
                textSliderView.setOnSliderClickListener(myImgClick);
                viewPager.addSlider(textSliderView);
        }
        // Turns off wrap-around paging, then places the indicator at bottom centre with postion,
        // which is 0 if the launcher passed none.
        viewPager.setInfinite(false);
        viewPager.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom,postion);
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Adds a slide per URL until the first invalid one, e.g. [valid a, invalid b, valid c] adds
     * only a; these slides get no click listener.
     */
    private void addUrlImgPager(List<String> list) {
        for (String imgUrl : list) {
            DefaultSliderView textSliderView =new DefaultSliderView(this);
            if (URLUtil.isValidUrl(imgUrl)){
                textSliderView.image(imgUrl).setScaleType(BaseSliderView.ScaleType.CenterInside);
                viewPager.addSlider(textSliderView);
            }else {
                break;
            }
        }
    }
}
