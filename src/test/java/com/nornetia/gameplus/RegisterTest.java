/*
 * Drives the demo activity's login dialog through phone registration and password reset against
 * the test server, and separately the stand-alone reset view. Each test checks toasts, account
 * state on the server and the SDK's login state. Each test starts from the dialog that the demo's
 * login button opens, so ShadowDialog.getLatestDialog is read right after that click. Phones are
 * typed without a prefix, while the server keys accounts and texted codes by the prefixed form in
 * FULL.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends ServerTestBase {
	/**
	 * The server stores accounts and texted codes under this prefixed form, so server lookups use
	 * it rather than PHONE.
	 */
	private static final String FULL = "+86-" + PHONE;

	private Dialog loginDialog() {
		click(demo(), "gl_btn_login");
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Waits for the sent-code toast before reading the code, since the server holds no code for
	 * FULL until the send request has been handled.
	 */
	private String awaitSmsCode() {
		awaitToast("短信验证码已发送，请注意查收");
		return server.smsCode(FULL);
	}

	@Test
	public void registerSendsTheCodeThenLogsIn() {
		Dialog dialog = loginDialog();
		click(dialog, "gl_btn_login_next_register");
		type(dialog, "gl_edit_login_phone", PHONE);
		click(dialog, "gl_btn_login_next");
		// Without the agreement checked, the next step stops at a toast and sends no status
		// request to the server, as the following assertion checks.
		awaitToast("请先同意用户协议");
		assertTrue(server.requests("/v1/account/status").isEmpty());

		((CheckBox) view(dialog, "gl_check_agreement")).setChecked(true);
		click(dialog, "gl_btn_login_next");
		String code = awaitSmsCode();
		await("register panel", () -> view(dialog, "gl_btn_login_register") != null);
		assertEquals(FULL, ((TextView) view(dialog, "gl_edit_login_myphone")).getText().toString());

		// Picks a six-digit code that always differs from the texted one: if the server sent
		// 000000 the wrong code is 111111, otherwise it is 000000.
		type(dialog, "gl_edit_login_code", "000000".equals(code) ? "111111" : "000000");
		type(dialog, "gl_edit_login_pw", PASSWORD);
		click(dialog, "gl_btn_login_register");
		awaitToast("验证码错误");
		assertFalse(GamePlus.isLogin(dialog.getContext()));

		click(dialog, "gl_btn_register_getcode");
		// A second code request right after the first is refused with this toast, so the first
		// texted code is the one typed below.
		awaitToast("请不要频繁请求");
		// A wrong code does not use up the texted one.
		type(dialog, "gl_edit_login_code", code);
		type(dialog, "gl_edit_login_pw", PASSWORD);
		click(dialog, "gl_btn_login_register");
		await("registered login", () -> GamePlus.isLogin(dialog.getContext()));
		assertEquals(PASSWORD, server.account(FULL).password);
		assertEquals(server.account(FULL).userid, GamePlus.getLoginInfo(dialog.getContext()).getUserid());
	}

	@Test
	public void aRegisteredPhoneIsNotRegisteredAgain() {
		server.addAccount(FULL, PASSWORD, null);
		Dialog dialog = loginDialog();
		click(dialog, "gl_btn_login_next_register");
		type(dialog, "gl_edit_login_phone", PHONE);
		((CheckBox) view(dialog, "gl_check_agreement")).setChecked(true);
		click(dialog, "gl_btn_login_next");
		awaitToast("该手机号已注册");
		// The duplicate-phone check stops the flow before any SMS is sent, so the server holds no
		// code for the phone.
		assertEquals(null, server.smsCode(FULL));
	}

	@Test
	public void lostPasswordResetsItWithTheTextedCode() {
		server.addAccount(FULL, PASSWORD, null);
		Dialog dialog = loginDialog();
		type(dialog, "gl_edit_login_phone", PHONE);
		click(dialog, "gl_btn_login_lost_pw");
		click(dialog, "gl_btn_login_getcode");
		String code = awaitSmsCode();
		// The server records form fields as strings, so the lost-password send is expected to
		// carry type "2".
		assertEquals("2", server.requests("/v1/basic/smssend").get(0).fields.get("type"));

		type(dialog, "gl_edit_login_code", code.equals("000000") ? "111111" : "000000");
		type(dialog, "gl_edit_login_pw", "newpass99");
		click(dialog, "gl_btn_login_reset_password");
		awaitToast("验证码错误");

		type(dialog, "gl_edit_login_code", code);
		type(dialog, "gl_edit_login_pw", "newpass99");
		click(dialog, "gl_btn_login_reset_password");
		awaitToast("重置密码成功");
		await("password panel", () -> view(dialog, "gl_btn_login_submit") != null);

		type(dialog, "gl_edit_login_phone", PHONE);
		type(dialog, "gl_edit_login_pw", PASSWORD);
		click(dialog, "gl_btn_login_submit");
		// The old password is refused after the reset, which shows the server replaced it.
		awaitToast("密码错误");
		type(dialog, "gl_edit_login_pw", "newpass99");
		click(dialog, "gl_btn_login_submit");
		await("login with the new password", () -> GamePlus.isLogin(dialog.getContext()));
	}

	@Test
	public void resetPasswordViewUsesTheStoredPhone() {
		server.addAccount(FULL, PASSWORD, null);
		DemoActivity demo = demo();
		com.nornetia.gameplus.model.LoginInfoModel stored = new com.nornetia.gameplus.model.LoginInfoModel();
		stored.setPhone(FULL);
		GamePlus.setLoginInfo(demo, stored);
		Map<String, Object> got = new HashMap<String, Object>();
		// The callback records any call it receives; the final assertion requires that a
		// successful reset in this view never calls it.
		GamePlus.my_resetPwView(demo, (c, m, d) -> got.put("code", c), false, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(view(dialog, "gl_btn_login_reset_password"));
		click(dialog, "gl_btn_login_getcode");
		String code = awaitSmsCode();
		type(dialog, "gl_edit_login_code", code);
		type(dialog, "gl_edit_login_pw", "another77");
		click(dialog, "gl_btn_login_reset_password");
		awaitToast("重置密码成功");
		assertEquals("another77", server.account(FULL).password);
		assertTrue(got.isEmpty());
	}
}
