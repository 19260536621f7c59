/*
 * Maps a request name to the progress message shown while it runs. Unknown names get the method's
 * default text.
 */
package com.lanvenix.org.jht_app_android.configuration;

public class GetStaticBianLiang {

	// 提交订单
	public static String savaText(String url) {
		String str = "正在保存...";
		// A string switch throws NullPointerException on a null name. append_my_port deliberately
		// keeps the default text.
		switch (url) {
		case "pub_bid_ship":
		case "pub_bid_goods":
			str = "提交中";
			break;
		case "append_my_port":
			break;
		}
		return str;
	}

	// 删除提示信息
	public static String chanChuText(String url) {
		String str = "正在删除...";
		return str;
	}

	public static String updateText(String url) {
		String str = "正在保存...";
		switch (url) {
		case "confirm_order_status":
			str = "正在确认收货...";
			break;
		case "up_user_pwd":
			str = "修改密码中...";
			break;
		}
		return str;
	}
}
