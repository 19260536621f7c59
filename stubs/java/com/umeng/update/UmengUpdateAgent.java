/*
 * Stand-in for the Umeng auto-update SDK's UmengUpdateAgent (not served by any registry): there is
 * no Umeng update server here, so a check finds no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	/** Asks for an update check; none is ever found. */
	public static void update(Context context) {
	}
}
