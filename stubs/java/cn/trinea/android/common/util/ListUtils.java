/*
 * Stand-in for trinea's android-common ListUtils (not served by any registry): only getSize.
 */
package cn.trinea.android.common.util;

import java.util.List;

public class ListUtils {

	private ListUtils() {
	}

	/** 0 for a null list, else its size. */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}
