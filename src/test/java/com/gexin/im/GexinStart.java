package com.gexin.im;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gexin.im.ui.appcache.AppRepository;
import com.igexin.increment.data.Consts;
import com.igexin.increment.service.IncrementService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ServerConfig;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.task.MmsDownloadTask;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AppStoreServer;
import standin.MessagingServer;
import standin.Providers;
import standin.ReportServer;
import standin.UpdateServer;

/**
 * The program's start (README: mvn -B -q test -Dtest=GexinStart): starts the stand-ins, points the
 * app's server settings at them, builds GexinMainActivity under Robolectric, runs the service it
 * starts until the splash is gone, saves target/start.png and prints what the first screen shows.
 * Not a test (the ordinary test run does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GexinStart {
	static final String MY_NUMBER = "13800138000";
	static final String MY_IMSI = "460001111111111";

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MessagingServer server = MessagingServer.start(0, 0);
		AppStoreServer appStore = new AppStoreServer(new File("stubs/standin/appstore.json"));
		UpdateServer updates = new UpdateServer(new File("stubs/standin/update.json"));
		ReportServer reports = new ReportServer();
		appStore.start(0);
		updates.start(0);
		reports.start(0);
		Providers.install();
		// a phone with its SD card in: the app store keeps its list, details and screenshots there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.register(MY_IMSI, MY_NUMBER);
		ServerConfig.serverUrl = server.socketUrl();
		BasicDataManager.apiUrl = server.apiUrl();
		ContactSyncTask.syncUrl = server.apiUrl();
		MmsDownloadTask.mmsBaseUrl = server.mmsUrl();
		AppRepository.apiUrl = appStore.apiUrl();
		Consts.UPDATE_URL = updates.apiUrl();
		Consts.REPORT_URL = reports.apiUrl();

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
				Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.RECORD_AUDIO);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(MY_IMSI);
		shadowOf(tm).setDeviceId("359000000000001");

		GexinMainActivity activity = Robolectric.buildActivity(GexinMainActivity.class).setup().get();
		// the services it started: the update module's (by the push SDK's stand-in) and the main one
		Intent started = null;
		ServiceController<IncrementService> increment = Robolectric.buildService(IncrementService.class).create();
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (IncrementService.class.getName().equals(intent.getComponent().getClassName()))
				increment.withIntent(intent).startCommand(0, 1);
			else
				started = intent;
		}
		GexinMainService service = Robolectric.buildService(GexinMainService.class, started).create()
				.startCommand(0, 1).get();
		long end = System.currentTimeMillis() + 20000L;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		while ((activity.startupDialog.isShowing() || !BasicDataManager.isSynced
				|| shadowOf(nm).getAllNotifications().isEmpty())
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50L);
		}
		// the pages take the service's first answers (the chats' first page)
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50L);
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getCurrentPage().getIndicatorView(), texts);
		System.out.println("first screen: " + (activity.getCurrentPage() == activity.chatsPage ? "chats page" : activity.getCurrentPage()));
		System.out.println("splash showing: " + activity.startupDialog.isShowing() + ", service running: "
				+ (GexinMainService.instance == service) + ", paired with the server: " + BasicDataManager.isSynced);
		Intent next = shadowOf(app).peekNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			System.out.println("started on top: " + next.getComponent().getShortClassName());
		}
		System.out.println("texts shown: " + texts);
		System.out.println("update module: app bound " + updates.bindings().size() + " time(s), app lists uploaded: "
				+ updates.appReports().size());
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + notification.tickerText);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());

		server.stop();
		appStore.stop();
		updates.stop();
		reports.stop();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.append(texts.length() == 0 ? "" : " | ").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
