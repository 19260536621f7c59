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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.GoodsApi;
import backend.ShipApi;

/**
 * What the My-records tests share: other users' records made through the server's endpoints (as
 * those users would, from their own phones) and the back office's hooks, and a few gestures.
 */
public abstract class MyBase extends AppTest {

	/** Calls an endpoint as the user (userid), with key/value pairs; the answer must be a success. */
	protected static JSONObject api(String endpoint, String userid, String... kv) throws Exception {
		server();
		StringBuilder body = new StringBuilder("userid=" + userid);
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
		JSONObject o = JSON.parseObject(s.hasNext() ? s.next() : "");
		in.close();
		assertEquals(endpoint + ": " + o.getString("message"), "0", o.getString("ErrorCode"));
		return o;
	}

	/** An uploaded picture's URL. */
	protected static String img(String name) {
		return server().store.saveFile(name + ".png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
	}

	/** A user whose real-name verification (personal) the back office passed; returns the id. */
	protected static String verified(String mobile) throws Exception {
		String id = newUser(mobile, "secret1").getString("id");
		if (!server().store.find("auth", "userid", id).isEmpty()) {
			return id;
		}
		api("person_auth", id, "name", "张" + mobile.substring(9), "mobile", mobile, "tel", "025-8" + mobile.substring(4),
				"card", "32010119800101" + mobile.substring(7), "cardimg", img("id1") + "|" + img("id2"));
		GoodsApi.approveAuth(server().store, id);
		return id;
	}

	/** A ship of the user the back office bound; returns its id. */
	protected static String ship(String userid, String name) throws Exception {
		String id = api("bind_ship", userid, "ship_name", name, "ship_ename", "SHIP" + name.length(), "ship_mmsi",
				"41" + System.nanoTime() % 10000000, "ship_type", "20", "ship_zzl", "3000", "ship_length", "90",
				"ship_chishui", "4", "ship_width", "15", "ship_regison", "江苏", "ship_owner_type", "1",
				"ship_img_list", img("ship")).getString("ship_id");
		ShipApi.approveShip(server().store, id);
		return id;
	}

	/** Unix seconds of midnight, days from today. */
	protected static String day(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.add(java.util.Calendar.DAY_OF_MONTH, days);
		return String.valueOf(c.getTimeInMillis() / 1000);
	}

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

	/** A ship offer of the user with one ship, empty at 南京, 80-100 元/吨; returns its id. */
	protected static String shipOffer(String userid, String shipId, String draft) throws Exception {
		return api("publish_ship", userid, "draft", draft, "ship_kcgk", "1", "ship_yxmdgk", "2", "ship_hwlx", "10",
				"ship_kcsj", day(3), "ship_validtime", day(2), "ship_memo", "可装钢材", "ship_img_list", img("offer"),
				"ship_min_price", "8000", "ship_max_price", "10000", "ship_list", shipId, "name", "李船东", "mobile",
				"13911112222", "tel", "025-11112222").getString("id");
	}

	/** Waits until the toast reads the text. */
	protected static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the list shows that many rows. */
	protected static void rows(final PullToRefreshListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = list.getRefreshableView();
				return l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() == n;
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
	protected static void pullUp(PullToRefreshListView list) {
		ListView l = list.getRefreshableView();
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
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
