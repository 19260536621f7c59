/*
 * Stand-in for Chris Banes' Android-PullToRefresh PullToRefreshListView (not served by any
 * registry): wraps a plain ListView whose row 0 is the pull header, added before any adapter, so
 * adapter rows start at position 1. The pull-up loading text sits below the list, outside it, so
 * it never changes the list's positions or count. The inner ListView is built without the layout's
 * attributes (its id, visibility and background stay on this wrapper).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private static final String REFRESHING = "正在刷新…";
	private static final String LOADING = "正在加载…";

	private TextView mHeaderText;
	private TextView mFooterText;

	public PullToRefreshListView(Context context) {
		super(context);
		addFooter(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFooter(context);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// The header row holds the loading text, hidden until a refresh from the start runs.
		LinearLayout header = new LinearLayout(context);
		mHeaderText = loadingText(context, REFRESHING);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		list.addHeaderView(header, null, false);
		return list;
	}

	private void addFooter(Context context) {
		mFooterText = loadingText(context, LOADING);
		addView(mFooterText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * This is only a fixed line of text. The real loading layout also has an icon, and its label
	 * changes from pull to release to refreshing.
	 */
	private static TextView loadingText(Context context, String text) {
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(padding, padding, padding, padding);
		view.setText(text);
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}

	@Override
	protected void onRefreshing(boolean fromStart) {
		(fromStart ? mHeaderText : mFooterText).setVisibility(View.VISIBLE);
		if (fromStart) {
			getRefreshableView().setSelection(0);
		}
	}

	@Override
	protected void onReset() {
		mHeaderText.setVisibility(View.GONE);
		mFooterText.setVisibility(View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** The view is shown by the inner list while its adapter is empty. */
	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	/** Positions include the header row: the adapter's first row is position 1. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
