/*
 * Slide page for the infinite indicator that shows its image in a zoomable PhotoView. Tapping the
 * image finishes the hosting context, which is cast to Activity, so the slider must be shown
 * inside an Activity.
 */
package com.lanvenix.org.jht_app_android.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

import com.lanvenix.org.jht_app_android.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *显示图片的页面
 */
public class ImageSlideView  extends BaseSliderView {
    public ImageSlideView(Activity activity){
        super(activity);
    }

    @Override
    public View getView() {
        // render_type must hold a PhotoView with id slider_image, or the cast fails.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type,null);
        PhotoView target = (PhotoView)v.findViewById(R.id.slider_image);
       //点击图片关闭页面
        target.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ((Activity)getContext()).finish();
            }
        });
        bindEventAndShow(v,target);
        return v;
    }
}
