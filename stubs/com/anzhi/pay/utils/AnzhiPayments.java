/*
 * getInstance ignores its arguments and returns one shared instance; pay does nothing until a
 * callback is registered.
 */
package com.anzhi.pay.utils;

import android.content.Context;

/**
 * Stand-in for the Anzhi billing SDK (billing service: not rebuilt). It takes no payment: each pay
 * call ends in onPaymentsFail, unless a test's own call sets paid.
 */
public class AnzhiPayments {
	/** Only a test sets this. */
	public static boolean paid = false;

	private static final AnzhiPayments INSTANCE = new AnzhiPayments();
	private PaymentsInterface callback;

	public static AnzhiPayments getInstance(Context context, String appKey, String appSecret) {
		return INSTANCE;
	}

	public void registerPaymentsCallBack(PaymentsInterface callback) {
		this.callback = callback;
	}

	public void unregisterPaymentsCallBack() {
		callback = null;
	}

	public void pay(int method, float price, String desc, String orderId) {
		if (callback == null)
			return;
		callback.onPaymentsBegin();
		if (paid)
			callback.onPaymentsSuccess(method, orderId, price);
		else
			callback.onPaymentsFail(method, orderId, price, "unpaid");
		callback.onPaymentsEnd();
	}
}
