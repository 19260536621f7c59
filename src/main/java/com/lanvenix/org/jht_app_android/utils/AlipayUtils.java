/*
 * Concatenates the Alipay order parameters as name="value" pairs joined by &, in a fixed order,
 * mixing configured merchant values, the caller's order values and constant protocol values.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.content.Context;

import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;

/**
 * Builds the order string of the Alipay mobile payment (mobile.securitypay.pay) that is then signed
 * by SignUtils and handed to PayTask. The merchant's partner id, seller account and notify address
 * are the settings alipay_partner, alipay_seller and alipay_notify_url (res/values/config.xml).
 */
public class AlipayUtils {

    /**
     * @param outTradeNo the trade number of the order
     * @param subject    the title of the payment
     * @param body       its description
     * @param totalFee   the amount in yuan
     */
    public static String getOrderInfo(String outTradeNo, String subject, String body, String totalFee) {
        // Each value is wrapped in double quotes as given, e.g. totalFee "0.01" becomes
        // &total_fee="0.01"; the amount is not reformatted, so the caller passes yuan as text.
        Context context = JHTApplication.getMyContext();
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + context.getString(R.string.alipay_partner) + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + context.getString(R.string.alipay_seller) + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + totalFee + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + context.getString(R.string.alipay_notify_url) + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";
        // Nothing is signed here; the caller signs the text before handing it to PayTask.
        return orderInfo;
    }
}
