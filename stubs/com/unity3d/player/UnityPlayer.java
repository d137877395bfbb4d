package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (host: Unity). It holds the current activity and records
 * and prints each message the SDK sends to a Unity game object.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	/** Each message sent, as {gameObject, method, parameter}. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String parameter) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, parameter });
		}
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + parameter + ")");
	}
}
