package com.igexin.increment.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	/**
	 * The 16-byte MD5 digest of data.
	 */
	public static byte[] MD5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The MD5 of the UTF-8 bytes of str, as 32 lower-case hex digits.
	 */
	public static String getMD5Str(String str) {
		try {
			return toHex(MD5(str.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return sb.toString();
	}
}
