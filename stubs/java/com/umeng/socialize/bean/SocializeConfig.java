/*
 * Stand-in for the Umeng social SDK's SocializeConfig (not served by any registry): the
 * single-sign-on handlers by request code; none is registered here.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<UMSsoHandler>();

	/** The handler registered for requestCode, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}
}
