package com.gexin.im.ui.chats;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.GexinMainService;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.appcache.AppRepository;
import com.igexin.increment.data.Consts;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactSearcher2;
import im.gexin.talk.contact2.ServerConfig;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.task.MmsDownloadTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Providers;
import standin.SmsProvider;

/**
 * The program's start for the chats tests: the phone holds SMS from two numbers, the launcher
 * activity is built, and the service it starts runs until both conversations are loaded. The
 * app keeps its stores in static singletons, so each test class starts it once, in a JVM of its
 * own (surefire reuseForks=false).
 */
public final class ChatsStart {
	public static final String ANN = "13800000001";
	public static final String BOB = "13900000002";
	/** Ann's conversation holds this many messages, more than one page of history. */
	public static final int ANN_MESSAGES = 25;

	private ChatsStart() {
	}

	public static GexinMainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		// No connection leaves this machine: nothing listens on port 1, so the app stays offline
		// and sends through the phone.
		ServerConfig.serverUrl = "socket://127.0.0.1:1/";
		BasicDataManager.apiUrl = "http://127.0.0.1:1/api.php";
		AppRepository.apiUrl = "http://127.0.0.1:1/appdownload/api.php";
		AppConfig.downloadBaseUrl = "http://127.0.0.1:1/appdownload/";
		ContactSyncTask.syncUrl = "http://127.0.0.1:1/api.php";
		MmsDownloadTask.mmsBaseUrl = "http://127.0.0.1:1/mms/";
		Consts.UPDATE_URL = "http://127.0.0.1:1/update";
		Consts.REPORT_URL = "http://127.0.0.1:1/report";
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		Providers.install();
		ContentResolver cr = app.getContentResolver();
		long now = System.currentTimeMillis();
		for (int i = 1; i <= ANN_MESSAGES; i++) {
			sms(cr, ANN, i % 2 == 1 ? 1 : 2, "ann " + i, now - 3600000L + i * 1000L);
		}
		sms(cr, BOB, 1, "meeting at five", now - 60000L);

		GexinMainActivity activity = Robolectric.buildActivity(GexinMainActivity.class).setup().get();
		// the main service (the push SDK's stand-in starts the update module's service too)
		Intent started = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> GexinMainService.class.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
		if (started != null) {
			Robolectric.buildService(GexinMainService.class, started).create().startCommand(0, 1);
		}
		waitFor("both conversations loaded", () -> conversation(ANN) != null && conversation(BOB) != null);
		activity.chatsPage.setCurrentPage(0);
		idle();
		return activity;
	}

	private static void sms(ContentResolver cr, String address, int type, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("body", body);
		v.put("date", date);
		v.put("read", 1);
		cr.insert(SmsProvider.CONTENT_URI, v);
	}

	/** The loaded conversation whose key ends with the number, or null. */
	public static Conversation conversation(String number) {
		ContactSearcher2 searcher = ContactSearcher2.getInstance();
		if (searcher == null) {
			return null;
		}
		for (Object o : searcher.getContacts()) {
			Conversation c = (Conversation) o;
			if (c.getKey().endsWith(number)) {
				return c;
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the service's threads work, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000L;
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
		List<Intent> intents;
		while (true) {
			// The service's threads broadcast too, so the list is copied, again if it changed.
			try {
				intents = new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
				break;
			} catch (ConcurrentModificationException e) {
				continue;
			}
		}
		for (Intent intent : intents) {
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
	public static boolean clickListenerOf(View root, Class<?> listenerClass) {
		View.OnClickListener l = shadowOf(root).getOnClickListener();
		if (l != null && listenerClass.isInstance(l)) {
			root.performClick();
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickListenerOf(group.getChildAt(i), listenerClass)) {
					return true;
				}
			}
		}
		return false;
	}
}
