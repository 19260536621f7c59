/*
 * Fills the mScroll layout with five images loaded from the network and eight copies of the local
 * tku drawable, then waits for the confirm button. Each network image opens ImgActivity with the
 * tku drawable when tapped, while the local images only log the tap. The queding button starts
 * GoodOrderActivity.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.goods.GoodOrderActivity_;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ship_take_info)
public class ShipTakeInfoActivity extends BaseActivity {
    @ViewById LinearLayout mScroll;
    @ViewById ImageView mImgJty;
    @ViewById TextView queding;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private void loadImg(){
        // Each remote image view gets a minimum size, a 120 pixel height cap and padding, and is
        // added to the layout before the load starts.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setMinimumWidth(50);
            imageView.setMinimumHeight(120);
            imageView.setMaxHeight(120);
            imageView.setPadding(5, 5, 5, 5);
            mScroll.addView(imageView);
            // Every one of the five views loads the same address asynchronously, using the display
            // options from ImageUtils.initImgOptions.
            imageLoader.displayImage("http://f.hiphotos.baidu.com/zhidao/pic/item/50da81cb39dbb6fd770a61680c24ab18972b372e.jpg", imageView, ImageUtils.initImgOptions());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("imgclick", "imgclick");
                    // The viewer is given the local tku drawable id, not the downloaded image.
                    ImgActivity.onInent(ShipTakeInfoActivity.this, R.drawable.tku);

                }
            });
        }
        // The local images have no size limits or padding and are added after the five remote
        // ones.
        for (int i = 0; i < 8; i++) {
            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.tku);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("imgclick", "imgclick");
                }
            });
            mScroll.addView(img);
        }
    }
    @AfterViews
    void init(){
        loadImg();
    }
    @Click(R.id.queding)
    void onclick(View view){
        // The only case handled is the queding button, which starts the goods order screen.
        switch (view.getId()){
            case R.id.queding:
               GoodOrderActivity_.intent(this).start();
                break;
        }
    }
}
