/*
 * Handles download outcome messages for a FileDownloader on the handler's thread. Message what 1
 * installs the downloaded package: when the file is not on external storage, its directory and
 * file are made readable to others with chmod, then an install view intent is started, the
 * downloader's notification is cancelled and a DelayedRefreshRunnable is started on a new thread.
 * Message what 2 turns the notification into an auto-cancelling download error entry. Any other
 * what value is ignored.
 */
package com.gexin.im.ui.setting;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

import java.io.IOException;

class UpdateInstallHandler extends Handler {
    final FileDownloader state;
    UpdateInstallHandler(FileDownloader state) { this.state = state; }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!state.usingExternalStorage) {
                    try {
                        // Mode 705 lets others enter and read the directory and 604 lets others
                        // read the file, which the package installer needs to open a private file
                        // through a file Uri.
                        String[] command = {"chmod", "705", state.downloadedFile.getParent()};
                        Runtime.getRuntime().exec(command);
                        command = new String[] {"chmod", "604", state.downloadedFile.getAbsolutePath()};
                        Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        // A failed chmod is only logged; the install intent is still sent.
                        e.printStackTrace();
                    }
                }
                Uri file = Uri.fromFile(state.downloadedFile);
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setDataAndType(file,
                        "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                state.context.startActivity(intent);
                state.notificationManager.cancel(state.notificationId);
                new Thread(new DelayedRefreshRunnable(this)).start();
                break;
            case 2:
                // FLAG_AUTO_CANCEL lets the error notification clear itself when the user taps it.
                state.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                state.notification.setLatestEventInfo(state.context, state.fileName,
                        ResourceHolder.resources.getString(R.string.download_error), state.pendingIntent);
                state.notificationManager.notify(state.notificationId, state.notification);
                break;
        }
    }
}
