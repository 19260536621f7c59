/*
 * One ship entry in the ship order list, with labels for ship and cargo details, a tappable photo,
 * a locate button that opens the map, and a hidden panel whose table OrderUtils.initListView
 * fills. The subclass OrderShipListView_ binds the fields, so every setter needs the layout to be
 * inflated first. setBidRelative makes the panel toggle on tap, while openOldOrder opens and
 * refills it directly. Both pass the order id and the two indexes on to initListView together with
 * the adapter callbacks.
 */
package com.lanvenix.org.jht_app_android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListFlwAdapter;
import com.lanvenix.org.jht_app_android.activity.ship.ShipMapActivity;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.OrderUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ship_list)
public class OrderShipListView extends LinearLayout {
    @ViewById
    RelativeLayout bidRelative, shipRelative;
    @ViewById
    LinearLayout shipTable, dingwBtn;
    @ViewById
    TextView shipname, shipstatu, yundanid, good_hwzl, paichuansj, good_hwlx;
    @ViewById
    ImageView bidImg;
    @ViewById
    TextView bidTxtrt2;
    /**
     * Cast to Activity when the panel is filled, so the view must be created with an Activity
     * context or opening the panel throws ClassCastException.
     */
    Context mcontext;
    /**
     * Read when the locate button is tapped, not when it is wired, so setYunDan_Zhen may come
     * before or after setDingwBtn.
     */
    String yundanidstr = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();


    public OrderShipListView(Context context) {
        super(context);
        mcontext = context;
    }

    public OrderShipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
    }

    public void setBidRelative(final String id, final int order_index, final int ship_index,
                               final MyShipOrderListActivity.OnClickItemInterface callback,
                               final MyShipOrderListFlwAdapter.OnClickClearIndex clearIndex) {
        bidRelative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only GONE counts as closed. Opening rebuilds the table every time, and an
                // INVISIBLE panel takes the closing branch and calls clearIndex.
                if (shipRelative.getVisibility() == View.GONE) {
                    shipRelative.setVisibility(View.VISIBLE);
                    OrderUtils.initListView((Activity) mcontext, id, shipTable, order_index, ship_index, callback);
                } else {
                    shipRelative.setVisibility(View.GONE);
                    clearIndex.onClick();
                }
            }
        });
    }

    /**
     * 以红色显示装载类型
     * @param zhuangType
     */
    public void setJiaZhuang(String zhuangType)
    {
        // The cargo weight label only changes colour here; its text stays as set by setGood_hwzl.
        good_hwzl.setTextColor(getResources().getColor(R.color.red));
        bidTxtrt2.setTextColor(getResources().getColor(R.color.red));
        bidTxtrt2.setText(zhuangType);
    }

    public void setGood_hwlx(String good_hwlx) {
        this.good_hwlx.setText(good_hwlx);
    }

    public void setYundanid(String yundanid) {
        this.yundanid.setText(yundanid);
    }

    public void setYunDan_Zhen(String yundanid_zhenshi) {
        this.yundanidstr = yundanid_zhenshi;
    }

    public void setPaichuansj(String paichuansj) {
        this.paichuansj.setText(paichuansj);
    }

    public void setShipname(String shipname) {
        this.shipname.setText(shipname);
    }

    public void setShipstatu(String shipstatu) {
        this.shipstatu.setText(shipstatu);
    }

    public void setGood_hwzl(String good_hwzl) {
        this.good_hwzl.setText(good_hwzl);
    }

    public void setDingwBtn(final String shipId) {
        dingwBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShipMapActivity.toIntent(mcontext, shipId, yundanidstr);
            }
        });
    }

    public void setBidImg(final String path) {
        bidImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A tap opens ImgActivity with the same path that is loaded below, so the preview and the
        // viewer show one source.
        bidImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImgActivity.onInent(mcontext, path);
            }
        });
        imageLoader.displayImage(path, bidImg, ImageUtils.initImgOptions());
    }

    public void openOldOrder(String orderId, int parentIndex,
                             int childIndex, MyShipOrderListActivity.OnClickItemInterface onClickItemInterface,
                             MyShipOrderListFlwAdapter.OnClickClearIndex onClickClearIndex) {
        // Opens the panel if it is hidden, but unlike the toggle it never closes it, and it always
        // refills the table.
        if (shipRelative.getVisibility() == View.GONE
                || shipRelative.getVisibility() == View.INVISIBLE) {
            shipRelative.setVisibility(View.VISIBLE);
        }
        OrderUtils.initListView((Activity) mcontext, orderId, shipTable,
                parentIndex, childIndex, onClickItemInterface);
        // Runs after every reopen, whereas the toggle calls it only when closing.
        onClickClearIndex.onClick();
    }

}
