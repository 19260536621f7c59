/*
 * Stand-in for the Umeng social SDK's log switch (not served by any registry): LOG turns the
 * SDK's own log lines on or off.
 */
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = true;

	private Log() {
	}

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, msg);
		}
	}
}
