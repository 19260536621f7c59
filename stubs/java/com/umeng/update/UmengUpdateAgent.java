/*
 * Stand-in for the Umeng auto-update SDK's UmengUpdateAgent (not served by any registry): there is
 * no Umeng update server here, so a check finds no update; it only counts the checks asked for.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static int sUpdateChecks;

	private UmengUpdateAgent() {
	}

	/** Asks for an update check; none is ever found. */
	public static void update(Context context) {
		sUpdateChecks++;
	}

	/** How many update checks were asked for. */
	public static int getUpdateCheckCount() {
		return sUpdateChecks;
	}
}
