/*
 * Fills the mScroll container with images and wires the title bar's operation button to an option
 * dialog. init builds the display options first, because every displayImage call in loadImg passes
 * them. loadImg then adds five images loaded through the image loader, each opening ImgActivity
 * with a local drawable when tapped, followed by eight local drawable images whose taps are only
 * logged. The dialog receives the names array together with the click listener.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.DialogActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.view.TitleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity (R.layout.activity_my_fbgood_info)
public class MyFBGoodInfoActivity extends BaseActivity {
    @ViewById TitleView titleViewMytb;
    @ViewById LinearLayout mScroll;
    @ViewById ImageView mImgJty;
    // ImageLoader.getInstance returns the single process-wide loader shared by all displayImage
    // calls.
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    private void loadImg() {
        // Each of the five views is at least 50 wide, at most 120 high and padded 5 on every side.
        // It is added to mScroll before its load starts, so the loading placeholder shows in
        // place.
        for (int i = 0; i < 5; i++) {
            final ImageView imageView = new ImageView(this);
            imageView.setMinimumWidth(50);
            imageView.setMinimumHeight(120);
            imageView.setMaxHeight(120);
            imageView.setPadding(5, 5, 5, 5);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mScroll.addView(imageView);
            imageLoader.displayImage("http://f.hiphotos.baidu.com/zhidao/pic/item/50da81cb39dbb6fd770a61680c24ab18972b372e.jpg",imageView,options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    LogUtils.d("imgclick", "imgclick");
                    ImgActivity.onInent(MyFBGoodInfoActivity.this, R.drawable.tku);
                }
            });
        }
        // Eight local images follow the five loaded ones; their tap handler only writes a log
        // line.
        for (int i = 0; i < 8; i++) {
            final ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.tku);
            imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            LogUtils.d("imgclick", "imgclick");
                        }
                    }
            );
            mScroll.addView(imageView);
        }
    }
    private void initImgLoader() {
        // loader24 shows while loading and loader_error for an empty URI or a failed load. Bitmaps
        // decode as RGB_565, are cached in memory, and each view is cleared before its load
        // begins.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loader24)
                .showImageForEmptyUri(R.drawable.loader_error).showImageOnFail(R.drawable.loader_error)
                .cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)       //设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)                    //设置图片的解码类型
                .resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20)) //显示圆角图推荐
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }

    // Option labels ("add" and "delete") passed to DialogActivity alongside the click listener.
    String[] names = {"新增", "删除"};
    @AfterViews void init() {
        initImgLoader();
        loadImg();
        titleViewMytb.getOperation().setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        DialogActivity.onInent(MyFBGoodInfoActivity.this, click, names);
                    }
                }
        );
    }

    // Handed to DialogActivity with names; it only logs the id of the view it receives.
    View.OnClickListener click = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int id = v.getId();
            LogUtils.d("mybidclick","id:"+id);
        }
    };
}
