/*
 * Keeps small lists of rows in the local DBHelper store, each list grouped under a mode code
 * string, and routes push-message payloads to screens. initModel returns the rows stored under a
 * code; when none are stored, it builds them from a hard-coded builder and saves them. Three
 * status codes are wiped first, so they are rebuilt on every call. addDataToModel appends a row
 * unless its uid is already stored under that code, and drops one stored row first when an
 * optional cap is reached. isUserConfig checks the MODE_USER_CONFIG rows for an arg1 of "1", and
 * pushToIntent reads type, nl and id from a payload, then either opens the matching screen through
 * customToClassByType or hands everything to LoginActivity.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.content.Context;

import cn.trinea.android.common.util.StringUtils;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.LoginActivity;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsInfoActivity;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsSelActivity;
import com.lanvenix.org.jht_app_android.activity.main.MainTianqActivity;
import com.lanvenix.org.jht_app_android.activity.main.ZiXunInfoActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyMessageActivity;
import com.lanvenix.org.jht_app_android.activity.my.MySysMessageInfoActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.MyShipViewInfoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddStatusLogActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipInfoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipManager;
import com.lanvenix.org.jht_app_android.activity.ship.ShipSelActivity;
import com.lanvenix.org.jht_app_android.dao.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeId {

    /**
     * These strings are the modecode values that rows are stored and looked up by; initModel
     * switches on them directly, so each one used there must stay a compile-time constant.
     */
    public static final String MODE_SHIPTYPE    = "shipType";		//船舶类型
    public static final String MODE_GOODSTYPE   = "goodsType";		//货物类型
    public final static String MODE_SHIP_OWNER_TYPE = "shipOwnerType";

    //订单添加的
    public final static String MODE_REGION   = "region";		//大区域

    public final static String  HBLX_KEY       = "HB_LEIX";		//新私域知道比价信息推荐推荐状态
    public final static String MyFaBuGoodsSelect_KEY = "my_fabu_goods_select";  //我发布的货物信息状态
    public final static String MyFaBuShipSelect_KEY = "my_fabu_ship_select";    //我发布的船舶信息状态
    public final static String MODE_ADDUSER_TYPE = "addusertype";   //订单添加人

    public final static String MODE_SPORT       = "sport";		//港口类型(装货港，卸货港)
    public final static String MODE_CYSPORT     = "cysport";		//常用港口类型(装货港，卸货港)
    public final static String MODE_LOGSPORT    = "logsport";		//船舶日志(装货港，卸货港)

    public final static String MODE_USER        = "user";       //用户信息

    // 配置信息
    public final static String MODE_USER_CONFIG = "user_config";

    // 订单信息
    public final static String MODE_USER_CORDER = "user_corder";
    public final static String MODE_USER_TORDER = "user_torder";

    /**
     * Gets the shared DBHelper through getInstance and delegates to the DBHelper overload.
     */
    public static boolean isUserConfig(Context context,String user_type){
        DBHelper dbHelper = DBHelper.getInstance(context);
        return isUserConfig(dbHelper,user_type);
    }

    /**
     * Returns true as soon as any row that getModekeyByName returns for MODE_USER_CONFIG and
     * user_type has arg1 exactly "1". A null list, an empty list, or rows holding only other
     * values all give false. Each row's arg1 must be non-null, since equals is called on it.
     */
    public static boolean isUserConfig(DBHelper dbHelper,String user_type){
        boolean flag=false;
        List<DataSource> mlist = dbHelper.getModekeyByName(MODE_USER_CONFIG,user_type);
        if(mlist!=null){
            for(DataSource ds:mlist){
                if(ds.getArg1().equals("1")){
                    flag=true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Gets the shared DBHelper through getInstance and delegates, so both overloads follow the
     * same cap and duplicate rules.
     */
    public static void addDataToModel(Context context,String modeType, Integer maxSave,String uid,String name,String arg1){
        DBHelper dbHelper = DBHelper.getInstance(context);
        addDataToModel(dbHelper,modeType,maxSave,uid,name,arg1);
    }

    /**
     *
     * @param modeType  modecode
     * @param maxSave   指定当前类型可存最大条数
     * @param uid
     * @param name
     * @param arg1
     */
    public static void addDataToModel(DBHelper dbHelper,String modeType, Integer maxSave,String uid,String name,String arg1){
        // mlist is read once, before any delete, and addData checks for duplicates against this
        // same snapshot. That is consistent because the delete branch runs only when uid is absent
        // from it. hasUid is reached only after the non-empty check, so it never receives a null
        // list.
        List<DataSource> mlist = dbHelper.getModekeyList(modeType);
        // A null maxSave means no cap. Once the stored count reaches maxSave and uid is not yet
        // stored, one row is deleted before the add, so the count stays at the cap. For example,
        // maxSave 5 with 5 rows stored gives 4 rows after the delete and 5 after the add.
        if(maxSave!=null && (mlist!=null&&mlist.size()>0) && mlist.size()>=maxSave.intValue()
                && !hasUid(mlist, uid)){
            // The row removed is whichever comes first in mlist, in the order getModekeyList
            // returned. Its id is turned to text and parsed, so any numeric id type works, while a
            // non-numeric id would throw NumberFormatException.
            dbHelper.deleteDataInfoList(Integer.parseInt(mlist.get(0).getId().toString()));
            addData(mlist,dbHelper, modeType, uid, name, arg1);
        }else{
            // No cap, a count below the cap, or a uid already stored all skip the delete. addData
            // still declines to insert an existing uid, so re-adding a stored uid leaves the table
            // unchanged.
            addData(mlist,dbHelper, modeType, uid, name, arg1);
        }
    }

    /**
     * Linear scan for a row with the same uid; each stored uid must be non-null because equals is
     * called on it. Example: stored uids "3" and "7" with uid "7" give true, and with uid "8" give
     * false.
     */
    private static boolean hasUid(List<DataSource> mlist, String uid){
        for (DataSource dataSource:mlist){
            if(dataSource.getUid().equals(uid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts one row carrying uid, name, arg1 and modeType unless mlist already holds that uid; a
     * null or empty mlist always inserts. This keeps uids unique within one mode code for rows
     * added through addDataToModel.
     */
    private static void  addData(List<DataSource> mlist,DBHelper dbHelper,
                                 String modeType,String uid,String name,String arg1){
        boolean add_data_flag = true;
        if(mlist!=null && mlist.size()>0){
            for (DataSource dataSource:mlist){
                if(dataSource.getUid().equals(uid)){
                    add_data_flag = false;
                    break;
                }
            }
        }
        if(add_data_flag){
            DataSource config_ds = new DataSource();
            config_ds.setUid(uid);
            config_ds.setName(name);
            config_ds.setArg1(arg1);
            config_ds.setModecode(modeType);
            dbHelper.addDataTable(config_ds);
        }
    }


    /**
     * Returns the rows for model, building and saving them when the store has none. size() is
     * called on the list from getModekeyList, so that list must be non-null.
     */
    public static List<DataSource> initModel(DBHelper dbHelper,String model){
        List<DataSource> dataSources = null;
        //  无论是否存在都强制清空
        if(model.equals(ModeId.HBLX_KEY)) dbHelper.deleteDataMode(ModeId.HBLX_KEY);
        if(model.equals(ModeId.MyFaBuGoodsSelect_KEY)) dbHelper.deleteDataMode(ModeId.MyFaBuGoodsSelect_KEY);
        if(model.equals(ModeId.MyFaBuShipSelect_KEY)) dbHelper.deleteDataMode(ModeId.MyFaBuShipSelect_KEY);
        // Because the three status codes were just deleted, this lookup is empty for them, and
        // their rows are rebuilt from the builders on every call. Any other code is read from the
        // store and built only the first time.
        dataSources = dbHelper.getModekeyList(model);
        if(dataSources.size() == 0){
            // Codes without a builder, such as MODE_SPORT or MODE_USER, reach default, so the
            // empty list from the store is passed to addDataTable and returned as is.
            switch (model){
                case MODE_SHIPTYPE:
                    dataSources = initShipType();
                    break;
                case ModeId.HBLX_KEY:
                    dataSources = initHBLX_KEY();
                    break;
                case MODE_GOODSTYPE:
                    dataSources = initGoodsType();
                    break;
                case MODE_SHIP_OWNER_TYPE:
                    dataSources = initShipOwnerType();
                    break;
                case MODE_REGION:
                    dataSources = initRegion();
                    break;
                case MODE_ADDUSER_TYPE:
                    dataSources = initOrderAddUserType();
                    break;
                case MyFaBuGoodsSelect_KEY:
                    dataSources  =initMyFaBuGooodsSelectType();
                    break;
                case MyFaBuShipSelect_KEY:
                    dataSources  =initMyFaBuShipSelectType();
                    break;
                default:
                    break;
            }
            // The built rows are written before returning, so the next call for a code that is not
            // wiped finds them and skips the builders.
            dbHelper.addDataTable(dataSources);
        }
        return dataSources;
    }

    public static List<DataSource> initModel(Context context,String model){
        DBHelper dbHelper = DBHelper.getInstance(context);
        return initModel(dbHelper,model);
    }

    /**
     * Rows for HBLX_KEY with uids 1, 2 and 4 in that order; arg1 is left unset on each.
     */
    private static List<DataSource> initHBLX_KEY(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;
        dataSource = new DataSource();
        dataSource.setUid("1");
        dataSource.setName("报价中");
        dataSource.setModecode(HBLX_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("2");
        dataSource.setName("交易达成");
        dataSource.setModecode(HBLX_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("4");
        dataSource.setName("已流标");
        dataSource.setModecode(HBLX_KEY);
        dataSources.add(dataSource);

        return dataSources;
    }


    /**
     * Five rows for MyFaBuGoodsSelect_KEY, uids 1 to 5 in order; initModel rebuilds them on every
     * call because this code is wiped first.
     */
    private static List<DataSource> initMyFaBuGooodsSelectType(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;
        dataSource = new DataSource();
        dataSource.setUid("1");
        dataSource.setName("竞标中");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("2");
        dataSource.setName("已中标");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("3");
        dataSource.setName("取消");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("4");
        dataSource.setName("已流标");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("5");
        dataSource.setName("未发布");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        return dataSources;
    }

    /**
     * Same uids 1 to 5 and names as initMyFaBuGooodsSelectType; initModel returns these for
     * MyFaBuShipSelect_KEY.
     */
    private static List<DataSource> initMyFaBuShipSelectType(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;
        dataSource = new DataSource();
        dataSource.setUid("1");
        dataSource.setName("竞标中");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("2");
        dataSource.setName("已中标");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("3");
        dataSource.setName("取消");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("4");
        dataSource.setName("已流标");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("5");
        dataSource.setName("未发布");
        dataSource.setModecode(MyFaBuGoodsSelect_KEY);
        dataSources.add(dataSource);

        return dataSources;
    }

    /**
     * Three rows for MODE_SHIP_OWNER_TYPE with uids 1 to 3.
     */
    private static List<DataSource> initShipOwnerType(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;

        dataSource = new DataSource();
        dataSource.setUid("1");
        dataSource.setName("船主");
        dataSource.setModecode(MODE_SHIP_OWNER_TYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("2");
        dataSource.setName("船代");
        dataSource.setModecode(MODE_SHIP_OWNER_TYPE);
        dataSources.add(dataSource);


        dataSource = new DataSource();
        dataSource.setUid("3");
        dataSource.setName("船长");
        dataSource.setModecode(MODE_SHIP_OWNER_TYPE);
        dataSources.add(dataSource);

        return dataSources;
    }

    /**
     * Three rows for MODE_REGION with uids 1 to 3.
     */
    private static List<DataSource> initRegion(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;

        dataSource = new DataSource();
        dataSource.setUid("1");
        dataSource.setName("南京");
        dataSource.setModecode(MODE_REGION);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("2");
        dataSource.setName("大连");
        dataSource.setModecode(MODE_REGION);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("3");
        dataSource.setName("天津");
        dataSource.setModecode(MODE_REGION);
        dataSources.add(dataSource);

        return dataSources;
    }





    /**
     * Ship-type codes step by ten, from 10 to 80, giving eight rows; the stored uid is that code
     * and not a list position, so lookups by uid use 10, 20 and so on.
     */
    private static List<DataSource> initShipType(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;

        // 10 杂货船
        dataSource = new DataSource();
        dataSource.setUid("10");
        dataSource.setName("杂货船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);
        // 20 散货船
        dataSource = new DataSource();
        dataSource.setUid("20");
        dataSource.setName("散货船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);
        // 30 集装箱船
        dataSource = new DataSource();
        dataSource.setUid("30");
        dataSource.setName("集装箱船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);
        // 40 滚装船
        dataSource = new DataSource();
        dataSource.setUid("40");
        dataSource.setName("滚装船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);
        // 50 载驳船
        dataSource = new DataSource();
        dataSource.setUid("50");
        dataSource.setName("载驳船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);
        // 60 油船
        dataSource = new DataSource();
        dataSource.setUid("60");
        dataSource.setName("油船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);
        // 70 液化气体船
        dataSource = new DataSource();
        dataSource.setUid("70");
        dataSource.setName("液化气体船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);
        // 80 冷藏船
        dataSource = new DataSource();
        dataSource.setUid("80");
        dataSource.setName("冷藏船");
        dataSource.setModecode(MODE_SHIPTYPE);
        dataSources.add(dataSource);

        return dataSources;
    }

    /**
     * Five rows for MODE_ADDUSER_TYPE with uids 1 to 5.
     */
    private static List<DataSource> initOrderAddUserType(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;
        // 1 发货人
        dataSource = new DataSource();
        dataSource.setUid("1");
        dataSource.setName("发货人");
        dataSource.setModecode(MODE_ADDUSER_TYPE);
        dataSources.add(dataSource);
        // 2 发货人
        dataSource = new DataSource();
        dataSource.setUid("2");
        dataSource.setName("发货人");
        dataSource.setModecode(MODE_ADDUSER_TYPE);
        dataSources.add(dataSource);
        // 3 港口联系人
        dataSource = new DataSource();
        dataSource.setUid("3");
        dataSource.setName("港口联系人");
        dataSource.setModecode(MODE_ADDUSER_TYPE);
        dataSources.add(dataSource);
        // 4 公司同事
        dataSource = new DataSource();
        dataSource.setUid("4");
        dataSource.setName("公司同事");
        dataSource.setModecode(MODE_ADDUSER_TYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("5");
        dataSource.setName("其他");
        dataSource.setModecode(MODE_ADDUSER_TYPE);
        dataSources.add(dataSource);

        return dataSources;
    }


    /**
     * Goods-type codes step by ten, from 10 to 160, giving sixteen rows; as in initShipType, the
     * uid carries the code.
     */
    private static List<DataSource> initGoodsType(){
        List<DataSource> dataSources = new ArrayList();
        DataSource dataSource = null;

        dataSource = new DataSource();
        dataSource.setUid("10");
        dataSource.setName("钢铁");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("20");
        dataSource.setName("煤炭及其制品");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("30");
        dataSource.setName("石油天燃气及其制品");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("40");
        dataSource.setName("金属矿石");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("50");
        dataSource.setName("矿建材料");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("60");
        dataSource.setName("水泥");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("70");
        dataSource.setName("木材");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("80");
        dataSource.setName("非金属矿石");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("90");
        dataSource.setName("化肥及农药");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("100");
        dataSource.setName("粮食");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("110");
        dataSource.setName("机械、设备和电器");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("120");
        dataSource.setName("化工原料及制品");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("130");
        dataSource.setName("有色金属");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("140");
        dataSource.setName("轻工、医药产品");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("150");
        dataSource.setName("农林牧渔产品");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        dataSource = new DataSource();
        dataSource.setUid("160");
        dataSource.setName("其它");
        dataSource.setModecode(MODE_GOODSTYPE);
        dataSources.add(dataSource);

        return dataSources;
    }

    /**
     * Maps a log flag "1" through "6" to drawables ico1 to ico6; any other non-null flag,
     * including "7" or " 1" with a space, keeps icon1. A null flag throws NullPointerException,
     * because a switch on a String calls hashCode on it.
     */
    public  static int iconToShipLog(String flag){
        int drawImg=R.drawable.icon1;

        switch (flag){
            case "1":
                drawImg = R.drawable.ico1;
                break;
            case "2":
                drawImg = R.drawable.ico2;
                break;
            case "3":
                drawImg = R.drawable.ico3;
                break;
            case "4":
                drawImg = R.drawable.ico4;
                break;
            case "5":
                drawImg = R.drawable.ico5;
                break;
            case "6":
                drawImg = R.drawable.ico6;
                break;
            default:
                break;
        }
        return drawImg;
    }

    /**
     * Opens the screen for a message type and passes it id. Only order_create also passes endId,
     * and jsonObject is read only for the two juli_ distance types. Several types share a target
     * by stacking case labels that fall through to one call.
     */
    public static void customToClassByType(Context context,String type,String id,String endId,JSONObject jsonObject) {
        switch (type) {
            case "fabu_ship_bid": // 发布船舶竟标
            case "cancel_ship_bid": // 取消船舶竟标
                ShipInfoActivity.toTaskIntent(context, id);
                break;

            case "fabu_goods_bid": // 发布货源竟标
            case "cancel_goods_bid": //  取消货源竟标
                GoodsInfoActivity.toTaskIntent(context,id);
                break;

            case "join_goods_bid": // 参与货源竟标
                ShipSelActivity.toTaskIntent(context,id);
                break;
            // Joining a ship bid opens the goods selection screen, mirroring join_goods_bid above,
            // which opens the ship selection screen.
            case "join_ship_bid":

                GoodsSelActivity.toTaskIntent(context,id);

                break;
            case "confirm_load_date": // 确定装货日
            case "update_load_date": // 更新装货日
            case "order_detail": // 平台下单
            case "goods_receive": // 货源中标(开启订单)
            case "ship_receive": // 船舶中标(开启订单)
            case "both_receive": // 船货中标(开启订单)
            case "win_ship_bid": // 中标船舶竟标
            case "win_goods_bid": // 中标货源竟标

                MyOrderInfoActivity.toTaskInent(context, id);
                break;

            case "status_change": // 状态改变
            case "unusual_stop": // 船舶异常停靠
                OrderShipFllowActivity.toTaskIntent(context,id);
                break;
            case "juli_mudiport": // 进入卸货港距离
            case "juli_zhuangzaiport": // 进入装货港距离

                // After trimming, a page of "up_status" or "yundan_manage" opens its own screen
                // and returns at once. Returning there is what stops the log detail screen below
                // from also starting.
                try {
                    String page = ParamUtils.jsonToString(jsonObject,"page");
                    if(!StringUtils.isBlank(page)){
                        if(page.trim().equals("up_status")){ //更改状态
                            ShipAddStatusLogActivity.toTaskIntent(context,id);
                            return;
                        }else if(page.trim().equals("yundan_manage")){ //跟踪日志
                            OrderShipFllowActivity.toTaskIntent(context,id);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 其他页面或解析失败时打开船舶日志详情
                ShipLogDetailActivity.toTaskIntent(context,id);
                break;
            case "send_ship": // 确认船舶入选
            case "create_bill_data": // 生成账单
                ShipLogDetailActivity.toTaskIntent(context,id);
                break;
            case "channel_danger": // 航线危险
                ZiXunInfoActivity.toTaskIntent(context,id,"航线详情");
                break;
            case "water_line": // 水位
                ZiXunInfoActivity.toTaskIntent(context,id,"水位详情");
                break;
            case "xianqing": // 先前预警
                ZiXunInfoActivity.toTaskIntent(context,id,"安全预警详情");
                break;
            case "sys_notice"://系统公告
                MySysMessageInfoActivity.toTaskIntent(context,id);
                break;
            case "order_create":
                // For order_create, pushToIntent has put load_port in id and unload_port in endId,
                // so this screen receives both ports.
                MainTianqActivity.toTaskIntent(context, id, endId);
                break;
            case "apply_bind_ship_pass": // 审核完成-展示手机对应的绑定船
                MyShipViewInfoActivity.toIntent(context, id);
                break;
            case "apply_bind_ship_unpass": // 审核未完成-船舶绑定列表
                ShipManager.toIntent(context, false);
                break;
            case "ship_pay": // 船舶支付
            case "goods_pay": // 货物支付
            case "both_pay": // 货物，船舶支付
            // Payment types have no screen of their own, so they share the default branch with any
            // unrecognised type and open MyMessageActivity with true.
            default:
                MyMessageActivity.toTaskInent(context,true);
                break;
        }
    }

    /**
     * Does nothing for a null or empty payload. A JSONException from reading a field propagates to
     * the caller, while one raised while reading page inside customToClassByType is caught there.
     */
    public static void pushToIntent(final Context context,JSONObject jsonObject) throws JSONException {
        if(jsonObject!=null){

            if(jsonObject.length() > 0){

                String type = ParamUtils.jsonToString(jsonObject,"type");
                String nl = ParamUtils.jsonToString(jsonObject,"nl");
                String id = ParamUtils.jsonToString(jsonObject,"id");
                String endId ="";
                // For order_create the ports replace id. Example:
                // {"type":"order_create","nl":"0","load_port":"A","unload_port":"B"} leads to
                // customToClassByType(context, "order_create", "A", "B", payload).
                if(type.equals("order_create")){
                    id= ParamUtils.jsonToString(jsonObject,"load_port");
                    endId= ParamUtils.jsonToString(jsonObject,"unload_port");
                }

                // When no user id is held, loginInit is called before either branch below runs.
                if(StringUtils.isBlank(JHTApplication.userid())){
                    LoginUtils.loginInit();
                }

                // An nl of "0" routes straight to the target screen. Any other value sends the
                // payload and the resolved type, id and endId to LoginActivity instead.
                if(nl.equals("0")){
                    customToClassByType(context, type, id, endId, jsonObject);
                }else{
                    LoginActivity.toTaskIntent(context, jsonObject, type, id, endId);
                }
            }
        }
    }
}
