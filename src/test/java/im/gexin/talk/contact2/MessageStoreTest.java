package im.gexin.talk.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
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

	private static final Uri SMS = Uri.parse("content://sms");
	private GexinMainService service;

	@Before
	public void setUp() throws Exception {
		service = DataLayer.start();
	}

	private Uri sms(String address, long date, String body, int type) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("body", body);
		values.put("type", type);
		return service.getContentResolver().insert(SMS, values);
	}

	private static Contact only(java.util.List messages) {
		assertEquals(1, messages.size());
		return (Contact) messages.get(0);
	}

	@Test
	public void smsInTheProviderIsImportedIntoAConversation() throws Exception {
		sms("+86 138-0013-8000", 1000L, "hello", 1);
		sms("13800138000", 2000L, "hi back", 2);

		DataLayer.load(service);

		Conversation conversation = service.conversationStore.getContactByPhone("13800138000");
		assertNotNull(conversation);
		Contact in = only(conversation.getIncoming());
		assertEquals("hello", in.getUuid());
		assertEquals(1000L, in.getUpdateTime());
		assertEquals("hi back", only(conversation.getOutgoing()).getUuid());
		assertEquals("hi back", conversation.getLastText());
		// the conversation and its messages are stored
		assertEquals("13800138000", DataLayer.value(service, "select phone from Contact"));
		assertEquals("2", DataLayer.value(service, "select count(*) from message where contactID = ?",
				String.valueOf(conversation.getConversationId())));
	}

	@Test
	public void storedMessagesLoadBackWithTheirColumns() throws Exception {
		Uri row = sms("13800138000", 1000L, "hello", 1);
		DataLayer.load(service);
		Contact stored = only(service.conversationStore.getContactByPhone("13800138000").getIncoming());

		// next start: the conversation comes from gxdb.db, and SMS newer than the last import are
		// added to it
		sms("13800138000", System.currentTimeMillis() + 1000L, "later", 1);
		DataLayer.load(service);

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
		Uri row = sms("13800138000", 1000L, "hello", 1);
		sms("13800138000", 2000L, "keep", 1);
		DataLayer.load(service);
		Conversation conversation = service.conversationStore.getContactByPhone("13800138000");
		Contact message = null;
		for (Object o : conversation.getIncoming()) {
			if ("hello".equals(((Contact) o).getUuid())) message = (Contact) o;
		}

		service.messageManager.discardMessage(message);

		Cursor cursor = service.getContentResolver().query(row, null, null, null, null);
		assertFalse(cursor.moveToFirst());
		cursor.close();
		assertEquals("0", DataLayer.await(service, "0", "select count(*) from message where id = ?",
				String.valueOf(message.getSubType())));
		assertEquals("1", DataLayer.value(service, "select count(*) from message"));
	}

	@Test
	public void theBlacklistHoldsANumber() throws Exception {
		DataLayer.load(service);
		assertTrue(service.dbHelper.addPhone("13900139000"));
		assertFalse(service.dbHelper.addPhone("13900139000"));
		assertTrue(service.dbHelper.contains("13900139000"));
		assertEquals("13900139000", DataLayer.await(service, "13900139000", "select phone from blacklist"));

		// after a restart the number is still held, and its SMS conversation is marked
		service = DataLayer.start();
		sms("13900139000", System.currentTimeMillis() + 1000L, "spam", 1);
		DataLayer.load(service);
		assertTrue(service.dbHelper.contains("13900139000"));
		assertTrue(service.conversationStore.getContactByPhone("13900139000").hasFlagBit(7));

		assertTrue(service.dbHelper.removePhone("13900139000"));
		assertFalse(service.dbHelper.contains("13900139000"));
		assertNull(DataLayer.await(service, null, "select phone from blacklist"));
	}

	@Test
	public void everyTableKeepsItsIdCounter() throws Exception {
		DataLayer.load(service);
		DataLayer.save(service);
		DatabaseHelper.getDatabase(service).execSQL(
				"insert into groupmember (id, cID, phone, name) values (7, 1, '1', 'a')");
		DatabaseHelper.getDatabase(service).execSQL(
				"insert into Contact (id, phone) values (5, '2')");
		assertEquals("7", DataLayer.value(service, "select value from config where id = 31"));
		assertEquals("5", DataLayer.value(service, "select value from config where id = 2"));
	}
}
