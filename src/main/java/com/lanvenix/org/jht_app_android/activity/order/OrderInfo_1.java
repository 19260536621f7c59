/*
 * Minimal order screen whose only action button opens the deposit payment screen.
 */
package com.lanvenix.org.jht_app_android.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.PayDeposit_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_info_1)
public class OrderInfo_1 extends BaseActivity{
	@ViewById TextView back;
	@ViewById
	Button zhifubaozhengjin;
	/**
	 * PayDeposit_ is launched with no extras, unlike OrderInfo, which passes orderId.
	 */
	@Click(R.id.zhifubaozhengjin)
	void click(View view){
		switch (view.getId()) {
			case R.id.zhifubaozhengjin:
				Intent intent=new Intent(getApplicationContext(), PayDeposit_.class);
				startActivity(intent);
				break;
		}
	}
}
