/*
 * Receives download progress from SdkDownLoader through the update callback and turns each task's
 * status into system notifications. update saves the latest task collection and keeps a timestamp
 * of each task's last progress. On its first call it starts one Timer that fails tasks idle longer
 * than exeedTime. Notifications are cached by task id in notificationCacheMap so later updates
 * rework the same one.
 */
package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.download.DownloadInfo;
import com.igexin.download.IDownloadCallback;
import com.igexin.download.SdkDownLoader;
import com.igexin.download.Utils;
import com.igexin.increment.dao.AppInfoDao;
import com.igexin.increment.data.AppInfo;
import com.igexin.increment.util.DownloadUtil;
import com.igexin.increment.view.IncrementDialogView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadHandler implements IDownloadCallback {

	private Context context;
	/**
	 * Static, so it is shared by every handler instance; keyed by download id and replaced
	 * whenever a new notification is posted.
	 */
	public static Map notificationCacheMap = new HashMap();
	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	long exeedTime = 5 * 60 * 1000;
	/**
	 * Download id to the last time, in milliseconds, the task showed progress; tasks at status 200
	 * or 193 are removed from it.
	 */
	Map downloadTimingMap = new HashMap();
	List failedTaskIds = new ArrayList();

	Timer timer = null;
	
	private Collection mDownloads = null;

	public DownloadHandler(Context context) {
		this.context = context;
	}

	/**
	 * Sets mNotice so neither update nor the timer fails the task twice. Then it deletes the task
	 * from the downloader and cancels its current notification. It returns a failure notification
	 * built from mHint for the caller to post.
	 */
	final Notification downloadFailHandle(NotificationManager nm,
			DownloadInfo info) {
		info.mNotice = true;
		Notification notifi = Utils.getDownloadFailedNotification(context,
				info.mHint);
		SdkDownLoader.getInstantiate(context).deleteTask(info.mId);
		nm.cancel(Utils.getNotificationID(info.mId));
		return notifi;
	}

	public void initialize() {
	}

	/**
	 * mNotice makes this run once per task; later calls return null. The notification carries an
	 * "install" broadcast with file path and id, which IncrementReceiver handles, and the dialog's
	 * bar is set to 100 first.
	 */
	private Notification downloadSucceedHandle(DownloadInfo info,
			NotificationManager nm, Notification notifi) {
		if (!info.mNotice) {
			info.mNotice = true;
			Notification notification;
			Intent mIntent = new Intent("com.igexin.increment");
			mIntent.putExtra("action", "install");
			mIntent.putExtra("filepath", info.mFileName);
			mIntent.putExtra("downloadId", info.mId);
			IncrementDialogView.updateProcessBarStatus(info.mId, 100, info.mFileName);
			notification = DownloadUtil.getDownloadOKNotification(context,
					info, mIntent, notifi);
			return notification;
		}
		return null;
	}

	/**
	 * Linear search of the collection saved by the last update; null before the first update or
	 * when the id is absent.
	 */
	final DownloadInfo getDownloadInfo(int id) {
		if (this.mDownloads != null) {
			Iterator it = this.mDownloads.iterator();
			while (it.hasNext()) {
				DownloadInfo info = (DownloadInfo) it.next();
				if (info.mId == id) {
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public synchronized void update(Collection downloads) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Saved for getDownloadInfo, which the timer uses to map an id back to its task.
		this.mDownloads = downloads;
		Iterator it = downloads.iterator();
		while (it.hasNext()) {
			DownloadInfo info = (DownloadInfo) it.next();
			info.refreshSpeed();

			if (info.mStatus == 200 || info.mStatus == 193) {
				downloadTimingMap.remove(info.mId);
			} else {
				// The first sighting starts the clock; afterwards the time only moves on non-zero
				// speed, so a task at speed 0 for 300000 ms past its last progress is failed by
				// the timer.
				if (downloadTimingMap.get(info.mId) == null) {
					downloadTimingMap.put(info.mId,
							System.currentTimeMillis());
				}
				if (info.mDownSpeed != 0) {
					downloadTimingMap.put(info.mId,
							System.currentTimeMillis());
				}
			}

			// Created once per handler, inside the loop, so it starts only when a non-empty
			// collection arrives; it first runs after 100 ms, then every 5000 ms, on its own
			// thread.
			if (timer == null) {
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() 
					{
						// Fails downloads that have shown no progress for longer than exeedTime
						synchronized (DownloadHandler.this) {
						long now = System.currentTimeMillis();
						// Iterates over a copy of the keys because entries are removed inside the
						// loop; the lock on the handler keeps update from changing the map
						// meanwhile.
						for (Object key : new ArrayList(downloadTimingMap.keySet())) {
							Long lastActive = (Long) downloadTimingMap.get(key);
							if (lastActive == null || now - lastActive < exeedTime) {
								continue;
							}
							DownloadInfo stalled = getDownloadInfo((Integer) key);
							if (stalled != null && !stalled.mNotice) {
								Notification failed = downloadFailHandle(nm, stalled);
								downloadTimingMap.remove(key);
								if (failed != null) {
									notificationCacheMap.put(stalled.mId, failed);
									nm.notify(DownloadUtil.getNotificationID(stalled.mId), failed);
								}
							}
						}
						}
					}
				};
				timer.schedule(task, 100, 5000);
			}
			Notification info_notification = (Notification) notificationCacheMap
					.get(info.mId);

			Notification notifi = null;

			switch (info.mStatus) {
			case 200:
				notifi = downloadSucceedHandle(info, nm, info_notification);
				// The task and its database row go as soon as it completes; the install
				// notification was built first, from the still-intact info.
				SdkDownLoader.getInstantiate(context).deleteTask(info.mId);
				new AppInfoDao(IncrementService.basicDataHelper).deleteAppInfoById(info.mId);

				AppInfo appInfo = (AppInfo) IncrementService.notificationInfoMap.get(info.mId);
				if(appInfo != null && appInfo.getPkgName() != null && !appInfo.getPkgName().equals("")){
					IncrementService.notifyDownloadSuccess(appInfo.getPkgName());
				}
				break;
			case 192:
				notifi = DownloadUtil.getDownloadingNotification(context, info_notification,
						info);
				break;
			case 193:
				if (info.mControl == 1) {
					nm.cancel(Utils.getNotificationID(info.mId));
					notificationCacheMap.remove(info.mId);
					info.mNotify = true;
				}
				break;
			default:
				// Any other status counts as failure; mNotice makes it reported once even if the
				// task keeps appearing.
				if (!info.mNotice) {
					notifi = downloadFailHandle(nm, info);
					downloadTimingMap.remove(info.mId);
				}
				break;
			}
			if (notifi != null) {
				notificationCacheMap.put(info.mId, notifi);
				nm.notify(DownloadUtil.getNotificationID(info.mId), notifi);
			}
		}
	}
}
