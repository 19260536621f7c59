/*
 * Prepares and opens a share through the Umeng social SDK. getInteface hands out the service for
 * one descriptor key, addTextAndImg loads text and an optional image into it, and btnClick opens
 * the panel. The same controller must go through addTextAndImg before btnClick, because the panel
 * shares whatever content the controller holds at that moment.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;

import cn.trinea.android.common.util.StringUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Sharing of goods and ship offers through the Umeng social SDK.
 */
public class ShareUtils {

    /**
     * Key under which UMServiceFactory is asked for the service.
     */
    private static final String DESCRIPTOR = "com.umeng.share";

    /**
     * The app's share service; every call returns the same one.
     */
    public static UMSocialService getInteface() {
        return UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    /**
     * Sets what the next share sends: the text is content, followed by url for platforms that
     * show text only; the image (when imgUrl is not blank) carries the title and opens url.
     * Without an image, the title leads the text instead.
     */
    public static void addTextAndImg(Activity activity, UMSocialService mController, String title, String content, String url, String imgUrl) {
        StringBuilder text = new StringBuilder();
        // With title "Sale", content "Coal", url "u" and no image, the text is "Sale\nCoal u";
        // with an image it is "Coal u".
        if (StringUtils.isBlank(imgUrl) && !StringUtils.isBlank(title)) {
            text.append(title).append("\n");
        }
        // A null content adds nothing, so a share with no content still carries the url.
        text.append(content == null ? "" : content);
        if (!StringUtils.isBlank(url)) {
            text.append(" ").append(url);
        }
        mController.setShareContent(text.toString());
        if (!StringUtils.isBlank(imgUrl)) {
            UMImage image = new UMImage(activity, imgUrl);
            image.setTitle(title);
            image.setTargetUrl(url);
            mController.setShareMedia(image);
        } else {
            mController.setShareMedia(null);
        }
    }

    /**
     * Opens the share panel with the content set by addTextAndImg.
     */
    public static void btnClick(Activity activity, UMSocialService mController) {
        mController.openShare(activity, false);
    }

}
