/*
 * Robolectric tests of paying an order's deposit from the order detail through Alipay's PayTask.
 * In these tests PayTask records the last order string it was given and answers paid or not as the
 * test sets it. Each side pays its own deposit, and the trade number is G or S followed by the
 * order's format id. The server learns of a payment only through OrderApi.payDeposit. The second
 * test also builds two screens on their own and checks what their buttons do.
 */
package com.lanvenix.org.jht_app_android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.PayDeposit_;
import com.lanvenix.org.jht_app_android.activity.PayResultActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.order.OrderInfo;
import com.lanvenix.org.jht_app_android.activity.order.OrderInfo_1_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.OrderApi;

/** An order's deposit paid through Alipay (its stand-in) from the order's detail. */
public class PayDepositTest extends OrderTestBase {

	/** The older order detail (nothing starts it: its own toIntent), waiting for its button. */
	private static Activity orderInfo(Activity from, String orderId, String button) throws Exception {
		// OrderInfo.toIntent starts the screen from the given activity, and next picks it up.
		OrderInfo.toIntent(from, orderId);
		Activity info = next(from);
		waitForText(info, R.id.orderOver, button);
		return info;
	}

	private static void payWithAlipay(Activity pay) {
		ShadowToast.reset();
		GridView methods = (GridView) pay.findViewById(R.id.playCridView);
		// Position 1 of the method grid is Alipay. The reset clears old toasts, so the failure or
		// success toast waited for is a new one.
		methods.performItemClick(null, 1, 1);
	}

	@Test
	public void goodsOwnerPaysTheDepositUnpaidThenPaid() throws Exception {
		verified("13970050001", PWD);
		// carrierOrder makes the ship owner the order's maker, so here the goods owner pays.
		String orderId = carrierOrder(verified("13970050002", PWD), "13970050001");
		String number = order(orderId).getString("format_id");
		Activity main = loginFromHome("13970050001", PWD);
		Activity info = orderInfo(main, orderId, "支付保证金");
		assertEquals(number, text(info, R.id.orderCode));
		tap(info.findViewById(R.id.orderOver));
		Activity pay = next(info);
		assertTrue(pay instanceof PayDeposit_);
		waitForText(pay, R.id.baozhengjin, "5000");
		assertEquals("50000", text(pay, R.id.jiaoyijine));
		assertEquals("100", text(pay, R.id.danjia));
		assertEquals("500吨", text(pay, R.id.zhongliang));
		assertEquals("钢铁", text(pay, R.id.huowu));

		payWithAlipay(pay);
		// PayTask answers unpaid unless told otherwise, so the first try fails and the pay screen
		// starts nothing.
		waitForToast("支付失败");
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"G" + number + "\""));
		// The fee is the deposit of 5000 shown on the screen above.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"5000\""));
		assertNull(shadowOf(pay).getNextStartedActivity());
		PayTask.setAnswerPaid(true);
		try {
			payWithAlipay(pay);
			waitForToast("支付成功");
		} finally {
			// Restored in finally so later tests again get an unpaid answer.
			PayTask.setAnswerPaid(false);
		}
		assertEquals(MyCJOrderActivity_.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent()
				.getClassName());
		// Alipay's notice reaches the server; the detail then waits for the other side.
		OrderApi.payDeposit(server().store, "G" + number);
		orderInfo(main, orderId, "等待对方支付保证金");
	}

	@Test
	public void theShipOwnerPaysHisOwnDepositAndTheBareScreensDoWhatTheyShow() throws Exception {
		String goodsOwner = verified("13970050011", PWD);
		verified("13970050012", PWD);
		String orderId = order(goodsOwner, "13970050012");
		// The back office set the ship owner's deposit apart from the goods owner's.
		order(orderId).put("deposit_b", "420050");
		String number = order(orderId).getString("format_id");
		Activity main = loginFromHome("13970050012", PWD);
		Activity info = orderInfo(main, orderId, "支付保证金");
		tap(info.findViewById(R.id.orderOver));
		Activity pay;
		// Tapped before the order has loaded (the server held busy), Alipay is not called yet.
		synchronized (server().store) {
			pay = next(info);
			payWithAlipay(pay);
			assertEquals("加载中,请稍候...", ShadowToast.getTextOfLatestToast());
		}
		waitForText(pay, R.id.baozhengjin, "4200.5");
		payWithAlipay(pay);
		waitForToast("支付失败");
		// The ship owner's trade number starts with S.
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"S" + number + "\""));

		// OrderInfo_1 only opens the deposit screen.
		Activity bare = Robolectric.buildActivity(OrderInfo_1_.class).setup().get();
		tap(bare.findViewById(R.id.zhifubaozhengjin));
		assertEquals(PayDeposit_.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent()
				.getClassName());
		// The payment result screen offers to send a ship now or later; a tap on it closes it.
		Activity result = Robolectric.buildActivity(PayResultActivity_.class).setup().get();
		// The payment result screen shows its offer dialog as soon as it is set up.
		Dialog offer = ShadowDialog.getLatestDialog();
		tap(offer.findViewById(R.id.close_btn));
		assertEquals("稍后派遣", ShadowToast.getTextOfLatestToast());
		tap(offer.findViewById(R.id.finish_btn));
		assertEquals("现在派遣", ShadowToast.getTextOfLatestToast());
		offer.dismiss();
		tap(result.findViewById(R.id.payResult));
		// isFinishing shows that the tap called finish on the screen.
		assertTrue(result.isFinishing());
	}
}
