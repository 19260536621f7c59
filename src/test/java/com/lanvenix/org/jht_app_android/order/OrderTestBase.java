/*
 * Shared helpers for the order tests, on top of AppTest. Static methods make orders, send ships
 * and finish waybills through api as the other side's app would, and read the server's store.
 * Others drive the screens under Robolectric's paused main looper. Every tap ends by idling that
 * looper, so work the tap posted runs before the test reads the screen. The order methods chain:
 * order or carrierOrder gives the id sendShip takes, and sendShip gives the waybill id unload
 * takes.
 */
package com.lanvenix.org.jht_app_android.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.utils.DateUtils;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What the order tests share: the other users' records, made through the server's endpoints as
 * those users' apps would send them (or its back office hooks), and reading the screens.
 */
abstract class OrderTestBase extends AppTest {

	static final String PWD = "secret9";

	/**
	 * An order of 500 t 钢铁 from 南京 to 武汉, loaded 2026-01-01, at 100 元/t (total 50000 元, each
	 * deposit 5000 元) that the goods owner made for the ship owner outside bidding (托运); the
	 * order's id. The goods owner's contact is 货主甲.
	 */
	static String order(String goodsOwnerId, String shipOwnerMobile) throws Exception {
		// Order type 1 is the goods owner's 托运. The other side is named 船主 plus the last four
		// digits of his mobile.
		return freeOrder(goodsOwnerId, "1", "船主", shipOwnerMobile, "货主甲");
	}

	/** The same order made by the ship owner for the goods owner (承运); his contact is 船主乙. */
	static String carrierOrder(String shipOwnerId, String goodsOwnerMobile) throws Exception {
		return freeOrder(shipOwnerId, "2", "货主", goodsOwnerMobile, "船主乙");
	}

	/**
	 * Port ids 1 and 2 and goods type 10 appear in the detail as 南京, 武汉 and 钢铁. The price is in
	 * hundredths of a yuan, so 10000 is 100 元/t, and 500 t gives 50000 元. The name is the side
	 * plus the mobile from its eighth character, which for an eleven-digit number is its last four
	 * digits.
	 */
	private static String freeOrder(String maker, String type, String other, String otherMobile, String contact)
			throws Exception {
		return api("free_order", maker, "order_type", type, "goods_zzgk", "1", "goods_xzgk", "2", "goods_hwlx", "10",
				"goods_hwzl", "500", "price", "10000", "goods_load_date",
				String.valueOf(DateUtils.getDatePaseInt("2026-1-1")), "goods_lgsj", "3", "goods_description", "钢卷需防雨",
				"name", other + otherMobile.substring(7), "mobile", otherMobile, "bidder_name", contact,
				"bidder_mobile", "13700000001", "bidder_tel", "025-1234567").getString("order_id");
	}

	/** The ship owner sends the ship for the order; the waybill's id. */
	static String sendShip(String orderId, String shipOwnerId, String shipId) throws Exception {
		api("my_send_ship", shipOwnerId, "order_id", orderId, "ship_id", shipId, "goods_name", "钢卷", "goods_weight", "500");
		// The waybill is looked up by ship and the first match taken, so each test sends its own
		// ship.
		return server().store.find("waybill", "ship_id", shipId).get(0).getString("id");
	}

	/** The ship owner moves the waybill through its steps to 卸货完成, which ends the transport. */
	static void unload(String waybillId, String shipOwnerId) throws Exception {
		for (String step : new String[] {"110", "120", "130", "140", "150"}) {
			api("voyage_log", shipOwnerId, "waybill_id", waybillId, "waybill_state", step);
		}
	}

	static JSONObject order(String id) {
		return server().store.get("order", id);
	}

	/**
	 * Opens my orders from home (its first grid item), on the tab of the orders I carry or, with
	 * goodsTab, of my goods; waits for the rows and opens the first one's detail.
	 */
	static Activity openFirstOrder(Activity main, boolean goodsTab) throws Exception {
		// The grid cell is found by the Integer tag 0, which findViewWithTag matches by equals.
		main.findViewById(R.id.tableMain).findViewWithTag(0).performClick();
		Activity orders = next(main);
		final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderlist_view)).getRefreshableView();
		// The adapter appears only once the list has loaded, so the tab is switched after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		if (goodsTab) {
			click(orders, R.id.btnShip);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Row 0 of the adapter is the list's header, so more than one row means the first
				// order has arrived, at position 1.
				return list.getAdapter().getCount() > 1;
			}
		});
		list.getAdapter().getView(1, null, list).findViewById(R.id.orderInfo).performClick();
		return next(orders);
	}

	/** Waits until the view shows the text. */
	static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** Waits for a toast with the text, even if another one followed it; the next wait needs a new one. */
	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		// Resetting empties the list of shown toasts that showedToast searches.
		ShadowToast.reset();
	}

	static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the screen and comes back to it. */
	static void resume(Activity a) {
		// A bare Instrumentation pauses and resumes the activity directly, which runs its onResume
		// reload. idle then lets the posted work run.
		Instrumentation i = new Instrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
		idle();
	}

	static void tap(View v) {
		v.performClick();
		idle();
	}
}
