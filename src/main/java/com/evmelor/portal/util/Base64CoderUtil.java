/*
 * Converts bytes to Base64 text with '-' and '_' in place of '+' and '/' and no '=' padding, and
 * back again.
 */
package com.evmelor.portal.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.IOException;

public class Base64CoderUtil {

	public static String safeUrlBase64Encode(byte[] bytes) {
		String encode = new BASE64Encoder().encode(bytes);
		// 以下为url安全替换
		encode = encode.replace('+', '-');
		encode = encode.replace('/', '_');
		encode = encode.replaceAll("=", "");

		return encode;
	}

	public static byte[] safeUrlBase64Decode(String safeBase64Str)
			throws IOException {
		safeBase64Str = safeBase64Str.replace('-', '+');
		safeBase64Str = safeBase64Str.replace('_', '/');
		// Restores padding before decoding: a length of 10 gives mod4 2, and "====".substring(2)
		// appends "==".
		int mod4 = safeBase64Str.length() % 4;
		if (mod4 > 0) {
			safeBase64Str = safeBase64Str + "====".substring(mod4);
		}

		return new BASE64Decoder().decodeBuffer(safeBase64Str);
	}
}
