/*
 * Draws a vertical index of two section names and the letters A to Z, each in an equal slot, and
 * turns touches on it into entry changes. onDraw and dispatchTouchEvent share the choose index: a
 * touch sets it, calls the listener and fills the overlay, then invalidate redraws the chosen
 * entry in blue and bold. Lifting or cancelling resets choose to -1, clears the grey tint and
 * hides the overlay.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The index bar at the right of the port lists: the sections "历史" (history) and "常用"
 * (frequent), then the letters A to Z. Touching or sliding over it reports the entry under the
 * finger once per change, and shows that entry in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {

	/**
	 * Told the entry under the finger: a section name of several characters or a single letter.
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Array order is the top-to-bottom slot order and the index that touches map to, so the two
	 * section names take slots 0 and 1 and A starts at slot 2.
	 */
	private static final String[] ENTRIES = {"历史", "常用", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * Index of the entry under the finger, -1 while not touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The overlay that shows the touched entry in large type.
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (height == 0) {
			return;
		}
		// Each entry gets an equal share of the height, and text is capped at 80% of a slot and at
		// 12sp; a 560 px bar gives 20 px slots and text of at most 16 px.
		float slot = (float) height / ENTRIES.length;
		float textSize = Math.min(slot * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setAntiAlias(true);
		for (int i = 0; i < ENTRIES.length; i++) {
			paint.setTextSize(textSize);
			// A section name is shrunk until it fits the bar's width.
			float textWidth = paint.measureText(ENTRIES[i]);
			if (textWidth > width * 0.9f) {
				paint.setTextSize(textSize * width * 0.9f / textWidth);
				textWidth = paint.measureText(ENTRIES[i]);
			}
			paint.setColor(i == choose ? Color.parseColor("#1E6FB8") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = (width - textWidth) / 2;
			// The baseline sits half a text size below the slot's centre, which places the glyphs
			// roughly in the middle of slot i.
			float y = slot * i + (slot + paint.getTextSize()) / 2;
			canvas.drawText(ENTRIES[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Maps the finger's height to a slot: y = 300 on a 560 px bar gives 300 / 560 * 28 = 15,
		// the letter N. Below the bar the result reaches 28 or more and the range check below
		// skips it.
		int index = (int) (event.getY() / getHeight() * ENTRIES.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		setBackgroundColor(Color.parseColor("#22000000"));
		// Only a change of slot reports, so sliding within one slot calls the listener and updates
		// the overlay once.
		if (index != choose && index >= 0 && index < ENTRIES.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(ENTRIES[index]);
			}
			if (textView != null) {
				textView.setText(ENTRIES[index]);
				textView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Consuming every event keeps the move and up events of the same gesture coming to this
		// view.
		return true;
	}
}
