/*
 * Encrypts text into URL-safe Base64 and decrypts it back with AES in CBC mode with PKCS5 padding,
 * using a 16-byte key taken from a password string. Encrypt and Decrypt build the key and IV in
 * the same way, so Decrypt reverses Encrypt only with the same password. generateSecurityUrl wraps
 * Encrypt with a constant key and returns its input when encryption throws.
 */
package com.evmelor.portal.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	
	/**
	 * AES加密操作
	 * 
	 * @param content
	 * @param pwd
	 * @return
	 * @throws Exception
	 */
	public static String Encrypt(String content, String pwd)
			throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// The key is always 16 bytes: the UTF-8 password bytes are copied in and cut at 16, so a
		// 5-byte password fills raw[0..4] and leaves the rest zero.
		byte[] raw = new byte[16];

		byte[] arrB = pwd.getBytes("UTF-8");
		
		System.arraycopy(arrB, 0, raw, 0, arrB.length > 16 ? 16 : arrB.length);

		SecretKeySpec key = new SecretKeySpec(raw, "AES");

		IvParameterSpec iv = new IvParameterSpec("1234567890123456"
				.getBytes("UTF-8"));

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		// PKCS5 pads up to the next multiple of 16, so 10 input bytes give 16 ciphertext bytes and
		// 16 give 32.
		byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));

		return Base64CoderUtil.safeUrlBase64Encode(encrypted);
	}
	
	/**
	 * AES解密操作
	 */
	public static String Decrypt(String content, String password)
			throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		byte[] raw = new byte[16];
		byte[] arrB = password.getBytes("UTF-8");
		System.arraycopy(arrB, 0, raw, 0, arrB.length > 16 ? 16 : arrB.length);

		SecretKeySpec key = new SecretKeySpec(raw, "AES");

		IvParameterSpec iv = new IvParameterSpec("1234567890123456"
				.getBytes("UTF-8"));

		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		// doFinal throws if the decoded length is not a multiple of 16 or the padding does not
		// check out, as with a different password.
		byte[] encrypted1 = Base64CoderUtil.safeUrlBase64Decode(content);

		byte[] original = cipher.doFinal(encrypted1);

		return new String(original, "UTF-8");
	}
	
	private static final String KEY_1 = "AES_KEY_16_BYTES";

	/**
	 * 用固定的key加密，失败时返回原文
	 */
	public static String generateSecurityUrl(String url){
		try {
			// On a null url, getBytes throws inside Encrypt, the catch takes it, and null is
			// returned.
			return AES.Encrypt(url, KEY_1).replace("\n", "");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
