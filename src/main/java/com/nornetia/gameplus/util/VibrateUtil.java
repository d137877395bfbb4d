/*
 * Vibrates the device only when a saved on/off flag allows it. The flag is kept in default shared
 * preferences under "isNeedVibrate" and copied into a static field on each read or write.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/** 震动类
 */
public class VibrateUtil {
	
	/**
	 * Holds the last value read or written; both vibrate methods re-read preferences rather than
	 * trusting this field.
	 */
	public static boolean isNeedVibrate = true;
	
	/**
	 * 有震动的提醒
	 * @param context
	 * @param milliseconds
	 */
	public static void Vibrate(Context context, long milliseconds) {     
		if (getIsNeedVibrate(context)) {   
		         Vibrator vib= (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);     
		         vib.vibrate(milliseconds);     
		}     
	}     
 
	public static void Vibrate(Context context, long[] pattern,boolean isRepeat) {
		if (getIsNeedVibrate(context)) {   
		         Vibrator vib= (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);     
		         // Repeat index 1 replays the pattern from its second element after the first
		         // pass, until it is cancelled; -1 plays it once.
		         vib.vibrate(pattern, isRepeat ? 1 : -1);     
		}     
	} 
	public static void setIsNeedVibrate(Context ctx, boolean isNeed) {
		isNeedVibrate = isNeed;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isNeedVibrate", isNeedVibrate);
		editor.commit();
	}
	public static boolean getIsNeedVibrate(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Defaults to true when never set, so vibration stays on until setIsNeedVibrate(ctx,
		// false) is called.
		isNeedVibrate = sp.getBoolean("isNeedVibrate", true);
		return isNeedVibrate;
	}
}
