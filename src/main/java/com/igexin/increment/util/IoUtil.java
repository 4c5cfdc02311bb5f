package com.igexin.increment.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class IoUtil {
	/**
	 * gzip-compresses data.
	 */
	public static byte[] Gzip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			gzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Base64 of data; flags as in android.util.Base64 (0 = DEFAULT).
	 */
	public static byte[] encode(byte[] data, int flags) {
		return Base64.encode(data, flags);
	}
}
