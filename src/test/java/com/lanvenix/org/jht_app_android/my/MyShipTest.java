/*
 * Drives the ship owner's "my ship offers" screens end to end against the test server, seeding
 * offers, bids and orders straight into server().store or through api calls. The helpers chain one
 * path: myShips logs in and opens the list, open taps a row and waits for the detail, and confirm
 * goes on from that detail through the bid picker to the order confirmation. Each test registers
 * its own mobiles, so their rows never overlap. Prices are kept in hundredths of the shown yuan,
 * so an offer priced 8000 is listed as 80元/吨.
 */
package com.lanvenix.org.jht_app_android.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsSelActivity_;
import com.lanvenix.org.jht_app_android.activity.my.ConfirmOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.ShipApi;

/** My ship offers by status, one of them, and accepting a goods bid on it. */
public class MyShipTest extends MyBase {

	/** A goods owner's bid on the offer: 2000 t at 90 元/吨; returns the bid's id. */
	private static String bid(String offer, String shipper) throws Exception {
		// The goods_price of 9000 together with goods_hwzl 2000 is what the confirmation's total
		// is built from: 9000 × 2000 = 18,000,000 stored units.
		return api("pub_bid_ship", shipper, "id", offer, "goods_price", "9000", "goods_zzgk", "1", "goods_xzgk", "2",
				"goods_hwlx", "10", "goods_hwzl", "2000", "load_time", day(4), "goods_lgsj", "3", "goods_price_memo", "含装卸",
				"goods_img_list", img("cargo"), "bidder_name", "钱货主", "bidder_mobile", "13722223333", "bidder_tel",
				"025-33334444").getString("bid_id");
	}

	private PullToRefreshListView myShips(String mobile) throws Exception {
		// The tab tagged 3 in tableMain starts the offer list, and next(main) returns that newly
		// started activity.
		Activity main = loginFromHome(mobile, "secret1");
		main.findViewById(R.id.tableMain).findViewWithTag(3).performClick();
		return (PullToRefreshListView) next(main).findViewById(R.id.list_view);
	}

	/** Opens the row's offer and waits for it. */
	private static Activity open(PullToRefreshListView list, int position) throws Exception {
		// Position 1 is the first offer because the pull-to-refresh list keeps its own header at
		// 0. The detail loads asynchronously, so waiting on both ship_kcgk and ship_content keeps
		// callers from reading empty fields.
		list.getRefreshableView().performItemClick(null, position, position);
		final Activity info = next((Activity) list.getContext());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.ship_kcgk).length() > 0 && text(info, R.id.ship_content).length() > 0;
			}
		});
		return info;
	}

	/** The text of the label that stands before the view in its line. */
	private static String label(View row, int id) {
		View v = row.findViewById(id);
		ViewGroup line = (ViewGroup) v.getParent();
		// Needs the view not to be the first child of its parent, and the child just before it to
		// be a TextView; otherwise the index is -1 or the cast fails.
		return ((TextView) line.getChildAt(line.indexOfChild(v) - 1)).getText().toString();
	}

	@Test
	public void myShipOffersByStatus() throws Exception {
		// Seeds, oldest first: one offer awarded to a bid, one pushed two days past its validity,
		// nine open ones and a draft (last argument "1"), so every status has at least one row.
		String me = verified("13971300001");
		String ship = ship(me, "苏船运1");
		String won = shipOffer(me, ship, "8000", "10000", "0");
		ShipApi.awardBid(server().store, bid(won, verified("13971300002")));
		server().store.get("ship_offer", shipOffer(me, ship, "8000", "10000", "0")).put("ship_validtime", day(-2));
		String open = "";
		for (int i = 0; i < 9; i++) {
			open = shipOffer(me, ship, "8000", "10000", "0");
		}
		String draft = shipOffer(me, ship, "8000", "10000", "1");

		// The first load lists only the nine open offers; the draft, though newest, and the
		// expired and awarded offers appear only under other filters.
		PullToRefreshListView list = myShips("13971300001");
		Activity screen = (Activity) list.getContext();
		col(list, "status", "1,1,1,1,1,1,1,1,1");
		// 8000 is shown as 80 per tonne, and no bid has been made on these offers.
		assertEquals("80元/吨 0人", col(list, "min_price").substring(0, 5) + " " + col(list, "bid_count").substring(0, 2));
		// The labels say what the row shows: the offer's validity and the day the ship is empty.
		assertEquals("有效期: 空船时间:", label(row(list, 1), R.id.chuanxing) + " " + label(row(list, 1), R.id.youxiaoqi));
		// Trashing an open offer asks for a reason. The confirmed dialog cancels it to status 3
		// and keeps the record with that reason, and the row's button then reads 已取消.
		row(list, 1).findViewById(R.id.trash).performClick();
		answer("船期有变", DialogInterface.BUTTON_POSITIVE);
		toast("删除成功");
		col(list, "status", "3,1,1,1,1,1,1,1,1");
		assertEquals("已取消", ((TextView) row(list, 1).findViewById(R.id.btnGodSel)).getText().toString());
		assertEquals("船期有变", server().store.get("ship_offer", open).getString("cancel_reason"));

		// Index 0 is a placeholder so option numbers index the array directly. Options 1 to 5 each
		// list one status, from 1 to 5, and the draft is the only status 5 row.
		String[] byStatus = { "", "1,1,1,1,1,1,1,1", "2", "3", "4", "5" };
		for (int option = 1; option < 6; option++) {
			pick(screen, R.id.txtShipSel, option);
			col(list, "status", byStatus[option]);
		}
		// The loop leaves the draft filter selected, so row 1 is the draft. Trashing a draft shows
		// no reason dialog and deletes the record outright, which is why the store no longer has
		// it.
		row(list, 1).findViewById(R.id.trash).performClick();
		toast("删除成功");
		col(list, "status", "");
		assertNull(server().store.get("ship_offer", draft));

		// Option 0 shows every status, newest first, ten per page: the cancelled offer, the eight
		// open ones and the expired one. Only a pull-up brings the oldest offer, the awarded one.
		pick(screen, R.id.txtShipSel, 0);
		col(list, "status", "3,1,1,1,1,1,1,1,1,4");
		pullUp(list);
		col(list, "status", "3,1,1,1,1,1,1,1,1,4,2");
	}

	@Test
	public void oneShipOfferWithItsOwnersRating() throws Exception {
		// The owner's rating is seeded directly: an order between the shipper and me, and a
		// five-star review by the shipper with target_type "1". The detail's ll_pingjia block and
		// its five-star RatingBar reflect that review.
		String me = verified("13971300003");
		String shipper = newUser("13971300004", "secret1").getString("id");
		JSONObject order = new JSONObject();
		order.put("uid_a", shipper);
		order.put("uid_b", me);
		order.put("status", "63");
		order.put("goods_hwzl", "2500");
		server().store.insert("order", order);
		JSONObject review = new JSONObject();
		review.put("order_id", order.getString("id"));
		review.put("userid", shipper);
		review.put("target_type", "1");
		review.put("avg_score", "5");
		server().store.insert("comment", review);
		String ship = ship(me, "苏船运3");
		// The draft is created first so that the open offer is the newest. The default list shows
		// only the open offer, which col checks before row 1 is opened.
		String draft = shipOffer(me, ship, "8000", "10000", "1");
		String offer = shipOffer(me, ship, "8000", "10000", "0");

		PullToRefreshListView list = myShips("13971300003");
		col(list, "id", offer);
		Activity info = open(list, 1);
		assertEquals("南京 武汉 钢铁 80--100  元/吨 可装钢材 苏船运3 0", text(info, R.id.ship_kcgk) + " "
				+ text(info, R.id.ship_yxmddgk) + " " + text(info, R.id.ship_type) + " " + text(info, R.id.ship_height) + " "
				+ text(info, R.id.ship_width) + " " + text(info, R.id.ship_chishui) + " " + text(info, R.id.ship_hwyq));
		// The 1 and the 2500 match the single seeded order and its goods_hwzl.
		assertEquals("1 2500", text(info, R.id.ship_content) + " " + text(info, R.id.ship_price));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_pingjia).getVisibility());
		assertEquals(5, ((RatingBar) info.findViewById(R.id.view_count)).getNumStars());
		click(info, R.id.txtLxfs);
		assertEquals("姓名：李船东\n手机：13911112222\n座机：025-11112222",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString());
		// On an open offer, the confirm button goes on to choosing among its goods bids and passes
		// the offer id.
		click(info, R.id.queding);
		Intent choose = shadowOf(info).getNextStartedActivity();
		assertEquals(GoodsSelActivity_.class.getName(), choose.getComponent().getClassName());
		assertEquals(offer, choose.getStringExtra("id"));

		// Filter 5 lists the draft. Its detail turns the same button into 编辑, which reopens the
		// release form with the draft's id.
		pick((Activity) list.getContext(), R.id.txtShipSel, 5);
		col(list, "id", draft);
		Activity edit = open(list, 1);
		assertEquals("编辑", text(edit, R.id.queding));
		click(edit, R.id.queding);
		Intent release = shadowOf(edit).getNextStartedActivity();
		assertEquals(ReleaseShipActivity_.class.getName(), release.getComponent().getClassName());
		assertEquals(draft, release.getStringExtra("id"));
	}

	/** From my ship offers to the confirmation of its goods bid. */
	private Activity confirm(String mobile, String offer) throws Exception {
		// Needs exactly one goods bid on the offer, because rows(bids, 1) checks the count before
		// its select button is tapped. The total is filled asynchronously, hence the wait before
		// returning.
		PullToRefreshListView list = myShips(mobile);
		col(list, "id", offer);
		Activity info = open(list, 1);
		click(info, R.id.queding);
		Activity sel = next(info);
		PullToRefreshListView bids = (PullToRefreshListView) sel.findViewById(R.id.cplist_view);
		rows(bids, 1);
		row(bids, 1).findViewById(R.id.btnGodSel).performClick();
		final Activity confirm = next(sel);
		assertEquals(ConfirmOrderActivity_.class, confirm.getClass());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(confirm, R.id.zongjia).length() > 0;
			}
		});
		return confirm;
	}

	@Test
	public void acceptAGoodsBidOnMyShipOffer() throws Exception {
		String me = verified("13971300006");
		String offer = shipOffer(me, ship(me, "苏船运6"), "8000", "10000", "0");
		String bid = bid(offer, verified("13971300007"));
		Activity confirm = confirm("13971300006", offer);
		// The prefilled 18.0 is 18,000,000 stored units divided by 1,000,000. Typing 17.5 is
		// stored as 17500000 on the new order, the same scale in reverse.
		assertEquals("18.0 2000 钢铁 南京 武汉", text(confirm, R.id.zongjia) + " " + text(confirm, R.id.huowuzhongliang) + " "
				+ text(confirm, R.id.huowuleixing) + " " + text(confirm, R.id.zhuangzaigang) + " "
				+ text(confirm, R.id.xiezaigang));
		((TextView) confirm.findViewById(R.id.zongjia)).setText("17.5");
		click(confirm, R.id.queding);
		toast("选标成功");
		// Accepting creates the order for this bid and moves the offer to status 2, the awarded
		// status the filters use. The app then opens that order's detail.
		JSONObject order = server().store.find("order", "bid_id", bid).get(0);
		assertEquals("17500000", order.getString("order_amount_real"));
		assertEquals("2", server().store.get("ship_offer", offer).getString("status"));
		Activity opened = next(confirm);
		assertEquals(MyOrderInfoActivity_.class, opened.getClass());
		assertEquals(order.getString("id"), opened.getIntent().getStringExtra("id"));
	}

	@Test
	public void confirmingNeedsATotalTheServerTakes() throws Exception {
		String me = verified("13971300008");
		String offer = shipOffer(me, ship(me, "苏船运8"), "8000", "10000", "0");
		bid(offer, verified("13971300009"));
		Activity confirm = confirm("13971300008", offer);
		((TextView) confirm.findViewById(R.id.zongjia)).setText("");
		// There are three refusals in turn. An empty total is stopped on the phone with a dialog,
		// and a zero total with a toast. A valid 18 is refused only by the server, because the
		// offer has been moved to status 3 in the store; no order is ever created for me.
		click(confirm, R.id.queding);
		assertEquals("总价不能为空", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString());
		((TextView) confirm.findViewById(R.id.zongjia)).setText("0");
		click(confirm, R.id.queding);
		toast("请输入正确的总价");
		server().store.get("ship_offer", offer).put("status", "3");
		((TextView) confirm.findViewById(R.id.zongjia)).setText("18");
		click(confirm, R.id.queding);
		toast("该报价已不能选标");
		assertEquals(0, server().store.find("order", "uid_b", me).size());
	}
}
