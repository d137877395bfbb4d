/*
 * Covers the full-screen login: my_loginView with the extra flags true and false starts
 * LoginActivity instead of showing a dialog, and LoadingActivity logs in by itself. openFullScreen
 * launches the demo and builds LoginActivity from the intent the SDK started, with a callback that
 * records code and userid in got. Tests then drive the panels by resource name and await the
 * asynchronous login, which finishes the activity.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nornetia.gameplus.impl.LoadingActivity;
import com.nornetia.gameplus.impl.LoginActivity;
import com.nornetia.gameplus.impl.LoginDialog;
import com.nornetia.gameplus.impl.LoginUI;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FullScreenLoginTest extends ServerTestBase {
	/**
	 * JUnit creates a new instance for each test, so got starts empty every time.
	 */
	private final Map<String, Object> got = new HashMap<String, Object>();

	private LoginActivity openFullScreen() {
		DemoActivity demo = demo();
		GamePlus.my_loginView(demo, (code, message, data) -> {
			got.put("code", code);
			got.put("userid", data.get("userid"));
		}, true, false);
		// Robolectric does not launch the started activity itself, so it is built here from the
		// recorded intent.
		Intent started = shadowOf(demo).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
	}

	private static String title(LoginActivity login) {
		return ((TextView) view(login, "gl_txt_title")).getText().toString();
	}

	/**
	 * Counts every view in the tree whose id matches: 1 for this view if it matches, plus the
	 * counts of all its descendants.
	 */
	private static int count(View view, int id) {
		int n = view.getId() == id ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += count(((ViewGroup) view).getChildAt(i), id);
		return n;
	}

	@Test
	public void fullScreenLoginWithItsPanelStack() {
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		LoginActivity login = openFullScreen();
		View passwordPanel = view(login, "gl_inputpassword_panel");
		assertEquals("登录", title(login));
		assertEquals(View.VISIBLE, passwordPanel.getVisibility());

		// The register panel replaces the password panel, and close goes back to it instead of
		// ending the login.
		click(passwordPanel, "gl_btn_login_next_register");
		assertEquals("注册", title(login));
		assertEquals(View.VISIBLE, view(login, "gl_login_panel").getVisibility());
		assertEquals(View.GONE, passwordPanel.getVisibility());
		click(login, "gl_btn_close");
		assertEquals("登录", title(login));
		assertEquals(View.VISIBLE, passwordPanel.getVisibility());

		// The country list, opened a second time, holds each code once.
		View list = view(passwordPanel, "gl_country_code_plate_scroll");
		click(passwordPanel, "gl_edit_login_phone_countrycode_btn");
		await("country list", () -> list.getVisibility() == View.VISIBLE);
		// A second press hides the list and a third shows it again. Three children afterwards
		// means the entries were not appended twice.
		click(passwordPanel, "gl_edit_login_phone_countrycode_btn");
		assertEquals(View.GONE, list.getVisibility());
		click(passwordPanel, "gl_edit_login_phone_countrycode_btn");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, ((ViewGroup) view(passwordPanel, "gl_country_code_plate")).getChildCount());

		type(passwordPanel, "gl_edit_login_phone", PHONE);
		type(passwordPanel, "gl_edit_login_pw", PASSWORD);
		click(passwordPanel, "gl_btn_login_submit");
		// A successful login finishes LoginActivity, so isFinishing is the sign to wait for.
		await("login", login::isFinishing);
		assertEquals(0, got.get("code"));
		assertEquals(account.userid, got.get("userid"));
		assertTrue(GamePlus.isLogin(login));
	}

	@Test
	public void closingTheFirstPanelEndsTheLogin() {
		LoginActivity login = openFullScreen();
		// Exactly one close button exists in the window, so the click hits the first panel's. That
		// ends the login with code -1.
		assertEquals(1, count(login.getWindow().getDecorView(), ResourceUtil.getId(login, "gl_btn_close")));
		click(login, "gl_btn_close");
		assertTrue(login.isFinishing());
		assertEquals(-1, got.get("code"));
		assertFalse(GamePlus.isLogin(login));
	}

	@Test
	public void loginActivityLogsInWithTheStoredAutokey() {
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		// The login is stored in the application context before the activity starts, so it logs in
		// with the autokey without input, using one loginauto request.
		storeLogin(org.robolectric.RuntimeEnvironment.getApplication(), account);
		LoginActivity login = openFullScreen();
		await("auto login", login::isFinishing);
		assertEquals(0, got.get("code"));
		assertEquals(1, server.requests("/v1/account/loginauto").size());
	}

	@Test
	public void loadingActivityAutoLogsInAndItsButtonOpensTheDialog() {
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		storeLogin(org.robolectric.RuntimeEnvironment.getApplication(), account);
		// LoadingActivity is built directly and not through my_loginView, so the static
		// LoginUI.callback is set by hand.
		LoginUI.callback = (code, message, data) -> got.put("code", code);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		awaitToast("自动登录成功");
		await("finish", loading::isFinishing);
		assertEquals(0, got.get("code"));

		// With the login cleared, the second LoadingActivity stays open. Its button refuses until
		// the agreement box is checked, then opens the login dialog.
		GamePlus.setLoginInfo(loading, null);
		LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		click(second, "gl_btn_login_gplus");
		awaitToast("请先同意用户协议");
		((CheckBox) view(second, "gl_check_agreement")).setChecked(true);
		click(second, "gl_btn_login_gplus");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
