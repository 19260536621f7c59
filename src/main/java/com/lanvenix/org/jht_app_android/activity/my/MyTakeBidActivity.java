package com.lanvenix.org.jht_app_android.activity.my;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;

import org.androidannotations.annotations.EActivity;

/**
 * 我的出价
 */
@EActivity(R.layout.activity_my_take_bid)
public class MyTakeBidActivity extends BaseActivity {

}
