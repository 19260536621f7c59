/*
 * Stand-in for the Umeng social SDK's UMImage (not served by any registry): the image of a share
 * (a URL or a resource), with the share's title.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String mUrl;
	private String mTitle;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	/**
	 * Drops resId; the Umeng SDK's UMImage shares that resource's image.
	 */
	public UMImage(Context context, int resId) {
		mUrl = null;
	}

	/** The image URL, or null for a resource image. */
	public String toUrl() {
		return mUrl;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The link the share opens. */
	public void setTargetUrl(String targetUrl) {
	}
}
