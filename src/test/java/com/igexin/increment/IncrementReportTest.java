package com.igexin.increment;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.data.Consts;
import com.igexin.increment.service.IncrementService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ReportServer;
import standin.UpdateServer;

/**
 * Binding the app uploads the installed app list once (framed gzip), and BI reports reach the
 * report server decrypted; a report that could not be sent goes out with the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class IncrementReportTest {
	private UpdateServer updateServer;
	private ReportServer reportServer;
	private Application app;

	@Before
	public void setUp() throws Exception {
		updateServer = updates();
		reportServer = reports();
		app = app();
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionCode = 3;
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		shadowOf(app.getPackageManager()).installPackage(notes);
	}

	private void bind(ServiceController<IncrementService> service) {
		Intent bind = new Intent(app, IncrementService.class);
		bind.putExtra("action", "bindApp");
		bind.putExtra("cid", "cid-1");
		bind.putExtra("app_id", "app-1");
		service.withIntent(bind).startCommand(0, 1);
	}

	@Test
	public void bindUploadsTheAppListOnceAndReportsReachTheServer() throws Exception {
		ServiceController<IncrementService> service = Robolectric.buildService(IncrementService.class).create();
		bind(service);
		waitFor("the app list", () -> !updateServer.appReports().isEmpty());
		JSONObject upload = updateServer.appReports().get(0);
		assertEquals("cid-1", upload.getString("cid"));
		assertEquals(app.getPackageName(), upload.getString("selfpkg"));
		assertTrue(upload.getJSONArray("apps").toString(),
				upload.getJSONArray("apps").toString().contains("{\"pkgname\":\"com.example.notes\",\"versionCode\":\"3\"}"));
		assertEquals("app-1", updateServer.bindings().get(0).getString("app_id"));

		// the same list is not uploaded again the same day
		bind(service);
		waitFor("the second binding", () -> updateServer.bindings().size() == 2);
		AppInfo info = new AppInfo();
		info.setPkgName("com.example.notes");
		info.setTaskid("task-7");
		info.setSendId("send-9");
		IncrementService.uploadBIData(info, 3, false);
		waitFor("the report", () -> !reportServer.reports().isEmpty());
		assertEquals(1, updateServer.appReports().size());
		JSONObject report = reportServer.reports().get(0);
		assertEquals("3", report.getString("BIType"));
		assertEquals("cid-1", report.getString("cid"));
		assertTrue(report.getJSONArray("lines").getString(0),
				report.getJSONArray("lines").getString(0).endsWith("|cid-1|app-1|task-7|send-9|3|com.example.notes"));

		// a report the server did not take is sent again with the next one (once the first is answered)
		final CountDownLatch answered = new CountDownLatch(1);
		IncrementService.msgLooperHandler.post(answered::countDown);
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		final int port = Integer.parseInt(Consts.REPORT_URL.replaceAll(".*:(\\d+)/.*", "$1"));
		reportServer.stop();
		IncrementService.uploadBIData(info, 1, false);
		// the server is back once the service has tried (its messages run in order)
		IncrementService.msgLooperHandler.post(() -> {
			try {
				reportServer.start(port);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		IncrementService.uploadBIData(info, 2, false);
		waitFor("the second report", () -> reportServer.reports().size() == 2);
		JSONArray lines = reportServer.reports().get(1).getJSONArray("lines");
		assertEquals(2, lines.length());
		assertTrue(lines.getString(0).endsWith("|1|com.example.notes"));
		assertTrue(lines.getString(1).endsWith("|2|com.example.notes"));
	}
}
