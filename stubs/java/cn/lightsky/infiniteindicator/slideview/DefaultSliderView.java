/*
 * Stand-in for the lightSky InfiniteIndicator library's DefaultSliderView (not served by any
 * registry): a page that is just the slider's image.
 */
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		ImageView image = new ImageView(getContext());
		bindEventAndShow(image, image);
		return image;
	}
}
