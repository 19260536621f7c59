/*
 * Builds server-side fixtures and gives the waybill tests their ways into the app. The fixtures
 * call the test server's endpoints as each user, in the order an award needs: auth, ship binding,
 * goods, bid, order and sending the ship. Owner auth and the ship are approved directly in
 * server().store. Award carries the resulting ids to the tests, and waybill() reads the server row
 * for assertions. The navigation helpers click through the app's screens and poll with waitFor
 * until server answers have filled each screen before going on.
 */
package com.lanvenix.org.jht_app_android.waybill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;

import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.GoodsApi;
import backend.ShipApi;

/**
 * Base of the waybill job tests: the records of an earlier award made through the server's own
 * endpoints (a goods offer, a ship owner's bid with his bound ship, the order, one ship sent),
 * and the ways into the waybill screens from the app's start.
 */
public abstract class WaybillBase extends AppTest {

	/** An earlier award: the goods owner, the ship owner, his ship, the order and its first waybill. */
	static class Award {
		/**
		 * Ids as the server returned them; waybillId is the waybill created when the ship was
		 * sent.
		 */
		String goodsOwner, shipOwner, shipId, orderId, waybillId;
	}

	/**
	 * The goods owner (mobile a) publishes goods from 南京 to 武汉, the ship owner (mobile b, verified,
	 * with a bound ship) bids, the goods owner chooses the bid, and the ship owner sends his ship.
	 */
	static Award award(String a, String b) throws Exception {
		Award w = new Award();
		// The tests log in with secret2 as the ship owner.
		w.goodsOwner = newUser(a, "secret1").getString("id");
		w.shipOwner = newUser(b, "secret2").getString("id");
		// Image fields point at a file on the running test server, built from its current port.
		String img = "http://127.0.0.1:" + server().port() + "/files/none.jpg";
		// b.substring(7) keeps the last four digits of an 11-digit mobile (13970000082 gives
		// "0082"), so names and card numbers differ between tests. The card is 14 fixed characters
		// plus those 4, which makes 18.
		api("person_auth", w.shipOwner, "name", "船东" + b.substring(7), "mobile", b, "tel", "",
				"card", "11010119800101" + b.substring(7), "cardimg", img + "|" + img);
		// Approved in the store instead of through an endpoint, so the owner is verified before he
		// binds a ship and bids.
		GoodsApi.approveAuth(server().store, w.shipOwner);
		// "4" plus the mobile from its fourth digit gives nine digits, for example 13970000082
		// gives "470000082".
		w.shipId = api("bind_ship", w.shipOwner, "ship_name", "江海" + b.substring(7) + "号", "ship_ename", "JH" + b,
				"ship_mmsi", "4" + b.substring(3), "ship_type", "20", "ship_zzl", "3000", "ship_length", "80",
				"ship_width", "14", "ship_chishui", "4", "ship_height", "6", "ship_regison", "江苏",
				"ship_owner_type", "1", "ship_img_list", img).getString("ship_id");
		ShipApi.approveShip(server().store, w.shipId);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 5);
		// Five days ahead, cut to local midnight by formatting the time with the day pattern and
		// parsing it back, then converted to seconds by dividing by 1000.
		String load = String.valueOf(day.parse(day.format(c.getTime())).getTime() / 1000);
		// The goods stay valid until the load date.
		String goods = api("publish_goods", w.goodsOwner, "name", "货主" + a.substring(7), "mobile", a,
				"goods_zzgk", "1", "goods_xzgk", "2", "goods_hwlx", "20", "goods_hwzl", "2000", "goods_load_date", load,
				"load_date_float", "1", "goods_validtime", load, "goods_img", img).getString("id");
		api("pub_bid_goods", w.shipOwner, "id", goods, "ship_price", "3000", "ship_list", w.shipId,
				"bidder_name", "船东" + b.substring(7), "bidder_mobile", b);
		// The bid is looked up in the store by goods id, because the answer from pub_bid_goods is
		// not read.
		String bid = server().store.findOne("goods_bid", "goods_id", goods).getString("id");
		w.orderId = api("bid_operat_order", w.goodsOwner, "bid_info_id", bid, "price", "6000000").getString("order_id");
		api("my_send_ship", w.shipOwner, "order_id", w.orderId, "ship_id", w.shipId, "goods_name", "煤炭",
				"goods_weight", "1800", "description", "");
		// The waybill is likewise found through its order id in the store.
		w.waybillId = server().store.findOne("waybill", "order_id", w.orderId).getString("id");
		return w;
	}

	/** The waybill row on the server. */
	static JSONObject waybill(String id) {
		// Read on every call, so each assertion sees the server's status at that moment.
		return server().store.get("waybill", id);
	}

	/** Waits until the latest toast is the text. */
	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The expected text comes first, so a null from no toast yet simply fails the
				// check.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the view of the activity is shown (a server answer filled it). */
	static void waitShown(final Activity a, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				// A null view also fails the check, which covers screens whose layout is not in
				// yet.
				return v != null && v.isShown();
			}
		});
	}

	/** A row of a list as the list shows it, laid out in a parent of the list. */
	static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A null convertView makes the adapter build a new row. The row is measured at an exact
		// width of 1080 px with free height, but it is not attached to the list.
		View v = adapter.getView(position, null, list);
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return v;
	}

	static String text(View v, int id) {
		// Throws when the id is missing or is not a TextView.
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** Home → 我的订单 → the order's 订单详情 → its 运单管理 / 航运跟踪 button: the order's waybills. */
	Activity follow(MainJhtActivity_ main, boolean shipOwner) throws Exception {
		return follow(orderDetail(main, shipOwner));
	}

	/** Home → 我的 → 关联订单 (the orders I was invited to follow) → 订单详情 → the order's waybills. */
	Activity followRelated(MainJhtActivity_ main) throws Exception {
		// Opens the menu. Item 4, given as both the position and the id, is 关联订单.
		main.findViewById(R.id.imgTxtBr).performClick();
		Activity menu = next(main);
		ListView items = (ListView) menu.findViewById(R.id.menulistview);
		items.performItemClick(null, 4, 4);
		return follow(detailFrom(next(menu)));
	}

	/**
	 * Home → 我的订单 (the carried orders for the ship owner, the tab of my goods for the goods
	 * owner) → the first order's 订单详情, once its action button is in.
	 */
	Activity orderDetail(MainJhtActivity_ main, boolean shipOwner) throws Exception {
		// The home table's child tagged 0 opens 我的订单.
		main.findViewById(R.id.tableMain).findViewWithTag(0).performClick();
		final Activity orders = next(main);
		if (!shipOwner) {
			// The goods tab once the first tab's list is in, as a user sees it before tapping.
			final ListView first = ((PullToRefreshListView) orders.findViewById(R.id.orderlist_view)).getRefreshableView();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return first.getAdapter() != null;
				}
			});
			click(orders, R.id.btnShip);
		}
		return detailFrom(orders);
	}

	private Activity detailFrom(final Activity orders) throws Exception {
		final ListView inner = ((PullToRefreshListView) orders.findViewById(R.id.orderlist_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Row 1 is the one opened, so at least two rows must be in the list's adapter.
				return inner.getAdapter() != null && inner.getAdapter().getCount() > 1;
			}
		});
		// The row's click listener opens the detail even though the row is not attached to the
		// list.
		row(inner, 1).findViewById(R.id.orderInfo).performClick();
		final Activity detail = next(orders);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String label = ((android.widget.TextView) detail.findViewById(R.id.orderOver)).getText().toString();
				// The label depends on the user's role; either one means the detail has loaded.
				return label.equals("运单管理") || label.equals("航运跟踪");
			}
		});
		return detail;
	}

	/** The order detail's 运单管理 / 航运跟踪 button: the order's waybills, once loaded. */
	Activity follow(Activity detail) throws Exception {
		click(detail, R.id.orderOver);
		final Activity follow = next(detail);
		final ListView list = (ListView) follow.findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-null adapter means the waybills answer has arrived.
				return list.getAdapter() != null;
			}
		});
		return follow;
	}

	/** Home → 船舶动态 (ship dynamics) of the logged-in user. */
	Activity dynamics(MainJhtActivity_ main) {
		main.findViewById(R.id.imgTxtBl).performClick();
		// Runs the posted work of the click so the next screen has started before next(main).
		shadowOf(Looper.getMainLooper()).idle();
		return next(main);
	}

	/** The first child of the group whose class is the given one, searched depth first. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// Checks the root itself first, then searches its children depth first in order, and
		// returns null when nothing matches.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
