/*
 * Gives ViewPager pages list-style view reuse. destroyItem removes a page and keeps it in a scrap
 * list, and instantiateItem hands the most recently kept view back to the subclass's getView,
 * which must refill it completely. The page view itself is the key object the pager tracks.
 */
package com.lanvenix.org.jht_app_android.adapter.image;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that works like a list adapter: subclasses only build or refill a page view in
 * getView. Pages that leave the pager are kept and handed back to getView as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * Views removed from the pager, handed back last in, first out.
	 */
	private final List<View> scrapViews = new ArrayList<View>();

	/**
	 * Returns the view of the page at position. convertView is a page view that left the pager,
	 * or null when none is free.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
