/*
 * Stand-in for the Umeng push SDK's PushAgent (not served by any registry). No push server here:
 * enabling registers the device at once with a locally made registration id, aliases are kept in
 * memory, and a push message reaches the app only through a test's own call, e.g.
 *   PushAgent.getInstance(ctx).getNotificationClickHandler().handleMessage(ctx, message)
 */
package com.umeng.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

	private static PushAgent sInstance;

	private final Context mContext;
	private boolean mEnabled;
	private String mRegistrationId;
	private UmengNotificationClickHandler mClickHandler;
	/** Aliases by alias type. */
	private final Map<String, List<String>> mAliases = new HashMap<String, List<String>>();

	private PushAgent(Context context) {
		mContext = context;
	}

	/** One agent per application (a new application gets a new agent). */
	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PushAgent(app);
		}
		return sInstance;
	}

	/**
	 * Does nothing here; in the Umeng push SDK, passing true turns on the SDK's debug log output.
	 */
	public void setDebugMode(boolean debugMode) {
	}

	/** Turns push on and registers the device. */
	public void enable() {
		enable(null);
	}

	/** Turns push on, registers the device and then calls callback with the registration id. */
	public void enable(IUmengRegisterCallback callback) {
		synchronized (this) {
			mEnabled = true;
			if (mRegistrationId == null) {
				mRegistrationId = UUID.randomUUID().toString().replace("-", "");
			}
		}
		// The callback runs at once on the caller's thread here, while the Umeng SDK calls it
		// later, once its push server has registered the device.
		if (callback != null) {
			callback.onRegistered(mRegistrationId);
		}
	}

	public synchronized boolean isEnabled() {
		return mEnabled;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mClickHandler = handler;
	}

	/** The handler the app set, which a tapped notification goes to; null when none was set. */
	public UmengNotificationClickHandler getNotificationClickHandler() {
		return mClickHandler;
	}

	/** Binds alias of aliasType to this device; false before registration. */
	public synchronized boolean addAlias(String alias, String aliasType) {
		if (mRegistrationId == null || alias == null || aliasType == null) {
			return false;
		}
		List<String> aliases = mAliases.get(aliasType);
		if (aliases == null) {
			aliases = new ArrayList<String>();
			mAliases.put(aliasType, aliases);
		}
		if (!aliases.contains(alias)) {
			aliases.add(alias);
		}
		return true;
	}

	/** Unbinds alias of aliasType; false before registration or when it was not bound. */
	public synchronized boolean removeAlias(String alias, String aliasType) {
		if (mRegistrationId == null) {
			return false;
		}
		List<String> aliases = mAliases.get(aliasType);
		return aliases != null && aliases.remove(alias);
	}
}
