/*
 * Base for the app's job tests. One static BackendServer, started lazily on port 8765, answers the
 * app's requests while activities run under Robolectric. Helpers seed the server either over HTTP
 * through api() or straight into its store followed by the back office approvals. Screens are
 * driven with startApp, loginFromHome, click and next. Server answers reach the app on the main
 * looper, so screen checks go through waitFor, which alternates looper idles with short sleeps.
 * After each test the looper is drained and the logged-in user removed.
 */
package com.lanvenix.org.jht_app_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.GoodsApi;
import backend.ShipApi;

/**
 * Base of the job tests: the app starts at its launcher under Robolectric, against the backend
 * replacement listening where the app's base_url setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Shared by every test in the JVM; once started it is reused, and nothing here stops it.
	 */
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
		// Clears the stored login, so each test starts logged out and loginFromHome meets the
		// login screen again.
		LoginUtils.removeLoginUser(RuntimeEnvironment.getApplication());
	}

	/** Starts the app at its launcher, as a user does. */
	protected MainJhtActivity_ startApp() {
		// The server must be listening before the launcher's first requests go out.
		server();
		return Robolectric.buildActivity(MainJhtActivity_.class).setup().get();
	}

	/** A user the back office made, on the server. */
	protected static com.alibaba.fastjson.JSONObject newUser(String mobile, String pwd) {
		com.alibaba.fastjson.JSONObject u = server().store.userByMobile(mobile);
		// Existing users are reused by mobile, so reruns within one server keep ids stable. The
		// name uses the digits after the seventh: 13974660501 gives 用户0501.
		return u != null ? u : server().store.addUser(mobile, pwd, "用户" + mobile.substring(7));
	}

	/** Logs in through the login screen from a guarded home item; returns home. */
	protected MainJhtActivity_ loginFromHome(String mobile, String pwd) throws Exception {
		MainJhtActivity_ main = startApp();
		// Tapping tag 0 while logged out brings up a dialog, and its finish_btn is what starts the
		// login activity that next picks up.
		main.findViewById(R.id.tableMain).findViewWithTag(0).performClick();
		((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.finish_btn).performClick();
		final Activity login = next(main);
		((TextView) login.findViewById(R.id.logPhone)).setText(mobile);
		((TextView) login.findViewById(R.id.logPwd)).setText(pwd);
		click(login, R.id.log);
		// The login screen finishes only once the server's answer has been handled, which also
		// means the login is stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return main;
	}

	/** Idles the main looper until the condition holds (answers from the server arrive there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 30-second deadline for the whole wait.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Reset every round, so on timeout only an exception from the last try is rethrown.
			RuntimeException notYet = null;
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// A screen not filled yet (no adapter, no rows) is only not there yet.
				notYet = e;
			}
			// A condition that kept throwing fails with its own exception; one that returned false
			// fails with AssertionError.
			if (System.currentTimeMillis() > end) {
				if (notYet != null) {
					throw notYet;
				}
				throw new AssertionError("condition not reached");
			}
			// Lets the server thread answer before the next idle picks up what it posted.
			Thread.sleep(20);
		}
	}

	/** The activity the app started last from the given one, brought up. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			// Activities started through the application context are recorded on the application's
			// shadow, not the activity's.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		try {
			// Brought up through setup with the same intent, so the started screen sees the extras
			// it was given.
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
		// Idling after the click runs what it posted before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls an endpoint as the user (userid, null for nobody), with key/value pairs; the answer
	 * must be a success.
	 */
	protected static JSONObject api(String endpoint, String userid, String... kv) throws Exception {
		// A null user is sent as userid=0.
		StringBuilder body = new StringBuilder("userid=" + (userid == null ? "0" : userid));
		// kv alternates keys and values; only values are URL-encoded, so ("a", "b c") appends
		// &a=b+c.
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + "/" + endpoint)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter makes the whole body one token; an empty body gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		JSONObject o = JSON.parseObject(s.hasNext() ? s.next() : "");
		in.close();
		// Fails with the endpoint and the server's message unless ErrorCode is "0".
		assertEquals(endpoint + ": " + o.getString("message"), "0", o.getString("ErrorCode"));
		return o;
	}

	/** An uploaded picture's URL. */
	protected static String img(String name) {
		// Stores a four-byte file under name.png; callers use the returned value as the picture's
		// URL.
		return server().store.saveFile(name + ".png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
	}

	/** A user whose real-name verification (personal) the back office passed; returns the id. */
	protected static String verified(String mobile) throws Exception {
		// For 13974660501 this gives name 张01 and landline 025-84660501.
		return verified(mobile, "secret1", "张" + mobile.substring(9), "025-8" + mobile.substring(4));
	}

	/** The same for a user of that password, verified under the user's own name, with no landline. */
	protected static String verified(String mobile, String pwd) throws Exception {
		return verified(mobile, pwd, newUser(mobile, pwd).getString("name"), "");
	}

	private static String verified(String mobile, String pwd, String name, String tel) throws Exception {
		String id = newUser(mobile, pwd).getString("id");
		// An auth row already present means the user was verified before, so nothing is sent
		// again.
		if (!server().store.find("auth", "userid", id).isEmpty()) {
			return id;
		}
		// The card number is 14 fixed digits plus the mobile's last four, 18 in all, such as
		// 320101198001010501.
		api("person_auth", id, "name", name, "mobile", mobile, "tel", tel, "card", "32010119800101" + mobile.substring(7),
				"cardimg", img("id1") + "|" + img("id2"));
		// Approval runs directly on the store, as the back office would.
		GoodsApi.approveAuth(server().store, id);
		return id;
	}

	/**
	 * A ship sent for review: 散货船, 3000 t, 90 x 15 x 8 m, draught 4 m; key/value pairs (as
	 * "ship_zzl", "1000") replace those values.
	 */
	protected static String pendingShip(String userid, String name, String... kv) throws Exception {
		// Insertion order keeps the defaults' order; a kv key equal to a default replaces its
		// value in place, and new keys go last.
		Map<String, String> ship = new LinkedHashMap<String, String>();
		// The MMSI changes per call, such as 411234567 when nanoTime ends in 1234567, so repeated
		// ships stay distinct.
		String[] values = { "ship_name", name, "ship_ename", "SHIP", "ship_mmsi", "41" + System.nanoTime() % 10000000,
				"ship_type", "20", "ship_zzl", "3000", "ship_length", "90", "ship_chishui", "4", "ship_width", "15",
				"ship_height", "8", "ship_regison", "江苏", "ship_owner_type", "1", "ship_img_list", img("ship") };
		for (String[] pairs : new String[][] { values, kv }) {
			for (int i = 0; i < pairs.length; i += 2) {
				ship.put(pairs[i], pairs[i + 1]);
			}
		}
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : ship.entrySet()) {
			pairs.add(e.getKey());
			pairs.add(e.getValue());
		}
		return api("bind_ship", userid, pairs.toArray(new String[0])).getString("ship_id");
	}

	/** A ship of the user the back office bound; its id. */
	protected static String ship(String userid, String name, String... kv) throws Exception {
		String id = pendingShip(userid, name, kv);
		ShipApi.approveShip(server().store, id);
		return id;
	}

	/** Unix seconds of midnight, days from today. */
	protected static String day(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar rolls over day overflow, so +3 on the 30th lands in the next month.
		// Milliseconds are not cleared, but the division below drops them.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + days, 0, 0, 0);
		return String.valueOf(c.getTimeInMillis() / 1000);
	}

	/** An open offer with that ship, empty at 南京 for 武汉, from min fen a ton. */
	protected static String shipOffer(String userid, String shipId, String min) throws Exception {
		return shipOffer(userid, shipId, min, "0", "0");
	}

	/** The same, from min to max fen a ton ("0" no bound); draft "1" keeps it unpublished. Returns its id. */
	protected static String shipOffer(String userid, String shipId, String min, String max, String draft)
			throws Exception {
		// Loading time is three days ahead and validity two, both at local midnight.
		return api("publish_ship", userid, "draft", draft, "ship_kcgk", "1", "ship_yxmdgk", "2", "ship_hwlx", "10",
				"ship_kcsj", day(3), "ship_validtime", day(2), "ship_memo", "可装钢材", "ship_img_list", img("offer"),
				"ship_min_price", min, "ship_max_price", max, "ship_list", shipId, "name", "李船东", "mobile",
				"13911112222", "tel", "025-11112222").getString("id");
	}

	/** Waits until the app started an activity of that class, and brings it up. */
	protected static <T extends Activity> ActivityController<T> started(final Class<T> c) throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Peeks only the head of the queue; a different activity at the head keeps this waiting
		// until the deadline.
		waitFor(() -> {
			Intent i = app.peekNextStartedActivity();
			return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
		});
		// Takes the matched intent off the queue only now, after the wait.
		return Robolectric.buildActivity(c, app.getNextStartedActivity()).setup();
	}

	/** Waits until the activity has started another one; that one. */
	protected static Activity started(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a);
	}

	/** Data rows of a pull list (its one header row left out). */
	protected static int rows(ListView list) {
		// Counts nothing when no adapter is set yet, and excludes both header and footer rows.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list shows that many rows. */
	protected static void rows(PullToRefreshListView list, int n) throws Exception {
		ListView l = list.getRefreshableView();
		// Needs exactly n rows, counting headers only.
		waitFor(() -> (l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount()) == n);
	}

	/** Waits until the pull-to-refresh list holds n rows; its inner list. */
	protected static ListView rows(Activity a, int id, int n) throws Exception {
		ListView l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// At least n: one entry is taken off for the pull header.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() - 1 >= n);
		return l;
	}

	/** The view of row i of the list (0 = the first row below the pull header), scrolled into sight. */
	protected static View rowView(PullToRefreshListView list, int i) {
		// Position i + 1 skips the pull header row.
		return rowAt(list.getRefreshableView(), i + 1);
	}

	/** The view of the row at the list position, scrolled into sight. */
	protected static View rowAt(ListView l, int position) {
		l.setSelection(position);
		// Lets the selection's scroll settle before rows are populated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(l).populateItems();
		// Children are indexed from the first visible position, not from the adapter's start.
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	/** The row view at data position i, as the adapter builds it. */
	protected static View rowView(ListView l, int i) {
		// A fresh view with no recycled one, not attached to the list; clicks on it still reach
		// the adapter's listeners.
		return l.getAdapter().getView(i + 1, null, l);
	}

	/** A small PNG in the app's cache dir, as a picked image. */
	protected static ImageItem picked(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		// A 40 by 30 solid bitmap written as PNG; the same name overwrites the earlier file.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366aa);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageItem item = new ImageItem();
		// Only the source path is filled, as a picked album entry.
		item.sourcePath = f.getPath();
		return item;
	}
}
