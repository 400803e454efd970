/*
 * Hashes the string's UTF-8 bytes with MD5 into uppercase hex, returning an empty string for null
 * input or any failure.
 */
package com.mx.torvazo.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

	// 32 位大写十六进制
	public static String MD5(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			char[] hex = "0123456789ABCDEF".toCharArray();
			char[] out = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// High nibble first: byte 0xA5 is negative in Java, but the mask drops the sign
				// bits after the shift, giving 'A' and then '5'.
				out[i * 2] = hex[(bytes[i] >> 4) & 0x0f];
				out[i * 2 + 1] = hex[bytes[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			return "";
		}
	}
}
