/*
 * Stand-in for the crash-reporting SDK's access-token store (not served by any registry).
 */
package com.bugtags.library.biz;

public class j {

	private static String b;

	public static void a(String accessToken) {
		b = accessToken;
	}

	public static String a() {
		return b;
	}
}
