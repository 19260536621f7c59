/*
 * Robolectric tests of the order detail screen as each side sees it, each with fresh users whose
 * mobiles no other test uses. Every test builds its order and ship through OrderTestBase's server
 * calls, logs in through the home screen and opens the detail. It then moves the order forward
 * from outside with sendShip and unload, calling resume so the screen reloads. Assertions read
 * both the screen's texts and the server's store, so each tap is checked as having reached the
 * server.
 */
package com.lanvenix.org.jht_app_android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.EvaluationActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.order.MyOrderInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity_;
import com.lanvenix.org.jht_app_android.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** An order's detail and its actions, for each side. */
public class OrderDetailTest extends OrderTestBase {

	@Test
	public void shipOwnerSeesTheOrderMovesTheLoadDateConfirmsPaymentAndRates() throws Exception {
		String goodsOwner = verified("13970010001", PWD);
		String shipOwner = verified("13970010002", PWD);
		String ship = ship(shipOwner, "苏货101", "ship_mmsi", "970010002");
		String orderId = order(goodsOwner, "13970010002");
		MainJhtActivity_ main = loginFromHome("13970010002", PWD);
		final Activity info = openFirstOrder(main, false);
		assertTrue(info instanceof MyOrderInfoActivity_);
		// The detail fills in after the server answers, so waiting for the start port first lets
		// that load finish before the other fields are read directly.
		waitForText(info, R.id.qishigang, "南京");
		assertEquals("武汉", text(info, R.id.zhongdiangang));
		assertEquals("500吨", text(info, R.id.zhongliang));
		assertEquals("钢铁", text(info, R.id.goodsType));
		assertEquals("2026-01-01", text(info, R.id.shouzairiqi));
		// The order was made with 500 t at a price of 10000, which the screen shows as 100.0 元/吨
		// and a total of 50000.
		assertEquals("5000 元", text(info, R.id.baozhengjin));
		assertEquals("50000.0元", text(info, R.id.jine));
		assertEquals("100.0 元/吨", text(info, R.id.yunjia));
		// The ship owner's button reads 运单管理 until the transport ends.
		assertEquals("运单管理", text(info, R.id.orderOver));

		// The goods owner's contact, under the goods owner's title.
		tap(info.findViewById(R.id.goodslianxi));
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("联系货主", dialogText(contact, R.id.titleView));
		assertTrue(dialogText(contact, R.id.messageView).contains("货主甲"));
		contact.dismiss();

		// Before a ship is sent the ship owner moves the load date.
		tap(info.findViewById(R.id.shouzairiqi));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 1 is the second month. The screen then
		// writes the day without zero padding, unlike the padded form it showed on load.
		picker.updateDate(2026, 1, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("受载日期修改成功");
		assertEquals("2026-2-5", text(info, R.id.shouzairiqi));
		// The server keeps the day as DateUtils.getDatePaseInt of the same text, compared here as
		// a string.
		assertEquals(String.valueOf(DateUtils.getDatePaseInt("2026-2-5")), order(orderId).getString("goods_load_date"));

		// The ship carries the goods to the end; the detail then asks to confirm the payment.
		unload(sendShip(orderId, shipOwner, ship), shipOwner);
		// Pausing and resuming makes the detail reload, and that reload turns the button into
		// 确认收款.
		resume(info);
		waitForText(info, R.id.orderOver, "确认收款");
		tap(info.findViewById(R.id.orderOver));
		waitForText(info, R.id.orderOver, "评价");
		// The whole status is compared, so no flag other than these five may be set after the
		// payment is confirmed.
		assertEquals(1 | 8 | 16 | 32 | 128, Integer.parseInt(order(orderId).getString("status")));

		tap(info.findViewById(R.id.orderOver));
		// Once confirmed, the same button opens the rating screen rather than confirming again.
		Activity rate = next(info);
		assertTrue(rate instanceof EvaluationActivity_);
		assertEquals("评价货主", text(rate, R.id.txtTarget));
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		((TextView) rate.findViewById(R.id.editContents)).setText("按时付款");
		click(rate, R.id.btnSubmit);
		waitForToast("评价成功");
		// Only the 1024 bit is checked, leaving the other bits free.
		assertEquals(1024, Integer.parseInt(order(orderId).getString("status")) & 1024);
		// The order's first comment row carries the four stars set above as its avg_score.
		assertEquals("4", server().store.find("comment", "order_id", orderId).get(0).getString("avg_score"));
		resume(info);
		// After the reload the button waits for the goods owner's rating.
		waitForText(info, R.id.orderOver, "等待对方评价");
	}

	@Test
	public void goodsOwnerSeesTheShipOwnersContactFollowsTheShipAndConfirmsReceipt() throws Exception {
		// The goods owner's id is not kept, because the ship owner makes this order with
		// carrierOrder.
		verified("13970010011", PWD);
		String shipOwner = verified("13970010012", PWD);
		String ship = ship(shipOwner, "苏货111", "ship_mmsi", "970010012");
		String orderId = carrierOrder(shipOwner, "13970010011");
		String waybill = sendShip(orderId, shipOwner, ship);
		MainJhtActivity_ main = loginFromHome("13970010011", PWD);
		Activity info = openFirstOrder(main, true);
		waitForText(info, R.id.orderOver, "航运跟踪");
		// For the goods owner the contact button names the ship owner, and the dialog under it
		// carries the carrier order's contact 船主乙.
		assertEquals("联系船主", text(info, R.id.goodslianxi));
		assertEquals("5000 元", text(info, R.id.baozhengjin));
		tap(info.findViewById(R.id.goodslianxi));
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("联系船主", dialogText(contact, R.id.titleView));
		assertTrue(dialogText(contact, R.id.messageView).contains("船主乙"));
		contact.dismiss();
		// The load date is the ship owner's to change.
		tap(info.findViewById(R.id.shouzairiqi));
		// No new dialog opens, so the latest one is still the contact dialog dismissed above.
		assertEquals(contact, ShadowDialog.getLatestDialog());

		tap(info.findViewById(R.id.orderOver));
		// While the ship is under way, the button starts the tracking screen with the order id as
		// extra "id".
		Intent tracking = shadowOf(info).getNextStartedActivity();
		assertEquals(OrderShipFllowActivity_.class.getName(), tracking.getComponent().getClassName());
		assertEquals(orderId, tracking.getStringExtra("id"));

		unload(waybill, shipOwner);
		resume(info);
		waitForText(info, R.id.orderOver, "确认收货");
		tap(info.findViewById(R.id.orderOver));
		waitForText(info, R.id.orderOver, "评价");
		// Of the two bits masked, only 64 is set after the goods owner confirms receipt.
		assertEquals(64, Integer.parseInt(order(orderId).getString("status")) & (64 | 128));
		tap(info.findViewById(R.id.orderOver));
		Activity rate = next(info);
		assertTrue(rate instanceof EvaluationActivity_);
		// The rating screen gets the ship owner's id as the user being rated.
		assertEquals(shipOwner, rate.getIntent().getStringExtra("uid_b"));
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
		((TextView) rate.findViewById(R.id.editContents)).setText("准时交货");
		click(rate, R.id.btnSubmit);
		waitForToast("评价成功");
		resume(info);
		waitForText(info, R.id.orderOver, "等待对方评价");
		// Rated once: the button no longer opens the rating.
		tap(info.findViewById(R.id.orderOver));
		// getNextStartedActivity returns null, so the tap started nothing.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void aScreenOvertakenByEventsShowsTheServersRefusal() throws Exception {
		String goodsOwner = verified("13970010021", PWD);
		String shipOwner = verified("13970010022", PWD);
		String ship = ship(shipOwner, "苏货121", "ship_mmsi", "970010022");
		String orderId = order(goodsOwner, "13970010022");
		MainJhtActivity_ main = loginFromHome("13970010022", PWD);
		final Activity info = openFirstOrder(main, false);
		waitForText(info, R.id.orderOver, "运单管理");
		// Meanwhile the ship was sent from another device: the load date may no longer move.
		String waybill = sendShip(orderId, shipOwner, ship);
		String day = order(orderId).getString("goods_load_date");
		tap(info.findViewById(R.id.shouzairiqi));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal comes from the server. The field keeps its old text and the store keeps its
		// old day.
		waitForToast("已派船，不能再修改受载日期");
		assertEquals("2026-01-01", text(info, R.id.shouzairiqi));
		assertEquals(day, order(orderId).getString("goods_load_date"));
		resume(info);
		// resume reloads the detail, and waiting on the load date view's tag makes sure that
		// reload has reached it before the test goes on.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(info.findViewById(R.id.shouzairiqi).getTag());
			}
		});

		// The payment confirmed from another device meanwhile: the second confirmation is refused.
		unload(waybill, shipOwner);
		resume(info);
		waitForText(info, R.id.orderOver, "确认收款");
		// The ship owner's confirmation with target_type 2 goes straight to the server, so the tap
		// that follows is a second one.
		api("confirm_order_status", shipOwner, "order_id", orderId, "target_type", "2");
		tap(info.findViewById(R.id.orderOver));
		waitForToast("已确认收款");
		// The refusal leaves the button's text as it was.
		assertEquals("确认收款", text(info, R.id.orderOver));
	}
}
