/*
 * Shows a pageable set of ImageItem pictures over a translucent dark background, opened through
 * toIntent with a serializable list and a start index. onCreate adds one slide per item, reads the
 * start index, then moves the slider to it, while the page-change listener keeps currentPosition
 * equal to the page the user lands on. An exit button closes the screen. MyPageAdapter maps pager
 * positions to list entries, optionally wrapping them so the page count looks endless.
 */
package com.lanvenix.org.jht_app_android.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;
import cn.trinea.android.common.util.ListUtils;
import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.image.RecyclingPagerAdapter;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.upload.ImageDisplayer;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 显示大图界面
 */
public class ImgZoomActivity extends BaseActivity {
    private RelativeLayout photo_relativeLayout;
    private InfiniteIndicatorLayout pager;
    private MyPageAdapter adapter;
    /**
     * Set from the intent by initData, then updated by onPageSelected as the user swipes.
     */
    private int currentPosition;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int position) {
            currentPosition = position;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_zoom);

        photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
        // setBackgroundColor takes ARGB, so this is black with alpha 0x70 of 0xFF, letting the
        // screen underneath show through.
        photo_relativeLayout.setBackgroundColor(0x70000000);

        Button photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
        photo_bt_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImgZoomActivity.this.finish();
            }
        });

        pager = (InfiniteIndicatorLayout) findViewById(R.id.viewpager);
        pager.setOnPageChangeListener(pageChangeListener);

        // Unchecked cast: a missing extra leaves mDataList null and size() throws, and a
        // non-ImageItem element throws ClassCastException when read below.
        List<ImageItem> mDataList= (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        for (int i=0; i<mDataList.size(); i++){
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            ImageItem imageItem=mDataList.get(i);
            // A blank imgUrl means a local picture loaded from sourcePath as a file; otherwise the
            // URL is loaded with a placeholder while empty and an error drawable on failure.
            if (StringUtils.isBlank(imageItem.imgUrl)){
                defaultSliderView.image(new File(imageItem.sourcePath));
            }else { defaultSliderView
                    .image(imageItem.imgUrl)
                    .showImageResForEmpty(R.drawable.loader24)
                    .showImageResForError(R.drawable.loader_error);
            }
            defaultSliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
            pager.addSlider(defaultSliderView);
        }
        // initData must run before setCurrentItem because it is what reads the start index; until
        // then currentPosition is 0.
        initData();
        pager.setCurrentItem(currentPosition);
    }

    private void initData() {
        currentPosition = getIntent().getIntExtra("current_img_position", 0);
    }

    /**
     * listData must be a List that also implements Serializable, such as ArrayList, or this cast
     * throws ClassCastException.
     */
    public static void toIntent(Activity activity,List<ImageItem> listData,int currentPosition){
        Intent intent=new Intent(activity,ImgZoomActivity.class);
        intent.putExtra("image_list",(Serializable)listData);
        intent.putExtra("current_img_position",currentPosition);
        activity.startActivity(intent);
    }

    class MyPageAdapter extends RecyclingPagerAdapter {

        ImageLoader imageLoader = ImageLoader.getInstance();
        private List<ImageItem> imageIdList;
        private int size;
        private boolean isInfiniteLoop;
        private Context context;

        public MyPageAdapter(Context context, List<ImageItem> imageIdList) {
            this.context = context;
            this.imageIdList = imageIdList;
            // size is read once here and used only for wrapping in getPosition; with an empty list
            // it is 0, so wrapping would divide by zero.
            this.size = ListUtils.getSize(imageIdList);
            isInfiniteLoop = false;
        }

        /**
         * With looping on, the count is Integer.MAX_VALUE so the pager has no practical end, and
         * getPosition folds each position back into the list.
         */
        @Override
        public int getCount() {
            // Infinite loop
            return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(imageIdList);
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ViewHolder holder;
            // A recycled view carries its holder as a tag, so only a null view needs a new
            // ImageView.
            if (view == null) {
                holder = new ViewHolder();
                holder.imageView = new ImageView(context);
                view = holder.imageView;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // 利用imageLoader来获取资源图片
            ImageItem imageItem =imageIdList.get(getPosition(position));
            // A valid URL goes to ImageLoader; anything else is treated as a local sourcePath and
            // handed to ImageDisplayer.
            if(URLUtil.isValidUrl(imageItem.imgUrl)){
                imageLoader.displayImage(imageItem.imgUrl, holder.imageView, ImageUtils.initImgOptions());
            }else {
                ImageDisplayer.getInstance(ImgZoomActivity.this).displayBmp(holder.imageView,null,imageItem.sourcePath,false);
            }

            // 图片以屏幕大小完整显示
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This ImageView is never given an id, so getId() returns View.NO_ID and the
                    // toast reads "onclick-1".
                    Toast.makeText(v.getContext(), "onclick" + v.getId(), Toast.LENGTH_SHORT).show();
                }
            });
            return view;
        }


        /**
         * @param isInfiniteLoop
         *            the isInfiniteLoop to set
         */
        public MyPageAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            // Returns this so the setter can be chained after construction.
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }

        private int getPosition(int position) {
            // Example: with looping on, size 5 and position 12 give entry 2; with looping off the
            // position is used unchanged.
            return isInfiniteLoop ? position % size : position;
        }

        private class ViewHolder {
            ImageView imageView;
        }
    }
}
