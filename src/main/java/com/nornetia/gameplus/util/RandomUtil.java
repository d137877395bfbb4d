/*
 * Generates random key text from a cryptographic random source.
 */
package com.nornetia.gameplus.util;

import java.security.SecureRandom;

public class RandomUtil {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 新的24位随机密钥（3DES密钥） */
	public static String getRandomKey() {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 24; i++)
			key.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		return key.toString();
	}
}
