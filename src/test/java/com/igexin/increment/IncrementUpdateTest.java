package com.igexin.increment;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.igexin.increment.activity.IncrementActivity;
import com.igexin.increment.service.IncrementService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import standin.ReportServer;
import standin.UpdateServer;

/**
 * The update from the program's start (its push SDK starts the module): the update check finds a
 * newer version, notifies, opens its dialog, downloads it with a pause and a resume, and offers the
 * installer; the reports reach the report server.
 */
@RunWith(RobolectricTestRunner.class)
public class IncrementUpdateTest {
	private UpdateServer updateServer;
	private ReportServer reportServer;
	private Application app;

	private boolean reported(String type) {
		for (JSONObject report : reportServer.reports())
			if (report.toString().contains("|" + type + "|com.gexin.im|full|246|247"))
				return true;
		return false;
	}

	@Test
	public void updateIsFoundShownDownloadedWithPauseAndResumeAndInstalled() throws Exception {
		app = app();
		updateServer = updates();
		reportServer = reports();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// on a mobile network the dialog waits for a click before downloading
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.CONNECTED));
		// the program's start: its push SDK starts the update module, which checks the app's version
		launch();

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the update notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Gexin有更新", notification.tickerText.toString());
		waitFor("the 'shown' report", () -> reported("1"));

		// the notification opens the update dialog
		notification.contentIntent.send();
		Intent dialogIntent = started("the dialog",
				i -> i.getComponent() != null && IncrementActivity.class.getName().equals(i.getComponent().getClassName()));
		IncrementActivity activity = Robolectric.buildActivity(IncrementActivity.class, dialogIntent).setup().get();
		View dialog = shadowOf(activity).getContentView();
		assertEquals("Gexin", text(activity, "app_name"));
		assertEquals("版本:2.4.7", text(activity, "app_version"));
		assertEquals("Faster sending", text(activity, "update_msg1"));
		assertEquals("Weather", text(activity, "recommend2"));
		waitFor("the 'clicked' report", () -> reported("2"));

		// download, pause part way, resume
		final File apk = new File(Environment.getExternalStorageDirectory(), "libs/tmp/com.gexin.im-247.apk");
		final View button = dialog.findViewById(id(activity, "click_upload"));
		button.performClick();
		waitFor("the first bytes", () -> apk.length() > 0);
		button.performClick();
		assertEquals("继续", text(activity, "upload_status"));
		idle();
		Thread.sleep(200);
		long pausedAt = apk.length();
		Thread.sleep(200);
		assertEquals("a paused download stops", pausedAt, apk.length());
		byte[] full = fetch(updateServer.baseUrl() + "files/com.gexin.im-247.apk");
		assertTrue(pausedAt < full.length);
		button.performClick();
		assertEquals("暂停", text(activity, "upload_status"));
		waitFor("the download", () -> "安装".equals(text(activity, "upload_status")));
		assertArrayEquals(full, Files.readAllBytes(apk.toPath()));
		waitFor("the 'updated' report", () -> reported("4"));

		// the installer is offered the file
		button.performClick();
		Intent install = started("the installer", i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// once installed, the dialog offers to open the app
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + app.getPackageName())));
		idle();
		assertEquals("打开", text(activity, "upload_status"));
	}

	/**
	 * The dialog shown again after the app was installed downloads afresh; the download it starts
	 * for Wi-Fi is the one its main button pauses and resumes. Opening a recommended app that is
	 * not there does nothing, and an install notice whose download the process no longer knows (as
	 * after a restart) is ignored.
	 */
	@Test
	public void aDialogShownAgainDownloadsAfreshAndPausesItsWifiDownload() throws Exception {
		app = app();
		updateServer = updates();
		reportServer = reports();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Intent check = new Intent(app, IncrementService.class);
		check.putExtra("action", "update");
		check.putExtra("pkgName", app.getPackageName());
		Robolectric.buildService(IncrementService.class, check).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the update notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);

		notification.contentIntent.send();
		IncrementActivity first = Robolectric.buildActivity(IncrementActivity.class, started("the dialog", i -> true)).setup().get();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		idle();
		assertEquals("打开", text(first, "upload_status"));
		first.findViewById(id(first, "recommend_logo1")).performClick();

		notification.contentIntent.send();
		final IncrementActivity second = Robolectric.buildActivity(IncrementActivity.class, started("the dialog again", i -> i.getComponent() != null && IncrementActivity.class.getName().equals(i.getComponent().getClassName()))).setup().get();
		second.findViewById(id(second, "wifi_download")).performClick();
		assertEquals("暂停", text(second, "upload_status"));
		View button = second.findViewById(id(second, "click_upload"));
		button.performClick();
		idle();
		assertEquals("继续", text(second, "upload_status"));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Thread.sleep(2500);
		File apk = new File(Environment.getExternalStorageDirectory(), "libs/tmp/com.gexin.im-247.apk");
		assertFalse("a paused download waits", apk.exists());
		button.performClick();
		idle();
		waitFor("the download", () -> "安装".equals(text(second, "upload_status")));
		assertArrayEquals(fetch(updateServer.baseUrl() + "files/com.gexin.im-247.apk"), Files.readAllBytes(apk.toPath()));

		app.sendBroadcast(new Intent("com.igexin.increment").setPackage(app.getPackageName())
				.putExtra("action", "install").putExtra("downloadId", 999));
		idle();
	}

	static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	static String text(IncrementActivity activity, String name) {
		return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
	}
}
