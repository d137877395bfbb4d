package com.unicom.dcLoader;

import android.app.Activity;

/**
 * Stand-in for the Unicom billing SDK (billing service: not rebuilt). It takes no payment: every
 * pay call is answered as cancelled (3) through the listener, unless a test's own call sets paid
 * (then 1, submitted).
 */
public class Utils {
	public static final int RESULT_SUBMITTED = 1;
	public static final int RESULT_CANCELLED = 3;

	/** Only a test sets this. */
	public static boolean paid = false;

	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int resultCode, int cpStatus, String error);
	}

	private static final Utils INSTANCE = new Utils();

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void init(Activity activity, String appId, String cpCode, String cpId, String company, String phone,
			String game, UnipayPayResultListener listener) {
	}

	public void setBaseInfo(Activity activity, boolean smsPay, boolean customPay, String url) {
	}

	public void pay(Activity activity, String vacCode, String customCode, String props, String money, String orderId,
			String uid, VacMode mode, UnipayPayResultListener listener) {
		if (paid)
			listener.PayResult(customCode, RESULT_SUBMITTED, 0, "");
		else
			listener.PayResult(customCode, RESULT_CANCELLED, 0, "unpaid");
	}
}
