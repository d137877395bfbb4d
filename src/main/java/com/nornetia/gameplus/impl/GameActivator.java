/*
 * Performs a one-time device activation. activate lazily opens the "gamelive" preferences and
 * returns at once if "active" is set. Otherwise it posts a signed JSON of device info, then sends
 * an activation request signed over the IMEI. A response whose data is "1" makes the main-looper
 * handler persist the flag. The flag is written only on that success, so each call before then
 * repeats both requests.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.PhoneInfoUtil;
import com.nornetia.gameplus.util.SignUtil;
import com.nornetia.gameplus.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * player 激活
 */
public class GameActivator {

	/**
	 * Static and filled from the first Activity passed to activate; later calls reuse it.
	 */
	private static SharedPreferences preferences;
	
	private static SharedPreferences.Editor editor;

	private static final int ACTIVATE_SUCCESS = 0;

	public static void activate(Activity act) {
		// Both are set together here, so the handler can rely on editor being non-null once a
		// request has been sent.
		if(preferences == null || editor == null) {
			preferences = act.getSharedPreferences("gamelive", Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		
		// Once the flag is stored, no device info or activation request is sent again.
		if(preferences.getBoolean("active", false)) {
			return;
		}
		
		//获取机器信息
		Map<String, String> map = PhoneInfoUtil.getInfo(act);
		// An empty result on any exception skips the device-info post, but the activation request
		// below is still sent.
		String dJson = "";
		try {
			JSONObject mperson = new JSONObject();
			String str;
			// Each PhoneInfoUtil value that is missing becomes an empty string, so the JSON always
			// has all eleven keys; the JSON names differ from the PhoneInfoUtil keys.
			if (map.get(PhoneInfoUtil.MODEL) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.MODEL);
			}
			mperson.put("model", str);
			if (map.get(PhoneInfoUtil.VERSION_2) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.VERSION_2);
			}
			mperson.put("systemVersion", str);
			if (map.get(PhoneInfoUtil.OPERATOR_NAME) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.OPERATOR_NAME);
			}
			mperson.put("merchant", str);
			if (map.get(PhoneInfoUtil.CPU) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.CPU);
			}
			mperson.put("cpu", str);
			if (map.get(PhoneInfoUtil.DEVICE_ID) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.DEVICE_ID);
			}
			mperson.put("deviceId", str);
			if (map.get(PhoneInfoUtil.SD_MAX_MEMORY) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.SD_MAX_MEMORY);
			}
			mperson.put("storage", str);
			if (map.get(PhoneInfoUtil.RAM) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.RAM);
			}
			mperson.put("ram", str);
			if (map.get(PhoneInfoUtil.METRICS) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.METRICS);
			}
			mperson.put("metrics", str);
			if (map.get(PhoneInfoUtil.PHONE_NUMBER) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.PHONE_NUMBER);
			}
			mperson.put("phoneNumber", str);
			if (map.get(PhoneInfoUtil.MAC) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.MAC);
			}
			mperson.put("mac", str);
			if (map.get(PhoneInfoUtil.IP) == null) {
				str = "";
			} else {
				str = map.get(PhoneInfoUtil.IP);
			}
			mperson.put("ipAddress", str);
			dJson = mperson.toString();
		} catch (Exception e) {
			dJson = "";
		}
		
		//提交机器信息
		if (!StringUtils.isNull(dJson)) {
			LogDebugger.info("getMobileDatas dJson ", dJson);
			// The capacity is only initial; the list ends up with three pairs.
			ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(1);
			formparams.add(new BasicNameValuePair("type", "android"));
			formparams.add(new BasicNameValuePair("data", dJson));
			// The signature covers the JSON and the type value, matching the "data" and "type"
			// fields sent.
			String sign = SignUtil.sign(dJson, "android");
			formparams.add(new BasicNameValuePair("sign", sign));
			// No callbacks are overridden, so the result of this post is ignored.
			GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getMobileDatas(), GLRequest.POST, formparams));
		}
		
		//激活
		String imei = IMEIUtil.getImei(act);
		String sign = SignUtil.sign(imei);
		// Only a data value exactly equal to "1" counts; any other response, or a failure, leaves
		// the flag unset so the next activate retries.
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getActivateUri(imei,sign)) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				String data = (String) map.get("data");
				if("1".equals(data)) {
					mHandler.sendMessage(mHandler.obtainMessage(ACTIVATE_SUCCESS));
				}
			}
			
		});
	}
	
	/**
	 * Runs on the main looper, so the preference write happens on the main thread whichever thread
	 * delivered the response.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ACTIVATE_SUCCESS:
				// commit writes synchronously, so a later activate sees the flag at once.
				editor.putBoolean("active", true);
				editor.commit();
				break;
			}
		}
	};

}
