/*
 * Stand-in for the Umeng push SDK's UMessage (not served by any registry): a push message with
 * its after-open action and its custom text.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

	/** after_open value: open the app. */
	public static final String NOTIFICATION_GO_APP = "go_app";
	/** after_open value: hand the message to the app's custom action. */
	public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

	public String title;
	public String text;
	public String after_open;
	public String custom;

	/**
	 * Reads "title", "text", "after_open" and "custom" from the message body; a message with custom
	 * text and no after_open is a custom action.
	 */
	public UMessage(JSONObject body) {
		title = body.optString("title");
		text = body.optString("text");
		custom = body.optString("custom");
		after_open = body.optString("after_open", custom.length() > 0 ? NOTIFICATION_GO_CUSTOM : NOTIFICATION_GO_APP);
	}
}
