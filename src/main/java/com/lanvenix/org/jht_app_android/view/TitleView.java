/*
 * Builds a title bar from three TextViews created in code: a centred single-line title, a back
 * control on the left and an operation control on the right. The constructor fills the title and
 * operation text from the TitleView styled attributes, and the setters replace that text later.
 * Back walks the context chain to the hosting Activity and calls its onBackPressed; the operation
 * control has no click listener until a screen sets one.
 */
package com.lanvenix.org.jht_app_android.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

/**
 * The shared title bar: a back control on the left, the title in the middle and an operation
 * control on the right. It builds its own children. In a layout the title and the operation text
 * come from app:titletxt and app:operationtxt (res/values/attrs_title_view.xml); screens may
 * change both later. The operation view has the id operation, so a screen may also bind it with
 * @ViewById or @Click(R.id.operation). Back behaves like the device back key of the host screen.
 */
public class TitleView extends RelativeLayout {

	private TextView back;
	private TextView title;
	private TextView operation;

	/**
	 * Only the inflation constructor is defined, so creating this view needs an AttributeSet. The
	 * children are added before the attributes are read, so title and operation already exist when
	 * their text is set.
	 */
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A background given in the layout is kept; the default colour applies only when there is
		// none.
		if (getBackground() == null) {
			setBackgroundResource(R.color.chuanhuo);
		}
		// 10 dp converted to pixels for the screen density, used as side padding of back and
		// operation.
		int padding = dp(10);

		// The title is added first, so back and operation lie above it and get their taps.
		title = new TextView(context);
		title.setTextColor(getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		// A long title stays on one line and ends in an ellipsis instead of wrapping and growing
		// the bar.
		title.setEllipsize(TextUtils.TruncateAt.END);
		// Side margins keep a long title clear of the back and operation controls.
		title.setPadding(dp(70), 0, dp(70), 0);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(title, titleParams);

		back = new TextView(context);
		back.setText("返回");
		back.setTextColor(getResources().getColor(R.color.white));
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(padding, 0, padding, 0);
		// Full height makes the whole left edge of the bar tappable, not only the text.
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(back, backParams);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = findActivity(getContext());
				if (activity != null) {
					// The screen's own onBackPressed runs, so screens that override it (close a
					// panel first, report a result) behave as with the device back key.
					activity.onBackPressed();
				}
			}
		});

		operation = new TextView(context);
		// The fixed id lets a screen reach this child through R.id.operation without calling
		// getOperation.
		operation.setId(R.id.operation);
		operation.setTextColor(getResources().getColor(R.color.white));
		operation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		operation.setGravity(Gravity.CENTER);
		operation.setPadding(padding, 0, padding, 0);
		LayoutParams operationParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		operationParams.addRule(ALIGN_PARENT_RIGHT);
		operationParams.addRule(CENTER_VERTICAL);
		operationParams.rightMargin = dp(5);
		addView(operation, operationParams);

		// An attribute missing from the layout gives null, which shows as empty text; the
		// TypedArray is recycled once both values are read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
		title.setText(a.getString(R.styleable.TitleView_titletxt));
		operation.setText(a.getString(R.styleable.TitleView_operationtxt));
		a.recycle();
	}

	public void setTitletxt(String text) {
		title.setText(text);
	}

	public void setOperationtxt(String text) {
		operation.setText(text);
	}

	/**
	 * The operation control on the right; screens set its listener or an icon as background.
	 */
	public TextView getOperation() {
		return operation;
	}

	public void setClickOperation(OnClickListener listener) {
		operation.setOnClickListener(listener);
	}

	/**
	 * The cast truncates: at density 1.5, dp(10) gives 15 and dp(5) gives 7 (7.5 cut down).
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * The screen this bar sits in; the view's context may wrap it.
	 */
	private static Activity findActivity(Context context) {
		// Unwraps base contexts until the first Activity. A context that is no ContextWrapper ends
		// the walk with null, and the back tap then does nothing.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
