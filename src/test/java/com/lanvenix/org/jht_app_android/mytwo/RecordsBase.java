/*
 * Shared helpers for the my-records tests, built on AppTest. Static methods make server records by
 * calling api as another user's app would, read the server's store directly, and drive or read the
 * screens. The order helpers chain: freeOrder returns the order id that carry and order take.
 * carry finds the waybill its first call creates, then moves it through its steps. The screen
 * helpers assume Robolectric's paused main looper, which settle drains after every test.
 */
package com.lanvenix.org.jht_app_android.mytwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * What the tests of my records share: the server's records that the other users and the back
 * office make (through the server's own endpoints and hooks), and the steps through the screens.
 */
abstract class RecordsBase extends AppTest {

	static final String PWD = "secret9";

	/**
	 * Lets the answers still on their way arrive, and the animations (YoYo's tab slides) end, in
	 * this test: an animation left running keeps the next test's animations from getting frames.
	 */
	@After
	public void settle() throws Exception {
		// Real time is used, not the shadow clock, because answers come back on other threads and
		// post to the main looper. The loop idles every 20 ms for half a second to let them land.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// It then advances the looper's clock by two seconds so that delayed messages, animation
		// frames among them, run out before the next test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A mobile of this package: test number and user number. */
	static String mobile(int test, int user) {
		// The test number is padded to two digits and the user number to three, after a fixed
		// prefix: test 3, user 7 ends in 03007. Numbers above 99 or 999 widen the string rather
		// than wrap.
		return String.format("139729%02d%03d", test, user);
	}

	/**
	 * An order outside bidding made by the caller: type "2" 承运 (the caller carries), "1" 托运
	 * (the caller's goods); the other side is the user with that mobile. 1000 t at 50 元/t.
	 */
	static String freeOrder(String caller, String type, String otherMobile) throws Exception {
		// The price travels in hundredths of a yuan, so 5000 is the 50 元/t above. The load date is
		// the current time in seconds. The answer's order_id is the new order's id.
		return api("free_order", caller, "order_type", type, "goods_zzgk", "1", "goods_xzgk", "2", "goods_hwzl", "1000",
				"goods_hwlx", "10", "goods_load_date", String.valueOf(System.currentTimeMillis() / 1000),
				"goods_load_float", "2", "goods_lgsj", "3", "price", "5000", "goods_description", "钢材", "goods_img", "",
				"goods_img_list", "", "name", "对方", "mobile", otherMobile, "bidder_name", "本人", "bidder_mobile",
				"13900000000", "bidder_tel", "", "is_myself", "0").getString("order_id");
	}

	/** The ship owner sends the ship and carries the goods to the end: the transport is done. */
	static void carry(String order, String owner, String ship) throws Exception {
		api("my_send_ship", owner, "order_id", order, "ship_id", ship, "goods_name", "钢材", "goods_weight", "1000");
		// The waybill is looked up by order id, so it must be the one the send above just made.
		String waybill = server().store.findOne("waybill", "order_id", order).getString("id");
		for (String step : new String[] {"110", "120", "130", "140", "150"}) {
			api("voyage_log", owner, "waybill_id", waybill, "waybill_state", step);
		}
	}

	static JSONObject order(String id) {
		return server().store.get("order", id);
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static View row(ListView list, int i) {
		// The adapter of a list with headers counts the headers first, so data row i sits at i
		// plus the header count.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String number(String order) {
		return "订单号：" + order(order).getString("format_id");
	}

	static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps an item of 我的 on the home screen. */
	static void menu(MainJhtActivity_ main, int position) {
		main.findViewById(R.id.imgTxtBr).performClick();
		Activity menu = next(main);
		ListView list = (ListView) menu.findViewById(R.id.menulistview);
		// position serves at once as the visible child index, the adapter position and the item
		// id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Taps a cell of the home grid. */
	static void grid(MainJhtActivity_ main, int tag) {
		main.findViewById(R.id.tableMain).findViewWithTag(tag).performClick();
	}
}
