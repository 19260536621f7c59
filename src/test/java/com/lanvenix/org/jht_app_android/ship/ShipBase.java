/*
 * Shared base for the ship tests. It creates other users' records through the test backend's
 * endpoints and store, and imitates the user's gestures on Robolectric screens. Most gesture
 * helpers tap a view and then do one of three things: take the started screen, send a result back
 * to the caller, or run the main looper so that posted work finishes before the next assertion.
 * The list helpers assume an adapter whose item 0 is a header, so data position i is adapter item
 * i + 1.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.ImageItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Other users' records (through the server's endpoints and back-office hooks) and the user's gestures. */
public abstract class ShipBase extends AppTest {

	static String uid(String mobile) {
		// home calls this before logging in with the same password, so the two must stay in step.
		return newUser(mobile, "secret1").getString("id");
	}

	/** A finished order of 500 t 钢铁 南京-武汉 at 100 元/t the ship carried, reviewed by the goods owner. */
	static String deal(String goodsOwner, String shipOwner, String shipMobile, String shipId, String score)
			throws Exception {
		// A free order naming the ship owner's mobile is made first, then the ship is dispatched
		// on it.
		String order = api("free_order", goodsOwner, "order_type", "1", "goods_zzgk", "1", "goods_xzgk", "2",
				"goods_hwlx", "10", "goods_hwzl", "500", "price", "10000", "goods_load_date", day(1), "goods_lgsj", "3",
				"name", "船东", "mobile", shipMobile, "bidder_name", "王货主", "bidder_mobile", "13700000001")
				.getString("order_id");
		api("my_send_ship", shipOwner, "order_id", order, "ship_id", shipId, "goods_name", "钢卷", "goods_weight", "500");
		// The log steps go to the last waybill that find returns for this ship.
		List<JSONObject> waybills = server().store.find("waybill", "ship_id", shipId);
		// The five states are sent in this order, each as its own voyage_log call.
		for (String step : new String[] {"110", "120", "130", "140", "150"}) {
			api("voyage_log", shipOwner, "waybill_id", waybills.get(waybills.size() - 1).getString("id"),
					"waybill_state", step);
		}
		// new JSONObject(true) keeps keys in insertion order. The comment is written straight into
		// the store with the given score as avg_score, so no endpoint runs for it.
		JSONObject c = new JSONObject(true);
		for (String[] kv : new String[][] {{"order_id", order}, {"userid", goodsOwner}, {"tuid", shipOwner},
				{"target_type", "1"}, {"avg_score", score}, {"contents", "船况良好"}, {"createtime", BackendServer.now()}}) {
			c.put(kv[0], kv[1]);
		}
		server().store.insert("comment", c);
		return order;
	}

	/** Logs in from home and waits until the port catalogue is stored. */
	MainJhtActivity_ home(String mobile) throws Exception {
		uid(mobile);
		MainJhtActivity_ main = loginFromHome(mobile, "secret1");
		// main is effectively final, so the lambda can read its database. Screens opened
		// afterwards can rely on the catalogue.
		waitFor(() -> DBHelper.getInstance(main).getModekeyList("sport").size() > 0);
		return main;
	}

	/** Opens my menu from home and taps its row (the menu itself for -1). */
	static Activity menuRow(Activity main, int position) {
		main.findViewById(R.id.imgTxtBr).performClick();
		Activity menu = next(main);
		if (position < 0) {
			return menu;
		}
		((ListView) menu.findViewById(R.id.menulistview)).performItemClick(null, position, position);
		return next(menu);
	}

	/** Home "找船", every status picked in its filter, then the offer's row: its detail. */
	static Activity openOffer(Activity main, String offerId) throws Exception {
		main.findViewById(R.id.zhaoc).performClick();
		Activity market = next(main);
		// Row 0 of the status filter is picked before the offer row is searched.
		choice(market, R.id.txtShipSel, 0);
		rowView(market, R.id.shipListView, "id", offerId).performClick();
		return next(market);
	}

	/** Taps the i-th ship name of a ship offer's detail: that ship's profile. */
	static Activity tapShip(Activity info, int i) throws Exception {
		TextView names = (TextView) info.findViewById(R.id.hangyunchuanbo);
		// Before the text has loaded there are no spans, and index i would be out of bounds.
		waitFor(() -> names.getText().length() > 0);
		Spanned text = (Spanned) names.getText();
		// The names are clickable spans in one TextView, and the i-th span's onClick is called
		// directly.
		text.getSpans(0, text.length(), ClickableSpan.class)[i].onClick(names);
		return next(info);
	}

	/** As next(from), but its controller. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> nextController(Activity from) throws Exception {
		// Unlike next, this consumes the intent itself and builds the activity from the
		// component's class name through setup(), then hands back the controller to drive later
		// lifecycle steps.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup();
	}

	/** Taps the grid's add cell and "相册", and hands back what the album returns. */
	static void album(Activity a, int gridId, int resultCode, ImageItem... items) {
		GridView grid = (GridView) a.findViewById(gridId);
		// The last grid cell is the add cell; with no pictures yet, count - 1 is position 0.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		// The photo-source menu is a popup window, found as the application's latest one, and its
		// 相册 item starts the album.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent albumIntent = shadowOf(a).getNextStartedActivity();
		// The album intent is answered with the caller's result code and the items as image_list.
		// Each form expects its own code, which is why callers pass 50, 60 or 70.
		shadowOf(a).receiveResult(albumIntent, resultCode,
				new Intent().putExtra("image_list", new ArrayList<ImageItem>(Arrays.asList(items))));
		// idle lets the form handle the result before the caller checks the grid.
		idle();
	}

	/** Taps a port field and picks the port in the port list. */
	static void port(Activity a, int fieldId, String name) throws Exception {
		a.findViewById(fieldId).performClick();
		// The request is only peeked, so the port list can still be opened from it and answered
		// later with the exact same intent.
		Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
		Activity harbor = next(a);
		ListView list = ((PullToRefreshListView) harbor.findViewById(R.id.harbor_list_view)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only Map items count, and a row whose name matches but whose uid is empty is passed
			// over. If nothing matches, no row is clicked, yet the port list's result is still
			// sent back.
			if (item instanceof Map && name.equals(((Map<?, ?>) item).get("name")) && !"".equals(((Map<?, ?>) item).get("uid"))) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		answer(a, request, harbor);
	}

	/** Taps a date field and sets the picker to days from today. */
	static void date(Activity a, int id, int days) {
		// Robolectric's clock starts in 1970, so the picker's today would lie before the form's
		// minimum (the app's now); on a device the picker, made after it, is a little later.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 5000);
		click(a, id);
		// The dialog is taken as the latest shown, so it must be the one this click opened.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Calendar's month is zero-based, which matches the month argument of updateDate.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button confirms as a user would, so the date listener fills the field, and
		// idle lets it run.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a field that opens a pick list dialog and picks its row. */
	static void choice(Activity a, int id, int position) {
		click(a, id);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, position, position);
		idle();
	}

	/** Hands a finished screen's result back to its caller. */
	static void answer(Activity caller, Intent request, Activity done) {
		// The result code and intent that the done screen set are delivered to the caller for its
		// original request.
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** The record's values of the keys, joined by spaces. */
	static String fields(JSONObject o, String... keys) {
		StringBuilder s = new StringBuilder();
		for (String k : keys) {
			// append(Object) writes a missing key as "null" in the joined string.
			s.append(s.length() == 0 ? "" : " ").append(o.get(k));
		}
		return s.toString();
	}

	static void idle() {
		// Runs everything queued on the main looper, such as work posted by a click or a result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	/** The texts of the views, joined by spaces. */
	static String texts(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() == 0 ? "" : " ").append(text(v, id));
		}
		return s.toString();
	}

	static void toast(String text) throws Exception {
		// Waits rather than reads, because the toast may follow a server answer; lastToast is for
		// toasts that already show.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the view and waits for the dialog it brings up. */
	static Dialog tapForDialog(Activity a, int id) throws Exception {
		// Keeping the previous dialog means the wait ends only on a new one, not on one left from
		// an earlier step.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/** The text of a view of the dialog shown last. */
	static String dialogText(int id) {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
	}

	/** The row map at data position i (after the one header row). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> row(ListView l, int i) {
		// Item i + 1 skips the header, so data row 0 is adapter item 1.
		return (Map<String, Object>) l.getAdapter().getItem(i + 1);
	}

	/** Waits until the list shows the row whose field has the value; its view. */
	static View rowView(Activity a, int listId, String field, String value) throws Exception {
		ListView l = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		int[] at = {-1};
		waitFor(() -> {
			// Scans data rows 0 to count - 2. A null adapter ends the loop at once and the wait
			// continues. With duplicate values, the later row wins.
			for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount() - 1; i++) {
				at[0] = value.equals(row(l, i).get(field)) ? i : at[0];
			}
			return at[0] >= 0;
		});
		// The data position found is passed on to get the row's view.
		return rowView(l, at[0]);
	}
}
