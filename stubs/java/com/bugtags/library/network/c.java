/*
 * Stand-in for the crash-reporting SDK's image loader (not served by any registry): loads an
 * image URL into an ImageView through Universal Image Loader, when it has been set up.
 */
package com.bugtags.library.network;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class c {

	public static void a(ImageView view, String url) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, view);
		}
	}
}
