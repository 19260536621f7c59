/*
 * Robolectric tests of the ship-dynamics screen opened from home, which lists the logged-in ship
 * owner's orders newest first with each order's dispatched waybills, and of the map and track
 * screens that a waybill opens. Each test first seeds users, ships, orders and positions into the
 * test backend's store. It then logs in and drives the views. Screens load asynchronously, so
 * every check that depends on data waits on a polled condition. The private helpers share one list
 * lookup: openDynamics waits for the adapter to reach the expected size, row builds a position's
 * view from that adapter, and expand waits for a waybill's log table to fill.
 */
package com.lanvenix.org.jht_app_android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyPaiChuan_;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListActivity_;
import com.lanvenix.org.jht_app_android.activity.order.shipGuiJi.GuiJiActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddLogActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipMapActivity_;

import org.junit.Test;

import java.util.concurrent.Callable;

import backend.MessageApi;

/**
 * Ship dynamics, my waybills grouped by order; a ship's
 * position on the map, then its waybill's track.
 */
public class ShipDynamicsTest extends OrderTestBase {

	/** Home's bottom "船舶动态", waiting for the orders' rows (plus the list's header row). */
	private static Activity openDynamics(MainJhtActivity_ main, final int orders) throws Exception {
		tap(main.findViewById(R.id.imgTxtBl));
		Activity dynamics = next(main);
		// The instanceof check confirms that the tap led to the order list and not to a login or
		// other screen.
		assertTrue(dynamics instanceof MyShipOrderListActivity_);
		final ListView list = list(dynamics);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A null adapter means nothing has loaded yet. The count must match exactly, so
				// for 5 orders the wait ends at 6 items, and any other size never satisfies it.
				return list.getAdapter() != null && list.getAdapter().getCount() == orders + 1;
			}
		});
		return dynamics;
	}

	private static ListView list(Activity dynamics) {
		// The pull-to-refresh wrapper holds the real ListView. Adapter positions and the selection
		// are read from that inner list.
		return ((PullToRefreshListView) dynamics.findViewById(R.id.orderlist_view)).getRefreshableView();
	}

	/** The order row at the list position, as the list shows it. */
	private static View row(Activity dynamics, int position) {
		ListView list = list(dynamics);
		// The view is built with no convertView, so it reflects the adapter's current data rather
		// than a recycled on-screen child. Position 0 is the header, so orders start at 1.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the waybill's row open and waits for its log. */
	private static ViewGroup expand(View ship) throws Exception {
		// Tapping the waybill's header is what fills shipTable. Two children are needed: the
		// action bar at index 0 and at least one log entry after it.
		tap(ship.findViewById(R.id.bidRelative));
		final ViewGroup table = (ViewGroup) ship.findViewById(R.id.shipTable);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.getChildCount() >= 2;
			}
		});
		return table;
	}

	@Test
	public void myWaybillsByOrderExpandOneAndUseItsActions() throws Exception {
		String goodsOwner = verified("13970040001", PWD);
		String shipOwner = verified("13970040002", PWD);
		String ship = ship(shipOwner, "苏货401", "ship_mmsi", "970040002");
		String carried = order(goodsOwner, "13970040002");
		// Only this first order gets a ship and a waybill. The four orders made after it stay
		// without a ship, so the carried order is the oldest of five.
		String waybill = sendShip(carried, shipOwner, ship);
		String latest = null;
		for (int i = 0; i < 4; i++) {
			// latest ends as the id of the last order made, which the list should show first.
			latest = order(goodsOwner, "13970040002");
		}
		// 5 is the carried order plus the four later ones.
		final Activity dynamics = openDynamics(loginFromHome("13970040002", PWD), 5);

		// Newest order first; one without a ship offers to send one.
		View first = row(dynamics, 1);
		// The row shows the order's format_id from the stored record, not its raw id.
		assertEquals(order(latest).getString("format_id"), text(first, R.id.txtShipid));
		assertEquals(View.VISIBLE, first.findViewById(R.id.bidRelative).getVisibility());
		// The send screen is started after the tap has been handled. The wait only peeks, and the
		// intent is consumed on the next line.
		tap(first.findViewById(R.id.txtWeip));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(dynamics).peekNextStartedActivity() != null;
			}
		});
		Intent send = shadowOf(dynamics).getNextStartedActivity();
		assertEquals(MyPaiChuan_.class.getName(), send.getComponent().getClassName());
		// The dispatch screen receives the raw order id as orderId.
		assertEquals(latest, send.getStringExtra("orderId"));

		// Position 5 counts the header, so it is the fifth and oldest order, the one the waybill
		// was sent against.
		View last = row(dynamics, 5);
		assertEquals(order(carried).getString("format_id"), text(last, R.id.txtShipid));
		assertEquals("南京", text(last, R.id.qsGang));
		assertEquals("武汉", text(last, R.id.mdGang));
		// Each order row nests its waybills in shipList, and child 0 is the only waybill here.
		View shipRow = ((ViewGroup) last.findViewById(R.id.shipList)).getChildAt(0);
		assertEquals("苏货401", text(shipRow, R.id.shipname));
		assertEquals("已派船", text(shipRow, R.id.shipstatu));
		// The shown waybill number is the stored waybill's format_id, read straight from the
		// backend store.
		assertEquals(server().store.get("waybill", waybill).getString("format_id"), text(shipRow, R.id.yundanid));
		assertEquals("500吨", text(shipRow, R.id.good_hwzl));

		// Expanded, the waybill shows its log and its action bar; an action keeps the list at the
		// waybill's order.
		ViewGroup table = expand(shipRow);
		// Child 1 is the first log entry, which records the dispatch, and child 0 is the action
		// bar.
		assertTrue(text(table.getChildAt(1), R.id.txtTitle).startsWith("已派船"));
		ViewGroup bar = (ViewGroup) table.getChildAt(0);
		// imgD is tapped before the first icon of imgsLayout. That icon is the one that starts the
		// add-log screen checked below.
		tap(bar.findViewById(R.id.imgD));
		tap(((ViewGroup) bar.findViewById(R.id.imgsLayout)).getChildAt(0));
		// The selection is checked before the started intent is consumed. Position 5 is the
		// waybill's order.
		assertEquals(5, list(dynamics).getSelectedItemPosition());
		Intent add = shadowOf(dynamics).getNextStartedActivity();
		assertEquals(ShipAddLogActivity_.class.getName(), add.getComponent().getClassName());
		assertEquals(waybill, add.getStringExtra("id"));
		// The -1 default makes a missing extra fail the assertion instead of passing as 0.
		assertEquals(0, add.getIntExtra("type", -1));

		// The locate button on the waybill row itself opens the ship map with both the ship id and
		// the waybill id. The map needs the waybill id to open the track later.
		tap(shipRow.findViewById(R.id.dingwBtn));
		Intent map = shadowOf(dynamics).getNextStartedActivity();
		assertEquals(ShipMapActivity_.class.getName(), map.getComponent().getClassName());
		assertEquals(ship, map.getStringExtra("ship_id"));
		assertEquals(waybill, map.getStringExtra("yundanid"));
	}

	@Test
	public void theShipOnTheMapThenItsWaybillsTrack() throws Exception {
		String goodsOwner = verified("13970040011", PWD);
		String shipOwner = verified("13970040012", PWD);
		String ship = ship(shipOwner, "苏货411", "ship_mmsi", "970040012");
		sendShip(order(goodsOwner, "13970040012"), shipOwner, ship);
		// Three positions, added in this order. The map shows only the last one (latitude 31.70,
		// speed 9.2), while the track draws all three.
		MessageApi.addPosition(server().store, ship, "118.78", "32.07", "8.5", "270");
		MessageApi.addPosition(server().store, ship, "118.50", "31.90", "9.0", "260");
		MessageApi.addPosition(server().store, ship, "118.20", "31.70", "9.2", "255");
		// One order, so its row is at position 1.
		Activity dynamics = openDynamics(loginFromHome("13970040012", PWD), 1);
		View shipRow = ((ViewGroup) row(dynamics, 1).findViewById(R.id.shipList)).getChildAt(0);
		tap(shipRow.findViewById(R.id.dingwBtn));
		Activity shipMap = next(dynamics);
		final BaiduMap map = ((MapView) shipMap.findViewById(R.id.mMapView)).getMap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The info window appears only once the position has been loaded, so it serves as
				// the map's ready signal.
				return map.getInfoWindow() != null;
			}
		});
		// One marker, at the third and latest position, 31.70.
		assertEquals(1, map.getMarkers().size());
		assertEquals(31.70, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		// The window text begins with the ship name, then the speed of that same last position.
		assertTrue(((TextView) map.getInfoWindow().getView()).getText().toString().startsWith("船舶名称:苏货411\n航速:9.2"));

		// The operation button opens the track for the waybill passed to the map.
		tap(shipMap.findViewById(R.id.operation));
		Activity track = next(shipMap);
		assertTrue(track instanceof GuiJiActivity_);
		final BaiduMap trackMap = ((MapView) track.findViewById(R.id.mMapView)).getMap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Four overlays are three position markers plus the polyline. The line sits at
				// index 3, after the markers.
				return trackMap.getOverlays().size() == 4;
			}
		});
		// A marker for each position entry of the waybill's log, and the line through the track.
		assertEquals(3, trackMap.getMarkers().size());
		Polyline line = (Polyline) trackMap.getOverlays().get(3);
		assertEquals(3, line.getPoints().size());
		// Point 1 is the second position added (118.50), so the line keeps the order in which
		// positions were added.
		assertEquals(118.50, line.getPoints().get(1).longitude, 1e-6);
		Marker first = trackMap.getMarkers().get(0);
		// performMarkerClick returns true when a listener handled the click. The first marker is
		// the first position, 118.78.
		assertTrue(trackMap.performMarkerClick(first));
		assertTrue(((TextView) trackMap.getInfoWindow().getView()).getText().toString().contains("经度118.78"));
		// When the track has points, the moboli panel holds no notice, unlike in the next test.
		assertEquals("", text(track, R.id.moboli));
	}

	@Test
	public void aWaybillWithoutATrackSaysSo() throws Exception {
		String goodsOwner = verified("13970040021", PWD);
		String shipOwner = verified("13970040022", PWD);
		String ship = ship(shipOwner, "苏货421", "ship_mmsi", "970040022");
		String waybill = sendShip(order(goodsOwner, "13970040022"), shipOwner, ship);
		// With this single position, the track screen shows the no-track notice, one marker and no
		// line.
		MessageApi.addPosition(server().store, ship, "118.78", "32.07", "8.5", "270");
		Activity main = loginFromHome("13970040022", PWD);
		// The map is started directly with the same extras the dynamics list passes, so the list
		// is skipped.
		ShipMapActivity_.intent(main).extra("ship_id", ship).extra("yundanid", waybill).start();
		Activity shipMap = next(main);
		tap(shipMap.findViewById(R.id.operation));
		Activity track = next(shipMap);
		waitForText(track, R.id.moboli, "暂时未跟踪到船舶运行轨迹");
		BaiduMap map = ((MapView) track.findViewById(R.id.mMapView)).getMap();
		assertEquals(1, map.getMarkers().size());
		// One overlay in total means the single marker is the only overlay and no polyline is
		// drawn.
		assertEquals(1, map.getOverlays().size());
		// Someone who is no side of the order is refused, and the panel shows why.
		logOut();
		verified("13970040023", PWD);
		Activity other = loginFromHome("13970040023", PWD);
		// Same ship and waybill extras as before; only the logged-in user differs.
		ShipMapActivity_.intent(other).extra("ship_id", ship).extra("yundanid", waybill).start();
		Activity otherMap = next(other);
		tap(otherMap.findViewById(R.id.operation));
		waitForText(next(otherMap), R.id.moboli, "无权查看该订单");
	}
}
