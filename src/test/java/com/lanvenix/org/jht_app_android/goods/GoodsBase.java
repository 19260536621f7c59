/*
 * Helpers for the goods tests, on top of AppTest. Records that other users and the back office
 * would make, such as goods offers, bound ships and passed verifications, are written straight
 * into the server's store. Ship and verification records then go through the back office approval.
 * Album picks, activity results and dialog texts are driven or read through Robolectric shadows.
 * The Callable factories feed waitFor, so tests wait for a toast or a field's text rather than a
 * fixed time.
 */
package com.lanvenix.org.jht_app_android.goods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.GoodsApi;
import backend.ShipApi;

/** Records other users and the back office make, and the steps the goods tests share. */
public abstract class GoodsBase extends AppTest {

	/**
	 * Seconds in a day, 86400, the same unit day() returns.
	 */
	static final long DAY = 24 * 3600;

	/** A user's id on the server (made if missing). */
	static String uid(String mobile) {
		// Every user made this way has password secret1, the one the tests log in with.
		return newUser(mobile, "secret1").getString("id");
	}

	/** An open goods offer another user published: 南京 to 武汉, 1000 tons of 钢铁, price bounds in fen. */
	static JSONObject goodsOffer(String owner, String minFen, String maxFen) {
		// The true argument makes fastjson keep insertion order.
		JSONObject g = new JSONObject(true);
		g.put("userid", owner);
		g.put("status", "1");
		g.put("name", "王货主");
		g.put("mobile", "13912345678");
		g.put("tel", "");
		g.put("goods_zzgk", "1");
		g.put("goods_xzgk", "2");
		g.put("goods_hwlx", "10");
		g.put("goods_hwzl", "1000");
		// Bounds are in fen a ton; callers pass "" for no bound.
		g.put("goods_min_price", minFen);
		g.put("goods_max_price", maxFen);
		g.put("goods_load_date", day(10));
		g.put("load_date_float", "2");
		g.put("goods_cxyq", "20");
		g.put("goods_validtime", day(5));
		g.put("goods_lgsj", "3");
		g.put("goods_contents", "袋装钢材");
		g.put("goods_img", "");
		g.put("goods_img_list", "");
		g.put("createtime", BackendServer.now());
		g.put("publishtime", BackendServer.now());
		g.put("cancel_reason", "");
		// Returns the row the store kept, which carries the id the tests look up.
		return server().store.insert("goods", g);
	}

	/** A ship of the user that the back office has bound (approved). */
	static JSONObject boundShip(String owner, String name, String mmsi) {
		JSONObject s = new JSONObject(true);
		s.put("userid", owner);
		s.put("ship_name", name);
		s.put("ship_mmsi", mmsi);
		s.put("ship_type", "20");
		s.put("ship_zzl", "3000");
		s.put("ship_length", "90");
		s.put("ship_width", "15");
		s.put("ship_height", "8");
		s.put("ship_chishui", "4");
		s.put("ship_img_list", "");
		s.put("head_img", "");
		s.put("status", "1");
		s.put("is_working", "0");
		server().store.insert("ship", s);
		// The id is read from s after insert, so insert fills it in on the object passed to it.
		return ShipApi.approveShip(server().store, s.getString("id"));
	}

	/** The user's personal verification, passed by the back office. */
	static void realName(String userid) {
		JSONObject a = new JSONObject(true);
		a.put("userid", userid);
		a.put("types", "1");
		a.put("status", "1");
		a.put("name", "实名用户");
		server().store.insert("auth", a);
		// The auth row must exist before approval runs on it.
		GoodsApi.approveAuth(server().store, userid);
	}

	/**
	 * Picks images as the album does: taps the grid's add cell, "相册" in the pop-up, and hands
	 * back what the album returns (result code 50 with image_list).
	 */
	static void pickFromAlbum(Activity a, android.widget.GridView grid, ImageItem... items) {
		pickFromAlbum(a, grid, 50, items);
	}

	/** The same, for an album that answers with the result code of its style. */
	static void pickFromAlbum(Activity a, android.widget.GridView grid, int resultCode, ImageItem... items) {
		// The add cell is the grid's last item.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The album request is taken off the queue, and the same intent is answered below, as the
		// system would for that request.
		Intent album = shadowOf(a).getNextStartedActivity();
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		for (ImageItem i : items) {
			list.add(i);
		}
		// The chosen items go back as an ArrayList under image_list, with the given result code.
		shadowOf(a).receiveResult(album, resultCode, new Intent().putExtra("image_list", list));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the activity the app started last from the given one (not taken). */
	static Intent startedIntent(Activity from) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		// Only peeked, so a later next still brings that activity up.
		return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Hands the result an activity set on finishing to the one that started it for a result. */
	static void returnResult(Activity from, Activity to, Intent request) {
		// Gives the starter whatever from passed to setResult before finishing.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity a, int id) {
		return list(a.getWindow().getDecorView(), id);
	}

	/** The inner list of a pull-to-refresh list, with its rows laid out. */
	static ListView list(View parent, int id) {
		ListView l = ((PullToRefreshListView) parent.findViewById(id)).getRefreshableView();
		// Populating lays out rows so lookups by position find views.
		shadowOf(l).populateItems();
		return l;
	}

	/** The position (in the adapter) of the row whose field has the value, -1 if none. */
	@SuppressWarnings("unchecked")
	static int row(Adapter adapter, String field, String value) {
		// A null adapter, or items that are not maps, give -1. Values compare as strings, so a
		// stored 5 matches "5".
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Map && value.equals(String.valueOf(((Map<String, Object>) item).get(field)))) {
				return i;
			}
		}
		return -1;
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		};
	}

	/** The text of the message dialog shown last (BaseDialog.DialogMessage). */
	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d.findViewById(R.id.messageView);
		// Falls back to dialogtext when the dialog has no messageView.
		return v == null ? ((TextView) d.findViewById(R.id.dialogtext)).getText().toString()
				: ((TextView) v).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
