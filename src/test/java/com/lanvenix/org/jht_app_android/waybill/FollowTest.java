/*
 * Checks the order-follow screen for both parties. It covers the waybill row's fields and first
 * log line, the intent sent by the dispatch button, and cancelling a waybill through a reason
 * dialog. It also checks the older follow screen built straight from an intent. cancel drives the
 * trash icon and the reason dialog, then idles the looper so the outcome is on screen before the
 * checks. The server record's status shows the result: "100" while dispatched and "910" once
 * cancelled.
 */
package com.lanvenix.org.jht_app_android.waybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.MyPaiChuan_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipFollowActivity_;
import com.lanvenix.org.jht_app_android.view.ShipAddLogView;
import com.lanvenix.org.jht_app_android.view.ShipTxtView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Follow an order's waybills, cancel one, dispatch ships; the older ShipFollowActivity. */
public class FollowTest extends WaybillBase {

	/** Taps the row's delete icon and answers the reason dialog. */
	private static void cancel(View row, String reason) {
		row.findViewById(R.id.trash).performClick();
		// The reason dialog is the latest dialog shown; its EditText is found inside the custom
		// view area.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除运单原因", shadowOf(d).getTitle().toString());
		EditText input = find(d.findViewById(android.R.id.custom), EditText.class);
		input.setText(reason);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shipOwnerFollowsCancelsAndDispatches() throws Exception {
		Award w = award("13970000021", "13970000022");
		final Activity follow = follow(loginFromHome("13970000022", "secret2"), true);
		JSONObject order = server().store.get("order", w.orderId);
		JSONObject bill = waybill(w.waybillId);
		assertEquals("订单编号:" + order.getString("format_id"), text(follow, R.id.txtShipid));
		final ListView list = (ListView) follow.findViewById(R.id.list_view);
		// One award gives one waybill, so the list has exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("煤炭", text(row, R.id.bidTxtl1));
		assertEquals("1800吨", text(row, R.id.bidTxtc1));
		assertEquals("江海0022号", text(row, R.id.bidTxtc2));
		assertEquals("已派船", text(row, R.id.bidTxtr2));
		assertEquals(bill.getString("format_id"), text(row, R.id.bidTxtr3));
		// The row's table is already open, with an add bar, and its first log line describes the
		// dispatch.
		assertEquals(View.VISIBLE, row.findViewById(R.id.shipTable).getVisibility());
		assertNotNull(find(row.findViewById(R.id.shipTable), ShipAddLogView.class));
		ShipTxtView log = find(row.findViewById(R.id.shipTable), ShipTxtView.class);
		assertEquals("已派船: 江海0022号 承运煤炭 1800吨", text(log, R.id.txtTitle));

		// 派船: the ship owner may send more ships to the order.
		TextView dispatch = (TextView) follow.findViewById(R.id.operation);
		assertEquals("派船", dispatch.getText().toString());
		dispatch.performClick();
		// Polls until an activity start is queued; peeking leaves it in place so the next call can
		// take it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(follow).peekNextStartedActivity() != null;
			}
		});
		Intent paiChuan = shadowOf(follow).getNextStartedActivity();
		assertEquals(MyPaiChuan_.class.getName(), paiChuan.getComponent().getClassName());
		assertEquals(w.orderId, paiChuan.getStringExtra("orderId"));

		// Cancelling needs a reason.
		cancel(row, " ");
		// A blank reason brings up a prompt dialog, and the waybill is not cancelled: its status
		// stays "100".
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("请输入删除原因!", ((TextView) prompt.findViewById(R.id.messageView)).getText().toString());
		assertEquals("100", waybill(w.waybillId).getString("status"));
		cancel(row, "船舶故障");
		// With a reason given, the row goes once the list reloads, and the empty view shows when
		// no rows are left.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertEquals("910", waybill(w.waybillId).getString("status"));
		assertEquals("船舶故障", waybill(w.waybillId).getString("cancel_reason"));
		assertEquals(View.VISIBLE, follow.findViewById(R.id.empty_id).getVisibility());
	}

	@Test
	public void goodsOwnerFollowsButMayNotCancelOrDispatch() throws Exception {
		Award w = award("13970000031", "13970000032");
		Activity follow = follow(loginFromHome("13970000031", "secret1"), false);
		// The goods owner gets an empty operation label, so there is no dispatch action.
		assertEquals("", text(follow, R.id.operation));
		View row = row((ListView) follow.findViewById(R.id.list_view), 0);
		assertEquals("已派船", text(row, R.id.bidTxtr2));
		// The goods owner can still tap delete and give a reason, but the server refuses with a
		// toast and the status stays "100".
		cancel(row, "不要了");
		waitToast("只有承运船主可以删除运单");
		assertEquals("100", waybill(w.waybillId).getString("status"));
	}

	@Test
	public void olderFollowScreenOpensFromItsIntent() throws Exception {
		Award w = award("13970000041", "13970000042");
		loginFromHome("13970000042", "secret2");
		// The older screen takes the order id as "id" and its title as "ordername", which it shows
		// in txtShipid.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipFollowActivity_.class);
		intent.putExtra("id", w.orderId);
		intent.putExtra("ordername", "订单跟踪");
		Activity old = Robolectric.buildActivity(ShipFollowActivity_.class, intent).setup().get();
		assertEquals("订单跟踪", text(old, R.id.txtShipid));
		// The waybill row is read at position 1, so the wait asks for more than one item.
		final ListView inner = ((PullToRefreshListView) old.findViewById(R.id.hylist_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return inner.getAdapter() != null && inner.getAdapter().getCount() > 1;
			}
		});
		View row = row(inner, 1);
		assertEquals("煤炭", text(row, R.id.bidTxtl1));
		assertEquals(waybill(w.waybillId).getString("format_id"), text(row, R.id.bidTxtc2));
		// This screen lays the columns out differently: the waybill format_id is in bidTxtc2, the
		// ship id in bidTxtr2 and the status in bidTxtc3.
		assertEquals(w.shipId, text(row, R.id.bidTxtr2));
		assertEquals("已派船", text(row, R.id.bidTxtc3));
		ShipTxtView log = find(row.findViewById(R.id.shipTable), ShipTxtView.class);
		assertTrue(text(log, R.id.txtTitle).startsWith("已派船"));
	}
}
