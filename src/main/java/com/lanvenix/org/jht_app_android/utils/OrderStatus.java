/*
 * Defines eleven order-progress stages as OrderStatusEntity constants, each pairing a display
 * label with a distinct power-of-two value from 1 to 1024. Because each value is a separate bit,
 * several reached stages can share one integer, combined with OR and tested with AND.
 */
package com.lanvenix.org.jht_app_android.utils;

import com.lanvenix.org.jht_app_android.entity.OrderStatusEntity;

public class OrderStatus {
    //订单正在进行的状态，从左到右，按从 value的低位到高位排列。 code 相应的 2^0 , 2^1
    public static OrderStatusEntity xiaDanChengGong
            = new OrderStatusEntity(1, "下单成功");
    /**
     * Example: a combined value of 7 is 1 + 2 + 4, so xiaDanChengGong, huoZhuZhiFu and
     * chuanZhuZhiFu are set, while 7 & 8 is 0, so chuanZhuPaiChuan is not.
     */
    public static OrderStatusEntity huoZhuZhiFu
            = new OrderStatusEntity(2, "货主已支付保证金");
    public static OrderStatusEntity chuanZhuZhiFu
            = new OrderStatusEntity(4, "船主已支付保证金");
    public static OrderStatusEntity chuanZhuPaiChuan
            = new OrderStatusEntity(8, "船主已派船");
    public static OrderStatusEntity zaiHang
            = new OrderStatusEntity(16, "在航");
    public static OrderStatusEntity yunShuWanCheng
            = new OrderStatusEntity(32, "运输完成");
    public static OrderStatusEntity huoZhuQueRenShouHuo
            = new OrderStatusEntity(64, "货主确认收货");
    public static OrderStatusEntity chuanZhuQueRenShouKuan
            = new OrderStatusEntity(128, "船主确认收款");
    public static OrderStatusEntity tuiBaoZhengJin
            = new OrderStatusEntity(256, "已退保证金，订单已完成");
    public static OrderStatusEntity huoZhuYiPingJia
            = new OrderStatusEntity(512, "货主已评价");
    /**
     * 1024 is 2^10, so all eleven stages fit in the low 11 bits, and a value with every stage set
     * is 2047.
     */
    public static OrderStatusEntity chuanZhuYiPingJia
            = new OrderStatusEntity(1024, "船主已评价");

}
