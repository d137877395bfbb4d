/*
 * Collects hardware, network and SIM details of the phone into a map keyed by the constants below,
 * and getInfoJson renames those keys into a JSON object. getInfo wraps each source in its own try
 * block, so a missing permission or service drops only that entry and the rest are still filled.
 * Storage and RAM are reported in megabytes, the network as an operator name plus a 2G or 3G
 * label, and the IP as dotted text from the Wi-Fi connection info.
 */
package com.nornetia.gameplus.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneInfoUtil {
	/**
	 * These keys belong to the map only; getInfoJson writes some under other names, such as
	 * operator as merchant and sdmaxmemory as storage.
	 */
	public final static String MODEL = "model";// 型号
	public final static String VERSION_2 = "version";// 版本
	public final static String OPERATOR_NAME = "operator";// 运营商
	public final static String CPU = "cpu";// cpu型号
	public final static String DEVICE_ID = "deviceid";// 设备ID
	public final static String SD_MAX_MEMORY = "sdmaxmemory";// SD卡容量
	public final static String RAM = "ram";// RAM
	public final static String METRICS = "metrics";// 屏幕分辨率
	public final static String PHONE_NUMBER = "phonemum";// 本机号码
	public final static String MAC = "mac";// mac地址
	public final static String IP = "ip";// ip

	/**
	 * Each radio technology maps to a generation label, so several constants share a value and the
	 * switch in mapNetworkTypeToName can return one per case.
	 */
	private final static String NETWORK_CDMA = "2G";
	private final static String NETWORK_EDGE = "2G";
	private final static String NETWORK_GPRS = "2G";
	private final static String NETWORK_UMTS = "3G";
	private final static String NETWORK_EVDO_0 = "3G";
	private final static String NETWORK_EVDO_A = "3G";
	private final static String NETWORK_1X_RTT = "2G";
	private final static String NETWORK_HSDPA = "3G";
	private final static String NETWORK_HSUPA = "3G";
	private final static String NETWORK_HSPA = "3G";
	private final static String NETWORK_IDEN = "2G";
	private final static String NETWORK_UNKNOWN = "";

	/*********************************** 获取基本信息 **********************************************/
	/**
	 * 获取信息
	 * 
	 * @param act
	 * @return
	 */
	public static Map<String, String> getInfo(Activity act) {
		Map<String, String> result = new HashMap<String, String>();

		// 手机型号
		result.put(MODEL, Build.MODEL);
		// 系统版本
		result.put(VERSION_2, Build.VERSION.RELEASE);
		// CPU类型
		result.put(CPU, Build.CPU_ABI);

		// 手机设备id
		try {
			TelephonyManager telMgr = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			// Both values go in even when null; getInfoJson later turns null into "".
			result.put(DEVICE_ID, telMgr.getDeviceId());

			// 手机号码
			result.put(PHONE_NUMBER, telMgr.getLine1Number());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			WifiManager wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			result.put(MAC, info.getMacAddress());

			// ip
			result.put(IP, intToIp(info.getIpAddress()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// sd卡最大容量
		try {
			String sDcString = Environment.getExternalStorageState();
			if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
				File pathFile = Environment.getExternalStorageDirectory();

				StatFs statfs = new StatFs(pathFile.getPath());

				// 获取SDCard上BLOCK总数
				long nTotalBlocks = statfs.getBlockCount();

				// 获取SDCard上每个block的SIZE
				long nBlocSize = statfs.getBlockSize();

				// 计算SDCard 总容量大小MB
				long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;

				result.put(SD_MAX_MEMORY, nSDTotalSize + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ram
		long ram = getTotalMemory(act);
		// getTotalMemory returns 0 on any failure, so RAM is left out rather than reported as 0.
		if (ram != 0) {
			result.put(RAM, ram + "");
		}
		// 屏幕分辨率
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			result.put(METRICS, metrics.widthPixels + "*" + metrics.heightPixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TelephonyManager telMgr = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			//取当前网络类型2G / 3G
			int networkType = telMgr.getNetworkType();
			String type = mapNetworkTypeToName(networkType);
			// 运营商名称+网络	
			String providersName = "";
			// A null subscriber id throws at startsWith, which the catch below absorbs, leaving
			// the operator entry out.
			String IMSI = telMgr.getSubscriberId();
			// IMSI号前面3位460是国家，紧接着后面2位 00 02是中国移动，01是中国联通，03是中国电信。
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				providersName = "移动";
			} else if (IMSI.startsWith("46001")) {
				providersName = "联通";
			} else if (IMSI.startsWith("46003")) {
				providersName = "电信";
			}else{
				providersName = "未知";
			}
			// A network type not listed gives "", so the value ends with the operator name and a
			// trailing space.
			result.put(OPERATOR_NAME, providersName+" "+type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getInfoJson(Activity act) {
		// A null activity gives "" rather than an empty JSON object.
		if (act == null) {
			return "";
		}
		Map<String, String> map = getInfo(act);
		String dJson = "";
		JSONObject mperson = new JSONObject();
		try {
			String str = map.get(MODEL);
			// Each field is written even when missing from the map, as "", so a successful result
			// carries all eleven keys.
			mperson.put("model", str == null ? "" : str + "");
			str = map.get(VERSION_2);
			mperson.put("systemVersion", str == null ? "" : str + "");
			str = map.get(OPERATOR_NAME);
			mperson.put("merchant", str == null ? "" : str + "");
			str = map.get(CPU);
			mperson.put("cpu", str == null ? "" : str + "");
			str = map.get(DEVICE_ID);
			mperson.put("deviceId", str == null ? "" : str + "");
			str = map.get(SD_MAX_MEMORY);
			mperson.put("storage", str == null ? "" : str + "");
			str = map.get(RAM);
			mperson.put("ram", str == null ? "" : str + "");
			str = map.get(METRICS);
			mperson.put("metrics", str == null ? "" : str + "");
			str = map.get(PHONE_NUMBER);
			mperson.put("phoneNumber", str == null ? "" : str + "");
			str = map.get(MAC);
			mperson.put("mac", str == null ? "" : str + "");
			str = map.get(IP);
			mperson.put("ipAddress", str == null ? "" : str + "");
			dJson = mperson.toString();
		} catch (Exception e) {
			dJson = "";
		}
		return dJson;
	}

	/******************** 私有函数 *************************/
	// ip转换
	private static String intToIp(int i) {
		try {
			// The lowest byte comes first: 0x0100A8C0 gives 192.168.0.1.
			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	/**
	 * 根据type，获取网络类型（2G、3G）
	 * @param networkType
	 * @return
	 */
	private static String mapNetworkTypeToName(int networkType) {
		// Any type not listed returns the empty label.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return NETWORK_CDMA;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return NETWORK_EDGE;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return NETWORK_GPRS;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return NETWORK_UMTS;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return NETWORK_EVDO_0;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return NETWORK_EVDO_A;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NETWORK_1X_RTT;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return NETWORK_HSDPA;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return NETWORK_HSUPA;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return NETWORK_HSPA;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_IDEN;
		default:
			return NETWORK_UNKNOWN;
		}
	}

	private static long getTotalMemory(Activity act) {
		String file_path = "/proc/meminfo";
		String ram_info;
		String[] arrayOfRam;
		long initial_memory = 0;
		try {
			FileReader fr = new FileReader(file_path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			// Only the first line of /proc/meminfo is read; for "MemTotal:  2048000 kB" the split
			// puts 2048000 at index 1, and dividing by 1024 gives 2000 MB.
			ram_info = reader.readLine();
			arrayOfRam = ram_info.split("\\s+");
			initial_memory = Integer.parseInt(arrayOfRam[1]) / 1024;
			reader.close();
		} catch (Exception e) {
		}
		return initial_memory;
	}
}
