/*
 * Keeps the application context for code that has no Context of its own. It stays null until
 * setApplicationContext is called.
 */
package com.nornetia.gameplus.util;

import android.content.Context;

public class EnvUtil {
	private static Context applicationContext;

	public static void setApplicationContext(Context context) {
		// Stores the application context rather than the given one, so no Activity is held past
		// its life.
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
