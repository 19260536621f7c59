/*
 * Robolectric test of awarding a ship bid on a goods offer. A goods owner publishes through the
 * API and a carrier bids with one ship. The owner then walks from my offers through the bid list,
 * the contact dialog and the ship profile to the award confirmation. After confirming, the test
 * checks that the store holds an order between the two users and that both the bid and the goods
 * offer are at status 2, then that the order detail opens.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.GoodOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.MyShipViewInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipSelActivity_;

import org.junit.Test;

/** Review the ship bids on my goods offer and award one. */
public class ShipAwardTest extends ShipBase {

	@Test
	public void awardAShipBidOnMyGoodsOfferAndTheOrderIsMade() throws Exception {
		String me = verified("13950090001");
		String goods = api("publish_goods", me, "name", "王货主", "mobile", "13950090001", "goods_zzgk", "1",
				"goods_xzgk", "2", "goods_hwlx", "10", "goods_hwzl", "1000", "goods_min_price", "12000",
				"goods_max_price", "15000", "goods_load_date", day(10), "load_date_float", "2", "goods_cxyq", "20",
				"goods_validtime", day(5), "goods_lgsj", "3", "goods_contents", "袋装钢材", "goods_img_list", img("g"))
				.getString("id");
		String carrier = verified("13950090002");
		String ship = ship(carrier, "长江901");
		// The ship_price of 13000 appears as 130 in the bid row checked below.
		api("pub_bid_goods", carrier, "id", goods, "ship_price", "13000", "ship_price_memo", "含税",
				"ship_list", ship, "bidder_name", "李船东", "bidder_mobile", "13950090002", "bidder_tel", "");

		// Row 0 of my menu lists my goods offers, and exactly one row is expected.
		Activity mine = menuRow(home("13950090001"), 0);
		ListView offers = rows(mine, R.id.list_view, 1);
		// ll_xuanbiao opens the bid selection for that offer.
		rowView(offers, 0).findViewById(R.id.ll_xuanbiao).performClick();
		Activity sel = next(mine);
		assertTrue(sel instanceof ShipSelActivity_);
		ListView bids = rows(sel, R.id.cplist_view, 1);
		assertEquals("南京 武汉 1000吨", texts(sel, R.id.tv_zhuangzaigang, R.id.tv_xiezaigang,
				R.id.tv_zhongliang));
		View bid = rowView(bids, 0);
		assertEquals("长江901 130 3000", texts(bid, R.id.shipname, R.id.baojia, R.id.zaizhong));
		bid.findViewById(R.id.ll_lianxi).performClick();
		// The contact dialog is read through ShipBidTest.message, which reads the same dialog
		// view.
		assertTrue(ShipBidTest.message().startsWith("姓名: 李船东\n手机: 13950090002"));
		// The rating area opens the bidding ship's profile, with the ship id as the extra.
		bid.findViewById(R.id.ll_ratingbar).performClick();
		Activity profile = next(sel);
		assertTrue(profile instanceof MyShipViewInfoActivity_);
		assertEquals(ship, profile.getIntent().getStringExtra("id"));

		assertEquals("中标", text(bid, R.id.btnShipSel));
		bid.findViewById(R.id.btnShipSel).performClick();
		Activity confirm = next(sel);
		assertTrue(confirm instanceof GoodOrderActivity_);
		// The price total shows once the confirmation's data has loaded, so the test waits for it
		// before confirming.
		waitFor(() -> text(confirm, R.id.priceCount).length() > 0);
		click(confirm, R.id.queding);
		toast("选标成功");
		JSONObject order = server().store.findOne("order", "uid_a", me);
		// uid_a holds the goods owner and uid_b the carrier.
		assertEquals(carrier, order.getString("uid_b"));
		assertEquals("2", server().store.findOne("goods_bid", "goods_id", goods).getString("status"));
		assertEquals("2", server().store.get("goods", goods).getString("status"));
		// After a successful award, the confirmation starts the order detail.
		Activity opened = next(confirm);
		assertTrue(opened instanceof MyOrderInfoActivity_);
	}
}
