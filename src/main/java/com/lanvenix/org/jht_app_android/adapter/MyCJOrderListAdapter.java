/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvenix.org.jht_app_android.adapter;

public class MyCJOrderListAdapter {

}
