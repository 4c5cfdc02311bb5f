package com.gexin.im.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.GexinMainService;
import com.gexin.im.ui.appcache.AppRepository;
import com.igexin.increment.data.Consts;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ServerConfig;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.task3.DelayedTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.CallLogProvider;
import standin.ContactsProvider;
import standin.MessagingServer;
import standin.MmsProvider;
import standin.SmsProvider;

/**
 * The program's start for the settings, card and account tests: the phone's providers are the
 * stand-ins, the launcher activity is built and the service it starts runs until its stores are up.
 */
public final class SettingsStart {
	public static final String MY_NUMBER = "13800138000";
	static final String MY_IMSI = "460001111111111";

	private SettingsStart() {
	}

	/** Starts offline: nothing listens on port 1, so no connection leaves this machine. */
	public static GexinMainActivity start() {
		return start(null);
	}

	/**
	 * With a server, the device is registered there and the app pairs with it before this returns.
	 */
	public static GexinMainActivity start(MessagingServer server) {
		Application app = RuntimeEnvironment.getApplication();
		// The service of an earlier test in this JVM keeps its tasks on the shared task thread:
		// it leaves the validators, its late updates (which would reach this test's activity
		// through GexinMainActivity.getInstance()) are dropped, and one it is sending now is
		// delivered before this test's activity is there.
		GexinMainService previous = GexinMainService.instance;
		if (previous != null) {
			previous.ioService.remove(previous);
			previous.ioService.remove(GexinMainService.getIoHandler());
			previous.pendingBundles = new ConcurrentLinkedQueue() {
				@Override
				public boolean add(Object bundle) {
					return false;
				}
			};
			CountDownLatch sent = new CountDownLatch(1);
			previous.ioService.submit(new DelayedTask(0) {
				@Override
				protected void execute() {
					sent.countDown();
				}

				@Override
				public int getProgress() {
					return Integer.MIN_VALUE;
				}
			}, false, true);
			try {
				sent.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		BasicDataManager.isSynced = false;
		ServerConfig.serverUrl = "socket://127.0.0.1:1/";
		AppRepository.apiUrl = "http://127.0.0.1:1/appdownload/api.php";
		Consts.UPDATE_URL = "http://127.0.0.1:1/api.php";
		Consts.REPORT_URL = "http://127.0.0.1:1/api.php";
		if (server != null) {
			server.register(MY_IMSI, MY_NUMBER);
			ServerConfig.serverUrl = server.socketUrl();
			BasicDataManager.apiUrl = server.apiUrl();
			ContactSyncTask.syncUrl = server.apiUrl();
		}
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(MY_IMSI);
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		phone();
		GexinMainActivity activity = Robolectric.buildActivity(GexinMainActivity.class).setup().get();
		// the main service (the push SDK's stand-in starts the update module's service too)
		Intent started = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> GexinMainService.class.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
		Robolectric.buildService(GexinMainService.class, started).create().startCommand(0, 1);
		waitFor("the service up", () -> UserProfileStore.getInstance() != null
				&& (server == null || BasicDataManager.isSynced));
		return activity;
	}

	private static Application providersOf;

	/** The phone's providers (the stand-ins), registered once per test. */
	public static ContentResolver phone() {
		Application app = RuntimeEnvironment.getApplication();
		if (providersOf != app) {
			providersOf = app;
			Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
			Robolectric.setupContentProvider(MmsProvider.class, MmsProvider.AUTHORITY);
			Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
			Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
		}
		return app.getContentResolver();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the service's threads work, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000L;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Every bundle with this cmd that the pages broadcast on im.gexin.action so far. */
	public static List<Bundle> sent(int cmd) {
		List<Bundle> found = new ArrayList<Bundle>();
		// a copy: the service's thread adds its broadcasts to this list meanwhile
		for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			if (!"im.gexin.action".equals(intent.getAction())) {
				continue;
			}
			ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra("bundle");
			if (bundles == null) {
				continue;
			}
			for (Bundle b : bundles) {
				if (b.getInt("cmd", Integer.MIN_VALUE) == cmd) {
					found.add(b);
				}
			}
		}
		return found;
	}

	/** Clicks the first view under root whose click listener is of the given class. */
	public static boolean click(View root, Class<?> listenerClass) {
		View.OnClickListener l = shadowOf(root).getOnClickListener();
		if (l != null && listenerClass.isInstance(l)) {
			root.performClick();
			idle();
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (click(group.getChildAt(i), listenerClass)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Every view of this class under root, in layout order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(all(group.getChildAt(i), type));
			}
		}
		return found;
	}
}
