/*
 * Drives the port picker, the two ship choosers and the older port picker through Robolectric
 * against the data in server().store. Each test seeds users, ships or ports through api calls,
 * then opens the screen either from the home activity or with an explicit Intent. It taps rows and
 * checks the finishing activity's result code and extras. The names and ticks helpers read each
 * row's map by key. The assertions therefore depend on the adapters' keys: "type" ("his", "cy",
 * "gk"), "name", "letter" and "isxuanzhong".
 */
package com.lanvenix.org.jht_app_android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.HarborActivity_;
import com.lanvenix.org.jht_app_android.activity.SelectOneShip_;
import com.lanvenix.org.jht_app_android.activity.SelectShip_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.Ship;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.view.HarborListView_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The port picker, the ship choosers, and the older port picker. */
public class PickerTest extends HomeBase {

	/** The names of the rows of that type ("his", "cy", "gk"). */
	private static List<String> names(PullToRefreshListView list, String type) {
		// Walks every row that count(list) reports and keeps, in list order, the names of rows
		// whose "type" equals the argument.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			// Calling equals on the argument means a row with no "type" is skipped rather than
			// throwing.
			if (type.equals(row(list, i).get("type"))) {
				// String.valueOf turns a row without a name into the text "null" instead of
				// failing.
				names.add(String.valueOf(row(list, i).get("name")));
			}
		}
		return names;
	}

	@Test
	public void pickAPortWithHistoryCommonSearchAndIndex() throws Exception {
		// Port 9 becomes the user's one common port before the home screen opens, so the picker's
		// my_port answer brings exactly one "cy" row.
		api("append_my_port", verified("13963000001"), "port_id", "9");
		MainJhtActivity_ main = home("13963000001");
		main.findViewById(R.id.imgViewBc).performClick();
		// The publish screen is reached by tapping imgViewBc and then mainFh. Its start-port tap
		// must carry the style "goodsStartPort", which decides the picker's result code (10,
		// asserted below).
		Activity publish = open(tap(main.findViewById(R.id.mainFh)));
		Intent started = tap(publish.findViewById(R.id.goodsStartPort));
		assertEquals("goodsStartPort", started.getStringExtra("style"));
		Activity picker = open(started);
		PullToRefreshListView list = (PullToRefreshListView) picker.findViewById(R.id.harbor_list_view);
		// The common ports come with the picker's my_port answer and show after a pull.
		waitFor(() -> DBHelper.getInstance(picker).getModekeyList("cysport").size() == 1);
		pullDown(list);
		waitFor(() -> !list.isRefreshing());
		assertEquals(Arrays.asList("南通"), names(list, "cy"));
		// Every port in the server's port table appears exactly once as a "gk" row.
		assertEquals(server().store.table("port").size(), names(list, "gk").size());
		// The index lands on the first port of the letter, and on the common section.
		touchIndex(picker.findViewById(R.id.sidrbar), "J");
		// The row indexes used by row() run one past the ListView's positions, so the first
		// visible position is shifted back by one before its letter is read.
		int first = list.getRefreshableView().getFirstVisiblePosition() - 1;
		assertEquals("J", row(list, first).get("letter"));
		// The row before must carry another letter, which proves the index jumped to the first J
		// port and not just to some J port.
		assertNotEquals("J", row(list, first - 1).get("letter"));
		touchIndex(picker.findViewById(R.id.sidrbar), "常用");
		assertEquals("常用", row(list, list.getRefreshableView().getFirstVisiblePosition() - 1).get("type"));
		// Search by name.
		AutoCompleteTextView search = (AutoCompleteTextView) picker.findViewById(R.id.harSearch);
		search.setText("江");
		click(picker, R.id.btn_search);
		// Searching "江" narrows the list to exactly the three ports whose names contain it.
		assertEquals(3, count(list));
		assertTrue(names(list, "gk").containsAll(Arrays.asList("九江", "江阴", "镇江")));
		// By pinyin: the suggestions offer the ports whose pinyin starts so; one is taken.
		search.requestFocus();
		search.setText("wuh");
		ListAdapter offered = search.getAdapter();
		waitFor(() -> offered.getCount() == 2);
		// The order of the two suggestions is not fixed, so the test looks up 武汉's index and
		// expects 芜湖 at the other one. For example, if item 0 is 芜湖, wuhan is 1 and 1 - wuhan is
		// 0.
		int wuhan = "武汉".equals(((Map<?, ?>) offered.getItem(0)).get("name")) ? 0 : 1;
		assertEquals("芜湖", ((Map<?, ?>) offered.getItem(1 - wuhan)).get("name"));
		// The listener is called directly with a row view built by the adapter, as a tap on the
		// drop-down would be. That fills the field and leaves one matching row.
		search.getOnItemClickListener().onItemClick(null, offered.getView(wuhan, null, list), wuhan, wuhan);
		assertEquals("武汉", search.getText().toString());
		assertEquals(1, count(list));
		tapRow(list, 0);
		assertTrue(picker.isFinishing());
		// For this style the pick returns code 10 with the port's uid, "2" for 武汉.
		assertEquals(10, shadowOf(picker).getResultCode());
		assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("uid"));
		// The picker's result is handed back to publish for the started intent, and the port name
		// then shows in goodsStartPort.
		result(publish, started, picker);
		assertEquals("武汉", text(publish, R.id.goodsStartPort));
		// The pick is now in the history section.
		PullToRefreshListView again = (PullToRefreshListView) open(tap(publish.findViewById(R.id.goodsStartPort))).findViewById(R.id.harbor_list_view);
		// The history section comes first, so its header is at row 0.
		assertEquals("历史", row(again, 0).get("type"));
		assertTrue(names(again, "his").contains("武汉"));
		// With the history full (20 ports), picking a port that is in it keeps it there.
		for (int i = 1; i < 20; i++) {
			// Nineteen more entries plus 武汉 fill the logsport history to the 20 passed as its
			// limit.
			ModeId.addDataToModel(picker, "logsport", 20, "x" + i, "港" + i, "G");
		}
		// The search starts at 1 because row 0 is the history header.
		int wuhanRow = 1;
		while (!"武汉".equals(row(again, wuhanRow).get("name"))) {
			wuhanRow++;
		}
		tapRow(again, wuhanRow);
		// After re-picking a port already in a full history, the logsport store still holds uid
		// "2".
		assertTrue(DBHelper.getInstance(picker).getModekeyList("logsport").stream().anyMatch(d -> "2".equals(d.getUid())));
	}

	@Test
	public void resultCodeFollowsTheStyle() throws Exception {
		home("13963000002");
		// styles and codes are parallel arrays. An empty style returns -1, the value of
		// Activity.RESULT_OK. "other" returns 0 and leaves the picker open, so it has no name to
		// check.
		String[] styles = { "", "goodsEndtPort", "shipKCX", "shipYXMD", "qiyungang", "ship_mudigang", "other" };
		int[] codes = { -1, 20, 60, 70, 90, 100, 0 };
		for (int i = 0; i < styles.length; i++) {
			Activity picker = open(new Intent(RuntimeEnvironment.getApplication(), HarborActivity_.class).putExtra("style", styles[i]));
			ListView list = ((PullToRefreshListView) picker.findViewById(R.id.harbor_list_view)).getRefreshableView();
			tapRow(list, find(list, "gk", "宜昌"));
			// The style string is the assertion message, so a failure names the case that broke.
			assertEquals(styles[i], codes[i] != 0, picker.isFinishing());
			assertEquals(styles[i], codes[i], shadowOf(picker).getResultCode());
			if (codes[i] != 0) {
				assertEquals("宜昌", shadowOf(picker).getResultIntent().getStringExtra("name"));
			}
		}
	}

	private static int ticks(PullToRefreshListView list) {
		int n = 0;
		for (int i = 0; i < count(list); i++) {
			// The tick flag is compared as the string "true".
			n += "true".equals(row(list, i).get("isxuanzhong")) ? 1 : 0;
		}
		return n;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void chooseMyShipsForAShipOffer() throws Exception {
		String id = verified("13963000003");
		String first = ship(id, "皖选船001");
		// Made second, this ship is the newest and lists first.
		String second = ship(id, "皖选船002");
		MainJhtActivity_ main = home("13963000003");
		main.findViewById(R.id.imgViewBc).performClick();
		Activity publish = open(tap(main.findViewById(R.id.mainFc)));
		Intent started = tap(publish.findViewById(R.id.selectship));
		Activity chooser = open(started);
		assertEquals(SelectShip_.class, chooser.getClass());
		PullToRefreshListView list = (PullToRefreshListView) chooser.findViewById(R.id.shipmanagerlistview);
		rows(list, 2);
		// Newest first. Tick the second ship, pull to refresh (no tick stays), tick the first.
		assertEquals(second, row(list, 0).get("ship_id"));
		rowView(list, 0).findViewById(R.id.imageButton).performClick();
		assertEquals(1, ticks(list));
		// A pull reloads the rows and clears every tick, so only the tick made afterwards is
		// returned.
		pullDown(list);
		rows(list, 2);
		assertEquals(0, ticks(list));
		// After the refresh, row 1 holds the first ship, because the order is newest first.
		rowView(list, 1).findViewById(R.id.imageButton).performClick();
		click(chooser, R.id.querenpaichuan);
		assertTrue(chooser.isFinishing());
		assertEquals(80, shadowOf(chooser).getResultCode());
		List<Ship> ships = (List<Ship>) shadowOf(chooser).getResultIntent().getSerializableExtra("ships");
		assertEquals(1, ships.size());
		assertEquals(first, ships.get(0).getShipId());
		// The returned Ship's first image equals the ship_img_list string stored for that ship.
		assertEquals(server().store.get("ship", first).getString("ship_img_list"), ships.get(0).getShipImagList().get(0));
		result(publish, started, chooser);
		assertEquals("皖选船001", text(publish, R.id.selectship));
		// The publish screen keeps the chosen ship's name as the text and its id as the view's
		// tag.
		assertEquals(first, publish.findViewById(R.id.selectship).getTag());
	}

	@Test
	public void oneShipChooserReturnsTheTappedShip() throws Exception {
		String ship = ship(verified("13963000004"), "皖单选004");
		home("13963000004");
		Activity chooser = open(new Intent(RuntimeEnvironment.getApplication(), SelectOneShip_.class));
		PullToRefreshListView list = (PullToRefreshListView) chooser.findViewById(R.id.shipmanagerlistview);
		rows(list, 1);
		assertEquals("皖单选004", ((TextView) rowView(list, 0).findViewById(R.id.goodszhonglei)).getText().toString());
		tapRow(list, 0);
		assertTrue(chooser.isFinishing());
		assertEquals(80, shadowOf(chooser).getResultCode());
		// The single chooser returns on a plain row tap, with the id in "shipid" and the stored
		// head_img in "imges".
		assertEquals(ship, shadowOf(chooser).getResultIntent().getStringExtra("shipid"));
		assertEquals(server().store.get("ship", ship).getString("head_img"), shadowOf(chooser).getResultIntent().getStringExtra("imges"));
	}

	@Test
	public void olderPortPickerReturnsThePickedPort() throws Exception {
		home("13963000005");
		// A pick in the port picker is in the older picker's history too.
		Activity recent = open(new Intent(RuntimeEnvironment.getApplication(), HarborActivity_.class).putExtra("style", "goodsEndtPort"));
		ListView picked = ((PullToRefreshListView) recent.findViewById(R.id.harbor_list_view)).getRefreshableView();
		// A pick made in the newer picker with the same style is what puts 宜昌 into the older
		// picker's history; 镇江 is never picked, so it must be absent.
		tapRow(picked, find(picked, "gk", "宜昌"));
		Activity picker = open(new Intent(RuntimeEnvironment.getApplication(), HarborListView_.class).putExtra("style", "goodsEndtPort"));
		ListView list = (ListView) picker.findViewById(R.id.harbor_list_view);
		List<Object> history = new ArrayList<Object>();
		for (int p = 0; p < list.getCount(); p++) {
			Object row = list.getItemAtPosition(p);
			// Items that are not maps are skipped, and only rows of type "his" are collected.
			if (row instanceof Map && "his".equals(((Map<?, ?>) row).get("type"))) {
				history.add(((Map<?, ?>) row).get("name"));
			}
		}
		assertTrue(history.contains("宜昌"));
		assertFalse(history.contains("镇江"));
		// The index lands on the first port of the letter.
		touchIndex(picker.findViewById(R.id.sidrbar), "J");
		// This picker is a plain ListView, so the first visible position is read directly, with no
		// shift of one as in the newer picker.
		int first = list.getFirstVisiblePosition();
		assertEquals("J", ((Map<?, ?>) list.getItemAtPosition(first)).get("letter"));
		assertNotEquals("J", ((Map<?, ?>) list.getItemAtPosition(first - 1)).get("letter"));
		tapRow(list, find(list, "gk", "镇江"));
		assertTrue(picker.isFinishing());
		// goodsEndtPort returns 20, the same code the newer picker gives it in
		// resultCodeFollowsTheStyle.
		assertEquals(20, shadowOf(picker).getResultCode());
		assertEquals("8", shadowOf(picker).getResultIntent().getStringExtra("uid"));
		assertEquals("镇江", shadowOf(picker).getResultIntent().getStringExtra("name"));
	}
}
