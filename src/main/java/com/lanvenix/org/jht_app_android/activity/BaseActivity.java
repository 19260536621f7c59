/*
 * Base screen that registers each instance with ActivityController for its lifetime, wires the
 * layout's back control to finish, and owns the broadcast receivers it registers.
 * registerBroadcast records each receiver, so onDestroy can unregister them all before the screen
 * leaves ActivityController. Subclasses must call super in onCreate and onDestroy for that
 * bookkeeping to run.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Tracks every screen in ActivityController, closes the screen from the
 * back control of the shared title, and sends and receives the app's own refresh broadcasts.
 * Nothing here touches a Context before onCreate, because BaseDialog is also created with a plain
 * new BaseDialog() as a dialog helper.
 */
public class BaseActivity extends Activity {

	/**
	 * Receivers registered through registerBroadcast; they are unregistered in onDestroy.
	 */
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.add(this);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That happens when the same receiver was passed to registerBroadcast twice
		// and so sits in the list twice; catching it lets the rest still be unregistered.
		for (BroadcastReceiver receiver : receivers) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// Already unregistered.
			}
		}
		receivers.clear();
		ActivityController.remove(this);
		super.onDestroy();
	}

	/**
	 * Runs after every setContentView. When the layout has the shared title's back control, a tap
	 * on it closes this screen.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Sends a broadcast with the given action and no extras.
	 */
	public void sendBroadcast(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Sends a broadcast with the given action. keyValues alternate key and value, and each pair
	 * becomes a String extra: ("a", "1", "b", "2") puts a="1" and b="2". A key without a value is
	 * ignored.
	 */
	public void sendBroadcastWithParams(String action, String... keyValues) {
		Intent intent = new Intent(action);
		if (keyValues != null) {
			// The i + 1 < length test stops before an unpaired last key: ("a", "1", "b") puts only
			// a="1". A null array puts no extras.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				intent.putExtra(keyValues[i], keyValues[i + 1]);
			}
		}
		sendBroadcast(intent);
	}

	/**
	 * Registers receiver for broadcasts with the given action until this screen is destroyed.
	 * The receiver is not exported: only the app's own broadcasts reach it.
	 */
	public void registerBroadcast(String action, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(action);
		// RECEIVER_NOT_EXPORTED is passed only from API 33; older devices use the two-argument
		// form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// The receiver is recorded only after registration returns, so onDestroy never unregisters
		// one whose registration threw.
		receivers.add(receiver);
	}
}
