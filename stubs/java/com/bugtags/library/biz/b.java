/*
 * Stand-in for the crash-reporting SDK's user store (not served by any registry).
 */
package com.bugtags.library.biz;

import com.bugtags.library.utils.h;

public class b {

	private static final b c = new b();
	private h d;

	public static b a() {
		return c;
	}

	public void a(h user) {
		d = user;
	}

	/** The stored user, or null. */
	public h b() {
		return d;
	}
}
