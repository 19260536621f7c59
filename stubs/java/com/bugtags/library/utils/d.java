/*
 * Stand-in for the crash-reporting SDK's toast helper (not served by any registry).
 */
package com.bugtags.library.utils;

import android.content.Context;
import android.widget.Toast;

public class d {

	/** Application context, set by the SDK's base fragment. */
	public static Context a;

	public static void a(int stringResId) {
		a(a.getString(stringResId));
	}

	public static void a(String message) {
		Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
	}
}
