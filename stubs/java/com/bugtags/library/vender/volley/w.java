/*
 * Stand-in for the crash-reporting SDK's bundled request error (not served by any registry).
 */
package com.bugtags.library.vender.volley;

public class w extends Exception {

	public w(String message) {
		super(message);
	}
}
