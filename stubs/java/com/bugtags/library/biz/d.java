/*
 * Stand-in for the crash-reporting SDK's session state (not served by any registry): b() marks
 * the tester as signed in.
 */
package com.bugtags.library.biz;

public class d {

	private static final d c = new d();
	private boolean e;

	public static d a() {
		return c;
	}

	public void b() {
		e = true;
	}

	public boolean c() {
		return e;
	}
}
