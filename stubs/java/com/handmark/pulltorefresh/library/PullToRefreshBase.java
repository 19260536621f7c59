/*
 * Stand-in for Chris Banes' Android-PullToRefresh PullToRefreshBase (not served by any registry):
 * a vertical LinearLayout around one refreshable view. A drag down while the view is at its start,
 * or up while it is at its end, starts a refresh as the Mode allows; setRefreshing() starts one
 * from code. No animation.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls may start a refresh. */
	public enum Mode {
		/**
		 * There is no MANUAL_REFRESH_ONLY here, unlike the real Mode.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called once for each refresh, from the start (header) or from the end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode;
	private Mode mCurrentMode;
	private boolean mRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;
	private int mTouchSlop;
	private int mPullDistance;
	private float mDownY;
	private Mode mDragMode;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		// The mode always starts as PULL_FROM_START here; the real view reads it from the layout's
		// ptrMode attribute.
		mMode = Mode.PULL_FROM_START;
		mCurrentMode = Mode.PULL_FROM_START;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is a fixed threshold of 60dp of finger travel. The real library instead damps the
		// drag and compares it with the header or footer height.
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Builds the wrapped view; called once from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its very start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its very end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	/** Shows the loading state at the start (fromStart) or at the end. */
	protected abstract void onRefreshing(boolean fromStart);

	/** Hides the loading state again. */
	protected abstract void onReset();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (!mRefreshing) {
			mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** True while the running refresh was started from the start (the header). */
	public final boolean isHeaderShown() {
		return mRefreshing && mCurrentMode == Mode.PULL_FROM_START;
	}

	/**
	 * Starts a refresh in the current mode (from the start, or from the end when the mode is
	 * PULL_FROM_END) and calls the listener, as a pull would. Ignored while one is running or
	 * when the mode is DISABLED.
	 */
	public final void setRefreshing() {
		startRefresh(mCurrentMode);
	}

	/** Ends the running refresh; harmless when none is running. */
	public final void onRefreshComplete() {
		if (!mRefreshing) {
			return;
		}
		mRefreshing = false;
		mCurrentMode = mMode == Mode.BOTH ? Mode.PULL_FROM_START : mMode;
		onReset();
	}

	private void startRefresh(Mode from) {
		if (mRefreshing) {
			return;
		}
		boolean fromStart = from == Mode.PULL_FROM_START && mMode.permitsPullFromStart();
		boolean fromEnd = from == Mode.PULL_FROM_END && mMode.permitsPullFromEnd();
		if (!fromStart && !fromEnd) {
			return;
		}
		mCurrentMode = from;
		mRefreshing = true;
		onRefreshing(fromStart);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** The pull a drag of dy may become, or null. */
	private Mode pullFor(float dy) {
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			return Mode.PULL_FROM_START;
		}
		if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches pass to the wrapped view here. The real library takes them by
		// default, so its list can't scroll until the refresh ends.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragMode = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragMode == null) {
				mDragMode = pullFor(ev.getY() - mDownY);
			}
			break;
		}
		return mDragMode != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the wrapped view did not take the touch (e.g. an empty list).
			mDownY = ev.getY();
			mDragMode = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragMode == null) {
				mDragMode = pullFor(ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			Mode pulled = mDragMode;
			float distance = Math.abs(ev.getY() - mDownY);
			mDragMode = null;
			if (pulled != null && distance >= mPullDistance) {
				startRefresh(pulled);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragMode = null;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
