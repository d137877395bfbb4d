/*
 * Percent-encodes a value as UTF-8 for a query string, returning "" for null and the input
 * unchanged if encoding throws.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.log.LogDebugger;

import java.net.URLEncoder;

public class EncoderUtil {
	public static String encode(String chinese) {
		String str = chinese;
		if (chinese == null) {
			str = "";
			return str;
		}
		try {
			str = URLEncoder.encode(chinese, "UTF-8");
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return str;
	}
}
