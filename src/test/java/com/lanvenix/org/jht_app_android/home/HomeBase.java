/*
 * Gives the home screen tests other users' records, made through the server's endpoints, and the
 * user's gestures. Started screens are read from the application shadow's queue. drain empties
 * that queue so that tap returns only what its own click started. open builds the started screen
 * from that intent, and result hands a finished screen's result back by hand. The pull-to-refresh
 * helpers treat position 0 as the pull header and shift every index past it.
 */
package com.lanvenix.org.jht_app_android.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the home tests share: other users' records made through the server's endpoints (as they
 * would from their own phones) and the back office's hooks, and the user's gestures.
 */
public abstract class HomeBase extends AppTest {

	/** A published goods offer of the user, 南京 to 武汉, steel, of that many tons; returns its id. */
	static String goods(String userid, String tons) throws Exception {
		// The price bounds are in fen (120 to 150 yuan per ton). The load date is 10 days out and
		// the deadline 5 days out, so the deadline comes first as the release form requires.
		return api("publish_goods", userid, "name", "王货主", "mobile", "13900000000", "goods_zzgk", "1",
				"goods_xzgk", "2", "goods_hwlx", "10", "goods_hwzl", tons, "goods_min_price", "12000",
				"goods_max_price", "15000", "goods_load_date", day(10), "load_date_float", "2", "goods_validtime",
				day(5), "goods_img_list", img("goods")).getString("id");
	}

	/** Logs in from home and waits until the port catalogue is stored, as after any first start. */
	MainJhtActivity_ home(String mobile) throws Exception {
		newUser(mobile, "secret1");
		MainJhtActivity_ main = loginFromHome(mobile, "secret1");
		// The wait polls the local database's "sport" entries until the catalogue has been stored.
		waitFor(() -> DBHelper.getInstance(main).getModekeyList("sport").size() > 0);
		return main;
	}

	/** Forgets the screens started so far. */
	static void drain() {
		// The looper is idled first so that screens started by pending main-thread work are queued
		// before the queue is emptied.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// dropped
		}
	}

	/** Taps the view and returns the screen it starts (after a server answer if need be). */
	static Intent tap(View v) throws Exception {
		drain();
		v.performClick();
		// Peeks rather than pops, so the wait does not consume the intent that is returned next.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The unchecked cast trusts the caller's expected type. A wrong type fails later, at the
		// caller's assignment.
		return Robolectric.buildActivity((Class<T>) Class.forName(target(intent)), intent).setup().get();
	}

	static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Hands the result of the finished screen back to the screen that started it. */
	static void result(Activity caller, Intent started, Activity finished) {
		// Uses the finished screen's result code and data as recorded by its shadow. The looper is
		// then idled so the caller's handling runs before this returns.
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Row i of the list (0 = the first row below the pull header). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> row(PullToRefreshListView list, int i) {
		// Worked example: row 0 is list position 1, because position 0 is the pull header.
		return (Map<String, Object>) list.getRefreshableView().getItemAtPosition(i + 1);
	}

	static int count(PullToRefreshListView list) {
		ListView l = list.getRefreshableView();
		// A list with no adapter yet counts 0 rows. Otherwise the header is subtracted from the
		// adapter's count.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - 1;
	}

	static void tapRow(PullToRefreshListView list, int i) {
		tapRow(list.getRefreshableView(), i + 1);
	}

	/** The list position of the row of that type and name (port lists). */
	static int find(ListView l, String type, String name) {
		// Scans every position and skips items that are not maps, such as header or section rows.
		for (int p = 0; p < l.getCount(); p++) {
			Object row = l.getItemAtPosition(p);
			if (row instanceof Map && type.equals(((Map<?, ?>) row).get("type")) && name.equals(((Map<?, ?>) row).get("name"))) {
				return p;
			}
		}
		// Throwing AssertionError makes a missing port fail the test, rather than letting a -1
		// position be clicked.
		throw new AssertionError("no row " + name);
	}

	/** Taps the row at the list position (the list scrolls to it). */
	static void tapRow(ListView l, int position) {
		l.performItemClick(rowAt(l, position), position, l.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's pull up at the end of the list, which loads the next page. */
	static void pullUp(PullToRefreshListView list) {
		// Selects the last row so that the list is at its end, which is where a pull up loads the
		// next page.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int y = list.getHeight() / 2;
		// Finger down mid-height, then moved up 60 and 400 pixels, and lifted there.
		touch(list, 20, y, y - 60, y - 400, y - 400);
	}

	/** The pull down at the top of the list, which reloads it. */
	static void pullDown(PullToRefreshListView list) {
		// Starts the refresh state directly, without a drag.
		list.setRefreshing();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pull down, and the user scrolling the list before the answer comes. */
	static void pullDownAndScroll(PullToRefreshListView list) {
		list.setRefreshing();
		int y = list.getRefreshableView().getHeight();
		// The scroll gesture is sent before the looper is idled, so it happens while the reload's
		// answer is still pending.
		touch(list.getRefreshableView(), 20, y - 10, y - 70, y / 2, 10, 10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down at the first y, moved through the others, up at the last. */
	static void touch(View v, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event i is stamped 10 ms after the previous one. Each event is recycled once it has
			// been dispatched.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * The index bar's 28 entries, in the order they are drawn from top to bottom.
	 */
	private static final List<String> INDEX = Arrays.asList("历史", "常用", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");

	/** The user's touch on an entry of the port lists' index bar. */
	static void touchIndex(View bar, String entry) {
		// Aims at the middle of the entry's band. Worked example: "A" is index 2, so on a bar 560
		// pixels high y = 2.5 × 560 / 28 = 50. An entry not in the list gives index -1 and a y
		// above the bar.
		float y = (INDEX.indexOf(entry) + 0.5f) * bar.getHeight() / INDEX.size();
		touch(bar, 5, y, y);
	}

	static View grid(MainJhtActivity_ main, int tag) {
		// Tags 0 to 5 are looked up in tableMain and the higher ones in tableMain2.
		return main.findViewById(tag < 6 ? R.id.tableMain : R.id.tableMain2).findViewWithTag(tag);
	}
}
