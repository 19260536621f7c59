/*
 * Seeds the user's own goods offers in every status (awarded, expired, nine open and a draft) and
 * opens My goods from home tab 2. It cancels an open offer with a reason and walks the status
 * filter. It deletes the draft, pages with a pull-up, checks a cancel the server refuses, and
 * opens an offer's detail with the owner's rating and the edit path for drafts. Each test logs in
 * its own newly made user, so their data never mixes.
 */
package com.lanvenix.org.jht_app_android.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipSelActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.GoodsApi;

/** My goods offers by status, and one of them. */
public class MyGoodsTest extends MyBase {

	/** A goods offer of the owner that a carrier bid on. */
	private static String bidOn(String owner, String carrier, String ship) throws Exception {
		String g = goods(owner, "800", "0");
		// One bid is enough for awardBid to find it by goods_id.
		api("pub_bid_goods", carrier, "id", g, "ship_price", "13000", "ship_list", ship, "bidder_name", "赵船东",
				"bidder_mobile", "13700001111");
		return g;
	}

	private PullToRefreshListView myGoods(String mobile) throws Exception {
		Activity main = loginFromHome(mobile, "secret1");
		main.findViewById(R.id.tableMain).findViewWithTag(2).performClick();
		return (PullToRefreshListView) next(main).findViewById(R.id.list_view);
	}

	@Test
	public void myGoodsOffersByStatus() throws Exception {
		String me = newUser("13971200001", "secret1").getString("id");
		String carrier = verified("13971200002");
		String won = bidOn(me, carrier, ship(carrier, "苏货运1"));
		GoodsApi.awardBid(server().store, server().store.find("goods_bid", "goods_id", won).get(0).getString("id"));
		server().store.get("goods", goods(me, "800", "0")).put("goods_validtime", day(-2));
		String open = "";
		for (int i = 0; i < 9; i++) {
			// Weights 1000 to 1008 tell the nine open offers apart, and open ends as the newest,
			// 1008.
			open = goods(me, String.valueOf(1000 + i), "0");
		}
		String draft = goods(me, "900", "1");

		PullToRefreshListView list = myGoods("13971200001");
		Activity screen = (Activity) list.getContext();
		// Before any filter is picked, the list holds only the nine open offers, newest first,
		// without the draft.
		col(list, "weight", "1008,1007,1006,1005,1004,1003,1002,1001,1000");
		// Cancelling an open offer asks for the reason.
		row(list, 1).findViewById(R.id.trash).performClick();
		// An empty reason is refused with a toast, so the trash tap is repeated with a real
		// reason.
		answer("", DialogInterface.BUTTON_POSITIVE);
		assertEquals("请填入有效值", ShadowToast.getTextOfLatestToast());
		row(list, 1).findViewById(R.id.trash).performClick();
		answer("货物已另行安排", DialogInterface.BUTTON_POSITIVE);
		toast("删除成功");
		// The row reads 已取消 at once, and the server stores status "3" with the reason.
		assertEquals("已取消", ((android.widget.Button) row(list, 1).findViewById(R.id.btnGodSel)).getText().toString());
		JSONObject cancelled = server().store.get("goods", open);
		assertEquals("3", cancelled.getString("status"));
		assertEquals("货物已另行安排", cancelled.getString("cancel_reason"));

		// The index is the filter option, and option n lists offers of status n. After the cancel,
		// option 1 leaves eight open offers. The loop ends on option 5, the drafts, for the next
		// step.
		String[] byStatus = { "", "1,1,1,1,1,1,1,1", "2", "3", "4", "5" };
		for (int option = 1; option < 6; option++) {
			pick(screen, R.id.txtGoodsSel, option);
			col(list, "setatus", byStatus[option]);
		}
		// Deleting a draft.
		row(list, 1).findViewById(R.id.trash).performClick();
		toast("删除成功");
		col(list, "setatus", "");
		assertNull(server().store.get("goods", draft));

		pick(screen, R.id.txtGoodsSel, 0);
		// Option 0 lists every status except the deleted draft, ten per page, so the awarded offer
		// only arrives with the pull-up.
		col(list, "setatus", "3,1,1,1,1,1,1,1,1,4");
		pullUp(list);
		col(list, "setatus", "3,1,1,1,1,1,1,1,1,4,2");
	}

	@Test
	public void cancellingAnOfferTheServerClosedMeanwhile() throws Exception {
		String me = newUser("13971200003", "secret1").getString("id");
		String g = goods(me, "800", "0");
		PullToRefreshListView list = myGoods("13971200003");
		col(list, "id", g);
		// The offer expires on the server while the list still shows it open. The cancel is
		// refused, and the server keeps status "4".
		server().store.get("goods", g).put("goods_validtime", day(-2));
		row(list, 1).findViewById(R.id.trash).performClick();
		answer("不运了", DialogInterface.BUTTON_POSITIVE);
		toast("只能取消竞标中的货盘");
		assertEquals("4", server().store.get("goods", g).getString("status"));
	}

	@Test
	public void oneOfferWithItsOwnersRating() throws Exception {
		String me = newUser("13971200004", "secret1").getString("id");
		String carrier = newUser("13971200005", "secret1").getString("id");
		JSONObject order = new JSONObject();
		order.put("uid_a", me);
		order.put("uid_b", carrier);
		// The order and its comment are stored directly. Their values feed the owner's stats on
		// the detail: one order of 1500 tons and a rating of 4.
		order.put("status", "63");
		order.put("goods_hwzl", "1500");
		server().store.insert("order", order);
		JSONObject review = new JSONObject();
		review.put("order_id", order.getString("id"));
		review.put("userid", carrier);
		review.put("target_type", "2");
		review.put("avg_score", "4");
		server().store.insert("comment", review);
		String draft = goods(me, "900", "1");
		String g = goods(me, "800", "0");

		PullToRefreshListView list = myGoods("13971200004");
		// The default list shows the open offer but not the draft.
		col(list, "id", g);
		row(list, 1).findViewById(R.id.goodsInfo).performClick();
		final Activity info = next((Activity) list.getContext());
		// The wait needs both the offer's fields and the owner's stats to be filled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.goods_hwzl).length() > 0 && text(info, R.id.order_suc_count).length() > 0;
			}
		});
		assertEquals("南京 武汉 800吨 钢铁 散货船 3天 120--150 (元/吨) 袋装钢材", text(info, R.id.goods_zzgk) + " "
				+ text(info, R.id.goods_xzgk) + " " + text(info, R.id.goods_hwzl) + " " + text(info, R.id.goods_hwlx) + " "
				+ text(info, R.id.goods_cxyq) + " " + text(info, R.id.goods_lgsj) + " " + text(info, R.id.xianjia) + " "
				+ text(info, R.id.goods_content));
		assertEquals("1 1500吨", text(info, R.id.order_suc_count) + " " + text(info, R.id.order_goods_weight));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_pingjia).getVisibility());
		assertEquals(4, ((RatingBar) info.findViewById(R.id.order_user_comment)).getNumStars());
		click(info, R.id.txtLxfs);
		assertEquals("姓名:王货主\n手机:13900000000\n座机:025-66668888",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString());
		// On an open offer, goodstoubiao starts ShipSelActivity_ with the offer's id.
		click(info, R.id.goodstoubiao);
		Intent choose = shadowOf(info).getNextStartedActivity();
		assertEquals(ShipSelActivity_.class.getName(), choose.getComponent().getClassName());
		assertEquals(g, choose.getStringExtra("id"));

		// Option 5 lists the drafts. On a draft the same button reads 编辑 and starts
		// ReleaseGoodsActivity_ with the draft's id.
		pick((Activity) list.getContext(), R.id.txtGoodsSel, 5);
		col(list, "id", draft);
		row(list, 1).findViewById(R.id.goodsInfo).performClick();
		final Activity edit = next((Activity) list.getContext());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(edit, R.id.goodstoubiao).equals("编辑");
			}
		});
		click(edit, R.id.goodstoubiao);
		Intent release = shadowOf(edit).getNextStartedActivity();
		assertEquals(ReleaseGoodsActivity_.class.getName(), release.getComponent().getClassName());
		assertEquals(draft, release.getStringExtra("id"));
	}
}
