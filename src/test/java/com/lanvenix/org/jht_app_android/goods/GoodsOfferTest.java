/*
 * Drives a goods offer from the market list to its detail page and through bidding on it. The
 * records go straight into the test server's store, and the app then reads them back over its own
 * requests. The tests wait on polled conditions where a server answer is needed. openOffer is the
 * shared way in: it clicks the market button, waits for the offer's row, and opens its detail
 * page. pickMyShip handles the ship chooser screen round trip, handing the chooser's result back
 * to the bid form by hand.
 */
package com.lanvenix.org.jht_app_android.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.GoodsOrShipActivity_;
import com.lanvenix.org.jht_app_android.activity.LoginActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.CanYuGoodsTouBiaoActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.utils.ShareUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** A goods offer's page, and bidding on it with my ships. */
public class GoodsOfferTest extends GoodsBase {

	/** From the market (找货) to the offer's row. */
	static Activity openOffer(MainJhtActivity_ main, final JSONObject g) throws Exception {
		// The market list fills from the server, so the row is waited for before its position is
		// read.
		click(main, R.id.zhaoh);
		final Activity market = next(main);
		assertTrue(market instanceof GoodsOrShipActivity_);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(market.findViewById(R.id.goodsView), R.id.list_view).getAdapter(), "id", g.getString("id")) >= 0;
			}
		});
		ListView l = list(market.findViewById(R.id.goodsView), R.id.list_view);
		int pos = row(l.getAdapter(), "id", g.getString("id"));
		// The row view is built from the adapter and its itemLayout child is clicked, which opens
		// the detail page. The list item itself is not clicked.
		l.getAdapter().getView(pos, null, l).findViewById(R.id.itemLayout).performClick();
		Activity info = next(market);
		assertTrue(info instanceof GoodsInfoActivity_);
		return info;
	}

	@Test
	public void viewAGoodsOfferWithRatingsDealsContactAndShare() throws Exception {
		// Two users: the offer's owner and the ship owner who rated an earlier deal with that
		// owner.
		String owner = uid("13974660101");
		String shipper = uid("13974660102");
		JSONObject g = goodsOffer(owner, "15050", "20000");
		// A deal the owner closed before, rated by its ship owner.
		JSONObject order = new JSONObject(true);
		order.put("uid_a", owner);
		order.put("uid_b", shipper);
		order.put("goods_zzgk", "3");
		order.put("goods_xzgk", "1");
		order.put("goods_hwlx", "20");
		order.put("goods_hwzl", "800");
		order.put("goods_load_date", day(-20));
		order.put("goods_lgsj", "2");
		order.put("goods_img", "");
		order.put("order_type", "2");
		order.put("order_amount_real", "9600000");
		order.put("status", "1023");
		order.put("createtime", BackendServer.now());
		server().store.insert("order", order);
		JSONObject review = new JSONObject(true);
		// Reads order's id after the insert, so it depends on insert having written the new id
		// into that object.
		review.put("order_id", order.getString("id"));
		review.put("userid", shipper);
		review.put("target_type", "2");
		review.put("avg_score", "4");
		review.put("contents", "货源真实,装货及时");
		review.put("createtime", BackendServer.now());
		server().store.insert("comment", review);

		final Activity info = openOffer(startApp(), g);
		// Waits for the rating of "4" from the inserted review. That shows the page's server
		// answers have arrived before any field is read.
		waitFor(shows(info, R.id.xingji, "4"));
		assertEquals("南京", text(info, R.id.qishigang));
		assertEquals("武汉", text(info, R.id.goods_xzgk));
		assertEquals("1000吨", text(info, R.id.goods_hwzl));
		assertEquals("钢铁", text(info, R.id.goods_hwlx));
		assertEquals("散货船", text(info, R.id.goods_cxyq));
		// Money is kept in fen and shown in yuan.
		assertEquals("150.5--200(元/吨)", text(info, R.id.xianjia));
		assertEquals("3天", text(info, R.id.goods_lgsj));
		assertTrue(text(info, R.id.goods_shouzairiqi).endsWith("(±2天)"));
		assertEquals("袋装钢材", text(info, R.id.goods_content));
		assertEquals(4f, ((RatingBar) info.findViewById(R.id.zonghepingjia)).getRating(), 0.01);
		ListView reviews = list(info, R.id.pingJiaListView);
		// Position 1 of the review list's adapter is expected to hold the inserted review's map.
		assertEquals("货源真实,装货及时", ((java.util.Map<?, ?>) reviews.getAdapter().getItem(1)).get("contents"));
		// The deals list fills from its own request, so its count is waited for separately.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(info, R.id.zuixinchengjiaoListView).getAdapter().getCount() == 2;
			}
		});
		java.util.Map<?, ?> deal = (java.util.Map<?, ?>) list(info, R.id.zuixinchengjiaoListView).getAdapter().getItem(1);
		assertEquals("重庆", deal.get("load_port"));

		// Logged out, the contact asks to log in first.
		click(info, R.id.goodslianxi);
		// Logged out, the contact button raises a dialog instead of showing the contact. Its
		// confirm button leads to the login screen.
		assertEquals("使用此功能需要登录，您需要登录吗", message());
		ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn).performClick();
		final Activity login = next(info);
		assertTrue(login instanceof LoginActivity_);
		type(login, R.id.logPhone, "13974660102");
		type(login, R.id.logPwd, "secret1");
		click(login, R.id.log);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login screen finishing is the sign that the login request succeeded.
				return login.isFinishing();
			}
		});
		// The same page, now logged in, shows the owner's contact details in a message.
		click(info, R.id.goodslianxi);
		assertEquals("姓名:王货主\n手机:13912345678\n座机:", message());

		// Reads the share counter before the click, so the check holds whatever earlier tests
		// shared.
		int shared = ShareUtils.getInteface().getOpenShareCount();
		click(info, R.id.operation);
		assertEquals(shared + 1, ShareUtils.getInteface().getOpenShareCount());
		assertTrue(ShareUtils.getInteface().getShareContent().contains("钢铁 1000吨"));
	}

	@Test
	public void bidOnAGoodsOfferWithMyShips() throws Exception {
		String owner = uid("13974660201");
		String me = uid("13974660202");
		// Binds a ship to the bidder first, since the ship chooser lists only ships bound to the
		// user.
		JSONObject ship = boundShip(me, "长航货6", "413466020");
		JSONObject g = goodsOffer(owner, "15000", "20000");
		final Activity info = openOffer(loginFromHome("13974660202", "secret1"), g);
		waitFor(shows(info, R.id.qishigang, "南京"));
		click(info, R.id.goodstoubiao);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The bid button opens the form only after a server answer, so the test waits for
				// the started intent.
				return startedIntent(info) != null;
			}
		});
		final Activity bid = next(info);
		assertTrue(bid instanceof CanYuGoodsTouBiaoActivity_);
		waitFor(shows(bid, R.id.zhuangzaigang, "南京"));
		// Worked example: "15000" and "20000" fen show as 150.0 and 200 yuan per ton.
		assertEquals("150.0—200 元/吨", text(bid, R.id.zhaobiaozongjine));
		waitFor(shows(bid, R.id.shoujihaoet, "13974660202"));
		type(bid, R.id.baojiashuominget, "含税价");

		// Checks on the form, each with its message.
		type(bid, R.id.baojiaet, "149");
		click(bid, R.id.tijiaobut);
		// 149 is below the lower bound of 150.0 and is refused on the form, before any request.
		assertEquals("报价不能为空且不能小于150.0", ShadowToast.getTextOfLatestToast());
		// 300 passes the form's own checks, which move on to the ship, so the upper bound is not
		// checked here. The server checks it later.
		type(bid, R.id.baojiaet, "300");
		click(bid, R.id.tijiaobut);
		assertEquals("请选择承运船舶", ShadowToast.getTextOfLatestToast());

		// My ships, picked in the ship chooser.
		pickMyShip(bid, ship);
		assertEquals("长航货6", text(bid, R.id.chengyunchuanboet));
		click(bid, R.id.tijiaobut);
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
		// The ship's photo joins the bid's photos; picking the ships again replaces it.
		ship.put("ship_img_list", "http://127.0.0.1:8765/upload/ship6.jpg");
		pickMyShip(bid, ship);
		// Picking the same ship twice still gives a grid of 2, which shows the ship's photo
		// replaces the earlier one instead of being added again.
		pickMyShip(bid, ship);
		assertEquals(2, ((GridView) bid.findViewById(R.id.gridview)).getAdapter().getCount());

		pickFromAlbum(bid, (GridView) bid.findViewById(R.id.gridview), picked("bid1"));
		// The server refuses a price above the offer's upper bound.
		click(bid, R.id.tijiaobut);
		// The server's refusal arrives as a toast, and no bid is stored for the offer.
		waitFor(toast("报价不能大于200元/吨"));
		assertTrue(server().store.find("goods_bid", "goods_id", g.getString("id")).isEmpty());

		type(bid, R.id.baojiaet, "180.5");
		click(bid, R.id.tijiaobut);
		waitFor(toast("提交成功"));
		assertTrue(bid.isFinishing());
		assertTrue(next(bid) instanceof GoodsOrShipActivity_);
		JSONObject b = server().store.findOne("goods_bid", "goods_id", g.getString("id"));
		assertEquals(me, b.getString("userid"));
		// Worked example: 180.5 yuan is stored as "18050" fen.
		assertEquals("18050", b.getString("ship_price"));
		assertEquals(ship.getString("id"), b.getString("ship_list"));
		assertEquals("含税价", b.getString("ship_price_memo"));
		assertTrue(b.getString("ship_head_img").startsWith("http://127.0.0.1:8765/"));
		// The stored photos are joined by '|'. The pipe is escaped because split takes a regular
		// expression.
		assertEquals(2, b.getString("ship_img_list").split("\\|").length);
	}

	/**
	 * Records the chooser's request intent before moving to the chooser, so that returnResult can
	 * answer the bid form for that request.
	 */
	private static void pickMyShip(Activity bid, JSONObject ship) throws Exception {
		click(bid, R.id.chengyunchuanboet);
		Intent request = startedIntent(bid);
		final Activity select = next(bid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null or not yet filled while the ships load, and a
				// count above 1 is the condition waited for.
				return list(select, R.id.shipmanagerlistview).getAdapter() != null
						&& list(select, R.id.shipmanagerlistview).getAdapter().getCount() > 1;
			}
		});
		ListView ships = list(select, R.id.shipmanagerlistview);
		// The row for the ship is found by its ship_id. Its imageButton selects it, and
		// querenpaichuan confirms the choice.
		ships.getAdapter().getView(row(ships.getAdapter(), "ship_id", ship.getString("id")), null, ships)
				.findViewById(R.id.imageButton).performClick();
		click(select, R.id.querenpaichuan);
		returnResult(select, bid, request);
	}
}
