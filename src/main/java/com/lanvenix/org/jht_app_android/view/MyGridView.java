/*
 * A GridView that hands a near-unbounded AT_MOST height to the normal measuring, so it reports the
 * full height of its rows and scrolls with its container.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that does not scroll by itself: it measures the height of all its rows, so it can
 * sit inside a ScrollView and show every cell.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a measure spec can carry, so the grid asks for the height of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec passes through unchanged, so the columns still follow the parent's width.
		// The shift keeps the size within the 30 bits beside the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
