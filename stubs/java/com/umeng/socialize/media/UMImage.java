/*
 * Stand-in for the Umeng social SDK's UMImage (not served by any registry): the image of a share
 * (a URL or a resource), with the share's title and target link.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String mUrl;
	private final int mResId;
	private String mTitle;
	private String mTargetUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
		mResId = 0;
	}

	public UMImage(Context context, int resId) {
		mUrl = null;
		mResId = resId;
	}

	/** The image URL, or null for a resource image. */
	public String toUrl() {
		return mUrl;
	}

	/** The image resource, or 0 for a URL image. */
	public int getResId() {
		return mResId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The link the share opens. */
	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}
}
