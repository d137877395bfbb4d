/*
 * Drives the SDK's account flows against the local game server set up by ServerTestBase: device
 * activation, handshake, password and auto login, owed activation codes, the country-code list and
 * the agreement page. Each test fills fields and presses buttons by resource name through type and
 * click, then waits with await or awaitToast, because the requests finish off the test thread. It
 * then checks both the screen and the requests the server recorded. Config.TOKEN and
 * LoginDialog.hasShowDialog are static and shared between flows, so a test resets them before a
 * second login needs a new handshake or dialog.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.impl.LoginDialog;
import com.nornetia.gameplus.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountLoginTest extends ServerTestBase {

	/** Opens the login dialog from the demo's login button. */
	private Dialog openLogin(DemoActivity demo) {
		// The latest dialog is checked to be a LoginDialog, so a button that opened something else
		// fails here and not at a later field lookup.
		click(demo, "gl_btn_login");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoginDialog);
		return dialog;
	}

	/**
	 * Only fills and presses: the login it triggers runs asynchronously, so callers await its
	 * toast or callback.
	 */
	private void submit(Dialog dialog, String phone, String password) {
		type(dialog, "gl_edit_login_phone", phone);
		type(dialog, "gl_edit_login_pw", password);
		click(dialog, "gl_btn_login_submit");
	}

	@Test
	public void initActivatesTheDeviceOnceThenRemembersIt() {
		// A plain Activity stands in for a game other than the demo, so only my_initGame can cause
		// the activation.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.my_initGame(game, "2001");
		await("activation", () -> SharedPreferencesUtil.getSharedPreferencesValue(game, "KEY_ACTIVATOR_FLAG", false));
		assertEquals(1, server.requests("/v1/account/active").size());
		assertEquals("android", server.requests("/v1/account/active").get(0).fields.get("type"));
		assertEquals("com.nornetia.gameplus",
				game.getSharedPreferences("GameAppChannelInfo", 0).getString("packageName", null));

		// The flag is already true here, so neither my_activate nor the demo's launch sends a
		// request, and the count stays 1.
		GamePlus.my_activate(game, null);
		DemoActivity demo = demo();
		assertEquals(1, server.requests("/v1/account/active").size());

		// Not yet activated: the demo's button asks the server.
		SharedPreferencesUtil.setSharedPreferences(demo, "KEY_ACTIVATOR_FLAG", false);
		click(demo, "gl_btn_activate");
		awaitToast("激活成功 ");
		assertEquals(2, server.requests("/v1/account/active").size());
	}

	@Test
	public void handshakeGetsATokenUnderTheRandomKeyAndIsRedoneAfterReset() {
		DemoActivity demo = demo();
		Map<String, Object> got = new HashMap<String, Object>();
		GamePlus.my_handshake(demo, data -> got.put("first", data.get("code")));
		await("handshake", () -> got.containsKey("first"));
		assertEquals("0", got.get("first"));
		String token = Config.TOKEN;
		// The handshake leaves a 32-character token, and the request carried Config.RANDOM_KEY as
		// randkey.
		assertEquals(32, token.length());
		assertEquals(Config.RANDOM_KEY, server.requests("/v1/basic/handshake").get(0).fields.get("randkey"));

		// While a token is held, a second handshake sends nothing, so the count is still 1 without
		// any wait.
		GamePlus.my_handshake(demo, data -> got.put("again", data.get("code")));
		assertEquals(1, server.requests("/v1/basic/handshake").size());

		// After the key is reset the handshake goes back to the server, giving 2 requests and a
		// different token.
		GamePlus.resetSecureKey();
		GamePlus.my_handshake(demo, data -> got.put("after reset", data.get("code")));
		await("second handshake", () -> got.containsKey("after reset"));
		assertEquals(2, server.requests("/v1/basic/handshake").size());
		assertNotEquals(token, Config.TOKEN);
	}

	@Test
	public void passwordLoginInTheDialogStoresAndShowsTheLogin() {
		// The server stores the number with its "+86-" prefix, while the dialog is typed the bare
		// number and adds the default code.
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		DemoActivity demo = demo();
		Map<String, String> result = new HashMap<String, String>();
		GamePlus.my_loginView(demo, (code, message, data) -> {
			result.putAll(data);
			result.put("code", String.valueOf(code));
		});
		// my_loginView shows its dialog at once, so it is the latest dialog before any waiting.
		Dialog dialog = ShadowDialog.getLatestDialog();
		submit(dialog, PHONE, PASSWORD);
		await("login callback", () -> result.containsKey("code"));

		assertEquals("0", result.get("code"));
		assertEquals(account.userid, result.get("userid"));
		assertEquals("+86-" + PHONE, result.get("phone"));
		assertTrue(result.get("ticket").startsWith("T-" + account.userid));
		assertTrue(GamePlus.isLogin(demo));
		assertEquals(account.autokey, GamePlus.getLoginInfo(demo).getAutokey());
		// A successful login closes the dialog and stores the autokey the server issued.
		assertFalse(dialog.isShowing());

		// Through the demo's own button the user info shows the login.
		GamePlus.setLoginInfo(demo, null);
		LoginDialog.hasShowDialog = false;
		submit(openLogin(demo), PHONE, PASSWORD);
		TextView info = view(demo, "gl_user_info");
		// The info label uses a full-width colon, as in "userid：".
		await("user info", () -> info.getText().toString().contains("userid：" + account.userid));
		assertTrue(info.getText().toString().contains("phone：+86-" + PHONE));
		assertEquals(View.VISIBLE, view(demo, "gl_demo_panel").getVisibility());
	}

	@Test
	public void loginMistakesAreRefused() {
		server.addAccount("+86-" + PHONE, PASSWORD, null);
		DemoActivity demo = demo();
		Dialog dialog = openLogin(demo);

		// A 7-digit number and an empty password are refused before any request, which the empty
		// request list proves.
		submit(dialog, "1380000", PASSWORD);
		awaitToast("请输入正确手机号码");
		submit(dialog, PHONE, "");
		awaitToast("请输入密码！");
		assertTrue(server.requests("/v1/account/login").isEmpty());

		// These two pass the local checks, so the server refuses them and the toast shows its
		// reason.
		submit(dialog, PHONE, "wrong-password");
		awaitToast("密码错误");
		submit(dialog, "13900000009", PASSWORD);
		awaitToast("账号不存在");
		assertFalse(GamePlus.isLogin(demo));

		// The server no longer knows the token: code 18 resets the key, the next login handshakes again.
		server.expireTokens();
		submit(dialog, PHONE, PASSWORD);
		awaitToast("token无效，请重新登录");
		// The key reset empties Config.TOKEN, so the next submit handshakes first, giving 2
		// handshakes in all.
		assertEquals("", Config.TOKEN);
		submit(dialog, PHONE, PASSWORD);
		await("login", () -> GamePlus.isLogin(demo));
		assertEquals(2, server.requests("/v1/basic/handshake").size());
	}

	@Test
	public void anAccountThatOwesActivationCompletesWithTheRightCode() {
		// The third argument is an activation code the account still owes, so a correct password
		// opens the activation panel instead of logging in.
		server.addAccount("+86-" + PHONE, PASSWORD, "ACT123");
		DemoActivity demo = demo();
		Dialog dialog = openLogin(demo);
		submit(dialog, PHONE, PASSWORD);
		// view returns null until the activation panel exists, which is what this waits on.
		await("activation panel", () -> view(dialog, "gl_edit_login_activate") != null);
		assertFalse(GamePlus.isLogin(demo));

		type(dialog, "gl_edit_login_activate", "WRONG");
		click(dialog, "gl_btn_activate");
		awaitToast("激活码错误");
		assertFalse(GamePlus.isLogin(demo));

		type(dialog, "gl_edit_login_activate", "ACT123");
		click(dialog, "gl_btn_activate");
		await("login", () -> GamePlus.isLogin(demo));
		// Only the matching code logs in, and the server then drops the owed code.
		assertEquals(null, server.account("+86-" + PHONE).activation);
	}

	@Test
	public void countryCodeListComesFromTheServerAndSetsTheCode() {
		DemoActivity demo = demo();
		Dialog dialog = openLogin(demo);
		// The list stays hidden until the button fetches it. The server sends three entries, and
		// the second is Hong Kong.
		View list = view(dialog, "gl_country_code_plate_scroll");
		assertEquals(View.GONE, list.getVisibility());
		click(dialog, "gl_edit_login_phone_countrycode_btn");
		await("country list", () -> list.getVisibility() == View.VISIBLE);
		android.view.ViewGroup plate = view(dialog, "gl_country_code_plate");
		assertEquals(3, plate.getChildCount());
		View hongKong = plate.getChildAt(1);
		assertEquals("中国香港", ((TextView) view(hongKong, "gl_item_countrycode_name")).getText().toString());
		// Picking an entry writes its code into the field and hides the list again.
		hongKong.performClick();
		assertEquals("+852", ((TextView) view(dialog, "gl_edit_login_phone_countrycode")).getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		click(dialog, "gl_btn_close");
		assertFalse(dialog.isShowing());

		// A saved number opens the dialog again with its own country code.
		SharedPreferencesUtil.setSharedPreferences(demo, "gl_phone", "+852-" + PHONE);
		Dialog again = openLogin(demo);
		assertEquals(PHONE, ((TextView) view(again, "gl_edit_login_phone")).getText().toString());
		assertEquals("+852", ((TextView) view(again, "gl_edit_login_phone_countrycode")).getText().toString());
	}

	@Test
	public void agreementDialogLoadsTheAgreementPage() {
		Dialog login = openLogin(demo());
		// The agreement link sits on the register panel, so the test switches to it first.
		click(login, "gl_btn_login_next_register");
		click(login, "gl_text_agreement");
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertNotEquals(login, agreement);
		android.webkit.WebView web = view(agreement, "gl_web_agreement");
		assertEquals("file:///android_asset/agreement.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
		assertNotNull(web.getContext().getAssets());
		click(agreement, "gl_button_close");
		assertFalse(agreement.isShowing());
	}

	@Test
	public void autoLoginWithTheStoredAutokeyInTheDialog() {
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		DemoActivity demo = demo();
		// storeLogin saves a login with the account's autokey, so opening the login view logs in
		// without input and sends that autokey to loginauto.
		storeLogin(demo, account);
		Map<String, Object> got = new HashMap<String, Object>();
		LoginCallback callback = (code, message, data) -> got.put("code", code);
		GamePlus.my_loginView(demo, callback);
		await("auto login", () -> got.containsKey("code"));
		// The callback's code is an int, so it is compared with 0 and not "0".
		assertEquals(0, got.get("code"));
		assertEquals(account.autokey, server.requests("/v1/account/loginauto").get(0).fields.get("autokey"));
		assertTrue(GamePlus.isLogin(demo));
	}

	@Test
	public void autoLoginWithAnUnknownAutokeyClearsTheStoredLogin() {
		DemoActivity demo = demo();
		// The stored autokey is one the server does not know, and no callback is given.
		com.nornetia.gameplus.model.LoginInfoModel stale = new com.nornetia.gameplus.model.LoginInfoModel();
		stale.setUserid("999");
		stale.setAutokey("gone");
		GamePlus.setLoginInfo(demo, stale);
		GamePlus.my_loginView(demo, null);
		awaitToast("自动登录已失效，请重新登录");
		// The cleared login keeps an empty userid, not null, which is what this waits for.
		await("stored login cleared", () -> GamePlus.getLoginInfo(demo).getUserid().isEmpty());
		assertFalse(GamePlus.isLogin(demo));
	}
}
