/*
 * Stores the game's package, version, channel and three extra values under fixed keys in a private
 * preferences file.
 */
package com.quararex.ghome.sdk.gameapp.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornetia.gameplus.util.EnvUtil;

/**
 * Keeps the game's package and channel information in the application's preferences.
 */
public class GameAppChannelApi {
	public static final String PREFERENCES = "GameAppChannelInfo";

	public static void saveGameAppChannelInfo(String packageName, int versionCode, String versionName,
			String marketCode, String extend1, String extend2, String extend3) {
		Context context = EnvUtil.getApplicationContext();
		// Nothing is saved until EnvUtil has a context; the call then returns silently.
		if (context == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString("packageName", packageName);
		editor.putInt("versionCode", versionCode);
		editor.putString("versionName", versionName);
		editor.putString("marketCode", marketCode);
		editor.putString("extend1", extend1);
		editor.putString("extend2", extend2);
		editor.putString("extend3", extend3);
		// commit writes to disk synchronously on the calling thread. A null string value removes
		// that key instead of storing it.
		editor.commit();
	}
}
