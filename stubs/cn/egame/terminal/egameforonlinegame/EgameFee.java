/*
 * Both pay methods ignore the activity and call the listener before returning; egameFeeFailed is
 * never used.
 */
package cn.egame.terminal.egameforonlinegame;

import android.app.Activity;

/**
 * Stand-in for the Egame billing SDK (billing service: not rebuilt). It takes no payment: each pay
 * call is answered as cancelled, unless a test's own call sets paid.
 */
public class EgameFee {
	/** Only a test sets this. */
	public static boolean paid = false;

	public static void pay(Activity activity, int money, String orderId, EgameFeeResultListener listener) {
		answer(money, orderId, listener);
	}

	public static void payBySms(Activity activity, int money, String orderId, boolean otherPay,
			EgameFeeResultListener listener) {
		answer(money, orderId, listener);
	}

	private static void answer(int money, String orderId, EgameFeeResultListener listener) {
		if (paid)
			listener.egameFeeSucceed(orderId, money, "egame");
		else
			listener.egameFeeCancel();
	}
}
