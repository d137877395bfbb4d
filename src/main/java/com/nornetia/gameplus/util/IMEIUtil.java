/*
 * Reads device identifiers through Android system services and caches the IMEI and Android ID in
 * static fields, so once a lookup succeeds the context-taking getters return the stored value.
 * initImei primes that cache so the no-argument getImei can answer later without a Context.
 * creatPushId and getDeviceIdAndroidId build on the two caching getters.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

public class IMEIUtil {
	private static String imei = null;
	private static String android_id = null;

	public static String getImei(Context act) {
		if (imei != null)
			return imei;
		try {
			TelephonyManager tm = (TelephonyManager) act
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null from getDeviceId is returned and leaves the cache unset, so the next call
			// asks the system again.
			imei = tm.getDeviceId();
			return imei;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public static void initImei(Context act) {
		getImei(act);
	}

	// 不会去触发获取IMEI号
	public static String getImei() {
		if (imei == null)
			return "";
		return imei;
	}

	public static String getAndroidId(Context act) {
		if (android_id != null)
			return android_id;
		try {
			android_id = Settings.Secure.getString(act.getContentResolver(),
					Settings.Secure.ANDROID_ID) + "";
			return android_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String creatPushId(Context act) {
		String pushId = getImei(act) + getAndroidId(act);
		pushId = MD5Util.md5(pushId);

		Random rand = new Random(System.currentTimeMillis());
		// A clock-seeded number from 0 to 999999 follows the hash, so two calls can give different
		// ids on the same device.
		pushId += rand.nextInt(1000000);
		return pushId;
	}

	public static String getSimId(Context act) {
		String simid = "";
		try {
			TelephonyManager tm = (TelephonyManager) act
					.getSystemService(Context.TELEPHONY_SERVICE);
			simid = tm.getSimSerialNumber();
			if (simid == null)
				simid = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simid;
	}

	// 获取IMEI与AndroidId的组合
	public static String getDeviceIdAndroidId(Context act) {
		return getImei(act) + "-" + getAndroidId(act);
	}

	// 获取mac地址
	public static String getMac(Context act) {
		String macAdd = "";
		try {
			WifiManager wifi = (WifiManager) act
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAdd = info.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAdd;
	}
}
