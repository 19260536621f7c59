/*
 * Starts the process-wide services in onCreate and keeps them in static fields: the application
 * context, one lazily opened greenDAO session, the image loader, push setup, and the logged-in
 * user's id, name and head image URL. onCreate runs before any screen, so static code can read
 * these fields afterwards. The user fields are cleared there and refilled by LoginUtils.loginInit.
 * The id and image URL getters turn null into "", and their setters take null to clear.
 */
package com.lanvenix.org.jht_app_android;

import android.app.Application;
import android.content.Context;

import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.PushUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welsara.dao.DaoMaster;
import com.welsara.dao.DaoSession;

/**
 * Application of the app. Holds the logged-in user for the whole process, the application context
 * for static code and the one greenDAO session over the app's database.
 */
public class JHTApplication extends Application {
	/**
	 * File name of the app's database.
	 */
	private static final String DB_NAME = "jht-db";

	/**
	 * Set in onCreate and null until then, so static code that runs earlier gets null from
	 * getMyContext.
	 */
	private static Context myContext;
	private static DaoSession daoSession;

	/**
	 * The logged-in user. A null id means nobody is logged in.
	 */
	private static String userid;
	private static String username;
	private static String userImgUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		// The context comes first: the database, the request code and loginInit all read it.
		myContext = getApplicationContext();
		// Opens the database at start-up, so later callers find the session ready.
		getDaoSession(this);
		// An image loader set up by an earlier Application object in the same process is set up
		// again for this one.
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		PushUtils.initPush(this);
		// The app starts logged out; loginInit restores the user stored at the last login, so a
		// cold start of a logged-in user skips the login form.
		userid = null;
		username = null;
		userImgUrl = null;
		LoginUtils.loginInit();
	}

	public static Context getMyContext() {
		return myContext;
	}

	/**
	 * Opens the database on the first call and returns the same session for the rest of the
	 * process: DBHelper and GoodsInfoHelper keep the DAOs of the first session they get.
	 */
	public static synchronized DaoSession getDaoSession(Context context) {
		// The method is synchronized, so two first calls on different threads cannot open two
		// sessions. The application context is kept rather than the caller's, so passing an
		// Activity does not hold on to it. greenDAO's DevOpenHelper drops and recreates all tables
		// when the schema version rises.
		if (daoSession == null) {
			DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME,
					null);
			DaoMaster daoMaster = new DaoMaster(openHelper.getWritableDatabase());
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	/**
	 * The logged-in user's id, or "" when nobody is logged in.
	 */
	public static String userid() {
		return userid == null ? "" : userid;
	}

	/**
	 * Sets the logged-in user's id; null logs the user out.
	 */
	public static void userid(String id) {
		userid = id;
	}

	public static void username(String name) {
		username = name;
	}

	/**
	 * Instance accessors over the same static field that username(String) sets.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String name) {
		username = name;
	}

	/**
	 * The user's head image URL, or "" when none is known.
	 */
	public static String userImgUrl() {
		return userImgUrl == null ? "" : userImgUrl;
	}

	public static void userImgUrl(String url) {
		userImgUrl = url;
	}
}
