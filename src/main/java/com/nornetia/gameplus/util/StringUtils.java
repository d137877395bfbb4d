/*
 * Holds string tests used for input checks.
 */
package com.nornetia.gameplus.util;

public class StringUtils {
	/** null或去掉首尾空白后为空 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** null或空串（含去掉首尾空白后为空） */
	public static boolean isNull(String str) {
		return isBlank(str);
	}

	/** 只含数字 */
	public static boolean isNumber(String str) {
		// Only ASCII digits pass: "007" is true, while "-1", "1.5" and " 12" are false.
		return !isNull(str) && str.matches("[0-9]+");
	}
}
