/*
 * Robolectric tests of the goods and ship market lists, opened from home's `zhaoh` and `zhaoc`
 * buttons. Offers are seeded through `HomeBase` helpers, and a failed offer is made by setting its
 * `status` to "4" directly in the store. The tests check a first page of 10 rows in reverse
 * creation order, the next page after a pull up, and the 已流标 status filter. They also check the
 * bid button caption per offer state, and sharing from an offer's page.
 */
package com.lanvenix.org.jht_app_android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.wxapi.WXEntryActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The goods and ship markets, and sharing an offer. */
public class MarketTest extends HomeBase {

	private static List<String> ids(PullToRefreshListView list) {
		// Row ids are turned into strings, so they compare with the string ids the seeding helpers
		// return.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			ids.add(String.valueOf(row(list, i).get("id")));
		}
		return ids;
	}

	/** The row view of the offer. */
	private static View offer(PullToRefreshListView list, String id) {
		// `indexOf` gives -1 for an offer that is not loaded, so callers first wait with `shows`.
		return rowView(list, ids(list).indexOf(id));
	}

	/** Picks the entry of the status filter dialog the text view opens. */
	private static void filter(Activity market, int viewId, int entry) {
		market.findViewById(viewId).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// The picked position is passed as both position and id. Idling then runs the reload the
		// pick triggers.
		choices.performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the list holds the ids (besides others) with no row twice. */
	private static void shows(PullToRefreshListView list, List<String> want) throws Exception {
		waitFor(() -> {
			List<String> ids = ids(list);
			// The duplicate check catches a page that is appended twice on the pull up.
			return ids.containsAll(want) && new HashSet<String>(ids).size() == ids.size();
		});
	}

	/** Checks a page of the market, then the next one, then the status filter "已流标". */
	private static void market(Activity market, int listId, int filterId, List<String> open, String failed)
			throws Exception {
		// Row i must be `open[size-1-i]`. With 11 open offers, row 0 is the 11th created and row 9
		// the 2nd, so the first created appears only after the pull up.
		PullToRefreshListView list = (PullToRefreshListView) market.findViewById(listId);
		rows(list, 10);
		for (int i = 0; i < 10; i++) {
			assertEquals(open.get(open.size() - 1 - i), row(list, i).get("id"));
		}
		pullUp(list);
		shows(list, open);
		// The failed offer must not appear under the default filter.
		assertFalse(ids(list).contains(failed));
		// Entry 3 is the 已流标 filter, as the caption check confirms.
		filter(market, filterId, 3);
		assertEquals("已流标", ((TextView) market.findViewById(filterId)).getText().toString());
		shows(list, Arrays.asList(failed));
		// After filtering, every row must carry status "4".
		for (int i = 0; i < count(list); i++) {
			assertEquals("4", row(list, i).get("status"));
		}
	}

	@Test
	public void goodsMarketPagesFiltersAndOpensAnOffer() throws Exception {
		// Eleven goods are created, with amounts 601 to 611, which is one more than a page.
		String owner = verified("13961000001");
		List<String> open = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			open.add(goods(owner, String.valueOf(601 + i)));
		}
		String failed = goods(owner, "900");
		// The failed status is written into the stored record after creation.
		server().store.get("goods", failed).put("status", "4");
		MainJhtActivity_ main = home("13961000002");
		Activity market = open(tap(main.findViewById(R.id.zhaoh)));
		PullToRefreshListView list = (PullToRefreshListView) market.findViewById(R.id.list_view);
		rows(list, 10);
		assertEquals("南京-武汉", row(list, 0).get("qishidi"));
		// Row 0 is the last created offer, so its amount is "611".
		assertEquals("611", row(list, 0).get("goodNum"));
		market(market, R.id.list_view, R.id.txtGoodsSel, open, failed);
		// The failed offer's row is reachable only under the 已流标 filter. Its item layout opens the
		// detail page with `goodsid`.
		Intent page = tap(offer(list, failed).findViewById(R.id.itemLayout));
		assertEquals(GoodsInfoActivity_.class.getName(), target(page));
		assertEquals(failed, page.getStringExtra("goodsid"));
	}

	@Test
	public void shipMarketPagesFiltersAndOpensAnOffer() throws Exception {
		String owner = verified("13961000003");
		String ship = ship(owner, "皖市场003");
		List<String> open = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			// Prices run 8000, 8100, up to 9000. The failed offer is priced 9900.
			open.add(shipOffer(owner, ship, String.valueOf(8000 + i * 100)));
		}
		String failed = shipOffer(owner, ship, "9900");
		server().store.get("ship_offer", failed).put("status", "4");
		MainJhtActivity_ main = home("13961000004");
		Activity market = open(tap(main.findViewById(R.id.zhaoc)));
		// The ship tab shows the ship list and hides the goods list.
		assertEquals(View.VISIBLE, market.findViewById(R.id.shipView).getVisibility());
		assertEquals(View.GONE, market.findViewById(R.id.goodsView).getVisibility());
		PullToRefreshListView list = (PullToRefreshListView) market.findViewById(R.id.shipListView);
		rows(list, 10);
		assertEquals("南京", row(list, 0).get("ship_kcgk"));
		assertEquals("武汉", row(list, 0).get("ship_yxmdgk"));
		// Row 0 is the 11th offer, priced 8000 + 10 × 100 = 9000, and its cell shows "90".
		assertEquals("90", ((TextView) rowView(list, 0).findViewById(R.id.zuidajiage)).getText().toString());
		market(market, R.id.shipListView, R.id.txtShipSel, open, failed);
		// Tapping a ship row itself opens its page with `shipid`.
		Intent page = tap(offer(list, failed));
		assertEquals(ShipInfoActivity_.class.getName(), target(page));
		assertEquals(failed, page.getStringExtra("shipid"));
	}

	@Test
	public void quoteButtonFollowsTheOffersState() throws Exception {
		String owner = verified("13961000005");
		String me = verified("13961000006");
		String myShip = ship(me, "皖报价006");
		String[] state = new String[5];
		state[0] = goods(me, "501");
		state[1] = goods(owner, "502");
		// The bid is placed through the API with my ship, so `state[1]` reads as already quoted.
		api("pub_bid_goods", me, "id", state[1], "ship_price", "13000", "ship_list", myShip, "bidder_name", "李四",
				"bidder_mobile", "13961000006");
		state[2] = goods(owner, "503");
		server().store.get("goods", state[2]).put("status", "2");
		state[3] = goods(owner, "504");
		server().store.get("goods", state[3]).put("status", "4");
		state[4] = goods(owner, "505");
		MainJhtActivity_ main = home("13961000006");
		Activity market = open(tap(main.findViewById(R.id.zhaoh)));
		PullToRefreshListView list = (PullToRefreshListView) market.findViewById(R.id.list_view);
		waitFor(() -> count(list) > 0);
		// Entry 0 is picked, and the list must then hold all five offers, including those with
		// status "2" and "4".
		filter(market, R.id.txtGoodsSel, 0);
		shows(list, Arrays.asList(state));
		String[] button = { "立即报价", "已报价", "交易达成", "已流标", "立即报价" };
		for (int i = 0; i < state.length; i++) {
			assertEquals(button[i], ((TextView) offer(list, state[i]).findViewById(R.id.btnTb)).getText().toString());
		}
		// Bidding on my own goods shows a message instead of starting a screen.
		offer(list, state[0]).findViewById(R.id.btnTb).performClick();
		assertEquals("这是您自己发布的货盘",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString());
		// An open offer starts the bid screen with its `goodsid`.
		Intent bid = tap(offer(list, state[4]).findViewById(R.id.btnTb));
		assertEquals(state[4], bid.getStringExtra("goodsid"));
	}

	@Test
	public void shareAnOfferFromItsPage() throws Exception {
		String owner = verified("13961000007");
		String id = goods(owner, "777");
		MainJhtActivity_ main = home("13961000008");
		Activity market = open(tap(main.findViewById(R.id.zhaoh)));
		PullToRefreshListView list = (PullToRefreshListView) market.findViewById(R.id.list_view);
		shows(list, Arrays.asList(id));
		Activity page = open(tap(offer(list, id).findViewById(R.id.goodsInfo)));
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The open-share count is read before clicking so that exactly one new share can be
		// detected.
		int before = share.getOpenShareCount();
		// The click is repeated inside the wait until one share opens, as the page may not be
		// ready on the first click.
		waitFor(() -> {
			click(page, R.id.operation);
			return share.getOpenShareCount() == before + 1;
		});
		// The content is passed as the failure message, so a mismatch prints what was shared.
		assertTrue(share.getShareContent(), share.getShareContent().startsWith("钢铁 777吨，受载日期"));
		assertTrue(share.getShareContent().endsWith("get_goods_bid_detail?id=" + id));
		assertEquals("货盘：南京-武汉", share.getShareMedia().getTitle());
		// The share image URL is the offer's stored `goods_img`.
		assertEquals(server().store.get("goods", id).getString("goods_img"), share.getShareMedia().toUrl());
		// WeChat answers the share through the app's callback screen where it looks for it, which closes itself.
		Intent callback = shadowOf(page).getNextStartedActivity();
		assertEquals("com.lanvenix.org.jht_app_android.wxapi.WXEntryActivity", callback.getComponent().getClassName());
		// `targetActivity` is set when the resolved component is an activity-alias. This checks
		// that the alias leads to `WXEntryActivity`.
		String screen = page.getPackageManager().resolveActivity(callback, 0).activityInfo.targetActivity;
		assertEquals(WXEntryActivity.class.getName(), screen);
		// Built with the callback intent, the screen must already be finishing once setup ends.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
	}
}
