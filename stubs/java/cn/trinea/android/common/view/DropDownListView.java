/*
 * Stand-in for trinea's android-common DropDownListView (not served by any registry): a plain
 * ListView with an optional drop-down header row and an optional "load more" footer row.
 *
 * The styles are read from plain layout attributes found by name, in any namespace or none, so a
 * layout needs no declared styleable:
 *   isDropDownStyle="true"  adds the header row at position 0 (drop-down refresh); off by default.
 *   isOnBottomStyle="true"  adds the "load more" footer row; off by default.
 * Without isDropDownStyle position 0 is the adapter's first row.
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class DropDownListView extends ListView {

	/** Called when the user pulls the header down far enough and lets go. */
	public interface OnDropDownListener {
		void onDropDown();
	}

	private static final String HEADER_PULL = "下拉刷新";
	private static final String HEADER_RELEASE = "松开刷新";
	private static final String LOADING = "加载中…";
	private static final String FOOTER_MORE = "加载更多";

	private boolean isDropDownStyle;
	private boolean isOnBottomStyle;
	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;
	private TextView headerView;
	private TextView footerView;
	private CharSequence headerSecondText;
	private boolean dropDownLoading;
	private boolean bottomLoading;
	private float downY = -1;
	private int pullDistance;

	public DropDownListView(Context context) {
		super(context);
		init(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		isDropDownStyle = readBoolean(attrs, "isDropDownStyle", false);
		isOnBottomStyle = readBoolean(attrs, "isOnBottomStyle", false);
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		if (isDropDownStyle) {
			// Added before any adapter, so it is row 0 and the adapter's rows start at 1.
			headerView = new TextView(context);
			headerView.setGravity(Gravity.CENTER);
			headerView.setPadding(padding, padding, padding, padding);
			headerView.setText(HEADER_PULL);
			addHeaderView(headerView, null, false);
		}
		if (isOnBottomStyle) {
			footerView = new TextView(context);
			footerView.setGravity(Gravity.CENTER);
			footerView.setPadding(padding, padding, padding, padding);
			footerView.setText(FOOTER_MORE);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBottom();
				}
			});
			addFooterView(footerView, null, false);
		}
	}

	/** The boolean attribute called name in any namespace, or def when the layout has none. */
	private static boolean readBoolean(AttributeSet attrs, String name, boolean def) {
		if (attrs == null) {
			return def;
		}
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (name.equals(attrs.getAttributeName(i))) {
				return attrs.getAttributeBooleanValue(i, def);
			}
		}
		return def;
	}

	public boolean isDropDownStyle() {
		return isDropDownStyle;
	}

	public boolean isOnBottomStyle() {
		return isOnBottomStyle;
	}

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		this.onDropDownListener = onDropDownListener;
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	/**
	 * Starts a drop-down refresh: the header shows the loading text and the listener is called.
	 * Does nothing without the drop-down style, without a listener, or while one is running.
	 */
	public void onDropDown() {
		if (!isDropDownStyle || onDropDownListener == null || dropDownLoading) {
			return;
		}
		dropDownLoading = true;
		headerView.setText(LOADING);
		onDropDownListener.onDropDown();
	}

	/** Ends the drop-down refresh; secondPositionText becomes the header's second line. */
	public void onDropDownComplete(CharSequence secondPositionText) {
		headerSecondText = secondPositionText;
		dropDownLoading = false;
		if (headerView != null) {
			headerView.setText(idleHeaderText());
		}
	}

	/**
	 * Starts a bottom load, as a click on the footer does. Does nothing without the bottom style,
	 * without a listener, or while one is running.
	 */
	public void onBottom() {
		if (!isOnBottomStyle || onBottomListener == null || bottomLoading) {
			return;
		}
		bottomLoading = true;
		footerView.setText(LOADING);
		onBottomListener.onClick(footerView);
	}

	/** Ends the bottom load. */
	public void onBottomComplete() {
		bottomLoading = false;
		if (footerView != null) {
			footerView.setText(FOOTER_MORE);
		}
	}

	private CharSequence idleHeaderText() {
		return headerSecondText == null ? HEADER_PULL : HEADER_PULL + "\n" + headerSecondText;
	}

	/** A downward drag of pullDistance that starts with the header in view starts the drop-down. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isDropDownStyle && !dropDownLoading) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0) {
					headerView.setText(ev.getY() - downY > pullDistance ? HEADER_RELEASE : idleHeaderText());
				}
				break;
			case MotionEvent.ACTION_UP:
				boolean pulled = downY >= 0 && ev.getY() - downY > pullDistance && getFirstVisiblePosition() == 0;
				downY = -1;
				headerView.setText(idleHeaderText());
				if (pulled) {
					onDropDown();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				headerView.setText(idleHeaderText());
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
