/*
 * Shows toast messages from any thread by posting the work to the main looper. Every call reuses
 * one shared toast, guarded by a lock, so a new message replaces the text on screen. The String
 * overloads set literal text, while the int overloads pass the value to the Toast APIs that take a
 * string resource id.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Bound to the main looper, so the toast is always created and updated on the UI thread,
	 * whatever thread the caller is on.
	 */
	static Handler handler =new Handler(Looper.getMainLooper());
	/**
	 * One toast is reused, so a new message replaces the current text instead of queuing. The
	 * toast keeps the application context of the first call, not the caller itself.
	 */
	static Toast toast=null;
	/**
	 * Lock held while the shared toast is read, created or updated.
	 */
	static Object synObj = new Object();
	
	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(final Context act, final int msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg, final int len) {
		// A short-lived thread is started only to post to the main handler, so the message appears
		// after this method returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								// Only the first call reads act, so it must be non-null then;
								// later calls never touch the context they are given.
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
							}
							toast.show();
						}
					}
				});
				
			}
		}).start();
	}
	
	public static void showMessage(final Context act, final int msg, final int len) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								// setText(int) treats msg as a string resource id, not as a number
								// to display.
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
							}
							toast.show();
						}
					}
				});
				
			}
		}).start();
	}
}
