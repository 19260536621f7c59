/*
 * Declares noData, which accepts an activity and runs no statements.
 */
package com.lanvenix.org.jht_app_android.configuration;

import android.app.Activity;

public class GetToasst {

    // 空数据消息
    public static void noData(Activity activity) {
    }

}
