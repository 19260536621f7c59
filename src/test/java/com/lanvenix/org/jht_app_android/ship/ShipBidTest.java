/*
 * Robolectric tests of a ship offer as a cargo owner sees it. They cover the offer's detail with
 * its deal history, comments, recent deals, contact and sharing; who may ask for the contact or
 * bid; and the bid form's save and its refusals. detail opens an offer from the market and waits
 * until its bid button shows. bidForm taps that button and waits for the form to show the offer,
 * and fill enters one valid bid. Each test seeds offers, deals and bids through ShipBase, then
 * reads the screens and the store.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.GoodsOrShipActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.CanYuShipTouBiaoActivity;
import com.lanvenix.org.jht_app_android.activity.ship.CanYuShipTouBiaoActivity_;
import com.lanvenix.org.jht_app_android.utils.ShareUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;

import backend.ShipApi;

/** View a ship offer and bid cargo on it. */
public class ShipBidTest extends ShipBase {

	/** The offer's detail, loaded. */
	static Activity detail(Activity main, String offer) throws Exception {
		Activity info = openOffer(main, offer);
		// The bid button becomes visible once the offer has loaded, so it serves as the ready
		// signal.
		waitFor(() -> info.findViewById(R.id.shiptoubiao).getVisibility() == View.VISIBLE);
		return info;
	}

	/** Taps "报价": the bid form, once it shows the offer. */
	static Activity bidForm(Activity info) throws Exception {
		click(info, R.id.shiptoubiao);
		Activity bid = started(info);
		assertTrue(bid instanceof CanYuShipTouBiaoActivity_);
		// texts joins the two fields with a space, so two empty fields give " " of length 1, and a
		// length above 1 means at least one has text.
		waitFor(() -> texts(bid, R.id.zhuangzaigang, R.id.shoujihao).length() > 1);
		return bid;
	}

	static String message() {
		// Reads messageView of the latest dialog; ShipAwardTest uses it too.
		return dialogText(R.id.messageView);
	}

	@Test
	public void viewAShipOfferWithItsHistoryCommentsDealsContactAndShare() throws Exception {
		String owner = verified("13950070001");
		String ship = ship(owner, "长江701");
		// One finished deal of 500 t rated 4 gives the history count 1, the volume 500 and the
		// comment checked below.
		deal(verified("13950070002"), owner, "13950070001", ship, "4");
		String offer = shipOffer(owner, ship, "12000");
		verified("13950070003");
		Activity info = detail(home("13950070003"), offer);
		assertEquals("南京 武汉 钢铁 长江701 可装钢材 0", texts(info, R.id.kongchuangang,
				R.id.yixiangmudigang, R.id.huozhongyaoqiu, R.id.hangyunchuanbo, R.id.xiangximiaoshu, R.id.toubiaoshu));
		// The offer's 12000 shows beginning with 120, and only that prefix is checked.
		assertTrue(text(info, R.id.zhaobiaojine).startsWith("120"));
		// The history figures arrive after the detail, so the test waits for them.
		waitFor(() -> texts(info, R.id.lishichengjiaodanshu, R.id.lishichengjiao).equals("1 500"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_pingjia).getVisibility());
		ListView comments = rows(info, R.id.pingJiaListView, 1);
		assertEquals("4", text(info, R.id.xingji));
		assertEquals("船况良好", row(comments, 0).get("contents"));
		click(info, R.id.tv_zuixinchengjiao);
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_chengjiao).getVisibility());
		ListView deals = rows(info, R.id.zuixinchengjiaoListView, 1);
		// Deal rows are Maps; wrapping one in a JSONObject lets fields join its values, with
		// danjia already including its unit.
		assertEquals("南京 武汉 100.0元/吨", fields(new JSONObject(row(deals, 0)), "load_port", "unload_port", "danjia"));

		click(info, R.id.lianxi);
		assertEquals("姓名：李船东\n手机：13911112222\n座机：025-11112222", message());
		UMSocialService share = ShareUtils.getInteface();
		// The share service is a shared instance, so its count is compared with the value before
		// the tap rather than with zero.
		int shared = share.getOpenShareCount();
		click(info, R.id.operation);
		assertEquals(shared + 1, share.getOpenShareCount());
		assertTrue(share.getShareContent().contains("南京"));
		// WeChat's answer to the share, through the app's callback screen.
		assertEquals("com.lanvenix.org.jht_app_android.wxapi.WXEntryActivity",
				org.robolectric.Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		Activity bid = bidForm(info);
		// The form receives the offer id under the extra shipid.
		assertEquals(offer, bid.getIntent().getStringExtra("shipid"));
	}

	@Test
	public void whoMayAskForTheContactOrBid() throws Exception {
		String owner = verified("13950070011");
		String ship = ship(owner, "长江702");
		String open = shipOffer(owner, ship, "12000");
		String won = shipOffer(owner, ship, "12000");
		String me = verified("13950070012");
		// open gets a bid from me, won gets another user's bid awarded, and mine is my own offer,
		// which gives three states of the bid button.
		String mine = shipOffer(me, ship(me, "长江703"), "12000");
		// Logged out: the contact asks to log in first.
		Activity info = detail(startApp(), open);
		click(info, R.id.lianxi);
		assertEquals("使用此功能需要登录，您需要登录吗", dialogText(R.id.dialogtext));

		api("pub_bid_ship", me, "id", open, "goods_price", "13000", "goods_zzgk", "1", "goods_xzgk", "2",
				"goods_hwzl", "800", "load_time", day(5), "bidder_name", "王货主", "bidder_mobile", "13950070012");
		// awardBid acts on the store directly, turning won into a completed deal, which is shown
		// as 交易达成.
		ShipApi.awardBid(server().store, api("pub_bid_ship", verified("13950070013"), "id", won, "goods_price", "13000",
				"goods_zzgk", "1", "goods_xzgk", "2", "goods_hwzl", "800", "load_time", day(5), "bidder_name", "赵货主",
				"bidder_mobile", "13950070013").getString("bid_id"));
		Activity main = home("13950070012");
		// Each case is the offer, the expected button label and the expected dialog text.
		String[][] cases = {{open, "已报价", "该货盘已招标完毕或已失效"}, {won, "交易达成", "该货盘已招标完毕或已失效"},
				{mine, "立即报价", "这是您自己发布的船盘"}};
		for (String[] c : cases) {
			info = detail(main, c[0]);
			assertEquals(c[1], text(info, R.id.shiptoubiao));
			click(info, R.id.shiptoubiao);
			assertEquals(c[2], message());
			// In every case no screen is started; the tap only shows the dialog.
			assertNull(org.robolectric.Shadows.shadowOf(info).getNextStartedActivity());
		}
	}

	/** Fills the bid: price, note, weight, unloading port, goods type, loading date, lay days. */
	static void fill(Activity b, String price, String tons) throws Exception {
		type(b, R.id.baojia, price);
		type(b, R.id.baojiashuoming, "含税");
		type(b, R.id.huowuzhongliang, tons);
		// Only the unloading port is picked; the form fills the loading port from the offer.
		port(b, R.id.xiezaigang, "武汉");
		choice(b, R.id.huowuleixing, 0);
		// Five days out, matching the day(5) checked in the store.
		date(b, R.id.zhuangzairiqi, 5);
		type(b, R.id.lianggangshijian, "3");
	}

	@Test
	public void bidCargoOnAShipOffer() throws Exception {
		// mDataList is static; clearing it keeps earlier pictures out of this bid.
		CanYuShipTouBiaoActivity.mDataList.clear();
		String owner = verified("13950080001");
		String offer = shipOffer(owner, ship(owner, "长江801"), "12000");
		String me = verified("13950080002");
		Activity b = bidForm(detail(home("13950080002"), offer));
		// The form fills in the offer's loading port and my mobile on its own before fill starts.
		waitFor(() -> "南京 13950080002".equals(texts(b, R.id.zhuangzaigang, R.id.shoujihao)));
		fill(b, "130.5", "800");
		album(b, R.id.gridview, 50, picked("goods-a"), picked("goods-b"));
		click(b, R.id.saveship);
		toast("保存成功");
		JSONObject bid = server().store.findOne("ship_bid", "offer_id", offer);
		// The typed 130.5 is stored as 13050, a factor of 100; the rest are the fill values and
		// the offer's ports.
		assertEquals(me + " 13050 800 1 2 10 3 含税 " + day(5), fields(bid, "userid", "goods_price", "goods_hwzl",
				"goods_zzgk", "goods_xzgk", "goods_hwlx", "goods_lgsj", "goods_price_memo", "load_time"));
		assertEquals(2, bid.getString("goods_img_list").split("\\|").length);
		// After saving, the form opens GoodsOrShipActivity_.
		assertTrue(next(b) instanceof GoodsOrShipActivity_);
	}

	@Test
	public void aBidOutOfRangeIsRefusedWithItsMessage() throws Exception {
		String owner = verified("13950080011");
		String offer = shipOffer(owner, ship(owner, "长江802"), "12000");
		verified("13950080012");
		CanYuShipTouBiaoActivity.mDataList.clear();
		Activity b = bidForm(detail(home("13950080012"), offer));
		// Starts from a full bid whose price, 110, is below the minimum.
		fill(b, "110", "800");
		// Each case sets one field by its id name and expects that toast. The limits come from the
		// offer: 120.0 from 12000, and a weight of 500.
		String[][] refused = {{"baojia", "110", "请提高报价金额,不能小于120.0"}, {"huowuzhongliang", "499", "货物重量不能小于500吨"},
				{"zuojiahao", "12-34", "请输入有效座机号"}, {"shoujihao", "1395008", "请输入有效手机号"},
				{"shoujihao", "13950080012", "请添加货物图片"}};
		for (String[] r : refused) {
			// getIdentifier turns the id name into its R.id value at run time, so the cases can be
			// a table of strings.
			type(b, b.getResources().getIdentifier(r[0], "id", b.getPackageName()), r[1]);
			click(b, R.id.saveship);
			assertEquals(r[2], lastToast());
			type(b, R.id.baojia, "130");
			type(b, R.id.huowuzhongliang, "800");
			// After each case, the price, weight and landline are reset to valid values so the
			// next case fails only on its own field. The mobile keeps its last value, and the
			// final case restores it, leaving only the missing picture.
			type(b, R.id.zuojiahao, "");
		}
		// Meanwhile the owner cancels the offer: the server's refusal is shown.
		api("cancel_bid", owner, "stype", "2", "id", offer, "reason", "船期变更");
		// The picture is added only now, so the form passes its own checks and the submit reaches
		// the server.
		album(b, R.id.gridview, 50, picked("goods-c"));
		click(b, R.id.saveship);
		toast("该船盘已结束报价");
		// No bid is stored for the cancelled offer.
		assertTrue(server().store.find("ship_bid", "offer_id", offer).isEmpty());
	}
}
