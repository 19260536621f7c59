/*
 * Stand-in for the Umeng push SDK's UmengNotificationClickHandler (not served by any registry):
 * handles a tapped notification by its after_open action.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public UmengNotificationClickHandler() {
	}

	/** A tapped notification: custom actions go to dealWithCustomAction, others open the app. */
	public void handleMessage(Context context, UMessage msg) {
		// All but go_custom open the app; the Umeng SDK opens a URL for go_url, an activity for
		// go_activity.
		if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
			dealWithCustomAction(context, msg);
		} else {
			launchApp(context, msg);
		}
	}

	/** Starts the app's launcher activity. */
	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** The app's own action for msg.custom; without an override it opens the app. */
	public void dealWithCustomAction(Context context, UMessage msg) {
		launchApp(context, msg);
	}
}
