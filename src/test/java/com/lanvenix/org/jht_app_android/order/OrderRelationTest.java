/*
 * Robolectric tests of inviting users to follow an order. openInvites logs in as the ship owner,
 * opens the order detail and its title menu, and waits for the invite screen. invite fills that
 * screen's dialog and sends it, and rows counts the listed relations. The second test lowers the
 * server's relation limit through its settings and restores it in a finally block, so later tests
 * see the default.
 */
package com.lanvenix.org.jht_app_android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.order.OrderAddOtherUser_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Users invited to follow an order, and the limit the server sets. */
public class OrderRelationTest extends OrderTestBase {

	/** From the order's detail: the title menu's "邀请关注", past the real-name check. */
	private Activity openInvites(String mobile) throws Exception {
		final Activity info = openFirstOrder(loginFromHome(mobile, PWD), false);
		tap(info.findViewById(R.id.operation));
		Activity menu = next(info);
		// The menu's items are found by view id, and id 1 holds 邀请关注.
		assertEquals("邀请关注", text(menu, 1));
		tap(menu.findViewById(1));
		// The invite screen starts only after the real-name check answers, so the test waits until
		// a started activity is queued.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(info).peekNextStartedActivity() != null;
			}
		});
		Activity invites = next(info);
		assertTrue(invites instanceof OrderAddOtherUser_);
		return invites;
	}

	/** Fills the invite dialog (type: the row of the type list) and sends it. */
	private static void invite(Activity invites, String name, int type, String mobile) {
		ShadowToast.reset();
		tap(invites.findViewById(R.id.operation));
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.add_txt_name)).setText(name);
		((TextView) d.findViewById(R.id.add_txt_phone)).setText(mobile);
		((TextView) d.findViewById(R.id.add_txt_content)).setText("卸货港联系");
		// A negative type leaves the type unpicked, so the client's check for it can be reached.
		if (type >= 0) {
			tap(d.findViewById(R.id.add_txt_type));
			ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
			// The type list opens in its own dialog, and an item click picks the row.
			types.performItemClick(null, type, type);
			idle();
		}
		tap(d.findViewById(R.id.finish_btn));
	}

	private static Callable<Boolean> rows(final Activity invites, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) invites.findViewById(R.id.lishiItems)).getChildCount() == count;
			}
		};
	}

	@Test
	public void inviteAUserToFollowTheOrderAndListThem() throws Exception {
		String goodsOwner = verified("13970030001", PWD);
		verified("13970030002", PWD);
		String orderId = order(goodsOwner, "13970030002");
		Activity invites = openInvites("13970030002");
		// With no relations yet, the screen says so when it opens.
		waitForToast("没有已关联用户，可邀请...");
		invite(invites, "王港务", 2, "13970030003");
		waitForToast("邀请关联用户成功！");
		waitFor(rows(invites, 1));
		ViewGroup row = (ViewGroup) ((ViewGroup) invites.findViewById(R.id.lishiItems)).getChildAt(0);
		assertEquals("王港务", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("13970030003", ((TextView) row.findViewById(R.id.txt_phone)).getText().toString());
		// Row 2 of the type list is stored as types 3 and shown as 港口联系人.
		assertEquals("港口联系人", ((TextView) row.findViewById(R.id.txt_type)).getText().toString());
		JSONObject rel = server().store.find("order_user", "order_id", orderId).get(0);
		assertEquals("3", rel.getString("types"));
		assertEquals("卸货港联系", rel.getString("description"));
	}

	@Test
	public void theInviteChecksItsInputAndKeepsToTheLimit() throws Exception {
		String goodsOwner = verified("13970030011", PWD);
		verified("13970030012", PWD);
		String orderId = order(goodsOwner, "13970030012");
		// The goods owner's relation is made through the api, so the ship owner's screen opens
		// with one row.
		api("add_order_relation", goodsOwner, "order_id", orderId, "user_name", "李货代", "mobile", "13970030013",
				"types", "4", "description", "");
		server().store.setSetting("relation_limit", "2");
		try {
			Activity invites = openInvites("13970030012");
			waitFor(rows(invites, 1));
			String[][] refused = {{"", "13970030014", "请输入姓名！"}, {"张", "", "请输入手机号码！"},
					{"张", "1397003", "请输入正确的手机号码！！"}};
			// Each refused input gives its toast at once, with no wait, so these checks run in the
			// app before any request. The dialog stays open and is closed by hand.
			for (String[] r : refused) {
				invite(invites, r[0], 1, r[1]);
				assertEquals(r[2], ShadowToast.getTextOfLatestToast());
				ShadowDialog.getLatestDialog().dismiss();
			}
			invite(invites, "张", -1, "13970030014");
			assertEquals("请选择用户类型！", ShadowToast.getTextOfLatestToast());
			ShadowDialog.getLatestDialog().dismiss();
			// The server refuses a mobile already related, and says so.
			invite(invites, "李货代", 3, "13970030013");
			waitForToast("该手机号已是关联用户");
			invite(invites, "张", 0, "13970030014");
			waitForToast("邀请关联用户成功！");
			waitFor(rows(invites, 2));
			// The server now answers that no more may be invited.
			ShadowToast.reset();
			tap(invites.findViewById(R.id.operation));
			assertEquals("已邀请的关联用户已达到最大数量,不可再邀请！", ShadowToast.getTextOfLatestToast());
			assertEquals(2, server().store.find("order_user", "order_id", orderId).size());
		} finally {
			// null clears the setting so later tests run with the server's default limit.
			server().store.setSetting("relation_limit", null);
		}
	}
}
