/*
 * Encrypts and decrypts UTF-8 text with DESede, exchanging ciphertext as Base64. The key string's
 * UTF-8 bytes are the key. A RandomUtil key of 24 ASCII characters gives exactly 24 bytes, a full
 * three-part DESede key.
 */
package com.nornetia.gameplus.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding)，密钥为RANDOM_KEY的24个字节，密文为Base64文本。
 */
public class DESUtil {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	public static String des3encrypt(String plain, String key) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the Base64 on one line, so it can go into a header or a form value as is.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String des3decrypt(String cipherText, String key) throws Exception {
		// DEFAULT decoding also accepts input that contains line breaks.
		byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
		return new String(out, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// A new Cipher per call, because Cipher objects hold state and must not be shared between
		// threads.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
		return cipher;
	}
}
