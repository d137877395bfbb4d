/*
 * Holds process-wide static settings: server base URLs, application and SDK identifiers that start
 * empty and stay mutable, the key that LoadingActivity passes to DESUtil to decrypt auto-login
 * data, preference key names for stored login fields, and a local folder on external storage.
 */
package com.nornetia.gameplus.config;

import android.os.Environment;

import java.io.File;

public class Config {
	/** 法宝域名*/
	public static String DOMAIN = "https://api.sample-host.example";
	
	/** 法宝WEB域名*/
	public static String WEB_DOMAIN = "https://api.sample-host.example";
	
	/*
	 * 程序参数
	 */
	public static String APP_ID = "";
	public static String APP_VERSION = "";
	public static String SDK_VERSION = "";
	public static final String GAME_PLUS_ID = "GamePlus";
	
	/*
	 * 用于登录数据解密的key
	 */
	public static String RANDOM_KEY = "";
	public static String TOKEN = "";
	
	// 登录信息相关的键
	public static final String KEY_LOGIN_PHONE = "gl_phone";
	public static final String KEY_LOGIN_AUTOKEY = "gl_autokey";
	public static final String KEY_LOGIN_USERID = "gl_userid";
	public static final String KEY_LOGIN_TICKET = "gl_ticket";
	public static final String KEY_ACTIVATOR_FLAG = "KEY_ACTIVATOR_FLAG";
	
	// SD卡路径
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	/**
	 * Evaluated once at class load: a folder named after GAME_PLUS_ID directly under the external
	 * storage root.
	 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD, GAME_PLUS_ID);
	
}
