/*
 * Checks two of the user's own screens against data built by the tests. The first is the credit
 * page, with its average stars and its reviews on two tabs. The second is the message inbox, with
 * paging, reading and deleting, and the system notices that can open a web link. Reviews are
 * written through api calls as the other side would write them, and messages are put straight into
 * the store with MessageApi. Each test uses its own block of mobile(n, k), so their users differ.
 */
package com.lanvenix.org.jht_app_android.mytwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCreditActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyMessageActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyNewsInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MySysMessageInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MySysNewsActivity_;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.webViewActivity.GongGaoWebInfoActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.MessageApi;

/** My credit; my messages and the system notices. */
public class CreditMessagesTest extends RecordsBase {

	/** A goods owner's (target "1") or ship owner's ("2") review of the other side, once confirmed. */
	static void review(String by, String order, String target, String stars, String text) throws Exception {
		// The order must be confirmed before it is commented, hence the two calls in this order
		// with the same user, order and target.
		api("confirm_order_status", by, "order_id", order, "target_type", target);
		api("add_order_comment", by, "order_id", order, "target_type", target, "avg_score", stars, "contents", text);
	}

	/** The star header of a review list (after the pull list's own header row). */
	static View header(ListView list) {
		// The star header is the last of the list's header views, so its position is the header
		// count minus one. Building it from the adapter reads it without any scrolling.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	@Test
	public void myCreditShowsTheAverageStarsAndTheReviewsOnBothTabs() throws Exception {
		String a = verified(mobile(4, 1), PWD);
		String shipA = ship(a, "乙轮", "ship_zzl", "2000");
		String b = verified(mobile(4, 2), PWD);
		String shipB = ship(b, "丙轮", "ship_zzl", "2000");
		// The other side writes two reviews, 5 then 3 stars, on two orders carried by their ship.
		// Their average of 4 is what the goods tab shows, and the newer 3-star review is listed
		// first.
		for (String stars : new String[] {"5", "3"}) {
			String o = freeOrder(b, "2", mobile(4, 1));
			carry(o, b, shipB);
			review(b, o, "2", stars, "货主" + stars + "星");
		}
		// A third order is carried by my ship and gets a single 5-star review with target "1". It
		// appears only on the ship tab.
		String o = freeOrder(b, "1", mobile(4, 1));
		carry(o, a, shipA);
		review(b, o, "1", "5", "船主守时");
		MainJhtActivity_ main = loginFromHome(mobile(4, 1), PWD);
		menu(main, 6);
		final MyCreditActivity_ credit = started(MyCreditActivity_.class).get();
		// Both tab titles carry the review counts, and they are filled only once the data arrives.
		waitFor(() -> text(credit, R.id.hbTview).equals("货盘评价（2)") && text(credit, R.id.cbTview).equals("船盘评价(1)"));
		ListView goods = list(credit, R.id.hblist_view);
		assertEquals("4星", text(header(goods), R.id.textView16));
		assertEquals("船主评价(2)", text(header(goods), R.id.textView17));
		// Four children, matching the average of 4.
		assertEquals(4, ((LinearLayout) header(goods).findViewById(R.id.ll)).getChildCount());
		assertEquals(2, rows(goods));
		View newest = row(goods, 0);
		assertEquals("用***", text(newest, R.id.name));
		assertEquals("货主3星", text(newest, R.id.textView19));
		click(credit, R.id.cbTview);
		ListView ships = list(credit, R.id.cblist_view);
		assertEquals(View.VISIBLE, credit.findViewById(R.id.myCbLinear).getVisibility());
		assertEquals("5星", text(header(ships), R.id.textView16));
		assertEquals("船主守时", text(row(ships, 0), R.id.textView19));
	}

	@Test
	public void myMessagesPageOpenAndDeleteAndTheNoticesOpenTheirLink() throws Exception {
		String a = newUser(mobile(5, 1), PWD).getString("id");
		String o = freeOrder(a, "1", mobile(5, 2));
		// There are eleven messages at ten per page, so the second page holds only the oldest one,
		// 消息1, which is the row deleted later. The linked message is sent last, so it heads the
		// first page.
		for (int i = 1; i <= 10; i++) {
			MessageApi.send(server().store, a, "消息" + i, "内容" + i, "", "");
		}
		String linked = MessageApi.send(server().store, a, "新订单", "订单已创建", "order_detail", o).getString("id");
		MainJhtActivity_ main = loginFromHome(mobile(5, 1), PWD);
		grid(main, 4);
		final MyMessageActivity_ m = started(MyMessageActivity_.class).get();
		final ListView list = (ListView) m.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		// Scrolling to the end loads the next page.
		list.setSelection(9);
		// Nothing scrolls the list in the test, so the short idle lets the selection settle before
		// the scroll-state callback is fired by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		waitFor(() -> list.getCount() == 11);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("新订单", text(first, R.id.title));
		first.findViewById(R.id.txtLinear).performClick();
		final MyNewsInfoActivity_ info = started(MyNewsInfoActivity_.class).get();
		waitFor(() -> text(info, R.id.txtContext).equals("订单已创建"));
		// Opening a message marks it read on the server.
		assertEquals("1", server().store.get("message", linked).getString("is_read"));
		// The linked message's button opens the order named as its link target.
		click(info, R.id.btnInfo);
		assertEquals(o, started(MyOrderInfoActivity_.class).get().getIntent().getStringExtra("id"));
		String oldest = server().store.findOne("message", "title", "消息1").getString("id");
		// Position 10 is the last row, the oldest message. Deleting it removes both the row and
		// the stored message.
		list.getAdapter().getView(10, null, list).findViewById(R.id.txtDelete).performClick();
		waitToast("删除成功");
		assertEquals(10, list.getCount());
		assertNull(server().store.get("message", oldest));
		// The notices: the newest links to a web page.
		click(m, R.id.myNotice);
		// The same ListView now holds the three notices. Position 0 is the newest one, with id
		// "3", and its detail shows a link button.
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		final MySysMessageInfoActivity_ notice = started(MySysMessageInfoActivity_.class).get();
		waitFor(() -> notice.findViewById(R.id.btnSysInfo).getVisibility() == View.VISIBLE);
		assertEquals("运单轨迹功能上线", text(notice, R.id.txtTitle));
		click(notice, R.id.btnSysInfo);
		Activity web = started(GongGaoWebInfoActivity_.class).get();
		assertEquals(server().store.get("notice", "3").getString("wb_link"),
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// The notice list of its own (nothing starts it) opens a notice too.
		final Activity news = Robolectric.buildActivity(MySysNewsActivity_.class).setup().get();
		final ListView all = (ListView) news.findViewById(R.id.list_view);
		waitFor(() -> all.getAdapter() != null && all.getCount() == 3);
		// Position 2 is the oldest notice. It has no link, so its button stays gone.
		all.performItemClick(null, 2, 2);
		final MySysMessageInfoActivity_ first1 = started(MySysMessageInfoActivity_.class).get();
		waitFor(() -> text(first1, R.id.txtTitle).equals("平台服务协议更新公告"));
		assertEquals(View.GONE, first1.findViewById(R.id.btnSysInfo).getVisibility());
	}
}
