/*
 * Shows a fixed gallery and a button that opens MyTakeBidActivity_. init builds the display
 * options before calling loadImg, because loadImg passes those options to the image loader.
 * loadImg fills mScroll with five images loaded from one fixed remote address, then eight copies
 * of the local tku drawable. Tapping one of the first five opens ImgActivity with tku; tapping one
 * of the other eight only logs.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyTakeBidActivity_;
import com.lanvenix.org.jht_app_android.utils.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 货源管理05:发布
 */
@EActivity(R.layout.activity_goodsinfo)
public class GoodsFBInfoActivity extends BaseActivity {
    @ViewById
    ImageView mImgJty;
    @ViewById
    Button goodstoubiao;


    /**
     * Null until initImgLoader builds it, so loadImg must run after that.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @ViewById
    LinearLayout mScroll;



    private void loadImg() {
        // All five views load the same address with these options and share one size and padding.
        for (int i=0;i<5;i++){
            ImageView imageView=new ImageView(this);

                   imageView.setMinimumWidth(50);
            imageView.setMinimumHeight(120);
            imageView.setMaxHeight(120);
            imageView.setPadding(5,5,5,5);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mScroll.addView(imageView);
            imageLoader.displayImage("http://f.hiphotos.baidu.com/zhidao/pic/item/50da81cb39dbb6fd770a61680c24ab18972b372e.jpg",imageView,options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("imgclick","imgclick");
                    // Opens the local tku drawable, not the image loaded into the tapped view.
                    ImgActivity.onInent(GoodsFBInfoActivity.this,R.drawable.tku);

                }
            });

        }
        // These eight views get no size limits or padding and show the resource directly, without
        // the loader.
        for (int i=0;i<8;i++){
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.tku);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("imgclick","imgclick");


                }
            });
            mScroll.addView(imageView);
        }

    }

    private void initImgLoader(){
        // Shows loader24 while loading and loader_error for an empty address or a failed load,
        // caches results in memory, and decodes them as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader24) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.loader_error)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.loader_error) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少 ,是否设置为圆形，弧度为多少
                .displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
                .build();

    }
    @AfterViews
    void init() {
        initImgLoader();
        loadImg();

    }


    @Click(R.id.goodstoubiao)
    void onclick(View v){
        switch (v.getId()){
            case R.id.goodstoubiao:
                // No extras are added; MyTakeBidActivity_ is the subclass generated by
                // AndroidAnnotations.
                Intent intent=new Intent(getApplicationContext(),MyTakeBidActivity_.class);

                startActivity(intent);

                break;
        }
    }

}
