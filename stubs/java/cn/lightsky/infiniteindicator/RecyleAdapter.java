/*
 * Stand-in for the lightSky InfiniteIndicator library's page adapter (not served by any
 * registry): a PagerAdapter over the added sliders, one page each, in the order they were added.
 */
package cn.lightsky.infiniteindicator;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

public class RecyleAdapter extends PagerAdapter {

	private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

	/** The number of sliders added. */
	public int getRealCount() {
		return mSliders.size();
	}

	public <T extends BaseSliderView> void addSlider(T slider) {
		mSliders.add(slider);
		notifyDataSetChanged();
	}

	public void removeAllSliders() {
		mSliders.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSliders.size();
	}

	/** Pages are rebuilt from their sliders on every data change. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mSliders.get(position).getView();
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
