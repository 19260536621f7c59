/*
 * Stand-in for the lightSky InfiniteIndicator library's BaseSliderView (not served by any
 * registry): one page's image source (URL, file or resource), placeholders, scale type and click
 * listener. URLs and files are shown through Universal-Image-Loader when the app has initialised
 * it; without it a file is decoded directly and a URL shows the empty placeholder.
 */
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public abstract class BaseSliderView {

	/** Called with the slider when its page is clicked. */
	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	public enum ScaleType {
		CenterInside, Fit
	}

	private final Context mContext;
	private String mUrl;
	private File mFile;
	private int mRes;
	private int mEmptyRes;
	private int mErrorRes;
	private ScaleType mScaleType = ScaleType.Fit;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	/** The context given to the constructor. */
	public Context getContext() {
		return mContext;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		mFile = null;
		mRes = 0;
		return this;
	}

	public BaseSliderView image(File file) {
		mUrl = null;
		mFile = file;
		mRes = 0;
		return this;
	}

	public BaseSliderView image(int res) {
		mUrl = null;
		mFile = null;
		mRes = res;
		return this;
	}

	/** The URL, file URI or null this page shows; a resource image gives null. */
	public String getUrl() {
		return mFile != null ? Uri.fromFile(mFile).toString() : mUrl;
	}

	/** Shown while the image loads, and when there is none. */
	public BaseSliderView showImageResForEmpty(int res) {
		mEmptyRes = res;
		return this;
	}

	/** Shown when the image fails to load. */
	public BaseSliderView showImageResForError(int res) {
		mErrorRes = res;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
		return this;
	}

	/** Builds this slider's page. */
	public abstract View getView();

	/** Sends clicks on v to the slider listener and shows the image in target. */
	protected void bindEventAndShow(View v, ImageView target) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		target.setScaleType(mScaleType == ScaleType.CenterInside ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY);
		if (mRes != 0) {
			target.setImageResource(mRes);
			return;
		}
		String uri = getUrl();
		ImageLoader loader = ImageLoader.getInstance();
		if (uri != null && loader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(mEmptyRes)
					.showImageForEmptyUri(mEmptyRes)
					.showImageOnFail(mErrorRes)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			loader.displayImage(uri, target, options);
		} else if (mFile != null && mFile.isFile()) {
			target.setImageBitmap(BitmapFactory.decodeFile(mFile.getPath()));
		} else if (mEmptyRes != 0) {
			target.setImageResource(mEmptyRes);
		}
	}
}
