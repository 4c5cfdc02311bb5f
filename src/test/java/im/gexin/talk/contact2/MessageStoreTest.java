package im.gexin.talk.contact2;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.d.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores over gxdb.db and the SMS provider: import, reload, delete, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

	private GexinMainService service;

	@Before
	public void setUp() throws Exception {
		service = stores();
	}

	private static Contact only(java.util.List messages) {
		assertEquals(1, messages.size());
		return (Contact) messages.get(0);
	}

	@Test
	public void smsInTheProviderIsImportedIntoAConversation() throws Exception {
		sms("+86 138-0013-8000", 1, "hello", 1000L);
		sms("13800138000", 2, "hi back", 2000L);

		load(service);

		Conversation conversation = service.conversationStore.getContactByPhone("13800138000");
		assertNotNull(conversation);
		Contact in = only(conversation.getIncoming());
		assertEquals("hello", in.getUuid());
		assertEquals(1000L, in.getUpdateTime());
		assertEquals("hi back", only(conversation.getOutgoing()).getUuid());
		assertEquals("hi back", conversation.getLastText());
		// the conversation and its messages are stored
		assertEquals("13800138000", value("select phone from Contact"));
		assertEquals("2", value("select count(*) from message where contactID = ?",
				String.valueOf(conversation.getConversationId())));
	}

	@Test
	public void conversationsWithEqualLastTimesAreImported() throws Exception {
		// more than 10 conversations are sorted for the top ones; two times, alternating
		for (int i = 0; i < 32; i++)
			sms(String.format("138001380%02d", i), 1, "hi " + i, 1000L + (i % 2) * 1000L);

		load(service);

		assertEquals("32", value("select count(*) from Contact"));
	}

	@Test
	public void storedMessagesLoadBackWithTheirColumns() throws Exception {
		Uri row = sms("13800138000", 1, "hello", 1000L);
		load(service);
		Contact stored = only(service.conversationStore.getContactByPhone("13800138000").getIncoming());

		// next start: the conversation comes from gxdb.db, and SMS newer than the last import are
		// added to it
		sms("13800138000", 1, "later", System.currentTimeMillis() + 1000L);
		load(service);

		Conversation conversation = service.conversationStore.getContactByPhone("13800138000");
		assertEquals(2, conversation.getIncoming().size());
		Contact loaded = null;
		for (Object o : conversation.getIncoming()) {
			if (((Contact) o).getSubType() == stored.getSubType()) loaded = (Contact) o;
		}
		assertNotNull(loaded);
		assertEquals("hello", loaded.getUuid());
		assertEquals(1000L, loaded.getUpdateTime());
		assertEquals("13800138000", loaded.getAddress());
		assertEquals(3, loaded.getType());
		assertEquals(Integer.parseInt(row.getLastPathSegment()), loaded.getPendingStatus());
		assertEquals(conversation.getConversationId(), loaded.getSource());
	}

	@Test
	public void aStoredMessageIsDeletedWithItsRows() throws Exception {
		Uri row = sms("13800138000", 1, "hello", 1000L);
		sms("13800138000", 1, "keep", 2000L);
		load(service);
		Conversation conversation = service.conversationStore.getContactByPhone("13800138000");
		Contact message = null;
		for (Object o : conversation.getIncoming()) {
			if ("hello".equals(((Contact) o).getUuid())) message = (Contact) o;
		}

		service.messageManager.discardMessage(message);

		Cursor cursor = service.getContentResolver().query(row, null, null, null, null);
		assertFalse(cursor.moveToFirst());
		cursor.close();
		String id = String.valueOf(message.getSubType());
		waitFor("its row deleted", () -> "0".equals(value("select count(*) from message where id = ?", id)));
		assertEquals("1", value("select count(*) from message"));
	}

	@Test
	public void theBlacklistHoldsANumber() throws Exception {
		load(service);
		assertTrue(service.blacklist.addPhone("13900139000"));
		assertFalse(service.blacklist.addPhone("13900139000"));
		assertTrue(service.blacklist.contains("13900139000"));
		waitFor("the number stored", () -> "13900139000".equals(value("select phone from blacklist")));

		// after a restart the number is still held, and its SMS conversation is marked
		reset();
		service = stores();
		sms("13900139000", 1, "spam", System.currentTimeMillis() + 1000L);
		load(service);
		assertTrue(service.blacklist.contains("13900139000"));
		assertTrue(service.conversationStore.getContactByPhone("13900139000").hasFlagBit(7));

		assertTrue(service.blacklist.removePhone("13900139000"));
		assertFalse(service.blacklist.contains("13900139000"));
		waitFor("the number's row deleted", () -> "0".equals(value("select count(*) from blacklist")));
	}

	@Test
	public void aBlockedConversationIsHeldOnceAfterAReload() throws Exception {
		load(service);
		assertTrue(service.blacklist.addPhone("13900139000"));
		sms("13900139000", 1, "spam", System.currentTimeMillis() + 1000L);
		load(service);
		assertEquals(1, service.conversationStore.getRecentContacts().size());

		load(service);
		assertEquals(1, service.conversationStore.getRecentContacts().size());
	}

	@Test
	public void aFriendKeepsItsImageUrlAcrossAReloadAndASave() throws Exception {
		load(service);
		FriendManager.getInstance().addFriend("13900139000", "Ann", 2, true, "http://img.example/ann.jpg");
		waitFor("the friend stored", () -> "1".equals(value("select count(*) from tpFriends")));

		load(service);
		save(service);

		assertEquals("http://img.example/ann.jpg", value("select imgUrl from tpFriends"));
	}

	@Test
	public void everyTableKeepsItsIdCounter() throws Exception {
		load(service);
		save(service);
		DatabaseHelper.getDatabase(service).execSQL(
				"insert into groupmember (id, cID, phone, name) values (7, 1, '1', 'a')");
		DatabaseHelper.getDatabase(service).execSQL(
				"insert into Contact (id, phone) values (5, '2')");
		assertEquals("7", value("select value from config where id = 31"));
		assertEquals("5", value("select value from config where id = 2"));
	}
}
