/*
 * Hashes text for signatures as a 32-character lowercase hex MD5.
 */
package com.nornetia.gameplus.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	/** UTF-8字节的MD5，小写十六进制 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// The Java platform must provide MD5, so this case is not expected.
			throw new IllegalStateException(e);
		}
	}
}
