/*
 * Stand-in for the crash-reporting SDK's sign-in request. The sign-in service can't be had: every
 * sign-in is refused through the error listener, unless a test has handed in a reply with b(..),
 * which is then delivered to the reply listener. Replies arrive on the main looper.
 */
package com.bugtags.library.rest;

import android.os.Handler;
import android.os.Looper;

import com.bugtags.library.utils.h;
import com.bugtags.library.vender.volley.r;
import com.bugtags.library.vender.volley.w;

public class c {

	private static h d;

	/** A test's own call: the reply the next sign-ins get; null restores the refusal. */
	public static void b(h reply) {
		d = reply;
	}

	public static void a(String username, String password, String captcha, String nonce,
			final r.b listener, final r.a errorListener) {
		final h reply = d;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (reply == null) {
					errorListener.a(new w("sign-in service not available"));
				} else {
					listener.a(reply);
				}
			}
		});
	}
}
