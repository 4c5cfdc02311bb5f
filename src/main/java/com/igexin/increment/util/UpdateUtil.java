package com.igexin.increment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.igexin.increment.service.IncrementService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
	private static final String PREFS = "increment";

	/**
	 * What the update query sends for an installed package: {packageName, versionCode, checksum}
	 * (checksum = MD5 of its APK, which a diff update patches), or null when it is not installed.
	 * versionCode defaults to the installed one.
	 */
	public JSONObject CheckUpdate(Context context, String pkgName, String versionCode) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			JSONObject checkInfo = new JSONObject();
			checkInfo.put("packageName", pkgName);
			checkInfo.put("versionCode", versionCode != null ? versionCode : String.valueOf(packageInfo.versionCode));
			checkInfo.put("checksum", fileMD5(packageInfo.applicationInfo == null ? null : packageInfo.applicationInfo.sourceDir));
			return checkInfo;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	static String fileMD5(String path) {
		if (path == null)
			return "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					digest.update(buffer, 0, n);
			} finally {
				in.close();
			}
			return StringUtils.toHex(digest.digest());
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * The installed versionCode of pkgName, 0 when it is not installed.
	 */
	public int getVersion(Context context, String pkgName) {
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The app id from the application's meta-data "appid", or null.
	 */
	public static String getAppid(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("appid") != null)
				return String.valueOf(info.metaData.get("appid"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * When the last update notification was shown.
	 */
	public long getNotifyTime() {
		return prefs().getLong("notifyTime", 0L);
	}

	public void updateNotifyTime() {
		prefs().edit().putLong("notifyTime", System.currentTimeMillis()).commit();
	}

	private SharedPreferences prefs() {
		return IncrementService.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
