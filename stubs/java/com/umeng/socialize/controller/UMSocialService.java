/*
 * Stand-in for the Umeng social SDK's UMSocialService (not served by any registry): keeps the
 * share text and image set on it. openShare opens no share panel and no other app; it counts the
 * shares, so a test can read what was shared and how often, and hands the result back as WeChat
 * does, to the app's <package>.wxapi.WXEntryActivity when the app registers one.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private UMImage mShareMedia;
	private int mOpenShareCount;

	UMSocialService(String descriptor) {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** The text of the share. */
	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}

	/** The image, title and link of the share. */
	public void setShareMedia(UMImage media) {
		mShareMedia = media;
	}

	public UMImage getShareMedia() {
		return mShareMedia;
	}

	/** Shares the current text and image from activity. */
	public void openShare(Activity activity, boolean forceLogin) {
		mOpenShareCount++;
		Log.d("UMSocialService", "share: " + mShareContent);
		Intent callback = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity");
		if (activity.getPackageManager().resolveActivity(callback, 0) != null) {
			activity.startActivity(callback);
		}
	}

	/** How many times openShare was called. */
	public int getOpenShareCount() {
		return mOpenShareCount;
	}
}
