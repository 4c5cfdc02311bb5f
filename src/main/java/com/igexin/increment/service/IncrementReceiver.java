/*
 * Dispatches the update flow's broadcasts. USER_PRESENT sets the download provider's authority
 * from the host package name and sets the download directory. It also installs a DownloadHandler
 * if none exists. A notification click resumes or pauses a download by id and tells the dialog
 * view. Other broadcasts carry an "action" extra. "download" opens IncrementActivity with the
 * original extras plus the current Wi-Fi state. "install" installs the finished file by the update
 * type stored in IncrementService.notificationInfoMap.
 */
package com.igexin.increment.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.download.DownloadProvider;
import com.igexin.download.Downloads;
import com.igexin.download.SdkDownLoader;
import com.igexin.increment.activity.IncrementActivity;
import com.igexin.increment.data.AppInfo;
import com.igexin.increment.util.DownloadUtil;
import com.igexin.increment.util.PackageToolUtil;
import com.igexin.increment.util.UpdateUtil;
import com.igexin.increment.view.IncrementDialogView;

import java.util.Random;

public class IncrementReceiver extends BroadcastReceiver {
	public UpdateUtil updateUtil = new UpdateUtil();
	public AppInfo appInfo = new AppInfo();
	public Context ctext;

	/**
	 * Random request codes 0 to 999 keep PendingIntents distinct, since FLAG_UPDATE_CURRENT
	 * replaces the extras of one with equal action and code; two calls can still draw the same
	 * code.
	 */
	PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent("com.igexin.increment");
		intent.putExtra("action", "null");
		return PendingIntent.getBroadcast(context, new Random().nextInt(1000),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Packs every field IncrementActivity reads, so the "download" branch of onReceive can pass
	 * them on unchanged.
	 */
	PendingIntent getPendingIntent(Context context, AppInfo appInfo, int id) {
		Intent intent = new Intent("com.igexin.increment");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("action", "download");
		intent.putExtra("name", appInfo.getName());
		intent.putExtra("diffSize", appInfo.getDiffSize());
		intent.putExtra("fullSize", appInfo.getFullSize());
		intent.putExtra("versionName", appInfo.getVersionName());
		intent.putExtra("description", appInfo.getDescription());
		intent.putExtra("url", appInfo.getUrl());
		intent.putExtra("appIcon", appInfo.getLogo());
		intent.putExtra("notifID", id);
		intent.putExtra("updateType", appInfo.getUpdateType());
		intent.putExtra("pkgname", appInfo.getPkgName());
		intent.putExtra("versionCode", appInfo.getVersionCode());
		return PendingIntent.getBroadcast(context, new Random().nextInt(1000),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ctext = context;
		if (intent == null) {
			return;
		}
		String action = intent.getAction();

		if ("android.intent.action.USER_PRESENT".equals(action)) {
			// For example, host package com.example.app gives
			// "increment.download.com.example.app".
			String packName = "increment.download." + context.getPackageName();
			Downloads.setContentUrl(packName);
			DownloadProvider.setUriMatcher(packName);
			SdkDownLoader mSdkDownLoader = SdkDownLoader.getInstantiate(context);
			mSdkDownLoader.setDownloadDir("/libs/tmp/");
			DownloadHandler downloadHandler = (DownloadHandler) mSdkDownLoader
					.getCallBack();
			// Only the first USER_PRESENT installs a handler; later ones keep the existing
			// callback and its timer.
			if (downloadHandler == null) {
				mSdkDownLoader.setCallBack(new DownloadHandler(context));
			}
		} else if ("com.igexin.download.action.notify.click".equals(action)) {
			String oprType = intent.getStringExtra("action");
			int id = intent.getIntExtra("id", -1);
			if (id != -1) {
				try {
					// "run" writes control 0 to the task; any other value, including a missing
					// extra, pauses it.
					if ("run".equals(oprType)) {
						SdkDownLoader.getInstantiate(context).updateTask(id,
								"control",
								String.valueOf(0));
					} else {
						SdkDownLoader.getInstantiate(context).pauseTask(id);
					}
					IncrementDialogView.refreshDownloadSatus(id, oprType);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			String opType = intent.getStringExtra("action");
			if ("download".equals(opType)) {
				boolean isWifi = DownloadUtil.isWifiConnected(context);
				Intent mIntent = new Intent(context, IncrementActivity.class);

				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Copies all incoming extras so the activity sees the same fields, plus isWifi
				// sampled at this moment.
				mIntent.putExtras(intent);
				mIntent.putExtra("isWifi", isWifi);
				context.startActivity(mIntent);
			} else if ("install".equals(opType)) {
				int id = intent.getIntExtra("downloadId", 0);
				String filepath = intent.getStringExtra("filepath");
				AppInfo appInfo = (AppInfo) IncrementService.notificationInfoMap.get(id);
				// Without a stored AppInfo the install is dropped and the map entry stays.
				if (appInfo == null) {
					return;
				}
				String type = appInfo.getUpdateType();
				String name = appInfo.getName();
				String version = appInfo.getVersionName();
				// Name "Foo" and version "1.2" give Foo1.2.apk; a null name becomes "new" and a
				// null version is dropped.
				String t = (name == null ? "new" : name)
						+ (version == null ? "" : version);
				String extraName = t + ".apk";
				String extraPath = PackageToolUtil.ABSOLUTE_DOWNLOAD_DIR
						+ extraName;

				// The diff case passes the downloaded file, the target path and the package name;
				// the full case passes only the file; any other type installs nothing but still
				// removes the entry below.
				if ("diff".equals(type)) {
					PackageToolUtil.install(context, filepath, extraPath,
							appInfo.getPkgName());
				} else if ("full".equals(type)) {
					PackageToolUtil.install(context, filepath);
				}
				IncrementService.notificationInfoMap.remove(id);
			}
		}
	}
}
