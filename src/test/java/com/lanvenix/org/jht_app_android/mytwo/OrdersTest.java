/*
 * Tests the my-orders screens: the order list with its goods and ship tabs, the list of orders
 * related to me, and sending one of my ships for an order. Users, orders, relations and ships are
 * made through the server's endpoints first, then the test logs in and drives the screens. Two of
 * the tests share backFromOrderThenPullUp. It checks that coming back from an order's detail
 * refreshes that order's row in place, and that pulling up afterwards appends the next page rather
 * than repeating the first.
 */
package com.lanvenix.org.jht_app_android.mytwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGLOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyPaiChuan_;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity_;
import com.lanvenix.org.jht_app_android.my.MyBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My orders, the orders related to me, sending my ship. */
public class OrdersTest extends RecordsBase {

	/**
	 * The first user appears on both tabs: carrying one order and owning the goods of another,
	 * which is carried to the end.
	 */
	@Test
	public void myOrdersOnBothTabsOpenOneAndConfirmItsStatus() throws Exception {
		newUser(mobile(1, 1), PWD);
		String b = verified(mobile(1, 2), PWD);
		String carried = freeOrder(b, "2", mobile(1, 1));
		carry(carried, b, ship(b, "顺达", "ship_zzl", "1500"));
		String mine = freeOrder(b, "1", mobile(1, 1));
		MainJhtActivity_ main = loginFromHome(mobile(1, 1), PWD);
		grid(main, 0);
		MyCJOrderActivity_ cj = started(MyCJOrderActivity_.class).get();
		final ListView list = list(cj, R.id.orderlist_view);
		// The goods tab: the orders I carry, with the goods owner to contact.
		waitFor(() -> rows(list) == 1);
		assertEquals(number(mine), text(row(list, 0), R.id.takeTxtId));
		assertEquals("联系货主", text(row(list, 0), R.id.txtLianXi));
		assertEquals("运单管理", text(row(list, 0), R.id.bidBtnJx1));
		// The ship tab: my goods, carried to the end.
		click(cj, R.id.btnShip);
		// The ship tab reloads the same list view, so the wait also checks that its first row is
		// the carried order.
		waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.takeTxtId).equals(number(carried)));
		View row = row(list, 0);
		assertEquals("联系船主", text(row, R.id.txtLianXi));
		assertTrue(text(row, R.id.dingdanjine).startsWith("50000"));
		row.findViewById(R.id.orderInfo).performClick();
		final MyOrderInfoActivity_ info = started(MyOrderInfoActivity_.class).get();
		assertEquals(carried, info.getIntent().getStringExtra("id"));
		waitFor(() -> "南京".equals(text(info, R.id.qishigang)));
		// The row view was taken before the detail opened. Its button still reads 确认收货 and is
		// pressed from that same view.
		assertEquals("确认收货", text(row, R.id.bidBtnJx1));
		row.findViewById(R.id.bidBtnJx1).performClick();
		// Once receipt is confirmed the row reloads and its button turns to 评价.
		waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.bidBtnJx1).equals("评价"));
		// Only the 64 bit of the status is tested, so any other bits set on the order do not
		// matter.
		assertEquals(64, Integer.parseInt(order(carried).getString("status")) & 64);
	}

	/**
	 * Makes the mobile's user a related party of the order, with relation type "4".
	 */
	static void relate(String by, String order, String mobile) throws Exception {
		api("add_order_relation", by, "order_id", order, "user_name", "关注人", "mobile", mobile, "types", "4");
	}

	@Test
	public void relatedOrdersComingBackReloadsRatherThanAppendsAPage() throws Exception {
		newUser(mobile(2, 1), PWD);
		String b = newUser(mobile(2, 2), PWD).getString("id");
		// Eleven related orders, one more than the first page of 10 holds.
		for (int i = 0; i < 11; i++) {
			relate(b, freeOrder(b, "1", mobile(2, 3)), mobile(2, 1));
		}
		MainJhtActivity_ main = loginFromHome(mobile(2, 1), PWD);
		menu(main, 4);
		ActivityController<MyGLOrderActivity_> gl = started(MyGLOrderActivity_.class);
		final ListView list = list(gl.get(), R.id.orderlist_view);
		waitFor(() -> rows(list) == 10);
		final String newest = freeOrder(b, "1", mobile(2, 3));
		relate(b, newest, mobile(2, 1));
		// Away and back: the first page again, now starting with the new order.
		gl.pause().stop().restart().start().resume();
		// Stops waiting as soon as the row count leaves 10. If the return appended a page instead
		// of reloading, the next assertion fails at once rather than waiting out the timeout.
		waitFor(() -> rows(list) != 10 || text(row(list, 0), R.id.takeTxtId).equals(number(newest)));
		assertEquals(10, rows(list));
		assertEquals("联系方式", text(row(list, 0), R.id.txtLianXi));
		row(list, 0).findViewById(R.id.orderInfo).performClick();
		assertEquals(newest, started(MyOrderInfoActivity_.class).get().getIntent().getStringExtra("id"));
		backFromOrderThenPullUp(gl, list, newest);
		// Twelve related orders exist (11 plus the newest), so after the pull up all 12 are listed
		// once each.
		assertEquals(12, rows(list));
	}

	/** Back from the order's detail its row alone is refreshed; a pull up then loads the page after the first. */
	static void backFromOrderThenPullUp(ActivityController<?> screen, ListView list, String order) throws Exception {
		// The order's weight is set to 3000 so that a refreshed row can be told apart from the
		// stale one.
		order(order).put("goods_hwzl", "3000");
		screen.pause().stop().restart().start().resume();
		waitFor(() -> text(row(list, 0), R.id.dunwei).startsWith("3000"));
		// The screen's orderlist_view is a PullToRefreshListView, which is what MyBase.pullUp
		// drags.
		MyBase.pullUp((PullToRefreshListView) screen.get().findViewById(R.id.orderlist_view));
		waitFor(() -> rows(list) > 10);
	}

	/**
	 * Twelve orders, so the first page shows 10 and the pull up after the return must bring
	 * exactly 12.
	 */
	@Test
	public void myOrdersComingBackFromOneKeepTheirPaging() throws Exception {
		newUser(mobile(8, 1), PWD);
		String b = verified(mobile(8, 2), PWD);
		String newest = "";
		for (int i = 0; i < 12; i++) {
			newest = freeOrder(b, "1", mobile(8, 1));
		}
		MainJhtActivity_ main = loginFromHome(mobile(8, 1), PWD);
		grid(main, 0);
		ActivityController<MyCJOrderActivity_> cj = started(MyCJOrderActivity_.class);
		final ListView list = list(cj.get(), R.id.orderlist_view);
		waitFor(() -> rows(list) == 10);
		row(list, 0).findViewById(R.id.orderInfo).performClick();
		assertEquals(newest, started(MyOrderInfoActivity_.class).get().getIntent().getStringExtra("id"));
		backFromOrderThenPullUp(cj, list, newest);
		assertEquals(12, rows(list));
	}

	/**
	 * The ship carries 1000 tons. Sending it should need a goods name and a weight of at least 500
	 * tons and at most 1200, which is 1000 plus 20 %.
	 */
	@Test
	public void sendMyShipWithinFiveHundredTonsAndItsCapacity() throws Exception {
		String a = verified(mobile(3, 1), PWD);
		String ship = ship(a, "甲轮", "ship_zzl", "1000");
		String b = newUser(mobile(3, 2), PWD).getString("id");
		String o = freeOrder(b, "1", mobile(3, 1));
		MainJhtActivity_ main = loginFromHome(mobile(3, 1), PWD);
		grid(main, 0);
		MyCJOrderActivity_ cj = started(MyCJOrderActivity_.class).get();
		final ListView orders = list(cj, R.id.orderlist_view);
		waitFor(() -> rows(orders) == 1);
		row(orders, 0).findViewById(R.id.txtWeip).performClick();
		MyPaiChuan_ pc = started(MyPaiChuan_.class).get();
		final ListView ships = list(pc, R.id.shipmanager);
		waitFor(() -> rows(ships) == 1);
		assertEquals("甲轮", text(row(ships, 0), R.id.chuanming));
		// The click opens a popup form where the goods are entered.
		ships.performItemClick(null, 1, 1);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Each case fills both fields, submits, and expects its refusal toast: an empty name, 400
		// tons (under 500), and 1201 tons (over 1200).
		String[][] refused = {{"", "800", "货物名称不能为空"}, {"钢材", "400", "货物重量不能为空且不能小于500吨"},
				{"钢材", "1201", "货物重量大于1200(载重量 + 20 %)"}};
		for (String[] r : refused) {
			((TextView) pop.findViewById(R.id.goods_name)).setText(r[0]);
			((TextView) pop.findViewById(R.id.goods_zhongliang)).setText(r[1]);
			pop.findViewById(R.id.queding).performClick();
			assertEquals(r[2], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		((TextView) pop.findViewById(R.id.goods_zhongliang)).setText("1200");
		pop.findViewById(R.id.queding).performClick();
		waitToast("派船成功");
		assertTrue(pc.isFinishing());
		// The waybill made for the order records the chosen ship and the 1200 tons.
		JSONObject w = server().store.findOne("waybill", "order_id", o);
		assertEquals(ship, w.getString("ship_id"));
		assertEquals("1200", w.getString("goods_weight"));
	}
}
