package com.nornetia.gameplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.SharedPreferencesUtil;

import java.util.List;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: starts the game server stand-in, points the SDK at it, launches the demo app
 * as Android's launcher would, under Robolectric, and prints what its screen shows.
 */
public class DemoStart {

	public static void main(String[] args) {
		// JUnitCore lets RobolectricTestRunner prepare the Android environment, and the exit
		// status is 0 only when the test passed.
		Result result = JUnitCore.runClasses(Screen.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() throws Exception {
			GameServer server = GameServer.start();
			Config.DOMAIN = server.url();
			Config.WEB_DOMAIN = server.url();
			System.out.println("Game server stand-in at " + server.url());
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, launcher).setup().get();
			// Waits up to 10 seconds. Each turn idles the main looper so posted callbacks run, and
			// sleeps 20 ms so network threads progress. If the flag never turns true, the screen
			// is printed anyway.
			long end = System.currentTimeMillis() + 10000;
			while (!SharedPreferencesUtil.getSharedPreferencesValue(demo, Config.KEY_ACTIVATOR_FLAG, false)
					&& System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("== " + demo.getClass().getSimpleName() + " ==");
			print(demo.getWindow().getDecorView(), true);
			List<GameServer.Request> activations = server.requests("/v1/account/active");
			System.out.println("Device activated: "
					+ SharedPreferencesUtil.getSharedPreferencesValue(demo, Config.KEY_ACTIVATOR_FLAG, false)
					+ (activations.isEmpty() ? "" : " (server got deviceid " + activations.get(0).fields.get("deviceid") + ")"));
			server.stop();
		}

		private static void print(View view, boolean shown) {
			// shown stays true only while this view and every ancestor are visible, so a hidden
			// parent hides its whole subtree.
			shown = shown && view.getVisibility() == View.VISIBLE;
			// Button extends TextView, so it is tested first. Buttons are always listed, with
			// hidden ones marked, while other texts appear only when shown.
			if (view instanceof Button)
				System.out.println("[" + ((Button) view).getText() + "]" + (shown ? "" : " (hidden until login)"));
			else if (view instanceof TextView && shown)
				System.out.println(((TextView) view).getText());
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++)
					print(group.getChildAt(i), shown);
			}
		}
	}
}
