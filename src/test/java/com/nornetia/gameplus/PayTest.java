package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.impl.PayActivity;
import com.anzhi.pay.utils.AnzhiPayments;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends ServerTestBase {

	/** Presses the demo's pay button and starts the pay page it asks for. */
	private PayActivity openPay(DemoActivity demo) {
		click(demo, "gl_btn_pay");
		Intent intent = shadowOf(demo).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first search that returns the first WebView in the tree, or null if there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits for the page URL, then fetches it as the WebView would. */
	private String loadPage(PayActivity pay) throws Exception {
		WebView web = webView(pay.getWindow().getDecorView());
		await("pay page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// Fetching the URL registers the order on the server and proves the page shows
		// "order12345".
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("订单 order12345"));
		}
		return url;
	}

	private static JSONObject payMessage() throws Exception {
		await("pay result", () -> unityMessage("GLPayCallback") != null);
		// Element 2 of the Unity message holds the JSON result.
		return new JSONObject(unityMessage("GLPayCallback")[2]);
	}

	@Test
	public void payPageCarriesTheOrderAndLeavingItReportsUnpaid() throws Exception {
		DemoActivity demo = demo();
		logIn(demo);
		PayActivity pay = openPay(demo);
		String url = loadPage(pay);
		assertTrue(url.startsWith(server.url() + "/v1/pay/entrance?cipher="));
		// The server files the order under the token it came with. Its channel is the SDK's market
		// code.
		java.util.Map<String, String> order = server.order(Config.TOKEN);
		assertEquals("order12345", order.get("orderid"));
		assertEquals("p0001", order.get("productid"));
		assertEquals(GamePlus.getMarketCode(), order.get("channel"));
		assertEquals(Config.TOKEN, order.get("token"));

		// Leaving an unpaid order reports -2 with the order id under data.
		pay.finish();
		JSONObject result = payMessage();
		assertEquals(-2, result.getInt("code"));
		assertEquals("购买暂未成功。", result.getString("message"));
		assertEquals("order12345", result.getJSONObject("data").getString("orderid"));
	}

	@Test
	public void aPaidOrderReportsSuccess() throws Exception {
		DemoActivity demo = demo();
		logIn(demo);
		PayActivity pay = openPay(demo);
		loadPage(pay);
		// Marking the order paid before leaving makes the result query report 0 and the success
		// toast.
		server.markPaid("order12345");
		pay.finish();
		assertEquals(0, payMessage().getInt("code"));
		awaitToast("购买成功");
	}

	@Test
	public void payNeedsALogin() {
		DemoActivity demo = demo();
		click(demo, "gl_btn_pay");
		awaitToast("请您先登录。");
		assertNull(shadowOf(demo).getNextStartedActivity());
	}

	@Test
	public void anExpiredTokenLogsInAgainWithTheAutokey() throws Exception {
		DemoActivity demo = demo();
		logIn(demo);
		String old = Config.TOKEN;
		// The entrance request meets an expired token, so the SDK logs in once with the autokey,
		// and the order is filed under the new token.
		server.expireTokens();
		PayActivity pay = openPay(demo);
		loadPage(pay);
		assertEquals(1, server.requests("/v1/account/loginauto").size());
		assertTrue(!old.equals(Config.TOKEN) && server.order(Config.TOKEN) != null);
	}

	@Test
	public void aServerErrorOnTheResultQueryIsNotPaid() throws Exception {
		DemoActivity demo = demo();
		logIn(demo);
		PayActivity pay = openPay(demo);
		await("pay page", () -> shadowOf(webView(pay.getWindow().getDecorView())).getLastLoadedUrl() != null);
		// The page never reached the server, so it knows no order for the token.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("finish", pay::isFinishing);
		// The failed result query is reported as -2, the same as an unpaid order.
		assertEquals(-2, payMessage().getInt("code"));
		awaitToast("购买暂未成功。");
	}

	@Test
	public void thePagesScriptReachesTheBillingStandIns() {
		DemoActivity demo = demo();
		logIn(demo);
		PayActivity pay = openPay(demo);

		pay.mmInit("mmapp", "mmkey");
		pay.mmPay("mmapp", "mmkey", "code1", "six", "o1");
		awaitToast("初始化错误，请返回游戏。");
		pay.mmPay("mmapp", "mmkey", "code1", "6", "o1");
		await("mm unpaid", () -> logged("MM market -> billing finished. code=1"));

		pay.unicomInit("a", "cp", "cpid", "co", "phone", "game", "uid", "1", "1");
		pay.unicomPay("url", "vac", "custom", "props", "6", "o2");
		awaitToast("取消支付。");
		// The toasts are cleared between calls so each wait sees its own "取消支付。" and not the
		// previous identical one.
		ShadowToast.reset();
		pay.aiyouxiNormalPay("6", "o3");
		awaitToast("取消支付。");
		ShadowToast.reset();
		pay.aiyouxiSmsPay("6", "o4", "0");
		awaitToast("取消支付。");

		pay.anzhiPay("key", "secret", "o5", "desc", "1", "6.0");
		await("anzhi unpaid", () -> logged("onPaymentsFail"));
		AnzhiPayments.paid = true;
		try {
			pay.anzhiPay("key", "secret", "o6", "desc", "1", "6.0");
			awaitToast("支付成功。");
		} finally {
			AnzhiPayments.paid = false;
		}
	}

	@Test
	public void thePagesScriptHelpers() {
		DemoActivity demo = demo();
		logIn(demo);
		PayActivity pay = openPay(demo);
		WebView web = webView(pay.getWindow().getDecorView());

		pay.alert("请确认订单");
		awaitToast("请确认订单");
		pay.openBrowser("http://127.0.0.1/help");
		Intent browser = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/help", browser.getDataString());
		assertEquals("", pay.getSimId());

		TelephonyManager tm = pay.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM the send returns "0". With a ready SIM it returns "1", and the last message
		// sent went to 10010, the second of the comma-separated numbers.
		assertEquals("0", pay.sendSms("10086", "pay"));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("1", pay.sendSms("10086,10010", "pay 6"));
		assertEquals("10010", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		pay.invokeJs("refresh()");
		// invokeJs loads a "javascript:" URL, which arrives asynchronously, so it is awaited.
		await("script", () -> "javascript:refresh()".equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(web).setCanGoBack(true);
		pay.goBack();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// With history, the back key walks back through the page instead of asking to leave.
		assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		// Walking back left the activity open. Only closeWindow finishes it.
		assertTrue(!pay.isFinishing());
		pay.closeWindow();
		assertTrue(pay.isFinishing());
	}

	/**
	 * Scans Robolectric's captured log for any message containing text.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.contains(text))
				return true;
		return false;
	}
}
