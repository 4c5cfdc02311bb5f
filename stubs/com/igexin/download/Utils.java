// Stand-in for the download SDK's notification helpers (com.igexin.download), which are not in the tree.
package com.igexin.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Utils {
	private static final int NOTIFICATION_BASE = 0x44000;

	/**
	 * The notification id of a download task.
	 */
	public static int getNotificationID(int downloadId) {
		return NOTIFICATION_BASE + downloadId;
	}

	public static Notification getDownloadFailedNotification(Context context, String title) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_notify_error;
		notification.tickerText = title + " 下载失败";
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(),
				PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context, title, "下载失败", pendingIntent);
		return notification;
	}
}
