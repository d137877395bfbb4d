/*
 * Stores and reads string and boolean values in the app's default shared preferences, with one
 * setter and one getter overload per type. Writes are committed synchronously, and reads fall back
 * to the caller's default when the key is absent.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * sharedpreferences保存设置类
 *
 */
public class SharedPreferencesUtil {
	
	
	/**
	 * 设置存到sharedpreferences里面的字符串 
	 * @param ctx 上下文
	 * @param propKey 字段名称
	 * @param propValue 值
	 */
	public static void setSharedPreferences(Context ctx , String propKey , String propValue){
		// A null context, key or value makes the call do nothing, so no value is stored and any
		// earlier value for the key is left as it was.
		if(ctx == null || propKey == null || propValue == null){
			return;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(propKey, propValue);
		// commit() writes to storage synchronously on the calling thread; its success result is
		// ignored.
		editor.commit();
	}
	
	/**
	 * 获得sharedpreferences保存的值
	 * @param defValue 默认值
	 */
	public static String  getSharedPreferencesValue(Context ctx , String propKey , String defValue){
		if(ctx == null || propKey == null || defValue == null){
			// Returns "" rather than defValue when any argument is null, so passing a null default
			// also yields "".
			return "";
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return  sp.getString(propKey, defValue);
	}

	
	public static void setSharedPreferences(Context ctx , String propKey , boolean propValue){
		if(ctx == null || propKey == null){
			return;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(propKey, propValue);
		editor.commit();
	}
	
	public static boolean  getSharedPreferencesValue(Context ctx , String propKey , boolean defValue){
		if(ctx == null || propKey == null ){
			// With a null context or key the result is false, even when defValue is true.
			return false;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return  sp.getBoolean(propKey, defValue);
	}
}
