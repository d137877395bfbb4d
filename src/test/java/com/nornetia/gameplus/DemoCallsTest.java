/*
 * Exercises the demo's other buttons and SDK calls against the server from ServerTestBase: logout,
 * tickets, configuration queries, game area, crash reports, legacy activation and multipart
 * uploads. Most tests log in through logIn, press a button by resource name, then await the toast,
 * the recorded request or the Unity message. They must wait because the network work completes on
 * other threads. UnityPlayer.messages is read inside a block synchronized on the list.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.exception.GamePlusExceptionHandler;
import com.nornetia.gameplus.impl.GameActivator;
import com.nornetia.gameplus.network.RequestConstant;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DemoCallsTest extends ServerTestBase {

	@Test
	public void logoutTellsTheServerAndClearsTheLogin() {
		DemoActivity demo = demo();
		GameServer.Account account = logIn(demo);
		click(demo, "gl_btn_logout");
		awaitToast("注销成功 ");
		// The login is cleared at once, but the server call and the key reset finish later, so
		// both are awaited.
		assertFalse(GamePlus.isLogin(demo));
		assertEquals("", GamePlus.getLoginInfo(demo).getUserid());
		await("server told", () -> server.requests("/v1/account/logout").size() == 1);
		assertEquals(account.userid, server.requests("/v1/account/logout").get(0).fields.get("user_id"));
		await("key reset", () -> com.nornetia.gameplus.config.Config.TOKEN.isEmpty());
		// Element 1 of the last Unity message names the callback the SDK invoked.
		synchronized (UnityPlayer.messages) {
			assertEquals("GLLogoutCallback", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1]);
		}
	}


	@Test
	public void ticketButtonOpensTheTicketPage() {
		DemoActivity demo = demo();
		GameServer.Account account = logIn(demo);
		click(demo, "gl_btn_getticket");
		// The ticket page starts only after getticket answers, so the test peeks until an activity
		// appears before taking it.
		await("ticket page", () -> shadowOf(demo).peekNextStartedActivity() != null);
		Intent page = shadowOf(demo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		String ticket = page.getData().getQueryParameter("ticket");
		// The ticket has the form "T2-<userid>-..." and the toast repeats it after "ticket=".
		assertTrue(ticket, ticket.startsWith("T2-" + account.userid + "-"));
		assertEquals("获取票据成功:ticket=" + ticket, ShadowToast.getTextOfLatestToast());
		// The demo button asks for the ticket in area "0".
		assertEquals("0", server.requests("/v1/open/getticket").get(0).fields.get("areaid"));
	}

	@Test
	public void ticketRefusalCarriesTheServersMessage() {
		DemoActivity demo = demo();
		Map<String, Object> got = new HashMap<String, Object>();
		// No one is logged in, so the callback gets -1 together with the refusal text.
		GamePlus.my_getTicket(demo, "2", "0", (code, message, data) -> {
			got.put("code", code);
			got.put("message", message);
		});
		await("ticket refused", () -> got.containsKey("code"));
		assertEquals(-1, got.get("code"));
		assertEquals("请先登录", got.get("message"));
	}

	@Test
	public void configurationButtonsShowTheServersData() {
		DemoActivity demo = demo();
		click(demo, "gl_btn_getupdateurl");
		// Each button shows its result in a toast. String.valueOf keeps the wait safe while no
		// toast exists yet, and each wait looks for a marker only the server's data holds.
		await("update url", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("game-1.apk"));
		click(demo, "gl_btn_getareaconfig");
		await("areas", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("一区"));
		click(demo, "gl_btn_getproductconfig");
		await("products", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("p0002"));
		click(demo, "gl_btn_getconfig");
		await("app configuration", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\"channelCode\":\"G23\""));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(GamePlus.getDeviceId(demo)));

		// The channel comes from the manifest's APPLICATION_CHANNEL unless one was set.
		com.nornetia.gameplus.util.ManifestUtil.marketCode = "";
		GamePlus.my_initGame(demo, "3001");
		assertEquals("G10", GamePlus.getMarketCode());
		click(demo, "gl_btn_setmarketcode");
		assertEquals("G13", GamePlus.getMarketCode());
	}

	@Test
	public void gameAreaIsReportedForTheLoggedInUser() {
		DemoActivity demo = demo();
		GameServer.Account account = logIn(demo);
		// The area is sent to the server for the logged-in user and also kept for my_getGameArea.
		GamePlus.my_setGameArea(demo, "2");
		await("area", () -> "2".equals(server.area(account.userid)));
		assertEquals("2", GamePlus.my_getGameArea());
	}

	@Test
	public void crashReportIsPostedThenHandedOn() throws Exception {
		DemoActivity demo = demo();
		Map<String, Throwable> previous = new HashMap<String, Throwable>();
		// This default handler is set before GamePlusExceptionHandler is built, and assertSame
		// shows the same crash reaches it after the report.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.put("got", e));
		GamePlusExceptionHandler handler = new GamePlusExceptionHandler(demo.getApplicationContext());
		RuntimeException crash = new RuntimeException("boom");
		handler.uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, previous.get("got"));
		// The report is posted asynchronously, with the crash message at the start of error_info
		// and the device id of the running app.
		await("report", () -> server.requests("/v1/basic/game/error").size() == 1);
		Map<String, String> report = server.requests("/v1/basic/game/error").get(0).fields;
		assertTrue(report.get("error_info").startsWith("boom"));
		assertEquals("1.0", report.get("game_version"));
		assertEquals(GamePlus.getDeviceId(demo), report.get("deviceid"));
	}

	@Test
	public void legacyActivationMarksTheDeviceActive() {
		DemoActivity demo = demo();
		// The legacy path posts to both /mobile/datas and /api.php, and marks the "gamelive"
		// preferences active.
		GameActivator.activate(demo);
		await("active", () -> demo.getSharedPreferences("gamelive", 0).getBoolean("active", false));
		assertEquals("android", server.requests("/mobile/datas").get(0).fields.get("type"));
		assertEquals("active", server.requests("/api.php").get(0).fields.get("m"));
	}

	@Test
	public void requestWithAttachmentsPostsMultipart() throws Exception {
		File file = File.createTempFile("report", ".txt");
		Files.write(file.toPath(), "log line 1\nlog line 2".getBytes(StandardCharsets.UTF_8));
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("type", "android"));
		form.add(new BasicNameValuePair("data", "设备信息"));
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		Map<String, Object> got = new HashMap<String, Object>();
		// run() is called on the test thread, so got is filled when it returns and no wait is
		// needed.
		new GLRequest(RequestConstant.getMobileDatas(), GLRequest.POST, form, files) {
			protected void onSuccess(Map<?, ?> map) {
				got.put("code", map.get("code"));
			}
		}.run();
		assertEquals("0", got.get("code"));
		GameServer.Request request = server.requests("/mobile/datas").get(0);
		assertEquals("设备信息", request.fields.get("data"));
		// The server keys uploaded files by file name, and the bytes arrive unchanged.
		assertNotNull(request.files.get(file.getName()));
		assertEquals("log line 1\nlog line 2", new String(request.files.get(file.getName()), StandardCharsets.UTF_8));
	}
}
