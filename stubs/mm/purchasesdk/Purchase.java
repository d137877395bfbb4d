package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the MM billing SDK (billing service: not rebuilt). It takes no payment: every order
 * is answered unpaid through the listener, unless a test's own call sets paid.
 */
public class Purchase {
	public static final int INIT_OK = 0;
	public static final int BILL_PAID = 0;
	public static final int BILL_UNPAID = 1;

	/** Only a test sets this. */
	public static boolean paid = false;

	private static final Purchase INSTANCE = new Purchase();
	private String appId;

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, int amount, String orderId, boolean needInput,
			OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("appid", appId);
		result.put("paycode", payCode);
		result.put("orderid", orderId);
		listener.onBillingFinish(paid ? BILL_PAID : BILL_UNPAID, result);
	}
}
