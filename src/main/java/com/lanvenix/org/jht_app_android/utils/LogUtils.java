/*
 * Forwards tag and message pairs to android.util.Log at the debug, info, error and assert levels.
 * The class holds no state and needs no call order. Every method first passes the message through
 * String.valueOf, and the assert method writes through Log.println.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null message is logged as the text "null" instead of
 * throwing.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs at the ASSERT level, the level of Log.wtf, but without calling the terrible-failure
     * handler: the app uses it for request tracing, which must never end the process.
     */
    public static void wtf(String tag, String msg) {
        Log.println(Log.ASSERT, tag, String.valueOf(msg));
    }

}
