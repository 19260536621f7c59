/*
 * Groups six int constants with distinct values from 60 to 110 in steps of 10, so code comparing
 * against them can tell each case apart.
 */
package com.lanvenix.org.jht_app_android.utils;

public class ResultCode {

    public static final int shipImge = 80;
    public static final int PORT = 110;
    public static final int shipYXMD = 70;
    public static final int shipKCX = 60;
    public static final int QIYUNGANG = 90;
    public static final int MUDIGANG = 100;

}
