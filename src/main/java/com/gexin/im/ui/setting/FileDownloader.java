/*
 * Downloads a file over HTTP on whatever thread runs it, showing an ongoing notification whose
 * progress bar and percent text are updated as bytes arrive. run calls downloadFile, which builds
 * the notification, derives a local file name from the URL, streams the body into the app's files
 * directory and returns that file, or null after an I/O error. run then reports through handler:
 * what 2 when no file exists or an exception escapes, otherwise it posts the progress field to
 * AppRepository and sends what 1.
 */
package com.gexin.im.ui.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.ui.appcache.AppRepository;

import im.gexin.talk.contact2.ResourceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载器，在通知栏显示下载进度
 *
 */
public class FileDownloader implements Runnable {
	String fileName;
	String url;
	NotificationManager notificationManager = null;
	Notification notification = null;
	private Intent intent = null;
	PendingIntent pendingIntent = null;
	int progress;
	Context context;
	private Bitmap icon;
	/**
	 * A single Message per downloader; run sets its what and sends it.
	 */
	Message message = new Message();
	/**
	 * Comes from the construction time cut down to int, so downloaders created in different
	 * milliseconds update separate notifications.
	 */
	int notificationId;
	boolean usingExternalStorage;
	public File downloadedFile;
	/**
	 * Built with this downloader; run sends its result message here.
	 */
	public Handler handler = new UpdateInstallHandler(this);

	public FileDownloader(String fileName, String url, Bitmap icon, Context context) {
		this.fileName = fileName;
		this.url = url;
		this.icon = icon;
		this.context = context;
		notificationId = (int) System.currentTimeMillis();
	}

	/**
	 * The URL, icon and displayed name come from the parameters rather than the fields; run passes
	 * the fields in.
	 */
	protected File downloadFile(String apkUrl, Bitmap icon, String name) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		intent = new Intent();
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = ResourceHolder.resources.getString(R.string.downloading);
		// Ongoing and no-clear flags keep the notification from being swiped away while the
		// download runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.contentIntent = pendingIntent;

		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.app_download_nitification);
		// A null icon falls back to the bundled default image.
		if (icon == null)
			notification.contentView.setImageViewResource(R.id.download_icon,
					R.drawable.defalt_appicon);
		else
			notification.contentView.setImageViewBitmap(R.id.download_icon,
					icon);
		notification.contentView.setTextViewText(R.id.download_name, name);
		// The bar starts at 0 of 100 and the text at 0% before any connection is opened.
		notification.contentView.setProgressBar(
				R.id.update_notification_progressbar, 100, 0, false);
		notification.contentView.setTextViewText(
				R.id.update_notification_progresstext, 0 + "%");

		notificationManager.notify(notificationId, notification);

		// For a URL ending in /dir/foo.apk, nameStart points past the last slash and nameEnd at
		// the dot, giving foo; with no dot after the last slash, nameEnd is below nameStart and
		// the name runs to the end of the URL.
		int nameStart = apkUrl.lastIndexOf("/") + 1;
		int nameEnd = apkUrl.lastIndexOf(".");
		String apkName = apkUrl.substring(nameStart,
				nameEnd >= nameStart ? nameEnd : apkUrl.length());

		File tmpFile = null;
		File tmpFileDir = null;
		// the package stays in the app's own files dir, where no other app can replace it before
		// it is installed
		usingExternalStorage = false;
		if (usingExternalStorage) {
			tmpFileDir = new File(Environment.getExternalStorageDirectory(), "gexin");
			if (!tmpFileDir.exists()) {
				if (!tmpFileDir.mkdir()) {
					tmpFileDir = context.getFilesDir();
				}
			}
		} else {
			tmpFileDir = context.getFilesDir();
		}

		// The local file uses the extension-less name directly in the chosen directory, so a later
		// download with the same name lands on the same path.
		tmpFile = new File(tmpFileDir.getAbsolutePath() + "/" + apkName);

		try {
			URL url = new URL(apkUrl);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				is = conn.getInputStream();

				Log.e("xxxx", tmpFile.getPath() + "/" + tmpFile.getName());
				// Whichever branch runs, the FileOutputStream opened next starts the file at
				// length zero.
				if (!tmpFile.exists())
					tmpFile.createNewFile();
				else
					tmpFile.delete();

				fos = new FileOutputStream(tmpFile);

				// Each loop pass reads at most 256 bytes and may trigger one notification update.
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				// Error statuses skip the copy loop and show the network-error toast.
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(context, ResourceHolder.resources.getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
				} else {
					int total = conn.getContentLength();
					int i = 0;
					int progress = 0;
					long downloaded = 0L;
					// count stays 0, so this condition always holds and only the break statements
					// end the loop.
					while (count <= 100) {
						if (is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
							downloaded += numRead;
							// This local progress shadows the field and is one less than the whole
							// percentage; i counts updates already sent. The first read always
							// updates, later ones only when progress exceeds i, giving about one
							// update per percent: with total 100000, updates appear at 0%, 3%, 4%,
							// 5% and so on.
							progress = (int) (downloaded * 100 / total) - 1;
							if (i == 0 || progress > i) {
								i++;
								notification.contentView.setProgressBar(
										R.id.update_notification_progressbar,
										100, (int) (downloaded * 100 / total), false);
								notification.contentView
										.setTextViewText(
												R.id.update_notification_progresstext,
												(int) (downloaded * 100 / total) + "%");
								notificationManager.notify(notificationId,
										notification);
							}
						} else {
							break;
						}
					}
				}
			} catch (IOException e) {
				// On any I/O failure the partial file is removed and null is returned, which run
				// reports as what 2.
				tmpFile.delete();
				tmpFile = null;
			} finally {
				// Streams are closed and the connection dropped on every path; close failures are
				// swallowed so they cannot change the returned result.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (conn != null)
					conn.disconnect();
			}
		} catch (MalformedURLException e) {
		}
		return tmpFile;
	}

	/**
	 * The only writer of the progress field that run posts after a successful download; the copy
	 * loop never changes it.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public void run() {
		// With a null url no message is sent at all.
		if (this.url != null) {
			try {
				downloadedFile = downloadFile(url, icon, fileName);
				if (downloadedFile == null || !downloadedFile.exists()) {
					message.what = 2;
					handler.sendMessage(message);
				} else {
					AppRepository.postDownloadLog(progress);
					message.what = 1;
					handler.sendMessage(message);
				}
			} catch (Exception ex){
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	}

}
