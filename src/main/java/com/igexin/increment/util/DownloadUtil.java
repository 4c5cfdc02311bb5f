package com.igexin.increment.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igexin.download.DownloadInfo;
import com.igexin.download.Utils;
import com.igexin.increment.view.IncrementDialogView;

public class DownloadUtil {
	public static Bitmap getBitmapFromUrl(String url) {
		return IncrementDialogView.getHttpBitmap(url);
	}

	/**
	 * The notification of a finished download: a click sends installIntent.
	 */
	public static Notification getDownloadOKNotification(Context context, DownloadInfo info, Intent installIntent,
			Notification notification) {
		if (notification == null)
			notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = info.mHint + "下载完成";
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		installIntent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.mId, installIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context, info.mHint, "下载完成，点击安装", pendingIntent);
		return notification;
	}

	/**
	 * The notification of a running download with its progress: a click pauses the download.
	 */
	public static Notification getDownloadingNotification(Context context, Notification notification,
			DownloadInfo info) {
		if (notification == null) {
			notification = new Notification();
			notification.when = System.currentTimeMillis();
		}
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = info.mHint;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		int percent = info.mTotalBytes > 0 ? (int) (info.mCurrentBytes * 100 / info.mTotalBytes) : 0;
		Intent intent = new Intent("com.igexin.download.action.notify.click");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", "pause");
		intent.putExtra("id", info.mId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.mId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context, info.mHint, "正在下载 " + percent + "%", pendingIntent);
		return notification;
	}

	public static int getNotificationID(int downloadId) {
		return Utils.getNotificationID(downloadId);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
