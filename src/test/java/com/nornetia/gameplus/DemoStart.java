package com.nornetia.gameplus;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the demo app as Android's launcher would, under Robolectric, and
 * prints what its screen shows.
 */
public class DemoStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Screen.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, launcher).setup().get();
			System.out.println("== " + demo.getClass().getSimpleName() + " ==");
			print(demo.getWindow().getDecorView(), true);
		}

		private static void print(View view, boolean shown) {
			shown = shown && view.getVisibility() == View.VISIBLE;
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
