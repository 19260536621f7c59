package com.lanvenix.org.jht_app_android.test;

/**
 * Declares no fields or methods and has no behaviour of its own.
 */
public class YanZheng {
}
