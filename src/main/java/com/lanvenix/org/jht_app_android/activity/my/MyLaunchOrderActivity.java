/*
 * Binds the activity_my_launch_order layout through AndroidAnnotations and takes all behaviour
 * from BaseActivity, adding no members.
 */
package com.lanvenix.org.jht_app_android.activity.my;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_my_launch_order)
public class MyLaunchOrderActivity extends BaseActivity {

}
