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

	private static SharedPreferences preferences;
	
	private static SharedPreferences.Editor editor;

	private static final int ACTIVATE_SUCCESS = 0;

	public static void activate(Activity act) {
		if(preferences == null || editor == null) {
			preferences = act.getSharedPreferences("gamelive", Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		
		if(preferences.getBoolean("active", false)) {
			return;
		}
		
		//获取机器信息
		Map<String, String> map = PhoneInfoUtil.getInfo(act);
		String dJson = "";
		try {
			JSONObject mperson = new JSONObject();
			String str;
			if ((map.get("model") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("model");
			}
			mperson.put("model", str);
			if ((map.get("version") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("version");
			}
			mperson.put("systemVersion", str);
			if ((map.get("operator") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("operator");

			}
			mperson.put("merchant", str);
			if ((map.get("cpu") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("cpu");
			}
			mperson.put("cpu", str);
			if ((map.get("deviceid") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("deviceid");
			}
			mperson.put("deviceId", str);
			if ((map.get("sdmaxmemory") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("sdmaxmemory");
			}
			mperson.put("storage", str);
			if ((map.get("ram") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("ram");
			}
			mperson.put("ram", str);
			if ((map.get("metrics") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("metrics");
			}
			mperson.put("metrics", str);
			if ((map.get("phonemum") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("phonemum");
			}
			mperson.put("phoneNumber", str);
			if ((map.get("mac") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("mac");
			}
			mperson.put("mac", str);
			if ((map.get("ip") == null)) {
				str = "";
			} else {
				str = "";
				str += map.get("ip");
			}
			mperson.put("ipAddress", str);
			dJson = mperson.toString();
		} catch (Exception e) {
			dJson = "";
		}
		
		//提交机器信息
		if (StringUtils.isNull(dJson) == false) {
			LogDebugger
					.info("getMobileDatas dJson ", (dJson + ""));
			ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(
					1);
			formparams.add(new BasicNameValuePair("type", "android"));
			formparams.add(new BasicNameValuePair("data", (dJson + "")));
			String sign = SignUtil.sign(dJson, "android");
			formparams.add(new BasicNameValuePair("sign", (sign + "")));
			GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getMobileDatas(), GLRequest.POST, formparams));
		}
		
		//激活
		String imei = IMEIUtil.getImei(act);
		String sign = SignUtil.sign(imei);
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
	
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message paramMessage) {
			switch(paramMessage.what) {
			case ACTIVATE_SUCCESS:
				editor.putBoolean("active", true);
				editor.commit();
				break;
			}
		}
	};

}
