/*
 * Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): there is no native
 * map engine or key check here; it only records that the SDK was initialised.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static boolean sInitialized;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		sInitialized = true;
	}

	public static boolean isInitialized() {
		return sInitialized;
	}
}
