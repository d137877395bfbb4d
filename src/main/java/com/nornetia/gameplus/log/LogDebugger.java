/*
 * Routes SDK logging to android.util.Log behind the Assembly.showDebugLog switch. The shorthand
 * methods all use the fixed TAG.
 */
package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

/**
 * SDK日志输出，只有Assembly.showDebugLog打开时才写入android.util.Log。
 */
public class LogDebugger {
	private static final String TAG = "GamePlus";

	/**
	 * println and print are identical: both log at info level under TAG.
	 */
	public static void println(String msg) {
		info(TAG, msg);
	}

	public static void print(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so a null msg still logs.
		if (Assembly.showDebugLog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		if (Assembly.showDebugLog)
			Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		if (Assembly.showDebugLog)
			Log.e(tag, String.valueOf(msg));
	}

	public static void exception(String msg) {
		error(TAG, msg);
	}

	/**
	 * Logs at error level under TAG, with the throwable's stack trace attached.
	 */
	public static void exception(String msg, Throwable e) {
		if (Assembly.showDebugLog)
			Log.e(TAG, String.valueOf(msg), e);
	}
}
