/*
 * Shows a screen of stacked text buttons, one per label handed to the static launcher, and each
 * button reports clicks to the listener passed with those labels. The launcher keeps that listener
 * in a static field rather than in the intent, and initView reads it while building the buttons,
 * so a second launch before the first screen is built replaces the listener for both. Touches that
 * no button consumes reach onTouchEvent, which opens another screen.
 */
package com.lanvenix.org.jht_app_android.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity;

public class DialogActivity extends BaseActivity implements OnClickListener{
	
	private LinearLayout main_dialog_layout;
	
	private LinearLayout layout01, layout02, layout03, layout04;
	
	private TextView[] dialogTexts = new TextView[4];
	
	private static OnClickListener click = null;
	
	/**
	 * The labels travel as the names extra and their order becomes the button order.
	 */
	public static void onInent(Context context,OnClickListener click, String...name){
		Intent intent = new Intent(context, DialogActivity.class);
		DialogActivity.click = click;
		intent.putExtra("names", name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		initView();
	}

	private void initView(){
		main_dialog_layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		
		Intent intent = getIntent();
		intent.getBundleExtra("onclick");
		
		// The names extra must be present, as onInent sets it; without it names is null and
		// names.length throws.
		String[] names = intent.getStringArrayExtra("names");
		TextView[] textViews = new TextView[names.length];
		for (int i = 0; i < textViews.length; i++) {
			textViews[i] = new TextView(this);
			textViews[i].setMaxWidth(480);
			textViews[i].setText(names[i]);
			textViews[i].setTextColor(Color.WHITE);
			// Each button's id is its index in names, so the shared listener can tell labels apart
			// by v.getId(), e.g. the third label has id 2.
			textViews[i].setId(i);
			textViews[i].setBackgroundResource(R.drawable.btn_bg_default);
			textViews[i].setTextSize(16f);
			textViews[i].setPadding(30, 30, 30, 30);
			textViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
			textViews[i].setOnClickListener(click);
			main_dialog_layout.addView(textViews[i]);
		}

	}

	@Override
	public void onClick(View v){
	}


	/**
	 * Returning true marks the touch as handled after starting the other screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		MyCJOrderActivity.toDiYiCiIntent(this);
		return true;
	}
}
