/*
 * Stand-in for the crash-reporting SDK's bundled request listener types (not served by any registry).
 */
package com.bugtags.library.vender.volley;

public class r {

	/** Reply listener. */
	public interface b<T> {
		void a(T response);
	}

	/** Error listener. */
	public interface a {
		void a(w error);
	}
}
