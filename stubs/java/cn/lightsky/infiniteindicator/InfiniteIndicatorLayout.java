/*
 * Stand-in for the lightSky InfiniteIndicator library's InfiniteIndicatorLayout (not served by any
 * registry): a ViewPager over the added sliders with a plain "n/m" page indicator. Auto-scroll
 * moves one page every interval while the view is attached; when infinite it wraps from the last
 * page to the first, otherwise it stops at the last.
 */
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

public class InfiniteIndicatorLayout extends RelativeLayout {

	/** Where the page indicator sits. */
	public enum IndicatorPosition {
		Center_Bottom
	}

	/** The pages; null until the first addSlider. */
	public RecyleAdapter mRecyleAdapter;

	private ViewPager mViewPager;
	private TextView mIndicator;
	private boolean mInfinite = true;
	private long mInterval = 2500;
	private boolean mAutoScroll;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollToNext();
		}
	};

	public InfiniteIndicatorLayout(Context context) {
		super(context);
		init(context);
	}

	public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InfiniteIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
		mIndicator = new TextView(context);
		int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
		mIndicator.setPadding(padding, padding, padding, padding);
		mIndicator.setVisibility(View.GONE);
		addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Appends a page; its view comes from slider.getView(). */
	public <T extends BaseSliderView> void addSlider(T slider) {
		if (mRecyleAdapter == null) {
			mRecyleAdapter = new RecyleAdapter();
			mRecyleAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					updateIndicator();
				}
			});
			mViewPager.setAdapter(mRecyleAdapter);
		}
		mRecyleAdapter.addSlider(slider);
	}

	/** Shows the indicator at the bottom centre. */
	public void setIndicatorPosition() {
		setIndicatorPosition(IndicatorPosition.Center_Bottom);
	}

	public void setIndicatorPosition(IndicatorPosition position) {
		LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
		if (position == IndicatorPosition.Center_Bottom) {
			params.addRule(CENTER_HORIZONTAL);
			params.addRule(ALIGN_PARENT_BOTTOM);
		}
		mIndicator.setLayoutParams(params);
		mIndicator.setVisibility(View.VISIBLE);
		updateIndicator();
	}

	/** Places the indicator and shows page currentItem. */
	public void setIndicatorPosition(IndicatorPosition position, int currentItem) {
		setIndicatorPosition(position);
		if (mRecyleAdapter != null && currentItem >= 0 && currentItem < mRecyleAdapter.getRealCount()) {
			mViewPager.setCurrentItem(currentItem, false);
		}
	}

	/** Shows page item at once. */
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item, false);
	}

	/** With false, auto-scroll stops at the last page instead of wrapping to the first. */
	public void setInfinite(boolean infinite) {
		mInfinite = infinite;
	}

	/** Auto-scroll period in milliseconds. */
	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPager.setOnPageChangeListener(listener);
	}

	/** Starts moving one page every interval; calling it again only restarts the wait. */
	public void startAutoScroll() {
		mAutoScroll = true;
		scheduleNext();
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		removeCallbacks(mScrollTask);
	}

	private void scheduleNext() {
		removeCallbacks(mScrollTask);
		if (mAutoScroll && isAttachedToWindow()) {
			postDelayed(mScrollTask, mInterval);
		}
	}

	private void scrollToNext() {
		int count = mRecyleAdapter == null ? 0 : mRecyleAdapter.getRealCount();
		if (count > 1) {
			int next = mViewPager.getCurrentItem() + 1;
			if (next >= count) {
				if (!mInfinite) {
					return;
				}
				next = 0;
			}
			mViewPager.setCurrentItem(next, true);
		}
		scheduleNext();
	}

	private void updateIndicator() {
		int count = mRecyleAdapter == null ? 0 : mRecyleAdapter.getRealCount();
		mIndicator.setText(count == 0 ? "" : (mViewPager.getCurrentItem() + 1) + "/" + count);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleNext();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
