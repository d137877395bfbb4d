/*
 * Encrypts short text with the server's public key for sending.
 */
package com.nornetia.gameplus.util;

import android.util.Base64;

import com.nornetia.gameplus.log.LogDebugger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
	/**
	 * 用服务器的X.509公钥(Base64)做RSA/ECB/PKCS1Padding加密，返回Base64文本；失败返回空串。
	 */
	public static String rsaEncrypt(String data, String base64PublicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// With PKCS1 padding the input can be at most the key size minus 11 bytes. For a
			// 2048-bit key that is 245 bytes, ample for a 24-character key.
			return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage(), e);
			// Any failure, including a bad key or input that is too long, returns an empty string,
			// so callers must check for "".
			return "";
		}
	}
}
