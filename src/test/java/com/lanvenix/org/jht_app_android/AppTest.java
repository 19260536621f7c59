package com.lanvenix.org.jht_app_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Base of the job tests: the app starts at its launcher under Robolectric, against the backend
 * replacement listening where the app's base_url setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;

	protected static BackendServer server() {
		if (server == null) {
			server = BackendServer.start(8765);
		}
		return server;
	}

	@After
	public void logOut() {
		// Animations and answers still under way finish here, not in the next test.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		LoginUtils.removeLoginUser(RuntimeEnvironment.getApplication());
	}

	/** Starts the app at its launcher, as a user does. */
	protected MainJhtActivity_ startApp() {
		server();
		return Robolectric.buildActivity(MainJhtActivity_.class).setup().get();
	}

	/** A user the back office made, on the server. */
	protected static com.alibaba.fastjson.JSONObject newUser(String mobile, String pwd) {
		com.alibaba.fastjson.JSONObject u = server().store.userByMobile(mobile);
		return u != null ? u : server().store.addUser(mobile, pwd, "用户" + mobile.substring(7));
	}

	/** Logs in through the login screen from a guarded home item; returns home. */
	protected MainJhtActivity_ loginFromHome(String mobile, String pwd) throws Exception {
		MainJhtActivity_ main = startApp();
		main.findViewById(R.id.tableMain).findViewWithTag(0).performClick();
		((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.finish_btn).performClick();
		final Activity login = next(main);
		((TextView) login.findViewById(R.id.logPhone)).setText(mobile);
		((TextView) login.findViewById(R.id.logPwd)).setText(pwd);
		click(login, R.id.log);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return main;
	}

	/** Idles the main looper until the condition holds (answers from the server arrive there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			RuntimeException notYet = null;
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// A screen not filled yet (no adapter, no rows) is only not there yet.
				notYet = e;
			}
			if (System.currentTimeMillis() > end) {
				if (notYet != null) {
					throw notYet;
				}
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	/** The activity the app started last from the given one, brought up. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(c, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
