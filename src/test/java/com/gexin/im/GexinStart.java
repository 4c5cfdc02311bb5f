package com.gexin.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gexin.im.ui.appcache.AppRepository;
import com.igexin.increment.data.Consts;
import com.igexin.increment.service.IncrementService;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.BlacklistManager;
import im.gexin.talk.contact2.ContactRegistry;
import im.gexin.talk.contact2.ContactSearch;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.FriendManager;
import im.gexin.talk.contact2.GroupMemberTable;
import im.gexin.talk.contact2.ImageStorage;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.ServerConfig;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.d.db.DatabaseBatchTask;
import im.gexin.talk.d.db.DatabaseHelper;
import im.gexin.talk.d.name.ContactNameResolver;
import im.gexin.talk.d.name.MessageCache;
import im.gexin.talk.task.MmsDownloadTask;
import im.gexin.talk.task3.DelayedTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AppStoreServer;
import standin.CallLogProvider;
import standin.ContactsProvider;
import standin.MessagingServer;
import standin.MmsProvider;
import standin.ReportServer;
import standin.SmsProvider;
import standin.StandinHttpServer;
import standin.UpdateServer;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRepository;
import tina.core.io.IoService;
import tokeep.jni.SearchInfo;

/**
 * The program's start, for the README's run and for every test. The run (mvn -B -q test
 * -Dtest=GexinStart; the ordinary test run leaves it out) starts the stand-ins, builds
 * GexinMainActivity with the service it starts, saves target/start.png and prints what the first
 * screen shows. The tests start the same way: phone() (the provider stand-ins, the permissions and
 * ids, every server setting at 127.0.0.1), the seeds, the servers a test needs, then launch(). The
 * app keeps its stores in static singletons: phone() first drops what an earlier test of the class
 * left (surefire gives each class a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GexinStart {
	public static final String MY_NUMBER = "13800138000";
	public static final String MY_IMSI = "460001111111111";

	/** The chats tests' phone: SMS with Ann, more than one page of history, and one from Bob. */
	public static final String ANN = "13800000001";
	public static final String BOB = "13900000002";
	public static final int ANN_MESSAGES = 25;
	/** The contacts tests' phone: two contacts, and calls from them and from a stranger (missed). */
	public static final String ZHANG = "13800000001";
	public static final String ZHANG_NAME = "张三";
	public static final String LI = "13900000002";
	public static final String LI_NAME = "李四";
	public static final String STRANGER = "13700000003";

	/** The stand-in servers this test started (null: the settings point at port 1, where nothing listens). */
	public static MessagingServer server;
	public static AppStoreServer store;
	public static UpdateServer updates;
	public static ReportServer reports;
	public static ServiceController<GexinMainService> service;
	private static Application phoneOf;

	@Test
	public void run() throws Exception {
		Application app = app();
		// a phone with its SD card in: the app store keeps its list, details and screenshots there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server();
		store();
		updates();
		reports();
		GexinMainActivity activity = launch();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the update module's notice", () -> !shadowOf(nm).getAllNotifications().isEmpty());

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

		System.out.println("first screen: " + (activity.getCurrentPage() == activity.chatsPage ? "chats page" : activity.getCurrentPage()));
		System.out.println("splash showing: " + activity.startupDialog.isShowing() + ", service running: "
				+ (GexinMainService.instance == service.get()) + ", paired with the server: " + BasicDataManager.isSynced);
		Intent next = shadowOf(app).peekNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			System.out.println("started on top: " + next.getComponent().getShortClassName());
		}
		System.out.println("texts shown: " + texts(activity.getCurrentPage().getIndicatorView()));
		System.out.println("update module: app bound " + updates.bindings().size() + " time(s), app lists uploaded: "
				+ updates.appReports().size());
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + notification.tickerText);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The phone, once per test: what an earlier test left is dropped, the stand-ins of Android's
	 * providers are registered, the app holds its permissions, the SIM its ids.
	 */
	public static ContentResolver phone() {
		Application app = app();
		if (phoneOf != app) {
			phoneOf = app;
			reset();
			Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
			Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
			Robolectric.setupContentProvider(MmsProvider.class, MmsProvider.AUTHORITY);
			Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
					Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
					Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
					Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
			TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setSubscriberId(MY_IMSI);
			shadowOf(tm).setDeviceId("359000000000001");
		}
		return app.getContentResolver();
	}

	/**
	 * Drops what a service of this process left (as a new process would start): its servers stop,
	 * its task thread ends (or it goes on posting to the next pages), late updates of its other
	 * threads are dropped, the stores' singletons and the database close; the settings go back to
	 * port 1. The phone's providers and files stay.
	 */
	public static void reset() {
		try {
			GexinMainService previous = GexinMainService.instance;
			if (previous != null) {
				previous.pendingBundles = new ConcurrentLinkedQueue() {
					@Override
					public boolean add(Object bundle) {
						return false;
					}
				};
			}
			if (server != null) {
				server.stop();
			}
			for (StandinHttpServer running : new StandinHttpServer[] { store, updates, reports }) {
				if (running != null) {
					running.stop();
				}
			}
			server = null;
			store = null;
			updates = null;
			reports = null;
			service = null;
			Field io = field(IoService.class, "instance");
			if (io.get(null) != null) {
				Thread thread = (Thread) field(tina.core.task.TaskService.class, "processor").get(io.get(null));
				if (thread != null) {
					field(thread.getClass(), "running").setBoolean(thread, false);
					thread.interrupt();
					thread.join(10000L);
				}
			}
			String[][] statics = { { "tina.core.io.IoService", "instance" },
					{ "im.gexin.talk.contact2.BasicDataManager", "instance" },
					{ "im.gexin.talk.contact2.BlacklistManager", "instance" },
					{ "im.gexin.talk.contact2.ContactDirectory", "mainSearcher", "cachedSearcher" },
					{ "im.gexin.talk.contact2.ContactSearch", "factory", "wrapper" },
					{ "im.gexin.talk.contact2.ContactSearcher", "instance" },
					{ "im.gexin.talk.contact2.ContactRegistry", "instance" },
					{ "im.gexin.talk.contact2.FriendManager", "instance" },
					{ "im.gexin.talk.contact2.GroupMemberTable", "instance" },
					{ "im.gexin.talk.contact2.ImageStorage", "instance" },
					{ "im.gexin.talk.contact2.MmsManager", "instance" },
					{ "im.gexin.talk.contact2.UserProfileStore", "instance" },
					{ "im.gexin.talk.d.name.ContactNameResolver", "instance" },
					{ "im.gexin.talk.d.name.MessageCache", "instance" },
					{ "im.gexin.talk.d.name.ResponseCache", "instance" },
					{ "tina.core.contact.AvatarLoader", "instance" },
					{ "tina.core.contact.GroupRepository", "instance" },
					// the contacts page keeps its dialogs in static fields, bound to their activity
					{ "com.gexin.im.ui.contacts.ContactsPage", "groupNameDialog", "progressDialog" } };
			for (String[] s : statics) {
				for (int i = 1; i < s.length; i++) {
					field(Class.forName(s[0]), s[i]).set(null, null);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ContactSyncTask.reset();
		GexinMainService.instance = null;
		GexinMainActivity.instance = null;
		DatabaseHelper.closeDatabase();
		BasicDataManager.isSynced = false;
		BasicDataManager.sessionLast = 0;
		BasicDataManager.alwaysAllowSendSms = false;
		point();
	}

	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Points every server setting of the app at the stand-ins this test started, and the others at
	 * port 1 of this machine: no connection leaves it.
	 */
	static void point() {
		String none = "http://127.0.0.1:1/api.php";
		// ResourceHolder.serverUrl is this field (it extends ServerConfig)
		ServerConfig.serverUrl = server != null ? server.socketUrl() : "socket://127.0.0.1:1/";
		BasicDataManager.apiUrl = server != null ? server.apiUrl() : none;
		ContactSyncTask.syncUrl = BasicDataManager.apiUrl;
		MmsDownloadTask.mmsBaseUrl = server != null ? server.mmsUrl() : "http://127.0.0.1:1/mms/";
		BasicDataManager.serverUrl = MmsDownloadTask.mmsBaseUrl;
		AppRepository.apiUrl = store != null ? store.apiUrl() : "http://127.0.0.1:1/appdownload/api.php";
		Consts.UPDATE_URL = updates != null ? updates.apiUrl() : none;
		Consts.REPORT_URL = reports != null ? reports.apiUrl() : none;
	}

	/** The messaging server, with this phone's SIM registered to MY_NUMBER. */
	public static MessagingServer server() throws IOException {
		phone();
		if (server == null) {
			server = MessagingServer.start(0, 0);
			server.register(MY_IMSI, MY_NUMBER);
			point();
		}
		return server;
	}

	public static AppStoreServer store() throws IOException {
		phone();
		if (store == null) {
			store = new AppStoreServer(new File("stubs/standin/appstore.json"));
			store.start(0);
			point();
		}
		return store;
	}

	public static UpdateServer updates() throws IOException {
		phone();
		if (updates == null) {
			updates = new UpdateServer(new File("stubs/standin/update.json"));
			updates.start(0);
			point();
		}
		return updates;
	}

	public static ReportServer reports() throws IOException {
		phone();
		if (reports == null) {
			reports = new ReportServer();
			reports.start(0);
			point();
		}
		return reports;
	}

	/**
	 * The program's start: GexinMainActivity, then GexinMainService as its onResume asks for it (and
	 * the update module's service as the push SDK asks, when the update server is up); runs until
	 * the splash is gone, the app has paired when the messaging server is up, and the pages have the
	 * service's queued updates.
	 */
	public static GexinMainActivity launch() {
		Application app = app();
		phone();
		GexinMainActivity activity = Robolectric.buildActivity(GexinMainActivity.class).setup().get();
		Intent asked = null;
		ServiceController<IncrementService> increment = null;
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (GexinMainService.class.getName().equals(intent.getComponent().getClassName())) {
				asked = intent;
			} else if (updates != null && IncrementService.class.getName().equals(intent.getComponent().getClassName())) {
				increment = increment == null ? Robolectric.buildService(IncrementService.class).create() : increment;
				increment.withIntent(intent).startCommand(0, 1);
			}
		}
		assertNotNull("the activity starts GexinMainService", asked);
		startService(asked);
		waitFor("the splash closes", () -> !activity.startupDialog.isShowing());
		if (server != null) {
			waitFor("paired with the server", () -> BasicDataManager.isSynced);
		}
		settle();
		return activity;
	}

	/** The service as GexinMainActivity.onResume starts it, with no page in front. */
	public static GexinMainService startService() {
		return startService(new Intent(app(), GexinMainService.class).setAction("GexinMainService"));
	}

	static GexinMainService startService(Intent intent) {
		phone();
		service = Robolectric.buildService(GexinMainService.class, intent);
		service.create().startCommand(0, 1);
		point(); // its BasicDataManager.reset set the MMS server address
		return service.get();
	}

	/**
	 * Runs the main looper until the service's task thread has run what it had queued (a marker
	 * task behind it runs) and the pages have every update it queued, twice in a row with no
	 * broadcast between (a reply of the pages brings more work).
	 */
	public static void settle() {
		GexinMainService running = service.get();
		CountDownLatch[] marker = { null };
		int[] seen = { -1 };
		waitFor("the service's work and updates delivered", () -> {
			if (marker[0] == null) {
				CountDownLatch ran = new CountDownLatch(1);
				marker[0] = ran;
				running.ioService.submit(new DelayedTask(0) {
					@Override
					protected void execute() {
						ran.countDown();
					}

					@Override
					public int getProgress() {
						return Integer.MIN_VALUE;
					}
				}, false, true);
			}
			if (marker[0].getCount() > 0 || running.uiUpdatePending || !running.pendingBundles.isEmpty()) {
				return false;
			}
			marker[0] = null;
			int now = shadowOf(app()).getBroadcastIntents().size();
			boolean quiet = now == seen[0];
			seen[0] = now;
			return quiet;
		});
	}

	/**
	 * A service whose stores are set as its onCreate sets them, not started (no task runs but those
	 * a test runs): over the phone's providers and a fresh database.
	 */
	public static GexinMainService stores() {
		phone();
		GexinMainService service = Robolectric.buildService(GexinMainService.class).get();
		GexinMainService.instance = service;
		ResourceHolder.resources = service.getResources();
		BasicDataManager.reset(service);
		point();
		service.ioService = IoService.init(service);
		service.dataStore = BasicDataManager.getInstance(service);
		service.blacklist = BlacklistManager.init(service);
		service.groupManager = GroupMemberTable.getInstance(service);
		service.conversationStore = ContactDirectory.getMainManager(service);
		service.contactSync = service.conversationStore;
		service.messageManager = ContactSearch.getFactory(service);
		service.mmsManager = MmsManager.init(service);
		service.messageCache = MessageCache.getInstance();
		FriendManager.init(service);
		ContactRegistry.init(service);
		ContactNameResolver.getOrCreate(service);
		UserProfileStore.init(service);
		ImageStorage.init(service);
		ContactSearcher.createInstance(service);
		return service;
	}

	/** Opens the database and loads every store, as the service does at its start. */
	public static void load(GexinMainService service) throws Exception {
		DatabaseBatchTask open = new DatabaseBatchTask(service);
		open.addItem(service.dataStore);
		open.addItem(service.blacklist);
		open.addItem(FriendManager.getInstance());
		open.addItem(service.conversationStore);
		open.addItem(service.groupManager);
		open.addItem(service.messageManager);
		open.begin();
	}

	/** Writes every store back, as the service does when it stops. */
	public static void save(GexinMainService service) throws Exception {
		DatabaseBatchTask close = new DatabaseBatchTask(service);
		close.addItem(service.dataStore);
		close.addItem(service.conversationStore);
		close.addItem(FriendManager.getInstance());
		close.addItem(service.messageManager);
		close.setReplaceMode(true);
		close.begin();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the app's threads work, until the condition holds (40 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000L;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity started that matches; those started before it are passed over. */
	public static Intent started(String what, Predicate<Intent> match) {
		Intent[] found = new Intent[1];
		waitFor(what, () -> {
			Intent next;
			while (found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (match.test(next)) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The bundles with this cmd that the pages sent the service (im.gexin.action) so far. */
	public static List<Bundle> sent(int cmd) {
		return bundles("im.gexin.action", null, cmd);
	}

	/** The bundles with this cmd that the service sent the app's own pages (im.gexin.action.updateui). */
	public static List<Bundle> ui(int cmd) {
		return bundles("im.gexin.action.updateui", app().getPackageName(), cmd);
	}

	private static List<Bundle> bundles(String action, String pkg, int cmd) {
		List<Bundle> found = new ArrayList<Bundle>();
		// a copy (the list is synchronized): the service's threads broadcast meanwhile
		for (Intent intent : new ArrayList<Intent>(shadowOf(app()).getBroadcastIntents())) {
			ArrayList<Bundle> bundles = action.equals(intent.getAction()) && (pkg == null || pkg.equals(intent.getPackage()))
					? intent.<Bundle>getParcelableArrayListExtra("bundle") : null;
			for (int i = 0; bundles != null && i < bundles.size(); i++) {
				if (bundles.get(i).getInt("cmd", Integer.MIN_VALUE) == cmd) {
					found.add(bundles.get(i));
				}
			}
		}
		return found;
	}

	public static Bundle cmd(int cmd) {
		Bundle b = new Bundle();
		b.putInt("cmd", cmd);
		return b;
	}

	/** A text to send (cmd 3). */
	public static Bundle text(String phone, String content) {
		Bundle b = cmd(3);
		b.putString("phone", phone);
		b.putString("content", content);
		return b;
	}

	/** A page's command, as GexinMainActivity.sendBundleBroadcast sends it. */
	public static void command(Bundle b) {
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		list.add(b);
		app().sendBroadcast(new Intent("im.gexin.action").putParcelableArrayListExtra("bundle", list));
		idle();
	}

	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A recorder whose stop() throws, as a phone's does when stopped before it has captured any audio. */
	public static MediaRecorder recorderThatCannotStop() {
		return new MediaRecorder() {
			@Override
			public void stop() {
				throw new RuntimeException("stop failed.");
			}
		};
	}

	/** Writes a PNG of random pixels (a photo that compresses badly) to file and gives its bytes. */
	public static byte[] noisePhoto(File file, int width, int height) throws IOException {
		int[] pixels = new int[width * height];
		Random random = new Random(7);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Files.readAllBytes(file.toPath());
	}

	// ---- the phone's data

	/** An SMS in the phone (type 1 received, 2 sent). */
	public static Uri sms(String address, int type, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("body", body);
		v.put("date", date);
		return phone().insert(SmsProvider.CONTENT_URI, v);
	}

	/** A phone contact with a name and a mobile number; returns its raw contact id. */
	public static long contact(String name, String number) {
		ContentResolver cr = phone();
		long raw = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, v);
		v.clear();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, v);
		return raw;
	}

	/** A call in the phone's call log (a missed one lasted 0 s, the others 30 s). */
	public static void call(String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, type == CallLog.Calls.MISSED_TYPE ? 0 : 30);
		phone().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** A group of the phone's contacts holding these raw contacts; returns its id. */
	public static long group(String title, long... rawContacts) {
		ContentResolver cr = phone();
		ContentValues v = new ContentValues();
		v.put(Groups.TITLE, title);
		long id = ContentUris.parseId(cr.insert(Groups.CONTENT_URI, v));
		for (long raw : rawContacts) {
			v.clear();
			v.put(Data.RAW_CONTACT_ID, raw);
			v.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			v.put(GroupMembership.GROUP_ROW_ID, id);
			cr.insert(Data.CONTENT_URI, v);
		}
		return id;
	}

	/** The chats tests' SMS: Ann's conversation of alternating received and sent texts, then Bob's. */
	public static void chatsPhone() {
		long now = System.currentTimeMillis();
		for (int i = 1; i <= ANN_MESSAGES; i++) {
			sms(ANN, i % 2 == 1 ? 1 : 2, "ann " + i, now - 3600000L + i * 1000L);
		}
		sms(BOB, 1, "meeting at five", now - 60000L);
	}

	/** The contacts tests' phone book and call log. */
	public static void contactsPhone() {
		// like a phone's, the provider's first group (id 1) is the system group of all contacts
		group("My Contacts");
		contact(ZHANG_NAME, ZHANG);
		contact(LI_NAME, LI);
		long now = System.currentTimeMillis();
		call(ZHANG, CallLog.Calls.INCOMING_TYPE, now - 7200000L);
		call(LI, CallLog.Calls.OUTGOING_TYPE, now - 3600000L);
		call(STRANGER, CallLog.Calls.MISSED_TYPE, now - 60000L);
	}

	/** Waits until the running app has loaded the group with these members (its observers reload it). */
	public static void awaitGroup(long id, String... numbers) {
		waitFor("the group and its members loaded", () -> {
			GroupInfo group;
			try {
				group = GroupRepository.getInstance().findGroup(id, null);
			} catch (RuntimeException reloading) {
				return false;
			}
			for (String number : numbers) {
				SearchInfo member = info(number);
				if (group == null || member == null || !group.hasBit(member.memberShip)) {
					return false;
				}
			}
			return group != null;
		});
		settle();
	}

	/** The loaded group of this title, or null (also while the app reloads its groups). */
	public static GroupInfo loadedGroup(String title) {
		try {
			return GroupRepository.getInstance().findByTitle(title);
		} catch (RuntimeException reloading) {
			return null;
		}
	}

	/** The loaded conversation whose key ends with the number, or null. */
	public static Conversation conversation(String number) {
		ContactDirectory searcher = ContactDirectory.getInstance();
		for (Object o : searcher == null ? new ArrayList<Object>() : searcher.getContacts()) {
			if (((Conversation) o).getKey().endsWith(number)) {
				return (Conversation) o;
			}
		}
		return null;
	}

	/** The contact with this number in the search index, or null. */
	public static SearchInfo info(String number) {
		ContactSearcher searcher = ContactSearcher.getInstance();
		SearchInfo[] all = searcher == null ? null : searcher.getAllInfos();
		for (int i = 0; all != null && i < all.length; i++) {
			if (number.equals(all[i].phoneNum)) {
				return all[i];
			}
		}
		return null;
	}

	/** The rows a provider holds. */
	public static int count(Uri uri, String selection, String... args) {
		Cursor c = phone().query(uri, null, selection, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The first column of the first row of a query of gxdb.db, or null (also before its tables are made). */
	public static String value(String sql, String... args) {
		try {
			Cursor c = DatabaseHelper.getDatabase(app()).rawQuery(sql, args);
			try {
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- the views

	/** Clicks the first view under root whose click listener is of this class. */
	public static boolean click(View root, Class<?> listener) {
		for (View view : all(root, View.class)) {
			if (listener.isInstance(shadowOf(view).getOnClickListener())) {
				view.performClick();
				idle();
				return true;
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
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The texts shown under root, each followed by '|'. */
	public static String texts(View root) {
		StringBuilder texts = new StringBuilder();
		if (root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
				texts.append(((TextView) root).getText()).append('|');
			}
			for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts.toString();
	}
}
