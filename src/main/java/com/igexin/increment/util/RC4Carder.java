package com.igexin.increment.util;

public class RC4Carder {
	/**
	 * RC4 stream cipher: encrypts and decrypts alike.
	 */
	public static byte[] RC4(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		int i = 0;
		j = 0;
		for (int k = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
