/*
 * Stand-in for trinea's android-common StringUtils (not served by any registry): only the checks
 * the app calls.
 */
package cn.trinea.android.common.util;

public class StringUtils {

	private StringUtils() {
	}

	/** True for null, "" and text made only of whitespace. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True for null and "" only; whitespace is not empty. */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
