package com.lanvenix.org.jht_app_android.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the My-records tests share: other users' records made through the server's endpoints (as
 * those users would, from their own phones) and the back office's hooks, and a few gestures.
 */
public abstract class MyBase extends AppTest {

	/**
	 * A goods offer of the user, 南京 (1) to 武汉 (2), steel, the weight given, 120-150 元/吨;
	 * draft "1" keeps it unpublished. Returns its id.
	 */
	protected static String goods(String userid, String tons, String draft) throws Exception {
		return api("publish_goods", userid, "draft", draft, "name", "王货主", "mobile", "13900000000", "tel",
				"025-66668888", "goods_zzgk", "1", "goods_xzgk", "2", "goods_hwlx", "10", "goods_hwzl", tons,
				"goods_min_price", "12000", "goods_max_price", "15000", "goods_load_date", day(10), "load_date_float", "2",
				"goods_cxyq", "20", "goods_validtime", day(5), "goods_lgsj", "3", "goods_contents", "袋装钢材",
				"goods_img_list", img("goods")).getString("id");
	}

	/** Waits until the toast reads the text. */
	protected static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The rows' values of the key, joined with ",". */
	protected static String col(PullToRefreshListView list, String key) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; a != null && i < a.getCount(); i++) {
			sb.append(i > 1 ? "," : "").append(((Map<?, ?>) a.getItem(i)).get(key));
		}
		return sb.toString();
	}

	/** Waits until the rows' values of the key read so. */
	protected static void col(final PullToRefreshListView list, final String key, final String expected) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(col(list, key));
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, col(list, key));
		}
	}

	/** The row as the list draws it (position 1 is the first row). */
	protected static View row(PullToRefreshListView list, int position) {
		ListView l = list.getRefreshableView();
		return l.getAdapter().getView(position, null, l);
	}

	/** Picks an option of the selection dialog that the view opens. */
	protected static void pick(Activity a, int viewId, int option) {
		click(a, viewId);
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		options.performItemClick(null, option, option);
	}

	/** Types into the latest input dialog and presses its button (BUTTON_POSITIVE or _NEGATIVE). */
	protected static void answer(String text, int button) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dunshu)).setText(text);
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's pull up at the end of the list, which loads the next page. */
	public static void pullUp(PullToRefreshListView list) {
		ListView l = list.getRefreshableView();
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A last row taller than the list is scrolled to its end too.
		l.scrollListBy(l.getHeight());
		long t = SystemClock.uptimeMillis();
		int y = list.getHeight() / 2;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { y, y - 60, y - 400, y - 400 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 20, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
