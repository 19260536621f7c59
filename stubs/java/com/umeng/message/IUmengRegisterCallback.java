/*
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback (not served by any registry).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

	/** Called once the device is registered for push, with its registration id. */
	void onRegistered(String registrationId);
}
