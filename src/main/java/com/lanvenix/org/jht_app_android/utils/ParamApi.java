/*
 * Holds shared constants for screen titles, map keys, image-size query suffixes, order operation
 * codes, log target types and icon sizes. toIntent maps a numeric type string to one of five
 * detail screens.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;

import com.lanvenix.org.jht_app_android.activity.goods.GoodsInfoActivity;
import com.lanvenix.org.jht_app_android.activity.order.OrderInfo;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipInfoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity;

public class ParamApi {

    /**
     * Compile-time constant, so any branch guarded by it is fixed when the code is compiled.
     */
    public static final boolean APP_DEBUG = false;
    public static final String ZIXUN_TITLE_XQ = "详情";
    public static final String ZIXUN_TITLE_HX = "航线";
    public static final String ZIXUN_TITLE_SW = "水位";
    public static final String ZIXUN_TITLE_AQYJ = "安全预警";
    public static final String ZIXUN_TITLE_ZX = "资讯";
    public static final String KEY = "key";
    public static final String VAL = "label";
    public static final String MCHECKED = "mchecked";
    public static final String IS_FREE = "is_free";
    public static final String IMG_GOODS = "1";
    public static final String IMG_SHIPS = "2";
    public static final String IMG_ID = "3";
    public static final String ORDER = "order";//订单管理
    /**
     * The three operation codes are negative and distinct from one another.
     */
    public static final int OPER_OVER = -1;//退出订单操作-1
    public static final int OPER_ABNO = -2;//送达异常-2
    public static final int OPER_EVID = -3;//提供举证-3
    public static final String ORDER_GOODS_LOG = "order_goods_log";//货物动态
    public static final String TARGET_HUO = "1";//货源
    public static final String TARGET_KUAN = "2";//仓源
    /**
     * Each suffix asks for the size named in its comment.
     */
    public static final String IMG_URL = "?imageView2/2/w/160/h/160";//图片裁剪 160
    public static final String IMG_URL_60 = "?imageView2/2/w/60/h/60";//图片裁剪 60
    public static final String IMG_URL_40 = "?imageView2/2/w/40/h/40";//图片裁剪 40
    public static final String IMG_URL_30 = "?imageView2/2/w/30/h/30";//图片裁剪 30
    public static final String IMG_URL_16 = "?imageView2/2/w/16/h/16";//图片裁剪 16
    public static final String UPLOADIMG = "upimage";
    public static final String LIST_INIT_NEXT = "0";//列表初始状态
    /**
     * Names of the five log kinds; the order of the entries is the array index.
     */
    public static final String[] TARGET_TYPE = new String[]{"text_log", "img_log", "ship_log",
            "evidence_log", "locate_log"};

    /*圆形图标尺寸*/
    public static final int IMG_CIRCLE_60 = 60;
    public static final int IMG_CIRCLE_40 = 40;
    public static final int IMG_CIRCLE_30 = 30;
    /**
     * A count, unlike the pixel sizes above it.
     */
    public static final int ORDER_USER_SIZE_LOG = 20;

    public static final int MAP_ZOOM = 15;

    /*按类型跳转: 1 订单详情 2 物流跟踪 3 作业记录 4 船舶详情 5 货物详情 */
    public final static void toIntent(Activity activity, String id, String typeId) {
        // Switching on a String throws NullPointerException for a null typeId; a value outside "1"
        // to "5" matches no case and opens nothing.
        switch (typeId) {
            case "1":
                OrderInfo.toIntent(activity, id);
                break;
            case "2":
                /*物流*/
                OrderShipFllowActivity.toIntentByWayId(activity, id);
                break;
            case "3":
                ShipLogDetailActivity.toIntent(activity, id);
                break;
            case "4":
                ShipInfoActivity.toIntent(activity, id);
                break;
            case "5":
                // Last case, so falling out of the switch here has the same effect as a break.
                GoodsInfoActivity.toIntent(activity, id);
        }
    }

}
