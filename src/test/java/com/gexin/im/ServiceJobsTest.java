package com.gexin.im;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import com.gexin.protocol.BasicMessage;
import com.gexin.protocol.ExtendedMessage;
import com.gexin.protocol.PairMessage;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.d.db.DatabaseHelper;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MessagingServer;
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
	static final String FRIEND = "13900139000";

	Application app;
	MessagingServer server;

	@Before
	public void setUp() throws Exception {
		app = app();
		server = server();
	}

	/** An SMS that reaches the phone now. */
	void sms(String from, String body) {
		GexinStart.sms(from, 1, body, System.currentTimeMillis());
	}

	@Test
	public void theServiceOpensItsDatabaseConnectsAndPairs() throws Exception {
		startService();

		waitFor("paired", () -> BasicDataManager.isSynced);
		assertEquals(server.session(MY_NUMBER), BasicDataManager.sessionLast);
		assertTrue(app.getDatabasePath("gxdb.db").exists());
		assertEquals(9, DatabaseHelper.getDatabase(app).getVersion());
	}

	/** Synced, a text goes through the server (offline it is a device SMS: ShellJobsTest.s6). */
	@Test
	public void aTextGoesThroughTheServerWhenSynced() throws Exception {
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		command(text(FRIEND, "hello over the server"));
		waitFor("published", () -> server.published.size() == 1);
		BasicMessage sent = (BasicMessage) server.published.get(0);
		assertEquals(FRIEND, sent.topic);
		assertEquals("hello over the server", sent.payload);
	}

	/** Conversations deleted together (cmd 8): one that is gone meanwhile does not fail the delete. */
	@Test
	public void deletingConversationsReportsDoneWhenTheLastIsGone() throws Exception {
		GexinMainService service = startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		command(text(FRIEND, "to be deleted"));
		waitFor("sent", () -> service.conversationStore.getContactByKey(FRIEND) != null);
		int id = service.conversationStore.getContactByKey(FRIEND).getConversationId();
		Bundle delete = cmd(8);
		delete.putIntArray("cIDs", new int[] { id, id + 1000 });
		command(delete);
		waitFor("reported", () -> !ui(19).isEmpty() || !ui(20).isEmpty());
		assertNull(service.conversationStore.getContactById(id));
		assertTrue(ui(20).isEmpty());
	}

	@Test
	public void aTextRelayedFromAnotherClientIsStoredAndShown() throws Exception {
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		server.register("460002222222222", FRIEND);
		URI uri = URI.create(server.socketUrl());
		Socket friend = new Socket(uri.getHost(), uri.getPort());
		IoService.writeFrame(friend.getOutputStream(), new PairMessage("359000000000002", "460002222222222"));
		IoService.readFrame(friend.getInputStream());
		BasicMessage hello = new BasicMessage();
		hello.messageId = 7;
		hello.timestamp = System.currentTimeMillis();
		hello.topic = MY_NUMBER;
		hello.payload = "hi from a friend";
		IoService.writeFrame(friend.getOutputStream(), hello);

		waitFor("stored", () -> "hi from a friend".equals(value("select message from message where phone = ?", FRIEND)));
		// to the app's own receiver (no implicit broadcast reaches a manifest receiver)
		waitFor("shown", () -> !ui(11).isEmpty());
		// no page in front, "show the content" (interceptSMS 0): the popup opens
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(MrReceiveMsgDialogActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("hi from a friend", popup.getStringExtra("message"));
		friend.close();
	}

	/** A text that lands with no page in front is notified on a channel the app has created. */
	@Test
	public void aTextInTheBackgroundIsNotifiedOnTheAppsChannel() throws Exception {
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		sms(FRIEND, "are you there");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notified", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		String channel = shadowOf(nm).getAllNotifications().get(0).getChannelId();
		assertNotNull(channel);
		assertNotNull(nm.getNotificationChannel(channel));
	}

	/** A send request the server pushes (GroupSmsTask's JSON form): each recipient its own text. */
	@Test
	public void aPushedSendRequestSendsEachRecipientItsText() throws Exception {
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		server.push("10690000", MY_NUMBER, "{\"sms\":\"#$#, your code is #$#\",\"to\":["
				+ "{\"c\":\"13900139001\",\"p\":[\"Ann\",\"1234\"]},{\"c\":\"13900139002\",\"p\":[\"Bob\",\"5678\"]}]}");
		waitFor("both sent", () -> server.published.size() == 2);
		List<String> texts = new ArrayList<String>();
		for (Object o : server.published)
			texts.add(((BasicMessage) o).topic + ": " + ((BasicMessage) o).payload);
		assertTrue(texts.toString(), texts.contains("13900139001: Ann, your code is 1234"));
		assertTrue(texts.toString(), texts.contains("13900139002: Bob, your code is 5678"));
	}

	@Test
	public void smsInThePhoneAreStoredOnceAcrossARestart() throws Exception {
		sms(FRIEND, "hi");
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		String ofFriend = "select count(*) from message where phone = ?";
		waitFor("imported", () -> "1".equals(value(ofFriend, FRIEND)));
		// an SMS that lands while the service runs is stored and shown; a text sent goes in too
		sms(FRIEND, "are you there");
		waitFor("shown", () -> !ui(12).isEmpty());
		command(text(FRIEND, "over the server"));
		waitFor("stored", () -> "3".equals(value(ofFriend, FRIEND)));
		long session = BasicDataManager.sessionLast;
		GexinStart.service.destroy();
		waitFor("config written back", () -> "1".equals(value("select count(*) from config where id = 40")));

		// the next start, offline: the store and the session come back from the database, and
		// only the SMS that came meanwhile is added
		sms(FRIEND, "while you were away");
		reset();
		GexinMainService service = startService();
		waitFor("loaded", () -> service.pendingFlush);
		assertEquals(session, BasicDataManager.sessionLast);
		waitFor("the new SMS", () -> "4".equals(value(ofFriend, FRIEND)));
		settle();
		assertEquals("4", value(ofFriend, FRIEND));
	}

	/** Runs now the queued task of this class (a timer that would come due later). */
	static void dueNow(String className) throws Exception {
		TaskQueue queue = IoService.getInstance().taskQueue;
		Field tasks = field(TaskQueue.class, "tasks");
		Field lock = field(TaskQueue.class, "lock");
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
		waitFor("paired", () -> BasicDataManager.isSynced);
		waitFor("the name asked for", () -> !ui(76).isEmpty());
		Bundle name = cmd(35);
		name.putString("geName", "Lily");
		command(name);
		waitFor("named", () -> !ui(77).isEmpty());
		command(cmd(13));
		waitFor("logged out", () -> !BasicDataManager.isSynced && !ui(3).isEmpty());
		dueNow("im.gexin.talk.task.HeartbeatTask");
		Thread.sleep(1000);
		assertFalse(BasicDataManager.isSynced);

		BasicDataManager.geName = null; // as on a new install
		int asked = ui(76).size();
		command(cmd(14));
		waitFor("paired again", () -> BasicDataManager.isSynced);
		waitFor("the server's name taken", () -> "Lily".equals(BasicDataManager.geName) && !ui(75).isEmpty());
		assertEquals(asked, ui(76).size());
	}

	/** My card goes up and takes the server's times; asked for as an online card, it comes back. */
	@Test
	public void myCardGoesUpAndComesBackAsAnOnlineCard() throws Exception {
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		UserProfileStore cards = UserProfileStore.getInstance();
		cards.getProfile().fullName = "Han Meimei";
		assertTrue(cards.syncProfile(false));
		waitFor("the server's times", () -> BasicDataManager.messageSyncTime > 0);
		assertEquals(BasicDataManager.messageSyncTime, cards.getProfile().modifyTime);

		assertNull(cards.loadProfile(MY_NUMBER, true));
		waitFor("the card page told", () -> !ui(86).isEmpty());
		assertEquals(MY_NUMBER, ui(86).get(0).getString("phone"));
		assertEquals("Han Meimei", cards.loadProfile(MY_NUMBER, false).fullName);
	}

	@Test
	public void anMmsGoesUpWithItsNoticeAndComesBackDown() throws Exception {
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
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
		waitFor("uploaded and sent", () -> !ui(8).isEmpty());
		assertTrue(((ExtendedMessage) server.published.get(0)).payload.toString().contains("sendmms_begin"));

		File copy = new File(app.getCacheDir(), "copy.jpg");
		Bundle download = cmd(31);
		download.putLong("mmsID", 424242L);
		download.putString("fileName", "0.jpg");
		download.putString("destFilePath", copy.getPath());
		command(download);
		waitFor("downloaded", () -> !ui(67).isEmpty());
		assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void contactsBackedUpComeBackWithARestore() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		long zhang = contact("张三", MY_NUMBER);
		contact("李四", FRIEND);
		startService();
		waitFor("paired", () -> BasicDataManager.isSynced);
		String account = Long.toString(BasicDataManager.sessionLast);
		command(cmd(4));
		// the command ends when the sync task tells it the backup is done (UI 21)
		waitFor("backed up", () -> server.backup(account).split("BEGIN:VCARD").length == 3
				&& !ui(21).isEmpty());

		resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, zhang), null, null);
		assertEquals(1, count(Phone.CONTENT_URI, null));
		// the user closes the backup's progress dialog (without a page, ContactSyncTask shows none)
		ContactSyncTask.reset();
		command(cmd(5));
		waitFor("restored", () -> count(Phone.CONTENT_URI, null) == 2 && !ui(23).isEmpty());
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME }, Phone.NUMBER + "=?",
				new String[] { MY_NUMBER }, null);
		assertTrue(c.moveToFirst());
		assertEquals("张三", c.getString(0));
		c.close();
		assertNotNull(server.backup(account));
	}
}
