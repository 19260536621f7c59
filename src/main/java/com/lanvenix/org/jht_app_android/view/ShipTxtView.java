/*
 * Shows one entry with a title, a time, an icon chosen by ModeId.iconToShipLog from a type code,
 * and an optional horizontal strip of thumbnails. Each public setter pairs a text step (setTv, or
 * setTvOne, which also sets imgD) with either hiding the strip or filling it from drawable ids or
 * URLs. setTxtLinear instead replaces the text area with views the caller supplies and hides the
 * icon, imgD and the line. The view fields are bound only after the layout is inflated, so the
 * setters must be called after that.
 */
package com.lanvenix.org.jht_app_android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ship_txt)
public class ShipTxtView extends LinearLayout {

    @ViewById
    LinearLayout imgLinear;

    @ViewById
    ImageView imgD;

    @ViewById
    HorizontalScrollView imgImgs;

    @ViewById
    ImageView lineView;

    @ViewById
    TextView txtTitle, txtTime;

    @ViewById
    ImageView imgView;

    @ViewById
    LinearLayout txtLinear;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    Context mcontext;

    public ShipTxtView(Context context) {
        super(context);
        this.mcontext = context;
    }

    public ShipTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mcontext = context;
    }

    public static final String GRAY = "wc";
    public static final String BLUE = "bl";

    public static final String GRAYEND = "end";

    void hideImg() {
        imgLinear.setVisibility(View.GONE);
        imgImgs.setVisibility(View.GONE);
    }

    /**
     * Each drawable is cast to BitmapDrawable, so it must be one. Its bitmap is copied with
     * rounded corners of radius 50 through ImageUtils.toRoundCorner. Clicking a thumbnail passes
     * its resource id to ImgActivity.onInent. The strip is made visible only when the array holds
     * at least one id.
     */
    void showImg(Context contexts, int[] imgids) {
        for (int aimgid : imgids) {
            final int imgid = aimgid;
            Drawable d = getResources().getDrawable(imgid);
            BitmapDrawable bd = (BitmapDrawable) d;
            Bitmap bitmap = bd.getBitmap();
            bd = new BitmapDrawable(ImageUtils.toRoundCorner(bitmap, 50));
            ImageView imgImg = new ImageView(contexts);
            imgImg.setPadding(5, 5, 5, 5);
            imgImg.setImageDrawable(bd);
            imgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImgActivity.onInent(contexts, imgid);

                }
            });
            // Thumbnails are appended, so a second call adds to those already in imgLinear instead
            // of replacing them.
            imgLinear.addView(imgImg);
        }
        if (imgids != null)
            if (imgids.length > 0) {
                showImg();
            }
    }

    /**
     * contexts must be an Activity because it is cast to reach the window manager. Each thumbnail
     * is 7% of the screen width wide and three quarters of that high, rounded down at each step:
     * on a 1080-pixel screen, 1080 * 0.07 = 75.6 gives 75, then 75 / 4 = 18 and 18 * 3 gives 54.
     */
    void showImg(final Context contexts, final String[] imgPath) {
        ImageView imgImg;
        Point p = new Point();
        WindowManager wm = ((Activity) contexts).getWindowManager();
        Display disp = wm.getDefaultDisplay();
        disp.getSize(p);
        int width = (int) (p.x * 0.07);
        int height = (int) (width / 4) * 3;
        LinearLayout.LayoutParams params = new LayoutParams(width, height);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.img_margin_left), getResources().getDimensionPixelSize(R.dimen.img_margin_top), getResources().getDimensionPixelSize(R.dimen.img_margin_right), getResources().getDimensionPixelSize(R.dimen.img_margin_bottom));
        boolean boo = false;
        for (int j = 0; j < imgPath.length; j++) {
            final String path = imgPath[j];
            // Entries that are not valid URLs are skipped. boo records whether at least one
            // thumbnail was added, so the strip is shown only then.
            if (URLUtil.isValidUrl(path)) {
                if (!boo) boo = true;
                imgImg = new ImageView(contexts);
                // Every thumbnail shares the same params object.
                imgImg.setLayoutParams(params);
                imgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImgActivity.onInent(contexts, path);
                    }
                });
                // Loads the path with a fixed query suffix appended, while the click handler above
                // passes the unchanged path.
                imageLoader.displayImage(path + "?imageView2/2/w/60/h/60", imgImg, ImageUtils.initImgOptions());
                imgLinear.addView(imgImg);
            }

        }
        if (boo) showImg();
    }

    void showImg() {
        imgLinear.setVisibility(View.VISIBLE);
        imgImgs.setVisibility(View.VISIBLE);
    }

    void setTvOne(String value, String data, String status, String type) {
        txtTitle.setText(value);
        txtTime.setText(data);
        // Unlike setTv, this also sets imgD to the dian drawable and applies the icon as a
        // background rather than as the image content.
        imgD.setImageResource(R.drawable.dian);
        imgView.setBackgroundResource(ModeId.iconToShipLog(type));
    }

    void setTv(String value, String data, String status, String type) {
        txtTitle.setText(value);
        txtTime.setText(data);
        imgView.setImageResource(ModeId.iconToShipLog(type));
    }

    /**
     * 显示文字和时间，隐藏图片
     *
     * @param value  显示的内容
     * @param data   显示的时间
     * @param type   图标类型
     */
    public void setTextView(String value, String data, String status, String type) {
        setTv(value, data, status, type);
        hideImg();
    }

    public void setTextViewOne(String value, String data, String status, String type) {
        setTvOne(value, data, status, type);
        hideImg();
    }


    public void setTextImgView(Context context, String value, String data, String status, int[] imgids, String type) {
        setTv(value, data, status, type);
        showImg(context, imgids);
    }

    public void setTextImgView(String value, String data, String status, String[] imgUrls, String type) {
        setTv(value, data, status, type);
        showImg(mcontext, imgUrls);

    }

    public void setTextImgViewOne(String value, String data, String status, String[] imgUrls, String type) {
        setTvOne(value, data, status, type);
        showImg(mcontext, imgUrls);
    }


    /**
     * No view may already have a parent, since addView throws for a view that is attached
     * elsewhere.
     */
    public void setTxtLinear(View[] views) {
        hideTxtLinear();
        for (int j = 0; j < views.length; j++) {
            txtLinear.addView(views[j]);
        }
    }

    /**
     * imgView is set to GONE, so it gives up its space, while lineView and imgD are INVISIBLE and
     * keep theirs.
     */
    private void hideTxtLinear() {
        txtLinear.removeAllViews();
        imgView.setVisibility(View.GONE);
        lineView.setVisibility(View.INVISIBLE);
        imgD.setVisibility(View.INVISIBLE);
    }
}
