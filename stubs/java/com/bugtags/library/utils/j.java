/*
 * Stand-in for the crash-reporting SDK's log helper (not served by any registry).
 */
package com.bugtags.library.utils;

import android.util.Log;

public class j {

	public static void c(String tag, String msg) {
		Log.i(tag, msg);
	}
}
