/*
 * Opens the login UI in one of two ways chosen by Assembly.isFullscreen: a LoginDialog built and
 * shown on the UI thread, or LoginActivity started through an Intent. showResetPwUI instead builds
 * a reset-password LoginDialog whose layout follows Assembly.isPortrait.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.content.Intent;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.ResourceUtil;

public class LoginUI{
	
	/**
	 * The Intent path passes no callback, so this static field is the only place showUI leaves it.
	 */
	public static LoginCallback callback = null;
	
	public static void showUI(Activity activity, LoginCallback _callback){
		callback = _callback;
		
		if(!Assembly.isFullscreen){
			//半屏，直接显示
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					LoginDialog dialog = new LoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_login"), 0,
							true, callback);
					dialog.hasShowDialog = false;
					dialog.show();
				}
			});
		}else{
			//全屏，准备LoginActivity
			Intent intent = new Intent(activity, LoginActivity.class);
			// If a LoginActivity is already in the task, the activities above it are closed
			// instead of another copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	public static void showResetPwUI(Activity activity, LoginCallback callback) {
		// Unlike showUI, this builds and shows the dialog on the calling thread, so the caller
		// must already be on the UI thread.
		int res = 0;
		if(Assembly.isPortrait)
			res = ResourceUtil.getLayoutId(activity, "gl_login_reset_password_portrait");
		else
			res = ResourceUtil.getLayoutId(activity, "gl_login_reset_password");
		
		LoginDialog dialog = new LoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_login"), res, false, callback);
		dialog.hasShowDialog = false;
		dialog.show();
	}
}
