/*
 * Runs the ship owner's status screen end to end under Robolectric against the test server. An
 * award is set up first, then the ship owner logs in, opens the order's waybills and goes on to
 * the status screen. Each step clicks a button, waits for its toast and then reads the waybill row
 * and its last log on the server. ShadowToast is reset before every click, so a wait cannot match
 * a toast left over from an earlier step. The second test moves the waybill forward through
 * voyage_log calls before login, so the screen opens at a later step.
 */
package com.lanvenix.org.jht_app_android.waybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddStatusLogActivity_;
import com.lanvenix.org.jht_app_android.view.ShipTxtView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Advance a waybill's status, skip to a required one, report an abnormal stop. */
public class StatusTest extends WaybillBase {

	/** Waits until the status screen shows the next-step button with the text. */
	static void waitNext(final Activity status, final String label) throws Exception {
		// Polled through waitFor because the button's visibility and label come from a server
		// answer and are not set at once. Both must hold, so a stale label on a hidden bar does
		// not count.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status.findViewById(R.id.nextLinear).getVisibility() == View.VISIBLE
						&& text(status, R.id.btnNext).equals(label);
			}
		});
	}

	/**
	 * Joins the five title texts, each followed by '|', for example "已派船|到达装货港|开始装货|装货完成|离港在航|".
	 * The trailing bar is part of the string the tests compare against.
	 */
	static String labels(Activity a) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] {R.id.titleView1, R.id.titleView2, R.id.titleView3, R.id.titleView4, R.id.titleView5}) {
			b.append(text(a, id)).append('|');
		}
		return b.toString();
	}

	/** Taps 停航, picks the reason at index (or types one) and confirms. */
	static Dialog stop(final Activity status, int reason, String typed) throws Exception {
		// The reasons load when the screen opens; until they are in, a tap only asks to wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The null check is needed because the latest dialog may be one that has no
				// txtTitle view.
				if (d != null && d.isShowing() && d.findViewById(R.id.txtTitle) != null
						&& ((TextView) d.findViewById(R.id.txtTitle)).getText().toString().equals("停航原因")) {
					return true;
				}
				// Any other latest dialog, or none at all, fails the check, so 停航 is tapped again
				// on the next poll until the reasons dialog appears.
				click(status, R.id.btnTh);
				return false;
			}
		});
		// This is the dialog the loop accepted, so it holds the reasons list.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView reasons = (ListView) d.findViewById(R.id.listview);
		// A negative index leaves every box unchecked; the second test relies on this to reach the
		// 请选择.. message.
		if (reason >= 0) {
			reasons.getAdapter().getView(reason, null, reasons).findViewById(R.id.checkBox).performClick();
		}
		((TextView) d.findViewById(R.id.txtEdit)).setText(typed);
		// Reset here so the caller's waitToast can only match the toast raised by this confirm.
		ShadowToast.reset();
		d.findViewById(R.id.txtOk).performClick();
		// Runs the work the confirm posted to the main looper before the dialog is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		// Returned so callers can check whether it closed: it closes on success and stays open
		// when no reason was given.
		return d;
	}

	@Test
	public void advanceSkipStopAndGoOn() throws Exception {
		// Each test uses its own pair of mobiles, so its award, waybill and logs stay apart from
		// those of the other test.
		Award w = award("13970000081", "13970000082");
		final Activity follow = follow(loginFromHome("13970000082", "secret2"), true);
		AddLogTest.action(follow, 2);
		// Peeked before next(follow), so the same intent can be passed to receiveResult at the
		// end.
		Intent started = shadowOf(follow).peekNextStartedActivity();
		final Activity status = next(follow);
		assertTrue(status instanceof ShipAddStatusLogActivity_);
		waitNext(status, "到达装货港");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return labels(status).equals("已派船|到达装货港|开始装货|装货完成|离港在航|");
			}
		});
		// The first step offers no skip.
		assertEquals(View.GONE, status.findViewById(R.id.ll_tiaoGuoStatus).getVisibility());
		assertEquals(View.VISIBLE, status.findViewById(R.id.btnTh).getVisibility());

		((TextView) status.findViewById(R.id.txtContext)).setText("抵达南京港锚地");
		ShadowToast.reset();
		click(status, R.id.btnNext);
		waitToast("修改成功");
		// After 到达装货港 the server status is 110, and the typed text is logged after the step's
		// label.
		assertEquals("110", waybill(w.waybillId).getString("status"));
		assertEquals("到达装货港: 抵达南京港锚地", AddLogTest.lastLog(w.waybillId).getString("content"));
		// 开始装货 may be skipped: the next required step is offered too.
		waitNext(status, "开始装货");
		// The text field is emptied once a step has been saved.
		assertEquals("", text(status, R.id.txtContext));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status.findViewById(R.id.ll_tiaoGuoStatus).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("装货完成", text(status, R.id.tiaoGuoStatus));
		ShadowToast.reset();
		// Taking the skip offer jumps straight to 装货完成 (status 120) without logging 开始装货.
		click(status, R.id.tiaoGuoStatus);
		waitToast("修改成功");
		assertEquals("120", waybill(w.waybillId).getString("status"));
		waitNext(status, "离港在航");

		// An abnormal stop with one of the reasons; then the way on.
		final Dialog dialog = stop(status, 1, "");
		waitToast("成功添加停航原因");
		assertTrue(!dialog.isShowing());
		assertEquals("900", waybill(w.waybillId).getString("status"));
		assertEquals("异常停航: 水位过低或过高", AddLogTest.lastLog(w.waybillId).getString("content"));
		waitNext(status, "恢复航行");
		// 停航 is hidden while the waybill is stopped.
		assertEquals(View.GONE, status.findViewById(R.id.btnTh).getVisibility());
		ShadowToast.reset();
		click(status, R.id.btnNext);
		waitToast("修改成功");
		// Resuming returns the waybill to its status before the stop (120), not to 900.
		assertEquals("120", waybill(w.waybillId).getString("status"));

		// Back on the waybills, which reload with the new status and its log.
		status.onBackPressed();
		// Robolectric does not deliver an activity result on its own, so the result is passed back
		// by hand with the status screen's result code. This is what makes the waybill list
		// reload.
		shadowOf(follow).receiveResult(started, shadowOf(status).getResultCode(), null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = row((ListView) follow.findViewById(R.id.list_view), 0);
				return text(row, R.id.bidTxtr2).equals("装货完成")
						&& text(find(row.findViewById(R.id.shipTable), ShipTxtView.class), R.id.txtTitle).equals("恢复航行");
			}
		});
	}

	@Test
	public void aStopNeedsAReasonAndTheLastStepEndsTheFlow() throws Exception {
		Award w = award("13970000091", "13970000092");
		// Four logs move the waybill through 110, 120, 130 and 140 before the app opens, so the
		// screen starts at 开始卸货.
		for (String step : new String[] {"110", "120", "130", "140"}) {
			api("voyage_log", w.shipOwner, "waybill_id", w.waybillId, "waybill_state", step);
		}
		final Activity follow = follow(loginFromHome("13970000092", "secret2"), true);
		AddLogTest.action(follow, 2);
		final Activity status = next(follow);
		waitNext(status, "开始卸货");
		Dialog none = stop(status, -1, "");
		// With no reason checked and nothing typed, the confirm opens a message dialog and leaves
		// the reasons dialog open, and the status stays at 140.
		assertEquals("请选择..", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText()
				.toString());
		assertTrue(none.isShowing());
		assertEquals("140", waybill(w.waybillId).getString("status"));
		// A reason of one's own.
		stop(status, 2, "主机故障");
		waitToast("成功添加停航原因");
		assertEquals("异常停航: 主机故障", AddLogTest.lastLog(w.waybillId).getString("content"));
		waitNext(status, "恢复航行");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return labels(status).contains("异常停航");
			}
		});
		click(status, R.id.btnNext);
		waitNext(status, "开始卸货");
		// Skipping from 开始卸货 reaches the last step (150), after which neither the next-step bar
		// nor 停航 is shown.
		click(status, R.id.tiaoGuoStatus);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status.findViewById(R.id.btnNext).getVisibility() == View.GONE;
			}
		});
		assertEquals("150", waybill(w.waybillId).getString("status"));
		assertEquals(View.GONE, status.findViewById(R.id.btnTh).getVisibility());
	}
}
