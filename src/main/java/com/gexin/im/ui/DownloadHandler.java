/*
 * Turns ApkDownloader's result message into the final notification, running on the thread the
 * downloader was built on. For what 1 it makes the file and its folder readable by others. It then
 * points the notification at an install intent for the file and swaps the progress block for a
 * completion text. For what 2 it shows an error entry. Any other code is ignored.
 */
package com.gexin.im.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

import java.io.IOException;

class DownloadHandler extends Handler
{
  final ApkDownloader downloader;

  DownloadHandler(ApkDownloader downloader)
  {
    this.downloader = downloader;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return;
    case 1:
      // files in internal storage must be readable by the package installer
      if (!downloader.onExternalStorage)
        try
        {
          String[] chmod705Command = new String[3];
          chmod705Command[0] = "chmod";
          // 705 lets other users enter the folder and 604 lets them read the file.
          chmod705Command[1] = "705";
          chmod705Command[2] = downloader.apkFile.getParent();
          Runtime.getRuntime().exec(chmod705Command);
          String[] chmod604Command = new String[3];
          chmod604Command[0] = "chmod";
          chmod604Command[1] = "604";
          chmod604Command[2] = downloader.apkFile.getAbsolutePath();
          Runtime.getRuntime().exec(chmod604Command);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      Uri uri = Uri.fromFile(downloader.apkFile);
      Intent installIntent = new Intent("android.intent.action.VIEW");
      installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
      downloader.pendingIntent = PendingIntent.getActivity(downloader.context, 0, installIntent, 0);
      // Tapping the finished entry opens the installer and removes the entry; the shared id
      // replaces the progress notification.
      downloader.notification.flags |= Notification.FLAG_AUTO_CANCEL;
      downloader.notification.defaults = Notification.DEFAULT_SOUND;
      downloader.notification.contentIntent = downloader.pendingIntent;
      downloader.notification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
      downloader.notification.contentView.setTextViewText(R.id.update_notification_progresstext, ResourceHolder.resources.getString(R.string.download_complete));
      downloader.notificationManager.notify(1909121900, downloader.notification);
      break;

    case 2:
        downloader.notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // setLatestEventInfo installs the standard layout in place of the custom progress view.
        // The tap action stays the empty-intent pending intent built in downloadApk.
        downloader.notification.setLatestEventInfo(downloader.context,downloader.appName, ResourceHolder.resources.getString(R.string.download_error), downloader.pendingIntent);

        downloader.notificationManager.notify(1909121900, downloader.notification);
        break;
    }
  }
}
