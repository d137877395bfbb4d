/*
 * Groups static state for the Youyun service, namely an app id and key, a ticket string that
 * starts empty, and private activity and callback slots, with static init, login, logout and quit
 * entry points that take the calling Activity.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;

import com.nornetia.gameplus.callback.LoginCallback;

/**
 * 优云服务封装
 */
public class YouyunServiceWrapper {
	private static final String TAG = "YouyunSdk";

	public static String appId = "YOUYUN_APP_ID";
	public static String appKey = "YOUYUN_APP_KEY";

	private static Activity act;
	private static LoginCallback callback;

	public static String ticket = "";

	/**
	 * 初始化
	 * @param activity
	 */
	public static void init(Activity activity) {
	}

	/**
	 * 登陆
	 * @param activity
	 * @param _callback
	 */
	public static void login(Activity activity, LoginCallback _callback) {
	}

	/**
	 * 退出
	 * @param activity
	 */
	public static void logout(Activity activity) {
	}

	/**
	 * 退出游戏时调用接口
	 * @param activity
	 */
	public static void quit(Activity activity) {
	}

	
}
