/*
 * Stand-in for trinea's android-common NetWorkUtils (not served by any registry): the network type
 * is read from the system ConnectivityManager.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	/** Returned when there is no connected active network. */
	public static final int NETWORK_TYPE_NONE = -1;

	private NetWorkUtils() {
	}

	/**
	 * The type of the active network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or -1 when
	 * there is none or it is not connected.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_TYPE_NONE;
		}
		return info.getType();
	}
}
