/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served by any registry): nothing is
 * sent anywhere.
 */
package com.umeng.analytics;

/**
 * enableEncrypt ignores its flag; the real one switches log encryption.
 */
public class AnalyticsConfig {

	private AnalyticsConfig() {
	}

	/** Whether analytics logs would be sent encrypted. */
	public static void enableEncrypt(boolean enable) {
	}
}
