/*
 * Tests the ship manager screens. One test makes a bound ship, a pending ship and a refused ship
 * for one user, opens the manager from the menu, and checks the bound list on the left and the
 * pending and refused list on the right. It then approves the pending ship through the back-office
 * hook and pauses and resumes the screen, so both lists reload from the server. The other test
 * builds MyShipManager_ directly and checks that it lists the user's bound ships with the newest
 * first.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.MyShipManager_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipManager_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.ShipApi;

/** My ships, bound and pending review, each list from the server. */
public class ShipManagerTest extends ShipBase {

	@Test
	public void myShipsShowBoundAndPendingShipsAndReloadOnReturn() throws Exception {
		String me = verified("13950030001");
		ship(me, "长江301");
		String pending = pendingShip(me, "长江302");
		// The third ship is refused with a reason, so the right list holds one refused and one
		// pending ship.
		ShipApi.refuseShip(server().store, pendingShip(me, "长江303"), "证书不清");
		Activity menu = menuRow(home("13950030001"), -1);
		((ListView) menu.findViewById(R.id.menulistview)).performItemClick(null, 2, 2);
		// The controller is kept so that the lifecycle can be driven again after the approval.
		ActivityController<Activity> screen = nextController(menu);
		Activity manager = screen.get();
		assertTrue(manager instanceof ShipManager_);
		ListView left = rows(manager, R.id.shipmanager, 1);
		assertEquals(2, left.getAdapter().getCount());
		// Reads the first bound ship's columns joined by spaces: name, tonnage, type, draught,
		// length and breadth.
		assertEquals("长江301 3000 散货船 4 90 15", texts(rowView(left, 0), R.id.shipName, R.id.goodNum, R.id.chuanxing,
				R.id.chishui, R.id.chuanchang, R.id.chuankuan));
		assertEquals("待航", row(left, 0).get("is_working"));

		// The right-hand list is only visible after pressing btnRight.
		click(manager, R.id.btnRight);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.rightRelative).getVisibility());
		ListView right = rows(manager, R.id.shipmanagerRight, 2);
		// The refused ship comes before the pending one.
		assertEquals("长江303 审核未通过", texts(rowView(right, 0), R.id.shipName, R.id.status));
		assertEquals("长江302 审核中 3000 90", texts(rowView(right, 1), R.id.shipName, R.id.status, R.id.goodNum,
				R.id.chuanchang));

		// The back office approves the pending ship; coming back to the screen reloads both lists.
		ShipApi.approveShip(server().store, pending);
		// The approval took place while the screen was open; pausing and resuming makes it load
		// again, and the approved 长江302 now heads the left list.
		screen.pause().resume();
		assertEquals("长江302", row(rows(manager, R.id.shipmanager, 2), 0).get("name"));
		ListView reloaded = ((PullToRefreshListView) manager.findViewById(R.id.shipmanagerRight)).getRefreshableView();
		// The list shown before the return stays until the new answer replaces it.
		waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 2);
	}

	@Test
	public void myShipManagerOpensFromItsIntentWithMyBoundShips() throws Exception {
		String me = verified("13950030002");
		ship(me, "长江304");
		String newest = ship(me, "长江305");
		pendingShip(me, "长江306");
		home("13950030002");
		// Built from an empty Intent; the login from home() is what tells the screen whose ships
		// to load.
		Activity a = Robolectric.buildActivity(MyShipManager_.class, new Intent()).setup().get();
		toast("获取成功");
		ListView l = rows(a, R.id.shipmanagerlistview, 2);
		// The two bound ships are named in rows 0 and 1, newest first, while the pending 长江306
		// appears in neither.
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("长江305 长江304", row(l, 0).get("shipname") + " " + row(l, 1).get("shipname"));
		JSONObject ship = server().store.get("ship", newest);
		// Row 0 takes its mmsi and chuanchang from the newest ship's stored ship_mmsi and
		// ship_length.
		assertEquals(ship.getString("ship_mmsi") + " " + ship.getString("ship_length"),
				row(l, 0).get("mmsi") + " " + row(l, 0).get("chuanchang"));
	}
}
