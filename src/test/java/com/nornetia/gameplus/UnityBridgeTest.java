/*
 * Checks that both Unity entry classes, com.nornetia.gameplus.impl.Unity3d and
 * com.quararex.ghome.sdk.Unity3d, answer each call with a JSON message to the named receiver under
 * a fixed callback method. Each step calls a bridge method and waits for a message under that
 * method name. It then checks the code field and the payload against data the test server serves
 * or an account it was given. Login calls open the login dialog, which loginInDialog fills in. Pay
 * calls start PayActivity, which leavePay builds and finishes at once before the pay callback is
 * awaited.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.nornetia.gameplus.impl.LoginActivity;
import com.nornetia.gameplus.impl.PayActivity;
import com.nornetia.gameplus.impl.Unity3d;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UnityBridgeTest extends ServerTestBase {
	private static final String RECEIVER = "GameRoot";

	/** Waits for the message to Unity under method and checks it went to the receiver. */
	private static JSONObject awaitUnity(String method) throws Exception {
		// The message is read again after await, because await only reports that one exists; its
		// third element holds the JSON payload.
		await(method, () -> unityMessage(method) != null);
		String[] message = unityMessage(method);
		assertEquals(RECEIVER, message[0]);
		return new JSONObject(message[2]);
	}

	private void loginInDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, "gl_edit_login_phone", PHONE);
		type(dialog, "gl_edit_login_pw", PASSWORD);
		click(dialog, "gl_btn_login_submit");
	}

	/** Leaves the pay page that the last pay call opened. */
	private static void leavePay(DemoActivity demo) {
		// The pay page is rebuilt from the intent the demo started and finished at once; the tests
		// then await the pay callback.
		Intent intent = shadowOf(demo).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(PayActivity.class, intent).setup().get().finish();
	}

	@Test
	public void unity3dConfigurationCallsAnswerTheReceiver() throws Exception {
		DemoActivity demo = demo();
		Unity3d.getPushId(demo, RECEIVER);
		// init is passed no receiver, yet awaitUnity still expects its reply at RECEIVER.
		assertEquals(0, awaitUnity("GLGetPushIdCallback").getInt("code"));
		Unity3d.init(demo, "1000");
		assertEquals(0, awaitUnity("GLInitialCallback").getInt("code"));
		Unity3d.getGameUpdateUrl(demo, RECEIVER, "3");
		// The expected substrings are data served by the test server for these requests.
		assertTrue(awaitUnity("GLGetGameUpdateUrlCallback").getString("data").contains("game-3.apk"));
		Unity3d.getAreaConfiguration(demo, RECEIVER);
		assertTrue(awaitUnity("GLGetAreaConfigurationCallback").getString("data").contains("二区"));
		Unity3d.getProductConfiguration(demo, RECEIVER);
		assertTrue(awaitUnity("GLGetProductConfigurationCallback").getString("data").contains("p0001"));
	}

	@Test
	public void unity3dAccountCallsAnswerTheReceiver() throws Exception {
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		DemoActivity demo = demo();
		Unity3d.login(demo, RECEIVER);
		await("login dialog", () -> ShadowDialog.getLatestDialog() != null);
		loginInDialog();
		JSONObject login = awaitUnity("GLLoginCallback");
		assertEquals(0, login.getInt("code"));
		assertEquals(account.userid, login.getJSONObject("data").getString("userid"));

		Unity3d.setGameArea(demo, "2");
		// setGameArea sends no Unity message, so the test waits until the server has recorded area
		// 2 for the user.
		await("area", () -> "2".equals(server.area(account.userid)));
		Unity3d.getTicket(demo, RECEIVER, "2", "1");
		assertTrue(awaitUnity("GLGetTicketCallback").toString().contains("T2-" + account.userid));

		// The extend value holds quotes and a slash and must come back unchanged in the pay
		// callback.
		Unity3d.pay(demo, "order777", "1", "p0002", "{\"note\":\"a/b\"}", RECEIVER);
		// Idling lets the pay call start PayActivity before leavePay looks for the started intent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		leavePay(demo);
		JSONObject pay = awaitUnity("GLPayCallback");
		// Leaving the pay page without paying gives code -2, with the order id and extend echoed
		// back.
		assertEquals(-2, pay.getInt("code"));
		assertEquals("order777", pay.getJSONObject("data").getString("orderid"));
		assertEquals("{\"note\":\"a/b\"}", pay.getJSONObject("data").getString("extend"));

		Unity3d.logout(demo, RECEIVER);
		assertEquals(0, awaitUnity("GLLogoutCallback").getInt("code"));
		assertTrue(!GamePlus.isLogin(demo));

		// The four-argument login starts LoginActivity instead of showing the dialog used earlier.
		Unity3d.login(demo, RECEIVER, "1", "0");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ghomeBridgeAnswersThroughGamePlus() throws Exception {
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		DemoActivity demo = demo();
		// The ghome bridge answers under GH-prefixed method names and nests configuration results
		// one level deeper, under data.data.
		com.quararex.ghome.sdk.Unity3d.initialize(demo, RECEIVER, "1000");
		assertEquals(0, awaitUnity("GHInitializeCallback").getInt("code"));
		com.quararex.ghome.sdk.Unity3d.login(demo, RECEIVER);
		await("login dialog", () -> ShadowDialog.getLatestDialog() != null);
		loginInDialog();
		assertEquals(account.userid, awaitUnity("GHLoginCallback").getJSONObject("data").getString("userid"));

		com.quararex.ghome.sdk.Unity3d.loginArea(demo, "1");
		await("area", () -> "1".equals(server.area(account.userid)));
		com.quararex.ghome.sdk.Unity3d.getTicket(demo, RECEIVER, "2", "1");
		assertTrue(awaitUnity("GHGetTicketCallback").getJSONObject("data").getString("ticket").startsWith("T2-"));
		com.quararex.ghome.sdk.Unity3d.getAreaConfig(demo, RECEIVER);
		assertTrue(awaitUnity("GHGetAreaConfigCallback").getJSONObject("data").getString("data").contains("一区"));
		com.quararex.ghome.sdk.Unity3d.getProductConfig(demo, RECEIVER);
		assertTrue(awaitUnity("GHGetProductConfigCallback").getJSONObject("data").getString("data").contains("p0002"));
		com.quararex.ghome.sdk.Unity3d.doExtend(demo, RECEIVER, 7, "");
		// Unlike the other calls here, doExtend answers with code -1 for these arguments.
		assertEquals(-1, awaitUnity("GHDoExtendCallback").getInt("code"));

		com.quararex.ghome.sdk.Unity3d.pay(demo, RECEIVER, "order888", "1", "p0001", "ext");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		leavePay(demo);
		JSONObject pay = awaitUnity("GHPayCallback");
		assertEquals(-2, pay.getInt("code"));
		assertEquals("order888", pay.getJSONObject("data").getString("orderid"));

		com.quararex.ghome.sdk.Unity3d.logout(demo, RECEIVER);
		assertEquals(0, awaitUnity("GHLogoutCallback").getInt("code"));
		assertTrue(!GamePlus.isLogin(demo));
	}
}
