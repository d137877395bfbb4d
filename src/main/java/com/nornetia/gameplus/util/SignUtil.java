/*
 * Builds an MD5 signature: the given strings are joined in order, Config.RANDOM_KEY is appended,
 * the whole text is lowercased and hashed, and the digest is uppercased.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.config.Config;

/**
 * 
 * 描述: 签名工具类
 *
 */
public class SignUtil {
	/**
	 * 
	 * 描述:拼接参数md5 签名
	 *
	 * @param strings
	 *            需要拼接的String
	 */
	public static String sign(String... strings) {
		StringBuffer oriSB = new StringBuffer();
		for (String str : strings) {
			oriSB.append(str);
		}
		// Because lowercasing comes before hashing, inputs that differ only in letter case get the
		// same signature.
		String destStr = MD5Util.md5((oriSB.toString() + Config.RANDOM_KEY)
				.toLowerCase()).toUpperCase();
		return destStr;

	}
}
