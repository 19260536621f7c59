/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). There is no Alipay here: a
 * payment is not made, so pay answers "cancelled, unpaid" in the SDK's
 * resultStatus={..};memo={..};result={..} form. Only a test's own call to setAnswerPaid(true) makes
 * it answer paid (9000); no app code may call it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Paid. */
	public static final String STATUS_PAID = "9000";
	/** The user left the payment: unpaid. */
	public static final String STATUS_CANCELLED = "6001";
	/** The order info was missing: unpaid. */
	public static final String STATUS_BAD_ORDER = "4001";

	private static volatile boolean sAnswerPaid;
	private static volatile String sLastOrderInfo;

	/**
	 * The activity is ignored here, while the real PayTask uses it to open the Alipay payment
	 * screen; this pay never waits on a user.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Pays the signed order; blocking, called off the main thread. Answers unpaid unless a test
	 * has called setAnswerPaid(true); a paid answer's result echoes the order with success="true".
	 */
	public String pay(String orderInfo) {
		sLastOrderInfo = orderInfo;
		if (orderInfo == null || orderInfo.length() == 0) {
			return answer(STATUS_BAD_ORDER, "参数错误", "");
		}
		if (sAnswerPaid) {
			return answer(STATUS_PAID, "", orderInfo + "&success=\"true\"");
		}
		return answer(STATUS_CANCELLED, "用户中途取消", "");
	}

	private static String answer(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** For tests only: true makes every later pay answer paid, false (the start) unpaid. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	/** For tests: the order info of the last pay call, or null. */
	public static String getLastOrderInfo() {
		return sLastOrderInfo;
	}
}
