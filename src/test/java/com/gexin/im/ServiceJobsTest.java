package com.gexin.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.gexin.protocol.BasicMessage;
import com.gexin.protocol.ExtendedMessage;
import com.gexin.protocol.PairMessage;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ServerConfig;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.d.db.DatabaseHelper;
import im.gexin.talk.sms.PermissionChoice;
import im.gexin.talk.sms.PermissionTask;
import im.gexin.talk.task.MmsDownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import standin.MessagingServer;
import standin.Providers;
import standin.SmsProvider;
import tina.core.io.IoService;
import tina.core.task.Task;
import tina.core.task.TaskQueue;

/**
 * The background jobs through the service as the activity starts it, against the messaging
 * server stand-in: connect and pair, send a text (server or SMS), receive a relayed text, back
 * contacts up and restore them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	static final String ME = "13800138000";
	static final String MY_IMSI = "460001111111111";
	static final String FRIEND = "13900139000";

	MessagingServer server;
	ServiceController<GexinMainService> controller;
	Application app;

	/** Drops the process-wide state a previous test left (singletons, database, session). */
	static void reset() throws Exception {
		// the previous service's task thread stops, or it goes on posting to the next test's pages
		// (such as UI 93 read against a store that is not loaded yet)
		Field io = IoService.class.getDeclaredField("instance");
		io.setAccessible(true);
		if (io.get(null) != null) {
			Field processor = tina.core.task.TaskService.class.getDeclaredField("processor");
			processor.setAccessible(true);
			Thread thread = (Thread) processor.get(io.get(null));
			if (thread != null) {
				Field running = thread.getClass().getDeclaredField("running");
				running.setAccessible(true);
				running.setBoolean(thread, false);
				thread.interrupt();
			}
		}
		String[][] statics = { { "tina.core.io.IoService", "instance" },
				{ "im.gexin.talk.contact2.BasicDataManager", "instance" },
				{ "im.gexin.talk.contact2.BlacklistManager", "instance" },
				{ "im.gexin.talk.contact2.ContactSearcher2", "mainSearcher" },
				{ "im.gexin.talk.contact2.ContactSearcher2", "cachedSearcher" },
				{ "im.gexin.talk.contact2.ContactSearch", "factory" },
				{ "im.gexin.talk.contact2.ContactSearch", "wrapper" },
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
				{ "tina.core.contact.AvatarLoader", "instance" } };
		for (String[] s : statics) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		ContactSyncTask.reset();
		GexinMainActivity.instance = null;
		DatabaseHelper.closeDatabase();
		BasicDataManager.isSynced = false;
		BasicDataManager.sessionLast = 0;
		BasicDataManager.alwaysAllowSendSms = false;
	}

	@Before
	public void setUp() throws Exception {
		reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG);
		Providers.install();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(MY_IMSI);
		shadowOf(tm).setDeviceId("359000000000001");
		server = MessagingServer.start(0, 0);
		server.register(MY_IMSI, ME);
		ServerConfig.serverUrl = server.socketUrl();
		BasicDataManager.apiUrl = server.apiUrl();
		ContactSyncTask.syncUrl = server.apiUrl();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.destroy();
		server.stop();
		reset();
	}

	/** The service as GexinMainActivity.onResume starts it. */
	GexinMainService startService() {
		controller = Robolectric.buildService(GexinMainService.class,
				new Intent(app, GexinMainService.class).setAction("GexinMainService"));
		return controller.create().startCommand(0, 1).get();
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** A page's command, as GexinMainActivity.sendBundleBroadcast sends it. */
	void command(Bundle b) {
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		list.add(b);
		app.sendBroadcast(new Intent("im.gexin.action").putParcelableArrayListExtra("bundle", list));
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bundle cmd(int cmd) {
		Bundle b = new Bundle();
		b.putInt("cmd", cmd);
		return b;
	}

	/** The bundles with this cmd that the service sent to the pages so far. */
	List<Bundle> ui(int cmd) {
		List<Bundle> found = new ArrayList<Bundle>();
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
			if ("im.gexin.action.updateui".equals(i.getAction()))
				for (Object b : i.getParcelableArrayListExtra("bundle"))
					if (((Bundle) b).getInt("cmd") == cmd)
						found.add((Bundle) b);
		return found;
	}

	/** An SMS that reaches the phone now. */
	void sms(String from, String body) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("type", 1);
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(SmsProvider.CONTENT_URI, values);
	}

	int stored(String sql, String... args) {
		try {
			Cursor c = DatabaseHelper.getDatabase(app).rawQuery(sql, args);
			try {
				return c.moveToFirst() ? c.getInt(0) : 0;
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			return -1; // the tables are not made yet
		}
	}

	Bundle text(String phone, String content) {
		Bundle b = new Bundle();
		b.putInt("cmd", 3);
		b.putString("phone", phone);
		b.putString("content", content);
		return b;
	}

	@Test
	public void theServiceOpensItsDatabaseConnectsAndPairs() throws Exception {
		startService();

		await("paired", () -> BasicDataManager.isSynced);
		assertEquals(server.session(ME), BasicDataManager.sessionLast);
		assertTrue(app.getDatabasePath("gxdb.db").exists());
		assertEquals(9, DatabaseHelper.getDatabase(app).getVersion());
	}

	@Test
	public void aTextGoesThroughTheServerWhenSyncedAndAsAnSmsWhenNot() throws Exception {
		startService();
		await("paired", () -> BasicDataManager.isSynced);
		command(text(FRIEND, "hello over the server"));
		await("published", () -> server.published.size() == 1);
		BasicMessage sent = (BasicMessage) server.published.get(0);
		assertEquals(FRIEND, sent.topic);
		assertEquals("hello over the server", sent.payload);

		// offline, with "ask me" chosen (config row 10): the text waits for the user's consent,
		// then goes out as a device SMS
		BasicDataManager.alwaysAllowSendSms = false;
		BasicDataManager.isSynced = false;
		command(text(FRIEND, "hello by sms"));
		await("asked", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(SendSmsDialogActivity.class.getName(), dialog.getComponent().getClassName());
		IoService.getInstance().submit(new PermissionTask(dialog.getIntExtra("msgID", -1), PermissionChoice.ONCE_ALLOW));
		IoService.getInstance().shutdown();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		await("sms sent", () -> sms.getLastSentTextMessageParams() != null);
		assertEquals(FRIEND, sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello by sms", sms.getLastSentTextMessageParams().getText());
		assertEquals(1, server.published.size());
	}

	@Test
	public void aTextRelayedFromAnotherClientIsStoredAndShown() throws Exception {
		startService();
		await("paired", () -> BasicDataManager.isSynced);
		server.register("460002222222222", FRIEND);
		URI uri = URI.create(server.socketUrl());
		Socket friend = new Socket(uri.getHost(), uri.getPort());
		IoService.writeFrame(friend.getOutputStream(), new PairMessage("359000000000002", "460002222222222"));
		IoService.readFrame(friend.getInputStream());
		BasicMessage hello = new BasicMessage();
		hello.messageId = 7;
		hello.timestamp = System.currentTimeMillis();
		hello.topic = ME;
		hello.payload = "hi from a friend";
		IoService.writeFrame(friend.getOutputStream(), hello);

		await("stored", () -> {
			Cursor c = DatabaseHelper.getDatabase(app).rawQuery("select message from message where phone = ?", new String[] { FRIEND });
			try {
				return c.moveToFirst() && "hi from a friend".equals(c.getString(0));
			} finally {
				c.close();
			}
		});
		// to the app's own receiver (no implicit broadcast reaches a manifest receiver)
		await("shown", () -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if ("im.gexin.action.updateui".equals(i.getAction()) && app.getPackageName().equals(i.getPackage()))
					for (Object b : i.getParcelableArrayListExtra("bundle"))
						if (((Bundle) b).getInt("cmd") == 11)
							return true;
			}
			return false;
		});
		// no page in front, "show the content" (interceptSMS 0): the popup opens
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(MrReceiveMsgDialogActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("hi from a friend", popup.getStringExtra("message"));
		friend.close();
	}

	@Test
	public void smsInThePhoneAreStoredOnceAcrossARestart() throws Exception {
		sms(FRIEND, "hi");
		startService();
		await("paired", () -> BasicDataManager.isSynced);
		String ofFriend = "select count(*) from message where phone = ?";
		await("imported", () -> stored(ofFriend, FRIEND) == 1);
		// an SMS that lands while the service runs is stored and shown; a text sent goes in too
		sms(FRIEND, "are you there");
		await("shown", () -> !ui(12).isEmpty());
		command(text(FRIEND, "over the server"));
		await("stored", () -> stored(ofFriend, FRIEND) == 3);
		long session = BasicDataManager.sessionLast;
		controller.destroy();
		controller = null;
		await("config written back", () -> stored("select count(*) from config where id = 40") == 1);

		// the next start, offline: the store and the session come back from the database, and
		// only the SMS that came meanwhile is added
		sms(FRIEND, "while you were away");
		reset();
		ServerConfig.serverUrl = "socket://127.0.0.1:1/";
		GexinMainService service = startService();
		await("loaded", () -> service.pendingFlush);
		assertEquals(session, BasicDataManager.sessionLast);
		await("the new SMS", () -> stored(ofFriend, FRIEND) == 4);
		Thread.sleep(500);
		assertEquals(4, stored(ofFriend, FRIEND));
	}

	/** Runs now the queued task of this class (a timer that would come due later). */
	static void dueNow(String className) throws Exception {
		TaskQueue queue = IoService.getInstance().taskQueue;
		Field tasks = TaskQueue.class.getDeclaredField("tasks");
		Field lock = TaskQueue.class.getDeclaredField("lock");
		tasks.setAccessible(true);
		lock.setAccessible(true);
		List<Object> queued;
		((ReentrantLock) lock.get(queue)).lock();
		try {
			queued = new ArrayList<Object>((java.util.Collection<?>) tasks.get(queue));
		} finally {
			((ReentrantLock) lock.get(queue)).unlock();
		}
		for (Object task : queued)
			if (task.getClass().getName().equals(className))
				((Task) task).postpone(1, TimeUnit.MILLISECONDS);
	}

	/**
	 * No name yet: the first pair asks for one (UI 76). Logged out, the session stays down (also when
	 * the last pair's watch comes due) until login; a name the server keeps is then taken (UI 75).
	 */
	@Test
	public void logoutEndsTheSessionAndLoginPairsAgain() throws Exception {
		startService();
		await("paired", () -> BasicDataManager.isSynced);
		await("the name asked for", () -> !ui(76).isEmpty());
		Bundle name = cmd(35);
		name.putString("geName", "Lily");
		command(name);
		await("named", () -> !ui(77).isEmpty());
		command(cmd(13));
		await("logged out", () -> !BasicDataManager.isSynced && !ui(3).isEmpty());
		dueNow("im.gexin.talk.task.HeartbeatTask");
		Thread.sleep(1000);
		assertFalse(BasicDataManager.isSynced);

		BasicDataManager.geName = null; // as on a new install
		int asked = ui(76).size();
		command(cmd(14));
		await("paired again", () -> BasicDataManager.isSynced);
		await("the server's name taken", () -> "Lily".equals(BasicDataManager.geName) && !ui(75).isEmpty());
		assertEquals(asked, ui(76).size());
	}

	/** My card goes up and takes the server's times; asked for as an online card, it comes back. */
	@Test
	public void myCardGoesUpAndComesBackAsAnOnlineCard() throws Exception {
		startService();
		await("paired", () -> BasicDataManager.isSynced);
		UserProfileStore cards = UserProfileStore.getInstance();
		cards.getProfile().fullName = "Han Meimei";
		assertTrue(cards.syncProfile(false));
		await("the server's times", () -> BasicDataManager.messageSyncTime > 0);
		assertEquals(BasicDataManager.messageSyncTime, cards.getProfile().modifyTime);

		assertNull(cards.loadProfile(ME, true));
		await("the card page told", () -> !ui(86).isEmpty());
		assertEquals(ME, ui(86).get(0).getString("phone"));
		assertEquals("Han Meimei", cards.loadProfile(ME, false).fullName);
	}

	@Test
	public void anMmsGoesUpWithItsNoticeAndComesBackDown() throws Exception {
		startService();
		await("paired", () -> BasicDataManager.isSynced);
		byte[] photo = { 1, 2, 3, 4, 5 };
		File file = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(photo);
		out.close();
		String[] mime = { "image/jpeg" };
		// as the chat page sends it: the notice (cmd 22), then the files (cmd 21)
		Bundle notice = cmd(22);
		notice.putString("phone", FRIEND);
		notice.putStringArray("mime", mime);
		notice.putLong("mmsID", 424242L);
		command(notice);
		Bundle files = cmd(21);
		files.putString("phone", FRIEND);
		files.putString("content", "look");
		files.putStringArray("files", new String[] { file.getPath() });
		files.putStringArray("mime", mime);
		files.putLong("mmsID", 424242L);
		files.putBoolean("fileNeedCopy", true);
		command(files);
		await("uploaded and sent", () -> !ui(8).isEmpty());
		assertTrue(((ExtendedMessage) server.published.get(0)).payload.toString().contains("sendmms_begin"));

		MmsDownloadTask.mmsBaseUrl = server.mmsUrl();
		File copy = new File(app.getCacheDir(), "copy.jpg");
		Bundle download = cmd(31);
		download.putLong("mmsID", 424242L);
		download.putString("fileName", "0.jpg");
		download.putString("destFilePath", copy.getPath());
		command(download);
		await("downloaded", () -> !ui(67).isEmpty());
		assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
	}

	long contact(ContentResolver resolver, String name, String number) {
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		resolver.insert(Data.CONTENT_URI, values);
		return raw;
	}

	int phones(ContentResolver resolver) {
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void contactsBackedUpComeBackWithARestore() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		long zhang = contact(resolver, "张三", ME);
		contact(resolver, "李四", FRIEND);
		startService();
		await("paired", () -> BasicDataManager.isSynced);
		String account = Long.toString(BasicDataManager.sessionLast);
		Bundle backup = new Bundle();
		backup.putInt("cmd", 4);
		command(backup);
		// the command ends when the sync task tells it the backup is done (UI 21)
		await("backed up", () -> server.backup(account).split("BEGIN:VCARD").length == 3
				&& !ui(21).isEmpty());

		resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, zhang), null, null);
		assertEquals(1, phones(resolver));
		// the user closes the backup's progress dialog (without a page, ContactSyncTask shows none)
		ContactSyncTask.reset();
		Bundle restore = new Bundle();
		restore.putInt("cmd", 5);
		command(restore);
		await("restored", () -> phones(resolver) == 2 && !ui(23).isEmpty());
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME }, Phone.NUMBER + "=?",
				new String[] { ME }, null);
		assertTrue(c.moveToFirst());
		assertEquals("张三", c.getString(0));
		c.close();
		assertNotNull(server.backup(account));
	}
}
