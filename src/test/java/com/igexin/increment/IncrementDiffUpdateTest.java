package com.igexin.increment;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.igexin.increment.activity.IncrementActivity;
import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;
import com.igexin.increment.view.IncrementDialogView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ReportServer;
import standin.UpdateServer;

/**
 * The update's other branches: when the installed APK is the one the server knows, the update is a
 * patch, which on Wi-Fi downloads as the dialog opens and installs as the patched full APK; the
 * notification comes at most once a day; a download that fails is notified.
 */
@RunWith(RobolectricTestRunner.class)
public class IncrementDiffUpdateTest {

	@Test
	public void diffOnWifiIsPatchedAndInstalledOnceADayAndAFailedDownloadIsNotified() throws Exception {
		Application app = app();
		UpdateServer updateServer = updates();
		ReportServer reportServer = reports();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// the installed APK is the server's version 246
		File installed = new File(app.getFilesDir(), "base.apk");
		Files.write(installed.toPath(), fetch(updateServer.baseUrl() + "files/com.gexin.im-246.apk"));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
				installed.getPath();

		Intent check = new Intent(app, IncrementService.class);
		check.putExtra("action", "update");
		check.putExtra("pkgName", app.getPackageName());
		ServiceController<IncrementService> service = Robolectric.buildService(IncrementService.class, check).create();
		service.startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the update notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Intent dialog = started("the dialog", i -> true);
		assertEquals("diff", dialog.getStringExtra("updateType"));
		IncrementActivity activity = Robolectric.buildActivity(IncrementActivity.class, dialog).setup().get();
		assertTrue(IncrementUpdateTest.text(activity, "app_need_size").startsWith("只需:"));
		// on Wi-Fi it downloads without a click
		waitFor("the patch", () -> "安装".equals(IncrementUpdateTest.text(activity, "upload_status")));
		activity.findViewById(IncrementUpdateTest.id(activity, "click_upload")).performClick();
		Intent install = started("the installer", i -> true);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertArrayEquals(fetch(updateServer.baseUrl() + "files/com.gexin.im-247.apk"),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// clicked and downloaded on Wi-Fi: one report of both
		waitFor("the reports", () -> {
			for (JSONObject report : reportServer.reports())
				if (report.toString().contains("|2|com.gexin.im|diff|246|247\",\"") && report.toString().contains("|3|com.gexin.im|diff|246|247"))
					return true;
			return false;
		});

		// the same day, a second check finds the update but notifies nothing
		final List<AppInfo> recommended = IncrementDialogView.applists;
		service.withIntent(check).startCommand(0, 2);
		waitFor("the second check", () -> IncrementDialogView.applists != recommended);
		// its answer is read on the serial executor: what runs after it there sees its message queued
		final CountDownLatch answered = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		assertTrue(answered.await(5, TimeUnit.SECONDS));
		final CountDownLatch handled = new CountDownLatch(1);
		IncrementService.msgLooperHandler.post(handled::countDown);
		assertTrue(handled.await(5, TimeUnit.SECONDS));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// a recommended app whose download fails (the server is gone) is notified as failed
		updateServer.stop();
		activity.findViewById(IncrementUpdateTest.id(activity, "recommend_logo1")).performClick();
		waitFor("the failure", () -> {
			for (Notification notification : shadowOf(nm).getAllNotifications())
				if ("com.example.notes 下载失败".equals(String.valueOf(notification.tickerText)))
					return true;
			return false;
		});
	}
}
