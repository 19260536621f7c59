/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served by any registry): keeps the
 * setting; nothing is sent anywhere.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	private static boolean sEncrypt;

	private AnalyticsConfig() {
	}

	/** Whether analytics logs would be sent encrypted. */
	public static void enableEncrypt(boolean enable) {
		sEncrypt = enable;
	}

	public static boolean isEncryptEnabled() {
		return sEncrypt;
	}
}
