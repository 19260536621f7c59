/*
 * Seeds eleven goods bids by the user, with the tenth awarded and the last offer expired, plus one
 * bid on another user's ship offer. It then opens My bids from home tab 1. It checks the goods
 * tab's first page of ten, the eleventh row loaded by a pull-up, a goods bid's detail and contact
 * dialog, and then the ship tab and its detail. The private helpers share no state; each works on
 * the list or activity it is given.
 */
package com.lanvenix.org.jht_app_android.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.GoodsApi;

/** My bids on both tabs and each kind of bid's detail. */
public class MyBidsTest extends MyBase {

	/** A bid of the carrier on a new goods offer of the owner; returns the offer. */
	private static String goodsBid(String owner, String carrier, String ship) throws Exception {
		// Each call makes a fresh 800-ton offer and bids 13000 on it; the memo "可两港直达" shows later
		// in the detail.
		String g = goods(owner, "800", "0");
		api("pub_bid_goods", carrier, "id", g, "ship_price", "13000", "ship_list", ship, "ship_price_memo", "可两港直达",
				"bidder_name", "孙船东", "bidder_mobile", "13755556666");
		return g;
	}

	private PullToRefreshListView myBids(String mobile, int list) throws Exception {
		Activity main = loginFromHome(mobile, "secret1");
		main.findViewById(R.id.tableMain).findViewWithTag(1).performClick();
		// next(main) is the activity the tab click started, and its list id picks the tab's list.
		return (PullToRefreshListView) next(main).findViewById(list);
	}

	/** The detail the row's button opens, once loaded. */
	private static Activity detail(PullToRefreshListView list, int position) throws Exception {
		row(list, position).findViewById(R.id.bidBtnWzMore).performClick();
		// The detail is started from the list's own activity, hence the cast of the list's
		// context.
		final Activity d = next((Activity) list.getContext());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A filled zongjia marks the detail as loaded.
				return text(d, R.id.zongjia).length() > 0;
			}
		});
		return d;
	}

	/** The field's label and value, as the screen shows them side by side. */
	private static String field(Activity a, int id) {
		View v = a.findViewById(id);
		// The label is taken as the first child of the value's parent, which fits rows laid out
		// label-first. Example: "货物重量=800吨".
		return ((TextView) ((ViewGroup) v.getParent()).getChildAt(0)).getText() + "=" + ((TextView) v).getText();
	}

	@Test
	public void myBidsAndTheirDetails() throws Exception {
		String me = verified("13971400001");
		String ship = ship(me, "苏报价1");
		String owner = newUser("13971400002", "secret1").getString("id");
		String g = "";
		// After the loop, g is the eleventh offer, whose validity is then moved two days back. Bid
		// i == 9, the tenth, is the awarded one.
		for (int i = 0; i < 11; i++) {
			g = goodsBid(owner, me, ship);
			if (i == 9) {
				GoodsApi.awardBid(server().store, server().store.find("goods_bid", "goods_id", g).get(0).getString("id"));
			}
		}
		server().store.get("goods", g).put("goods_validtime", day(-2));
		String shipOwner = verified("13971400003");
		String offer = shipOffer(shipOwner, ship(shipOwner, "苏船盘3"), "8000", "10000", "0");
		api("pub_bid_ship", me, "id", offer, "goods_price", "9000", "goods_zzgk", "3", "goods_xzgk", "2", "goods_hwlx", "10",
				"goods_hwzl", "2000", "load_time", day(4), "goods_lgsj", "3", "goods_img_list", img("cargo"), "bidder_name",
				"钱货主", "bidder_mobile", "13722223333");

		PullToRefreshListView goods = myBids("13971400001", R.id.hblist_view);
		Activity bids = (Activity) goods.getContext();
		// Newest first: the expired offer (3), then the awarded one (2), then eight of the nine
		// open bids fill the page of ten.
		col(goods, "status", "3,2,1,1,1,1,1,1,1,1");
		assertEquals("货盘报价(11)", text(bids, R.id.hbTview));
		// Seven characters cover the first two status names with their comma.
		assertEquals("已流标,已中标", col(goods, "status_name").substring(0, 7));
		assertEquals(R.drawable.zhongbiao + "", col(goods, "biaoshustatusimage").split(",")[1]);
		// 13000 shows as 130 per ton. 130 × 800 = 104000, shown as 10.4 in the list and as
		// 104000.0 in the detail.
		assertEquals("10.4 130", col(goods, "wodebaojia").split(",")[0] + " " + col(goods, "danjia").split(",")[0]);
		pullUp(goods);
		col(goods, "status", "3,2,1,1,1,1,1,1,1,1,1");

		Activity d = detail(goods, 1);
		assertEquals("货物重量=800吨", field(d, R.id.huowuzhongliang));
		assertEquals("货物种类=钢铁", field(d, R.id.huowuleixing));
		assertEquals("手机=13900000000", field(d, R.id.lianxifangshi));
		assertEquals("座机=025-66668888", field(d, R.id.zuoji));
		assertEquals("南京 武汉 散货船 苏报价1 130 104000.0 可两港直达", text(d, R.id.zhuangzaigang) + " " + text(d, R.id.xiezaigang)
				+ " " + text(d, R.id.chuanxingyaoqiu) + " " + text(d, R.id.chengyunchuanbo) + " " + text(d, R.id.baojia) + " "
				+ text(d, R.id.zongjia) + " " + text(d, R.id.baojiashuoming));
		// The first row's offer is the expired one, so its deadline text ends with the expired
		// mark.
		assertEquals(true, text(d, R.id.jiezhiriqi).endsWith("(已流标)"));
		click(d, R.id.lianxi);
		assertEquals("姓名: 王货主\n手机: 13900000000\n座机: 025-66668888",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString());

		click(bids, R.id.cbTview);
		assertEquals(View.VISIBLE, bids.findViewById(R.id.myCbLinear).getVisibility());
		// Switching the tab shows the ship-bid section and hides the goods one.
		assertEquals(View.GONE, bids.findViewById(R.id.myHbLinear).getVisibility());
		PullToRefreshListView ships = (PullToRefreshListView) bids.findViewById(R.id.cblist_view);
		// The ship-offer bid price of 9000 shows as 90.
		col(ships, "goods_price", "90");
		assertEquals("船盘报价(1)", text(bids, R.id.cbTview));
		Activity s = detail(ships, 1);
		assertEquals("手机=13911112222", field(s, R.id.lianxifangshi));
		assertEquals("座机=025-11112222", field(s, R.id.zuoji));
		assertEquals("南京 武汉 钢铁 1人 可装钢材", text(s, R.id.kongchuangangkou) + " " + text(s, R.id.mudigang) + " "
				+ text(s, R.id.huowuleixing) + " " + text(s, R.id.baojiarenshu) + " " + text(s, R.id.goodsxiangximiaoshu));
		assertEquals("货物重量=2000", field(s, R.id.baojia_zaizhong));
		// The total is 90 × 2000 tons = 180000.0.
		assertEquals("重庆 武汉 钢铁 90 180000.0", text(s, R.id.baojia_kaishigang) + " " + text(s, R.id.baojia_jieshugang) + " "
				+ text(s, R.id.baojia_type) + " " + text(s, R.id.baojia) + " " + text(s, R.id.zongjia));
	}
}
