/*
 * Downloads a package from a URL into a local file while showing progress in an ongoing
 * notification, then reports the outcome through a Handler. run calls downloadApk, stores the
 * returned file in the public apkFile field and sends a message with what 1 when that file exists
 * or 2 otherwise. DownloadHandler then reads apkFile, onExternalStorage and the notification
 * fields set here. The notification, its manager and pending intent are only created inside
 * downloadApk, so run must have called it before the handler touches them.
 */
package com.gexin.im.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloader
  implements Runnable
{
  Context context;
  /**
   * Built with the object, so the Handler binds to the looper of the constructing thread and
   * result messages are handled there, not on the thread that runs this Runnable.
   */
  public Handler handler = new DownloadHandler(this);
  private String url;
  public File apkFile;
  boolean onExternalStorage;
  NotificationManager notificationManager = null;
  Notification notification = null;
  private Intent intent = null;
  PendingIntent pendingIntent = null;
  Message message = new Message();
  String appName = ResourceHolder.resources.getString(R.string.app_name);

  public ApkDownloader(String downloadUrl, Context context)
  {
    this.url = downloadUrl;
    this.context = context;
  }

  protected File downloadApk(String urlString)
  {

    notificationManager = (NotificationManager)context.getSystemService("notification");
    notification = new Notification();
    intent = new Intent();
    pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
    notification.icon = R.drawable.icon;
    notification.tickerText = ResourceHolder.resources.getString(R.string.downloading);
    notification.flags |= Notification.FLAG_ONGOING_EVENT;
    notification.flags |= Notification.FLAG_NO_CLEAR;
    notification.contentIntent = pendingIntent;
    notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_nitification);
    notification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
    notification.contentView.setTextViewText(R.id.update_notification_progresstext, "0%");
    // Every notify uses this same id, so each progress update and the final result replace one
    // entry instead of adding new ones.
    notificationManager.notify(1909121900, notification);
    // the package stays in the app's own files dir, where no other app can replace it before
    // it is installed
    onExternalStorage = false;

    File dir;
    if (onExternalStorage) {
        dir = new File(Environment.getExternalStorageDirectory(), "appupdate");
        // If the external folder can't be created, the download falls back to the internal files
        // dir.
        if (!dir.exists() && !dir.mkdir())
            dir = this.context.getFilesDir();

    } else {
        dir = this.context.getFilesDir();
    }
    // This local shadows the apkFile field; run copies the returned value into the field.
    File apkFile = new File(dir.getAbsolutePath() + "/appupdate.apk");
    URL url;
    try {
        url = new URL(urlString);
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            in = conn.getInputStream();
            out = new FileOutputStream(apkFile);
            byte[] buf = new byte[256];
            int percent = 0;
            long totalSize = 0L;
            conn.connect();
            if (conn.getResponseCode() >= 400) {
                Toast.makeText(this.context, ResourceHolder.resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                int contentLength = conn.getContentLength();
                do {
                    if (in == null)
                        break;
                    int len = in.read(buf);
                    if (len <= 0)
                        break;
                    out.write(buf, 0, len);
                    totalSize += len;
                    // refresh the notification in steps of roughly 5%
                    if ((percent == 0) || ((int)(100L * totalSize / contentLength) - 5 > percent)) {
                        // percent climbs 5 per refresh and lags the real figure. For a
                        // 1,000,000-byte file the first chunk shows 0% and sets percent to 5, the
                        // next refresh waits until the real value passes 10 (11%) and sets 10,
                        // then 16%, 21% and so on. 100L keeps the product in long arithmetic.
                        percent += 5;
                        notification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, (int)(100L * totalSize / contentLength), false);
                        notification.contentView.setTextViewText(R.id.update_notification_progresstext, (int)(100L * totalSize / contentLength) + "%");
                        notificationManager.notify(1909121900, notification);
                    }
                } while (true);

            }
            conn.disconnect();
            out.close();
            in.close();
        } catch (IOException e) {
            // Any I/O failure deletes the partial file and returns null, which run reports as what
            // 2.
            apkFile.delete();
            return null;
        } finally {
            if (out != null) { try { out.close(); } catch (IOException ignored) { } }
            if (in != null) { try { in.close(); } catch (IOException ignored) { } }
            if (conn != null) conn.disconnect();
        }
    } catch (MalformedURLException e) {
        // A malformed URL returns the file without writing to it, so run's exists check decides
        // the message.
        return apkFile;
    }
    return apkFile;

  }

  public void run()
  {
    if (url != null)
    {
      // Success is judged by whether the file exists, not by how many bytes arrived.
      apkFile = downloadApk(url);
      if ((apkFile != null) && (apkFile.exists()))
      {
        message.what = 1;
        handler.sendMessage(message);
      }
      else
      {
        message.what = 2;
        handler.sendMessage(message);
      }
    }
  }
}
