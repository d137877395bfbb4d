/*
 * Reads package facts from the PackageManager: the channel code from manifest meta-data, and the
 * version name.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.upgrade.SdgUpgradeConst;

public class ManifestUtil {
	/** 渠道号 */
	public static String marketCode = "";

	/** 未设置渠道号时，从Manifest的meta-data APPLICATION_CHANNEL读取 */
	public static void initMarketCode(Context context) {
		// A code set earlier, by assigning marketCode or an earlier call, is kept; the manifest is
		// read only while the field is blank.
		if (!StringUtils.isBlank(marketCode))
			return;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The meta-data value may be parsed as a number, so String.valueOf turns it back into
			// text. For example, 1001 becomes "1001".
			if (info.metaData != null && info.metaData.get(SdgUpgradeConst.APP_CHANNEL) != null)
				marketCode = String.valueOf(info.metaData.get(SdgUpgradeConst.APP_CHANNEL));
		} catch (PackageManager.NameNotFoundException e) {
			LogDebugger.exception(e.getMessage(), e);
		}
	}

	public static String getMarketCode() {
		return marketCode;
	}

	public static String getApkVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogDebugger.exception(e.getMessage(), e);
			// An unknown package yields an empty version name instead of an exception.
			return "";
		}
	}
}
