package com.anzhi.pay.utils;

/**
 * Stand-in for the Anzhi billing SDK's listener (billing service: not rebuilt).
 */
public interface PaymentsInterface {
	void onPaymentsBegin();

	void onPaymentsEnd();

	void onPaymentsFail(int method, String orderId, float price, String reason);

	void onPaymentsSuccess(int method, String orderId, float price);

	void onPaymentsWaiting(int status, String orderId, float price, String message);
}
