package com.igexin.increment.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public class PackageToolUtil {
	// where the downloads land (the download dir "/libs/tmp/" on the external storage)
	public static String ABSOLUTE_DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/libs/tmp/";

	/**
	 * Opens the package installer on a full APK.
	 */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * A diff update: applies the patch to the installed APK of pkgName, writes the new APK to
	 * outApkPath and installs it.
	 */
	public static void install(Context context, String patchPath, String outApkPath, String pkgName) {
		try {
			String oldApkPath = context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
			patch(oldApkPath, patchPath, outApkPath);
			install(context, outApkPath);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Patch format: a gzip stream of records, each a one-byte op: 'C' copies (long offset, int
	 * length) bytes of the old file, 'A' adds (int length) bytes that follow, 'E' ends.
	 */
	static void patch(String oldPath, String patchPath, String outPath) throws IOException {
		new File(outPath).getParentFile().mkdirs();
		RandomAccessFile old = new RandomAccessFile(oldPath, "r");
		FileInputStream patchFile = null;
		DataInputStream in = null;
		FileOutputStream out = null;
		try {
			patchFile = new FileInputStream(patchPath);
			in = new DataInputStream(new GZIPInputStream(patchFile));
			out = new FileOutputStream(outPath);
			byte[] buffer = new byte[8192];
			while (true) {
				int op = in.readByte();
				if (op == 'E')
					break;
				if (op == 'C') {
					old.seek(in.readLong());
					int length = in.readInt();
					while (length > 0) {
						int n = old.read(buffer, 0, Math.min(length, buffer.length));
						if (n < 0)
							throw new EOFException(oldPath);
						out.write(buffer, 0, n);
						length -= n;
					}
				} else if (op == 'A') {
					int length = in.readInt();
					while (length > 0) {
						int n = in.read(buffer, 0, Math.min(length, buffer.length));
						if (n < 0)
							throw new EOFException(patchPath);
						out.write(buffer, 0, n);
						length -= n;
					}
				} else {
					throw new IOException("bad patch op " + op);
				}
			}
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
			if (patchFile != null)
				patchFile.close();
			old.close();
		}
	}
}
