/*
 * Subclasses get a fresh GameServer in server and drive the UI through the helpers here: views are
 * found by resource name through ResourceUtil, then typed into and clicked. Tests wait for the
 * SDK's network replies by polling the main looper through await. Messages to Unity are read from
 * UnityPlayer.messages, whose entries the helpers treat as receiver, method and payload. The login
 * helpers store a LoginInfoModel built from a server account so a test can start logged in.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.impl.LoginDialog;
import com.nornetia.gameplus.impl.LoginUI;
import com.nornetia.gameplus.util.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in for each test, points the SDK at it and clears the SDK's static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "secret123";
	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
		// Both the API and web domains point at the same server, so it records requests of either
		// kind.
		Config.DOMAIN = server.url();
		Config.WEB_DOMAIN = server.url();
		GamePlus.resetSecureKey();
		// These statics outlive a single test in the same JVM, so login info, the dialog-shown
		// flag, the login callback and the display flags are reset so every test starts alike.
		GamePlus.setLoginInfo(RuntimeEnvironment.getApplication(), null);
		LoginDialog.hasShowDialog = false;
		LoginUI.callback = null;
		Assembly.isFullscreen = false;
		Assembly.isPortrait = false;
		// Clearing here and reading in unityMessage both lock the list.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs PHONE in through GamePlus.my_login and stores the login as the dialog does. */
	protected GameServer.Account logIn(Activity activity) {
		GameServer.Account account = server.addAccount("+86-" + PHONE, PASSWORD, null);
		java.util.Map<String, Object> got = new java.util.HashMap<String, Object>();
		// await returns as soon as the "data" key is present, even when its value is null, because
		// only the key is checked.
		GamePlus.my_login(activity, data -> got.put("data", data.get("data")), "+86-" + PHONE, PASSWORD);
		await("login", () -> got.containsKey("data"));
		storeLogin(activity, account);
		return account;
	}

	/** Stores the account's login as a finished login does. */
	protected static void storeLogin(android.content.Context ctx, GameServer.Account account) {
		com.nornetia.gameplus.model.LoginInfoModel info = new com.nornetia.gameplus.model.LoginInfoModel();
		info.setPhone(account.phone);
		info.setUserid(account.userid);
		info.setAutokey(account.autokey);
		GamePlus.setLoginInfo(ctx, info);
	}

	/** The last message sent to Unity under method, or null. */
	protected static String[] unityMessage(String method) {
		synchronized (UnityPlayer.messages) {
			// Walks backwards so the newest message wins when the method was sent more than once.
			for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
				if (UnityPlayer.messages.get(i)[1].equals(method))
					return UnityPlayer.messages.get(i);
		}
		return null;
	}

	protected DemoActivity demo() {
		return Robolectric.buildActivity(DemoActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds. */
	protected static void await(String what, BooleanSupplier condition) {
		// Polls for up to 15 seconds, idling the main looper each round so posted callbacks run,
		// and sleeping 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The view named name inside the given dialog, activity window or view. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Object window, String name) {
		// A View is searched directly; a Dialog or Activity is searched from its window's decor
		// view, and any other object fails the Activity cast.
		View root = window instanceof View ? (View) window
				: window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView()
				: ((Activity) window).getWindow().getDecorView();
		return (V) root.findViewById(ResourceUtil.getId(root.getContext(), name));
	}

	protected static void type(Object window, String name, String text) {
		((TextView) view(window, name)).setText(text);
	}

	protected static void click(Object window, String name) {
		view(window, name).performClick();
		// Idling runs whatever the click posted to the main looper before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
