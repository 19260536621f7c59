/*
 * Tests three bidding flows by putting rows straight into the backend store, logging in, and
 * driving the Robolectric screens by tapping list rows and buttons. Each test then checks what the
 * screens show and what the store holds after submitting. shipOffer and shipBid build a ship offer
 * and the goods owners' bids on it. bidId gives each bid an id above every existing goods and ship
 * bid. tapRow waits for a row to load before clicking a control inside it.
 */
package com.lanvenix.org.jht_app_android.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.GoodOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodTakeInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsSelActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.ConfirmOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipSelActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * A ship owner awards a goods bid on the ship offer, a goods owner picks a ship
 * bid on the goods offer, and a goods-side bid is viewed and taken to the confirmation.
 */
public class GoodsBidAwardTest extends GoodsBase {

	/** A bid id above every goods and ship bid, as the server numbers them. */
	static String bidId() {
		// Takes the largest numeric id across goods_bid and ship_bid and adds one, so ids 3 and 7
		// give "8" and two empty tables give "1". Any id that is not a whole number makes
		// Long.parseLong throw.
		long max = 0;
		for (String t : new String[] { "goods_bid", "ship_bid" }) {
			for (JSONObject b : server().store.table(t)) {
				max = Math.max(max, Long.parseLong(b.getString("id")));
			}
		}
		return String.valueOf(max + 1);
	}

	/** An open ship offer of the owner with the ship: empty at 武汉, 100-150 yuan a ton. */
	static JSONObject shipOffer(String owner, JSONObject ship) {
		// fastjson's ordered constructor keeps the keys in the order they are put.
		JSONObject o = new JSONObject(true);
		o.put("userid", owner);
		// Prices are in fen a ton. The first test expects 10000-15000 to show as "100-150元/吨" and
		// ship_kcgk "2" to show as 武汉.
		for (String[] kv : new String[][] { { "ship_kcgk", "2" }, { "ship_yxmdgk", "1" }, { "ship_hwlx", "" },
				{ "ship_memo", "随时可装" }, { "ship_top_img", "" }, { "ship_img_list", "" }, { "name", "赵船东" },
				{ "mobile", "13900001111" }, { "tel", "" }, { "ship_kcsj", day(3) }, { "ship_validtime", day(2) },
				{ "ship_min_price", "10000" }, { "ship_max_price", "15000" }, { "status", "1" },
				{ "cancel_reason", "" } }) {
			o.put(kv[0], kv[1]);
		}
		// Links the offer to the bound ship by the ship's id.
		o.put("ship_list", ship.getString("id"));
		o.put("createtime", BackendServer.now());
		o.put("publishtime", BackendServer.now());
		// No id is set here, yet callers read offer.getString("id") from the returned row, so the
		// id comes from the store's insert.
		return server().store.insert("ship_offer", o);
	}

	/** A goods owner's bid on a ship offer: 2000 tons of 钢铁 from 武汉 to 南京 at the price (fen a ton). */
	static JSONObject shipBid(JSONObject offer, String bidder, String price) {
		JSONObject b = new JSONObject(true);
		// Unlike shipOffer, the id is set explicitly from bidId, so it never repeats an id already
		// used in either bid table.
		b.put("id", bidId());
		b.put("offer_id", offer.getString("id"));
		b.put("userid", bidder);
		// goods_hwzl is the 2000 tons the totals are worked from. With price "12000" (120 yuan a
		// ton) the confirm screen expects 24.0 万元.
		for (String[] kv : new String[][] { { "goods_price", price }, { "goods_price_memo", "现款结算" },
				{ "goods_zzgk", "2" }, { "goods_xzgk", "1" }, { "load_time", day(4) }, { "goods_hwlx", "10" },
				{ "goods_hwzl", "2000" }, { "goods_lgsj", "3" }, { "goods_head_img", "" }, { "goods_img_list", "" },
				{ "bidder_name", "钱货主" }, { "bidder_mobile", "13900002222" }, { "bidder_tel", "" },
				{ "status", "1" } }) {
			b.put(kv[0], kv[1]);
		}
		b.put("createtime", BackendServer.now());
		return server().store.insert("ship_bid", b);
	}

	/** Waits until the list shows the row whose field has the value, and taps the control of that row. */
	static void tapRow(final Activity a, final int list, final String field, final String value, int control)
			throws Exception {
		// row() returns a negative position while no row matches, so this waits until the matching
		// row has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(a, list).getAdapter(), field, value) >= 0;
			}
		});
		// The list is looked up again after the wait, and getView(position, null, list) inflates a
		// fresh row view for that position. The click goes through the listeners the adapter sets
		// on that new view.
		ListView l = list(a, list);
		l.getAdapter().getView(row(l.getAdapter(), field, value), null, l).findViewById(control).performClick();
	}

	/**
	 * A condition for waitFor that turns true once finish() has been called on the activity.
	 */
	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * Two bids compete on one offer (90 and 120 yuan a ton). Awarding the 120 one should close the
	 * offer and turn the other bid down.
	 */
	@Test
	public void shipOwnerAwardsAGoodsBidOnTheShipOffer() throws Exception {
		String me = uid("13974660501");
		JSONObject offer = shipOffer(me, boundShip(me, "江海号", "413466050"));
		// The losing bid; its status is checked at the end.
		JSONObject other = shipBid(offer, uid("13974660502"), "9000");
		JSONObject bid = shipBid(offer, uid("13974660503"), "12000");
		MainJhtActivity_ main = loginFromHome("13974660501", "secret1");
		// The entry tagged 3 in the main table opens my ship offers.
		main.findViewById(R.id.tableMain).findViewWithTag(3).performClick();
		Activity mine = next(main);
		// Tapping btnGodSel on the offer's row opens the list of bids on that offer.
		tapRow(mine, R.id.list_view, "id", offer.getString("id"), R.id.btnGodSel);
		Activity bids = next(mine);
		assertTrue(bids instanceof GoodsSelActivity_);
		tapRow(bids, R.id.cplist_view, "id", bid.getString("id"), R.id.btnGodSel);
		assertEquals("武汉", text(bids, R.id.kongchuangangkou));
		assertEquals("100-150元/吨", text(bids, R.id.yixiangjiage));
		final Activity confirm = next(bids);
		assertTrue(confirm instanceof ConfirmOrderActivity_);
		// Waits until the bid's 12000 fen shows as "120".
		waitFor(shows(confirm, R.id.ship_price, "120"));
		// 2000 tons at 120 yuan: 24 (万元).
		assertEquals("24.0", text(confirm, R.id.zongjia));
		// "." is not a valid total, so confirming is refused and the message is read.
		type(confirm, R.id.zongjia, ".");
		click(confirm, R.id.queding);
		assertEquals("请输入有效总价", message());
		// 24.0 万元 is 240000 yuan, stored as 24000000 fen in order_amount_real.
		type(confirm, R.id.zongjia, "24.0");
		click(confirm, R.id.queding);
		waitFor(finishing(confirm));
		// The new order's id is passed to the order screen in the intent's "id" extra.
		Intent opened = startedIntent(confirm);
		assertEquals(MyOrderInfoActivity_.class.getName(), opened.getComponent().getClassName());
		JSONObject order = server().store.get("order", opened.getStringExtra("id"));
		// uid_a is the goods side (the bidder) and uid_b the ship owner. The second test checks
		// the same roles.
		assertEquals(bid.getString("userid"), order.getString("uid_a"));
		assertEquals(me, order.getString("uid_b"));
		assertEquals("24000000", order.getString("order_amount_real"));
		// After the award the chosen bid reads "2", the other bid "3" and the offer "2".
		assertEquals("2", bid.getString("status"));
		assertEquals("3", other.getString("status"));
		assertEquals("2", offer.getString("status"));
	}

	@Test
	public void goodsOwnerPicksAShipBidAndTheOrderOpens() throws Exception {
		String me = uid("13974660601");
		String shipOwner = uid("13974660602");
		JSONObject g = goodsOffer(me, "", "");
		JSONObject ship = boundShip(shipOwner, "长江之星", "413466060");
		// A ship owner's bid on the goods offer, made by hand. Its id comes from bidId so it
		// cannot clash with any ship bid.
		JSONObject bid = new JSONObject(true);
		bid.put("id", bidId());
		bid.put("goods_id", g.getString("id"));
		bid.put("userid", shipOwner);
		bid.put("status", "1");
		// 15000 fen a ton, expected to show as baojia "150".
		bid.put("ship_price", "15000");
		bid.put("ship_price_memo", "含港杂费");
		bid.put("ship_head_img", "");
		bid.put("ship_img_list", "");
		bid.put("ship_list", ship.getString("id"));
		bid.put("bidder_name", "孙船主");
		bid.put("bidder_mobile", "13900003333");
		bid.put("bidder_tel", "");
		bid.put("createtime", BackendServer.now());
		server().store.insert("goods_bid", bid);

		MainJhtActivity_ main = loginFromHome("13974660601", "secret1");
		// The entry tagged 2 opens my goods offers.
		main.findViewById(R.id.tableMain).findViewWithTag(2).performClick();
		Activity mine = next(main);
		// ll_xuanbiao on the goods offer's row opens the ship bids on it.
		tapRow(mine, R.id.list_view, "id", g.getString("id"), R.id.ll_xuanbiao);
		Activity bids = next(mine);
		assertTrue(bids instanceof ShipSelActivity_);
		tapRow(bids, R.id.cplist_view, "id", bid.getString("id"), R.id.btnShipSel);
		final Activity pick = next(bids);
		assertTrue(pick instanceof GoodOrderActivity_);
		waitFor(shows(pick, R.id.baojia, "150"));
		assertEquals("长江之星", text(pick, R.id.shipName));
		assertEquals("南京", text(pick, R.id.tishi));
		// 1000 tons at 150 yuan: 15 (万元).
		assertEquals("15.0", text(pick, R.id.priceCount));
		// The offered total is lowered to 14.5 万元, which the order must keep as 14500000 fen
		// instead of the computed 15.0.
		type(pick, R.id.priceCount, "14.5");
		click(pick, R.id.queding);
		waitFor(finishing(pick));
		assertEquals("选标成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Intent opened = startedIntent(pick);
		assertEquals(MyOrderInfoActivity_.class.getName(), opened.getComponent().getClassName());
		// The order screen that opened; its loading port is checked at the end.
		Activity order = next(pick);
		JSONObject o = server().store.get("order", opened.getStringExtra("id"));
		assertEquals(me, o.getString("uid_a"));
		assertEquals(shipOwner, o.getString("uid_b"));
		assertEquals("14500000", o.getString("order_amount_real"));
		assertEquals("2", g.getString("status"));
		assertEquals("2", bid.getString("status"));
		waitFor(shows(order, R.id.qishigang, "南京"));
	}

	/**
	 * Seeds one finished order and its rating so that the bid screen's history fields have
	 * something to count.
	 */
	@Test
	public void viewAGoodsSideBidAndGoOnToConfirm() throws Exception {
		String me = uid("13974660701");
		JSONObject offer = shipOffer(me, boundShip(me, "远航7号", "413466070"));
		String goodsOwner = uid("13974660702");
		JSONObject bid = shipBid(offer, goodsOwner, "11000");
		// One carriage I finished before, rated 5 by its goods owner.
		JSONObject done = new JSONObject(true);
		done.put("uid_a", goodsOwner);
		done.put("uid_b", me);
		done.put("goods_hwzl", "1500");
		done.put("status", "63");
		done.put("createtime", BackendServer.now());
		server().store.insert("order", done);
		JSONObject review = new JSONObject(true);
		review.put("order_id", done.getString("id"));
		review.put("userid", goodsOwner);
		review.put("target_type", "1");
		review.put("avg_score", "5");
		review.put("contents", "准时");
		review.put("createtime", BackendServer.now());
		server().store.insert("comment", review);
		// Logging in sets up the session. The bid screen is then built directly with the bid's id
		// in its intent instead of being reached through menus.
		loginFromHome("13974660701", "secret1");
		final Activity take = Robolectric.buildActivity(GoodTakeInfoActivity_.class,
				new Intent(app(), GoodTakeInfoActivity_.class).putExtra("id", bid.getString("id"))).setup().get();
		// One finished order gives the count "1". The 1500 in lishichegnjiao is that order's
		// goods_hwzl, and lishipingjia shows the review's avg_score of 5.
		waitFor(shows(take, R.id.lishichengjiaodanshu, "1"));
		// The bid price of 11000 fen shows as 110 yuan.
		assertEquals("110", text(take, R.id.baojia));
		assertEquals("武汉", text(take, R.id.zhuangzaigang));
		assertEquals("南京", text(take, R.id.xiezaigang));
		assertEquals("钢铁", text(take, R.id.huowuleixing));
		assertEquals("2000", text(take, R.id.huowuzhoongliang));
		assertEquals("1500", text(take, R.id.lishichegnjiao));
		assertEquals("5", text(take, R.id.lishipingjia));
		// Confirming passes the same bid id on to the confirm screen, which shows the 110 price
		// again.
		click(take, R.id.queding);
		Intent opened = startedIntent(take);
		assertEquals(bid.getString("id"), opened.getStringExtra("id"));
		Activity confirm = next(take);
		assertTrue(confirm instanceof ConfirmOrderActivity_);
		waitFor(shows(confirm, R.id.ship_price, "110"));
	}
}
