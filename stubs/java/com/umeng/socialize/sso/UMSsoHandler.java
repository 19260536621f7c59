/*
 * Stand-in for the Umeng social SDK's UMSsoHandler (not served by any registry): a platform's
 * single-sign-on handler, found by the request code of the activity result it expects.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	/** The activity request code this handler's sign-on uses. */
	public abstract int getRequestCode();

	/** Takes the activity result of the sign-on. */
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
