/*
 * Uncaught-exception handler that sends a report only for the first crash in the process. The
 * report is a signed form with the exception message, stack frames, device id and version fields,
 * posted asynchronously. It then waits one second and passes the crash on to the handler that was
 * the default when this instance was built. Construct it before installing it as the default, so
 * that the handler it captures is the earlier one.
 */
package com.nornetia.gameplus.exception;

import android.content.Context;

import com.nornetia.gameplus.Version;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.SignUtil;

import java.util.Map;

public class GamePlusExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context act = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	public GamePlusExceptionHandler(Context act) {
		this.act = act;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	/**
	 * Static, so every instance shares it; it is checked and set inside the block so later crashes
	 * skip sendCrashReport.
	 */
	private static Boolean send = false;
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogDebugger.println("exception:"+ex.getMessage());
		synchronized (send) {
			if(!send){
				send = true;
				sendCrashReport(ex);
			}
		}
		// Gives the asynchronous report a second to go out before the earlier handler runs; an
		// interrupt just ends the wait early.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		mDefaultHandler.uncaughtException(thread, ex);
	}
	
	/**
     * 发送错误报告到server端
     * @param ex
     */
	private void sendCrashReport(Throwable ex) {
		if(!Assembly.sendReportWhenCrash){
			return;
		}
		
		// The message and the frames are joined with no separator; a null message adds the text
		// "null" first.
		StringBuffer exceptionStr = new StringBuffer();
		exceptionStr.append(ex.getMessage());
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString());
			LogDebugger.println(elements[i].toString());
		}
		String deviceid = IMEIUtil.getDeviceIdAndroidId(act)+"";
		String system_type = "android";
		String sdk_version = Version.VERSION;
		String game_version = ManifestUtil.getApkVersionName(act);
		String error_info = exceptionStr.toString();
		// Keys are in alphabetical order, and only deviceid and error_info go through EncoderUtil;
		// the signature covers this exact string, so changing order or encoding changes the sign.
		String postStr = "deviceid=" + EncoderUtil.encode(deviceid)
				 + "&error_info=" + EncoderUtil.encode(error_info)
				 + "&game_version=" + game_version
				 + "&sdk_version=" + sdk_version
				 + "&system_type=" + system_type
				 ;
		String sign = SignUtil.sign(postStr);
		// Both outcomes are only logged; nothing retries.
		GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getExceptionReportUrl(),postStr,sign) {
					
					@Override
					protected void onSuccess(Map<?, ?> map) {
						LogDebugger.println("send exception message to server success.");
					}
					
					@Override
					protected void onFailure(Map<?, ?> map) {
						LogDebugger.println("send exception message to server failure.");
					}
		});
	}

}
