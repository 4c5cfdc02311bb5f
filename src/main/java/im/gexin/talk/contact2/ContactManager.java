/*
 * Keeps the conversation list in memory and in step with the SQLite Contact and message tables.
 * Loaders turn Contact rows into Conversation objects and message rows into Contact objects,
 * filing each conversation in one of two CopyOnWriteArrayLists. Every conversation is also indexed
 * by key and by id. Messages go into the conversation's incoming or outgoing list and into
 * mainService.messageCache. Changes are written back through tasks queued on
 * mainService.ioService, or in onOpen. A TreeMap of SearchInfo per contact id is built by
 * loadSearchInfos, and each change to it posts event 93.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import tokeep.jni.SearchInfo;

/**
 * Conversations carrying flag bit 7 live in specialContacts, which getRecentContacts returns; all
 * others live in normalContacts, which getContacts returns. addContact, removeContact,
 * moveToSpecial and moveToNormal keep both lists and both indexes in step.
 */
public class ContactManager extends ContactDirectory implements DatabaseListener{

	/**
	 * Reads the ten Contact rows with the newest lastMsgTime; the literal offset 0 and count 10
	 * give "limit 0, 10".
	 */
	private static final String recentContactsQuery //
	= "select * from Contact" + " order by lastMsgTime desc limit " + 0
			+ ", " + 10;

	/**
	 * Every row loader uses "select *", so column positions follow the CREATE TABLE order in
	 * onCreate: id is 0, phone is 1, and so on up to photoTime at 13.
	 */
	private static String phoneQuery = //
	"select * from Contact where phone = ?";

	GexinMainService mainService;

	public List contacts;

	/**
	 * Keyed by contact id and iterated in ascending id order. It stays null until loadSearchInfos
	 * gets a cursor, and the other search-info methods read it only while mainService.started is
	 * true.
	 */
	private TreeMap searchInfosById;
	/**
	 * Copy-on-write lists give iterators a snapshot, so onRowsLoaded and onOpen can walk them
	 * while other code adds or removes conversations.
	 */
	private List normalContacts;
	private List specialContacts;

	/**
	 * Maps Conversation.getKey(), the value stored in the phone column, to the conversation.
	 * idIndex maps getConversationId() to it. addContact uses both maps to refuse duplicates.
	 */
	private Map phoneIndex;
	private Map idIndex;

	/**
	 * The search-info map is not created here; loadSearchInfos creates it.
	 */
	ContactManager(GexinMainService mainService) {
		normalContacts = new CopyOnWriteArrayList();
		specialContacts = new CopyOnWriteArrayList();

		phoneIndex = new HashMap();
		idIndex = new HashMap();

		this.mainService = mainService;
	}

	/**
	 * Loads the newest 20 top-level messages of one conversation during onRowsLoaded. It differs
	 * from the other loaders in two ways: it remaps the error code, and it keeps types 4, 5 and 6
	 * as they are for kind 3 rows.
	 */
	private void loadContactMessages(SQLiteDatabase db, Conversation c) {
		Cursor msgCursor = db.rawQuery(buildMessageQuery(0),
				new String[] { String.valueOf(c.getConversationId()) });
		while (msgCursor.moveToNext()) {
			Contact contact = new Contact();
			contact.setSubType(msgCursor.getInt(0));
			contact.setSource(msgCursor.getInt(1));
			contact.setUpdateTime(msgCursor.getLong(2));
			contact.setUuid(msgCursor.getString(3));
			contact.setType(msgCursor.getInt(4));
			contact.setPreview(msgCursor.getString(5));
			contact.setKind((byte) msgCursor.getInt(6));
			contact.setNumber(msgCursor.getLong(7));
			contact.setErrorCode((byte) (msgCursor.getInt(8)));
			contact.setAddress(msgCursor.getString(9));
			contact.setDisplayName(msgCursor.getString(10));
			contact.setPendingStatus(msgCursor.getInt(11));
			contact.parseJsonLabels(msgCursor.getString(12));
			contact.setSignature(msgCursor.getString(13));
			contact.setOptionBits(msgCursor.getInt(14));

			contact.setUnreadCount(msgCursor.getInt(15));
			contact.setRecordCount(msgCursor.getInt(16));

			// Only this loader remaps the MMS load steps: 2 becomes 4, 12 becomes 14 and 21 becomes 23.
			// The other loaders keep the stored value.
			switch (contact.getErrorCode()) {
			case 2:
				contact.setErrorCode((byte) 4);
				break;
			case 12:
				contact.setErrorCode((byte) 14);
				break;
			case 21:
				contact.setErrorCode((byte) 23);
				break;
			}

			// For kinds other than 3, stored types 4, 5 and 6 all become 7, so later code only
			// checks for 7. Example: kind 1 with type 5 becomes type 7, while kind 3 with type 5
			// stays 5.
			if (contact.getKind() != 3) {
				switch (contact.getType()) {
				case 4:
				case 5:
				case 6:
					contact.setType(7);
					break;
				default:
					break;
				}
			}

			// The object was just built from its stored row, so it is marked clean. Type 3 sends
			// it to the incoming list and the received cache; every other type goes to the
			// outgoing list and the sent cache.
			contact.setDirty(false);
			if (contact.getType() == 3) {
				c.getIncoming().add(contact);
				mainService.messageCache.putReceived(contact, false);
			} else {
				c.getOutgoing().add(contact);
				mainService.messageCache.putSent(contact, false);
			}

			// Runs after the parent is filed, so it can still raise the parent's record count and
			// change its type.
			loadChildMessages(db, c, contact);
		}
		msgCursor.close();
	}

	/**
	 * Completes a kind 3 parent whose stored record count is below the conversation's participant
	 * count. It loads the parent's child rows: messagetype 4 or 5, status not 2, and parentMsgId
	 * equal to the parent's column 0 value. It counts the qualifying children into the parent,
	 * then sets the parent's type from the totals.
	 */
	private void loadChildMessages(SQLiteDatabase db, Conversation c,
			Contact contact) {
		// Any other parent, or a kind 3 parent already at or above the participant count, is left
		// untouched and gets no child rows loaded.
		if (!(contact.getKind() == 3 && contact.getRecordCount() < c.getParticipantCount())) {
			return;
		}
			Cursor childCursor = db.rawQuery(
					"select * from message where parentMsgId=? and status<>2"
							+ " and (messagetype=4 or messagetype=5)",
					new String[] { String.valueOf(contact.getSubType()) });
			if (childCursor != null) {
				Contact childContact = null;
				while (childCursor.moveToNext()) {
					childContact = new Contact();
					childContact.setSubType(childCursor.getInt(0));
					childContact.setSource(childCursor.getInt(1));
					childContact.setUpdateTime(childCursor.getLong(2));
					childContact.setUuid(childCursor.getString(3));
					childContact.setType(childCursor.getInt(4));
					childContact.setPreview(childCursor.getString(5));
					childContact.setKind((byte) childCursor.getInt(6));
					childContact.setNumber(childCursor.getLong(7));
					childContact.setErrorCode((byte) (childCursor.getInt(8)));
					childContact.setAddress(childCursor.getString(9));
					childContact.setDisplayName(childCursor.getString(10));
					childContact.setPendingStatus(childCursor.getInt(11));
					childContact.parseJsonLabels(childCursor.getString(12));
					childContact.setSignature(childCursor.getString(13));
					childContact.setOptionBits(childCursor.getInt(14));

					childContact.setUnreadCount(childCursor.getInt(15));
					childContact.setRecordCount(childCursor.getInt(16));

					// Types are folded to 7 before the count test below, so a child stored with
					// type 4, 5 or 6 counts the same as one stored with 7.
					switch (childContact.getType()) {
					case 4:
					case 5:
					case 6:
						childContact.setType(7);
						break;
					default:
						break;
					}

					// A child counts if it is kind 5 and not blocked, or kind 4 with type 7 or 1.
					// Children that fail the test are still filed below, just not counted.
					if ((childContact.getKind() == 5 && !childContact.isBlocked())
						|| (childContact.getKind() == 4 && (childContact.getType() == 7 || childContact
										.getType() == 1))) {
						contact.incrementRecordCount();
					}

					if (childContact.getType() == 3) {
						c.getIncoming().add(childContact);
						mainService.messageCache.putReceived(childContact, false);
					} else {
						c.getOutgoing().add(childContact);
						mainService.messageCache.putSent(childContact, false);
					}

				}
				childCursor.close();
			}
			// Example with 3 participants and a stored record count of 1: two counted children
			// bring it to 3, which equals the participant count, so the type becomes 2. With only
			// one counted child (2) and an unread count of 1, 2 + 1 >= 3 gives type 7. Otherwise
			// the type stays as loaded.
			if (contact.getRecordCount() == c.getParticipantCount()) {
				contact.setType(2);
			} else if (contact.getUnreadCount() + contact.getRecordCount() >= c.getParticipantCount()) {
				contact.setType(7);
			}
	}

	/**
	 * Used only by loadTopContacts. Unlike addContact, it does no duplicate check, ignores flag
	 * bit 7 so every entry lands in normalContacts, and makes no search-info update. It returns
	 * the result of addAll.
	 */
	private boolean addContacts(Collection contacts) {
		for (Iterator ite = contacts.iterator(); ite.hasNext();) {
			Conversation contact = (Conversation) ite.next();
			phoneIndex.put(contact.getKey(), contact);
			idIndex.put(contact.getConversationId(), contact);
		}

		return normalContacts.addAll(contacts);
	}

	/**
	 * Mirrors the column order read by the loaders. Note that name is written from getCachedName
	 * while loaders fill setDisplayName. The id_db column holds getPriority, and freeCount holds
	 * getReadCount.
	 */
	public static ContentValues toContentValues(Conversation contact) {
		ContentValues cv = new ContentValues();
		cv.put("id", new Integer(contact.getConversationId()));
		cv.put("phone", contact.getKey());
		cv.put("name", contact.getCachedName());
		cv.put("newMessageNum", contact.getSortOrder());
		cv.put("userType", new Integer(contact.getFlags()));
		cv.put("callerloc", contact.getNote());
		cv.put("id_db", Integer.valueOf(contact.getPriority()));
		cv.put("receivedMsgCount", contact.getRecvCount());
		cv.put("sentMsgCount", contact.getSentCount());
		cv.put("lastMsgTime", contact.getLastTime());
		cv.put("lastMsgContent", contact.getLastText());
		cv.put("freeCount", contact.getReadCount());
		cv.put("configEx", contact.getSettings());
		cv.put("photoTime",contact.getCreateTime());
		return cv;
	}

	/**
	 * Pages top-level messages of one contact, 20 at a time, newest first. Child rows (messagetype
	 * 4 and 5) are left to loadChildMessages. Example: startPos 40 gives "limit 40, 20", which
	 * reads rows 40 to 59 of that order.
	 */
	private static final String buildMessageQuery(int startPos) {
		return "select * from message"
				+ " where contactID = ? and messagetype<>4 and messagetype<>5 order by time desc limit "
				+ startPos + ", " + 20;
	}

	/**
	 * The result does not depend on startPos: it lists every Contact row, newest lastMsgTime
	 * first.
	 */
	private static final String buildContactQuery(int startPos) {
		return "select * from Contact order by lastmsgtime desc";
	}

	/**
	 * Loads the next page of a conversation's messages. It returns -1 for a null conversation,
	 * otherwise the number of top-level rows read; children loaded by loadChildMessages are not
	 * counted.
	 */
	public int loadMessages(Conversation c, SQLiteDatabase db,
			Cursor messageSearchCursor) {
		if (c == null) {
			return -1;
		}

		// The offset is the conversation's total count, so a conversation holding 20 messages
		// fetches rows 20 to 39 next. Unlike loadContactMessages, no error code is remapped here.
		Cursor msgCursor = db.rawQuery(buildMessageQuery(c.getTotalCount()),
				new String[] { String.valueOf(c.getConversationId()) });
		int count = 0;
		while (msgCursor.moveToNext()) {
			Contact contact = new Contact();
			contact.setSubType(msgCursor.getInt(0));
			contact.setSource(msgCursor.getInt(1));
			contact.setUpdateTime(msgCursor.getLong(2));
			contact.setUuid(msgCursor.getString(3));
			contact.setType(msgCursor.getInt(4));
			contact.setPreview(msgCursor.getString(5));
			contact.setKind((byte) msgCursor.getInt(6));
			contact.setNumber(msgCursor.getLong(7));
			contact.setErrorCode((byte) (msgCursor.getInt(8)));
			contact.setAddress(msgCursor.getString(9));
			contact.setDisplayName(msgCursor.getString(10));
			contact.setPendingStatus(msgCursor.getInt(11));
			contact.parseJsonLabels(msgCursor.getString(12));
			contact.setSignature(msgCursor.getString(13));
			contact.setOptionBits(msgCursor.getInt(14));

			contact.setUnreadCount(msgCursor.getInt(15));
			contact.setRecordCount(msgCursor.getInt(16));

			if (contact.getType() == 4
					|| contact.getType() == 5
					|| contact.getType() == 6) {
				contact.setType(7);
			}

			contact.setDirty(false);
			if (contact.getType() == 3) {
				c.getIncoming().add(contact);
				mainService.messageCache.putReceived(contact, false);
			} else {
				c.getOutgoing().add(contact);
				mainService.messageCache.putSent(contact, false);
			}
			count++;

			loadChildMessages(db, c, contact);
		}
		msgCursor.close();
		return count;
	}

	@Override
	public Conversation getContactById(int id) {
		return (Conversation) idIndex.get(id);
	}

	/**
	 * The id argument is matched against the id_db column (see idDbQuery), not the primary key.
	 * Only the first matching row is used. On a match the conversation is indexed and its newest
	 * 20 messages are loaded; otherwise it returns null.
	 */
	public Conversation loadContact(SQLiteDatabase db, Cursor searchCursor,
			int id) {
		Conversation newContact = null;
		Cursor cursor = db.rawQuery(idDbQuery,
				new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
			newContact.setDisplayName(cursor.getString(2));
			newContact.setSortOrder(cursor.getInt(3));
			newContact.setFlags(cursor.getInt(4));
			newContact.setNote(cursor.getString(5));
			newContact.setPriority(cursor.getInt(6));

			newContact.setRecvCount(cursor.getInt(7));
			newContact.setSentCount(cursor.getInt(8));
			newContact.setLastTime(cursor.getLong(9));
			newContact.setLastText(cursor.getString(10));

			newContact.setReadCount(cursor.getInt(11));
			newContact.setSettings(cursor.getInt(12));

			//无头像更新时间
			newContact.setCreateTime(cursor.getLong(13));

			// For conversations where isBlocked is true, members are loaded through groupManager
			// before the object is marked clean and indexed.
			if (newContact.isBlocked()) {
				mainService.groupManager.loadMembers(db, newContact);
			}

			newContact.setDirty(false);

			addContact(newContact);
		}

		cursor.close();

		// Messages are read only after the Contact cursor is closed, using the primary key taken
		// from the loaded row.
		if (newContact != null) {
			Cursor msgCursor = db.rawQuery(buildMessageQuery(0),
					new String[] { String.valueOf(newContact.getConversationId()) });
			while (msgCursor.moveToNext()) {
				Contact contact = new Contact();
				contact.setSubType(msgCursor.getInt(0));
				contact.setSource(msgCursor.getInt(1));
				contact.setUpdateTime(msgCursor.getLong(2));
				contact.setUuid(msgCursor.getString(3));
				contact.setType(msgCursor.getInt(4));
				contact.setPreview(msgCursor.getString(5));
				contact.setKind((byte) msgCursor.getInt(6));
				contact.setNumber(msgCursor.getLong(7));
				contact.setErrorCode((byte) (msgCursor.getInt(8)));
				contact.setAddress(msgCursor.getString(9));
				contact.setDisplayName(msgCursor.getString(10));
				contact.setPendingStatus(msgCursor.getInt(11));
				contact.parseJsonLabels(msgCursor.getString(12));
				contact.setSignature(msgCursor.getString(13));
				contact.setOptionBits(msgCursor.getInt(14));

				contact.setUnreadCount(msgCursor.getInt(15));
				contact.setRecordCount(msgCursor.getInt(16));

				if (contact.getType() == 4
						|| contact.getType() == 5
						|| contact.getType() == 6) {
					contact.setType(7);
				}

				contact.setDirty(false);
				if (contact.getType() == 3) {
					newContact.getIncoming().add(contact);
					mainService.messageCache.putReceived(contact, false);
				} else {
					newContact.getOutgoing().add(contact);
					mainService.messageCache.putSent(contact, false);
				}

				loadChildMessages(db, newContact, contact);
			}
			msgCursor.close();
		}

		return newContact;
	}

	/**
	 * Returns null when phone is null. A conversation already indexed by that key is returned
	 * without touching the database. Otherwise the first row whose phone matches is loaded,
	 * indexed and given its newest 20 messages.
	 */
	public Conversation loadContactByPhone(SQLiteDatabase db,
			Cursor searchCursor, String phone) {
		Conversation newContact = null;
		if (phone != null) {
			newContact = getContactByPhone(phone);
			if (newContact != null) {
				return newContact;
			}

			Cursor cursor = db.rawQuery(phoneQuery, new String[] { phone });
			if (cursor.moveToFirst()) {
				newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
				newContact.setDisplayName(cursor.getString(2));
				newContact.setSortOrder(cursor.getInt(3));
				newContact.setFlags(cursor.getInt(4));
				newContact.setNote(cursor.getString(5));
				newContact.setPriority(cursor.getInt(6));

				newContact.setRecvCount(cursor.getInt(7));
				newContact.setSentCount(cursor.getInt(8));
				newContact.setLastTime(cursor.getLong(9));
				newContact.setLastText(cursor.getString(10));

				newContact.setReadCount(cursor.getInt(11));
				newContact.setSettings(cursor.getInt(12));

				//无头像更新时间
				newContact.setCreateTime(cursor.getLong(13));

				if (newContact.isBlocked()) {
					mainService.groupManager.loadMembers(db, newContact);
				}

				newContact.setDirty(false);

				addContact(newContact);
			}

			cursor.close();

			if (newContact != null) {
				Cursor msgCursor = db.rawQuery(buildMessageQuery(0),
						new String[] { String.valueOf(newContact.getConversationId()) });
				while (msgCursor.moveToNext()) {
					Contact contact = new Contact();
					contact.setSubType(msgCursor.getInt(0));
					contact.setSource(msgCursor.getInt(1));
					contact.setUpdateTime(msgCursor.getLong(2));
					contact.setUuid(msgCursor.getString(3));
					contact.setType(msgCursor.getInt(4));
					contact.setPreview(msgCursor.getString(5));
					contact.setKind((byte) msgCursor.getInt(6));
					contact.setNumber(msgCursor.getLong(7));
					contact.setErrorCode((byte) (msgCursor.getInt(8)));
					contact.setAddress(msgCursor.getString(9));
					contact.setDisplayName(msgCursor.getString(10));
					contact.setPendingStatus(msgCursor.getInt(11));
					contact.parseJsonLabels(msgCursor.getString(12));
					contact.setSignature(msgCursor.getString(13));
					contact.setOptionBits(msgCursor.getInt(14));

					contact.setUnreadCount(msgCursor.getInt(15));
					contact.setRecordCount(msgCursor.getInt(16));

					if (contact.getType() == 4
							|| contact.getType() == 5
							|| contact.getType() == 6) {
						contact.setType(7);
					}

					contact.setDirty(false);
					if (contact.getType() == 3) {
						newContact.getIncoming().add(contact);
						mainService.messageCache.putReceived(contact, false);
					} else {
						newContact.getOutgoing().add(contact);
						mainService.messageCache.putSent(contact, false);
					}

					loadChildMessages(db, newContact, contact);
				}
				msgCursor.close();
			}
		}

		return newContact;
	}

	@Override
	public Conversation getContactByPhone(String phone) {
		return (Conversation) phoneIndex.get(phone);
	}

	@Override
	public List getMembers(Conversation contact) {
		if (contact == null) {
			return null;
		}

		List members = new ArrayList(contact.getIncoming().size()
				+ contact.getOutgoing().size());
		members.addAll(contact.getIncoming());
		members.addAll(contact.getOutgoing());
		if (contact.isBlocked()) {
			for (Iterator iterator = members.iterator(); iterator.hasNext();) {
				Contact member = (Contact) iterator.next();
				if (member.getKind() == 4) {
					iterator.remove();
				}
			}
		}

		Collections.sort(members, new EntryValueComparator(this));
		return members;
	}

	/**
	 * Despite the name, no count is stored: the value is passed to addFlag on the in-memory
	 * conversation, and nothing is persisted.
	 */
	public void setNewMessageNum(int contactId, int newMessageNum) {
		Conversation contact = getContactById(contactId);
		if (contact != null) {
			contact.addFlag(newMessageNum);
		}
	}

	/**
	 * Changes only an entry that already exists; unknown ids are ignored. Unlike updateSearchInfo,
	 * it posts no event.
	 */
	public void addSearchInfo(int contact_id, String last_message, long ts) {
		if (mainService.started) {
			SearchInfo searchInfo = (SearchInfo) searchInfosById
					.get(contact_id);
			if (searchInfo != null) {
				searchInfo.contact_id = contact_id;
				searchInfo.lastMsgContent = last_message;
				searchInfo.lastMsgTime = ts;
				searchInfosById.put(contact_id, searchInfo);
			}
		}
	}

	/**
	 * Adds an entry only for an id not yet present and then posts event 93; an existing entry
	 * keeps its old text and time. addContact calls this for every accepted conversation.
	 */
	void updateSearchInfo(int contact_id, String phoneNum, String last_message,
			long ts) {
		if (mainService.started) {
			if (!searchInfosById.containsKey(contact_id)) {
				SearchInfo searchInfo = new SearchInfo();
				searchInfo.contact_id = contact_id;
				searchInfo.phoneNum = phoneNum;
				searchInfo.lastMsgContent = last_message;
				searchInfo.lastMsgTime = ts;
				searchInfosById.put(contact_id, searchInfo);
				mainService.postEvent(93, null);
			}
		}
	}

	/**
	 * Used by loadContact, which looks conversations up by the id_db column.
	 */
	private static String idDbQuery = "select * from Contact where id_db = ?";

	/**
	 * Creates the table, its phone index and two triggers if they are missing, then adds columns
	 * according to the database's stored version.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists Contact (id integer primary key, phone text, name text, newMessageNum integer, userType integer, callerloc text, id_db integer, receivedMsgCount integer, sentMsgCount integer, lastMsgTime integer, lastMsgContent text, freeCount integer, configEx integer, photoTime integer)");
		db.execSQL("CREATE INDEX if not exists idx_contact_phone on contact(phone)");

		// Deleting a Contact row also deletes that contact's message rows. Inserting one writes
		// the new id into the config row whose id is 2.
		db.execSQL("CREATE TRIGGER if not exists trg_after_delete_contact AFTER DELETE on Contact BEGIN delete from message where contactID = old.id; END");
		db.execSQL("CREATE TRIGGER if not exists trg_after_insert_contact AFTER INSERT on Contact BEGIN update config set value = new.id where id = 2; END");

		// The cases fall through on purpose. Version 5 adds configEx and photoTime, versions 6 to
		// 8 add only photoTime, and versions 1 to 4 add all three columns.
		switch (db.getVersion()) {
			case 1:
			case 2:
			case 3:
			case 4:
				db.execSQL("alter table Contact add column freeCount integer;");
			case 5:
				db.execSQL("alter table Contact add column configEx integer;");
			case 6:
			case 7:
			case 8:
				db.execSQL("alter table Contact add column photoTime integer;");
		}
	}

	/**
	 * Replaces every in-memory conversation and every cached message with freshly loaded data.
	 */
	@Override
	public void onRowsLoaded(SQLiteDatabase db, Cursor searchCursor) {
		// clearCaches empties normalContacts, specialContacts and the two indexes.
		clearCaches();
		mainService.messageCache.clear();

		// When dispatch is enabled, nothing is loaded and both tables are emptied instead.
		// Otherwise the ten most recent contacts are indexed, and then each one's messages are
		// loaded, normal list first.
		if (!BasicDataManager.dispatchEnabled) {
			Cursor cursor = db.rawQuery(recentContactsQuery, null);

			while (cursor.moveToNext()) {
				Conversation newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
				newContact.setDisplayName(cursor.getString(2));
				newContact.setSortOrder(cursor.getInt(3));
				newContact.setFlags(cursor.getInt(4));
				newContact.setNote(cursor.getString(5));
				newContact.setPriority(cursor.getInt(6));

				newContact.setRecvCount(cursor.getInt(7));
				newContact.setSentCount(cursor.getInt(8));
				newContact.setLastTime(cursor.getLong(9));
				newContact.setLastText(cursor.getString(10));

				newContact.setReadCount(cursor.getInt(11));
				newContact.setSettings(cursor.getInt(12));

				newContact.setCreateTime(cursor.getLong(13));

				if (newContact.isBlocked()) {
					mainService.groupManager.loadMembers(db, newContact);
				}

				newContact.setDirty(false);

				addContact(newContact);
			}

			cursor.close();
			for (Iterator iterator = normalContacts.iterator(); iterator
					.hasNext();)
				loadContactMessages(db, (Conversation) iterator.next());

			for (Iterator iterator1 = specialContacts.iterator(); iterator1
					.hasNext();)
				loadContactMessages(db, (Conversation) iterator1.next());

		} else {
			db.delete("Contact", null, null);
			db.delete("message", null, null);
		}
	}

	/**
	 * Sets the given flag bit on the conversation held under this phone and queues a write. If the
	 * bit is already set, or the phone is not indexed, nothing happens.
	 */
	public void setFreeCount(final String phone, final int freeCount) {
		Conversation tcontact = getContactByPhone(phone);
		if (tcontact != null) {
			if (tcontact.hasFlagBit(freeCount)) {
				return;
			}
			tcontact.addFlag(freeCount);

			persistContact(tcontact);
		}
	}
	/**
	 * 设置更新无头像时间的方法，不早于当前时间
	 */
	public void setPhotoTime(String phone, long photoTime){
		if (phone==null) {
			return;
		}
		Conversation contact =getContactByPhone(phone);
		if (contact!=null) {
			// The clock is taken in seconds and the stored time is never earlier than now.
			// Example: now 1000 and photoTime 800 store 1000. If the clamped value equals the
			// stored one, the write is skipped.
			long now = System.currentTimeMillis()/1000;
			photoTime = Math.max(now, photoTime);
			if (contact.getCreateTime()==photoTime) {
				return;
			}
			contact.setCreateTime(photoTime);
			// This write goes through mainService.contactSync rather than this class's
			// persistContact.
			mainService.contactSync.persistContact(contact);
		}
	}

	/**
	 * Rebuilds the in-memory state from conversations that are already loaded. More than ten are
	 * first sorted with ContactPriorityComparator. Then the first ten, or all of them if fewer,
	 * are indexed into normalContacts, and their messages are put into messageCache.
	 */
	void loadTopContacts(List contacts) {
		int size = contacts.size();
		if (size > 10) {
			Collections.sort(contacts, new ContactPriorityComparator(this));
		}

		clearCaches();

		// The view starts at index 0 of the possibly sorted list, so the indexes and the message
		// loop below cover the same up-to-ten conversations. Example: 15 conversations give
		// subList(0, 10).
		List readies = contacts.subList(0, size > 10 ? 10 : size);
		addContacts(readies);
		Iterator iterator = contacts.iterator();
		for (int i = 0; iterator.hasNext() && i < 10; i++) {
			Conversation contact = (Conversation) iterator.next();
			// The loop bodies are empty; each put happens in the update clause of the for header.
			// Unlike onRowsLoaded, the message cache is not cleared first.
			for (Iterator iterator1 = contact.getOutgoing().iterator(); iterator1
					.hasNext(); mainService.messageCache.putSent((Contact) iterator1.next(),
					false))
				;
			for (Iterator iterator2 = contact.getIncoming().iterator(); iterator2
					.hasNext(); mainService.messageCache.putReceived((Contact) iterator2.next(),
					false))
				;
		}

	}

	/**
	 * A miss returns null at once and queues a QueryContactIdTask for the key, so the result of
	 * that lookup is not in this call's return.
	 */
	@Override
	public Conversation getContactByKey(String key) {
		Conversation contact = getContactByPhone(key);
		if (contact == null) {
			mainService.ioService.execute(new QueryContactIdTask(this,mainService,key), false, true);
		}
		return contact;
	}

	/**
	 * The id is boxed as an Integer so the TreeMap removes by key.
	 */
	void removeSearchInfo(int contact_id) {
		if (mainService.started) {
			searchInfosById.remove(Integer.valueOf(contact_id));
			mainService.postEvent(93, null);
		}
	}

	/**
	 * Write-back over normalContacts only. A cleared conversation's row is deleted by id, and a
	 * dirty one is replaced whole from toContentValues.
	 */
	@Override
	public void onOpen(SQLiteDatabase dbHelper) {
		for (Iterator iterator = normalContacts.iterator(); iterator.hasNext();) {
			Conversation c = (Conversation) iterator.next();
			if (c.isCleared()) {
				dbHelper.delete(
						"Contact",
						"id = ?",
						new String[] { String
								.valueOf(c.getConversationId()) });
			} else if (c.isDirty()) {
				dbHelper.replace("Contact", null,
						ContactManager.toContentValues(c));
			}
		}
	}

	/**
	 * Builds a fresh id-keyed map from every Contact row, then sets mainService.started and posts
	 * event 93. If the cursor is null, the earlier map, possibly null, is kept, but started is
	 * still set.
	 */
	void loadSearchInfos(SQLiteDatabase dbHelper,
			Cursor imageSearchAsynCursor) {
		StringBuilder sb = new StringBuilder();
		sb.append("select id");
		sb.append(",phone");
		sb.append(",lastMsgContent");
		sb.append(",lastMsgTime from ").append("Contact");
		String sql = sb.toString();

		Cursor cursor = dbHelper.rawQuery(sql, null);

		if (cursor != null) {
			searchInfosById = new TreeMap();
			while (cursor.moveToNext()) {
				int contact_id = cursor.getInt(0);
				String phoneNum = cursor.getString(1);
				String last_message = cursor.getString(2);
				long ts = cursor.getLong(3);
				SearchInfo searchInfo = new SearchInfo();
				searchInfo.contact_id = contact_id;
				searchInfo.phoneNum = phoneNum;
				searchInfo.lastMsgContent = last_message;
				searchInfo.lastMsgTime = ts;
				searchInfosById.put(contact_id, searchInfo);
			}
			cursor.close();
		}
		mainService.started = true;
		mainService
				.postEvent(93, null);
	}

	/**
	 * The query lists every contact, newest first. Rows already in memory are skipped because
	 * addContact refuses them. Reading stops after ten new conversations, and only those get their
	 * newest 20 messages loaded. The return is that count, from 0 to 10.
	 */
	public int loadMoreContacts(SQLiteDatabase db, Cursor messageSearchCursor) {
		String contactsQuery = buildContactQuery(normalContacts.size());
		Cursor cursor = db.rawQuery(contactsQuery, null);

		int count = 0;
		List contactList = new ArrayList(10);

		while (cursor.moveToNext()) {
			Conversation newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
			newContact.setDisplayName(cursor.getString(2));
			newContact.setSortOrder(cursor.getInt(3));
			newContact.setFlags(cursor.getInt(4));
			newContact.setNote(cursor.getString(5));
			newContact.setPriority(cursor.getInt(6));

			newContact.setRecvCount(cursor.getInt(7));
			newContact.setSentCount(cursor.getInt(8));
			newContact.setLastTime(cursor.getLong(9));
			newContact.setLastText(cursor.getString(10));

			newContact.setReadCount(cursor.getInt(11));
			newContact.setSettings(cursor.getInt(12));

			newContact.setCreateTime(cursor.getLong(13));

			if (newContact.isBlocked()) {
				mainService.groupManager.loadMembers(db, newContact);
			}

			newContact.setDirty(false);
			// A conversation refused as a duplicate neither counts toward the limit of ten nor
			// gets its messages loaded.
			if (this.addContact(newContact)) {
				contactList.add(newContact);
				count++;
			}
			if (count >= 10) {
				break;
			}
		}

		cursor.close();

		if (count > 0) {
			for (Iterator iterator = contactList.iterator(); iterator.hasNext();) {
				Conversation c = (Conversation) iterator.next();

				Cursor msgCursor = db.rawQuery(buildMessageQuery(0), new String[]{String.valueOf(c.getConversationId())});

				while (msgCursor.moveToNext()) {
					Contact contact = new Contact();
					contact.setSubType(msgCursor.getInt(0));
					contact.setSource(msgCursor.getInt(1));
					contact.setUpdateTime(msgCursor.getLong(2));
					contact.setUuid(msgCursor.getString(3));
					contact.setType(msgCursor.getInt(4));
					contact.setPreview(msgCursor.getString(5));
					contact.setKind((byte) msgCursor.getInt(6));
					contact.setNumber(msgCursor.getLong(7));
					contact.setErrorCode((byte) (msgCursor.getInt(8)));
					contact.setAddress(msgCursor.getString(9));
					contact.setDisplayName(msgCursor.getString(10));
					contact.setPendingStatus(msgCursor.getInt(11));
					contact.parseJsonLabels(msgCursor.getString(12));
					contact.setSignature(msgCursor.getString(13));
					contact.setOptionBits(msgCursor.getInt(14));

					contact.setUnreadCount(msgCursor.getInt(15));
					contact.setRecordCount(msgCursor.getInt(16));

					switch (contact.getType()) {
						case 4:
						case 5:
						case 6:
							contact.setType(7);
							break;
					}

					contact.setDirty(false);
					if (contact.getType() == 3) {
						c.getIncoming().add(contact);
						mainService.messageCache.putReceived(contact, false);
					} else {
						c.getOutgoing().add(contact);
						mainService.messageCache.putSent(contact, false);
					}

					loadChildMessages(db, c, contact);
				}
				msgCursor.close();
			}
		}
		return count;
	}

	/**
	 * Looks only at the in-memory index and returns -1 when the key is not held.
	 */
	public int getContactIdByPhone(String phone) {
		Conversation cache = (Conversation) phoneIndex.get(phone);
		return cache != null ? cache.getConversationId() : -1;
	}

	/**
	 * Sets the user type bit (2 marks a user of the app) on the conversation held with this id
	 * and stores it when the bit was new. A conversation not in memory is left alone.
	 */
	public void updateType(int id, int type) {
		Conversation contact = getContactById(id);
		if (contact != null && contact.addFlag(type)) {
			persistContact(contact);
		}
	}

	/** Same as updateType, for the conversation held with this phone. */
	public void updateTypeByKey(String phone, int type) {
		setFreeCount(phone, type);
	}

	/**
	 * Scans normalContacts in list order for the first conversation whose priority (the id_db
	 * column) equals dbId. Conversations in specialContacts are not searched, and null is returned
	 * if none match.
	 */
	public Conversation getContactByDbId(int dbId) {
		Conversation contact = null;
		Iterator iterator = normalContacts.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			Conversation tcontact = (Conversation) iterator.next();
			if (tcontact.getPriority() != dbId) {
				continue;
			}
			contact = tcontact;
			break;
		} while (true);
		return contact;
	}

	/**
	 * Refuses null and any conversation whose id or key is already indexed, and returns false in
	 * those cases. Example: a second object with a known key but a new id is refused, and the
	 * first object stays.
	 */
	public boolean addContact(Conversation contact) {
		if (contact != null && !idIndex.containsKey(contact.getConversationId())
				&& !phoneIndex.containsKey(contact.getKey())) {
			if (contact.hasFlagBit(7)) {
				specialContacts.add(contact);
			} else {
				normalContacts.add(contact);
			}
			phoneIndex.put(contact.getKey(), contact);
			idIndex.put(contact.getConversationId(), contact);
			// Search data is seeded from the conversation's key and last message. It is added only
			// if that id has no entry yet and started is true.
			updateSearchInfo(contact.getConversationId(), contact.getKey(),
					contact.getLastText(), contact.getLastTime());
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 when phone is null or not indexed, otherwise the stored time in seconds.
	 */
	public long getPhotoTime(String phone) {
		if (phone==null) {
			return 0;
		}
		Conversation contact =getContactByPhone(phone);
		if(contact!=null){
			return contact.getCreateTime();
		}
		return 0;
	}

	@Override
	public List getContacts() {
		return normalContacts;
	}

	/**
	 * Unindexes the conversation and queues deletion of its row; the trigger made in onCreate also
	 * removes its message rows. It drops kind 2 messages from MmsManager and its search entry. The
	 * result is whether the list chosen by flag bit 7 actually held it.
	 */
	public boolean removeContact(Conversation contact) {
		if (contact != null) {
			phoneIndex.remove(contact.getKey());
			idIndex.remove(contact.getConversationId());
			mainService.ioService.execute(new DeleteContactsTask(this,mainService,
					new String[] { String.valueOf(contact.getConversationId()) }), false, true);

			for (Contact member : (List<Contact>) contact.getOutgoing()) {
				if (member.getKind() == 2) {
					MmsManager.getInstance().removeMessage(member);
				}
			}
			for (Contact member : (List<Contact>) contact.getIncoming()) {
				if (member.getKind() == 2) {
					MmsManager.getInstance().removeMessage(member);
				}
			}

			removeSearchInfo(contact.getConversationId());
			if (contact.hasFlagBit(7)) {
				return specialContacts.remove(contact);
			}
			return normalContacts.remove(contact);
		}
		return false;
	}

	@Override
	public List getRecentContacts() {
		return specialContacts;
	}

	/**
	 * For an isBlocked conversation with participants, a single task replaces the contact row plus
	 * one row per participant. Example: 3 participants give an array of 4, with the contact at
	 * index 0. Every other conversation writes one row.
	 */
	public void persistContact(Conversation contact) {
		if (contact.isBlocked() && contact.getParticipants() != null) {
			ContentValues[] bulkValue = new ContentValues[1 + contact.getParticipants().length];
			bulkValue[0] = toContentValues(contact);
			for (int i = 1; i < bulkValue.length; i++) {
				bulkValue[i] = GroupMemberTable.toContentValues(contact
						.getParticipants()[i - 1]);
			}
			mainService.ioService.execute(new ReplaceContactsTask(this,mainService,bulkValue),
					false, true);
		} else {
			mainService.ioService.execute(new ReplaceContactTask(this,mainService,toContentValues(contact)), false,
					true);
		}
		// The dirty flag is cleared once the task is queued, before the write has run.
		contact.setDirty(false);
	}

	/**
	 * If the phone is not indexed, a task updates the stored row instead. Otherwise flag bit 7 is
	 * set, the conversation moves from normalContacts to specialContacts, and it is persisted.
	 */
	void moveToSpecial(String phone) {
		Conversation contact = getContactByPhone(phone);
		if (contact == null) {
			mainService.ioService.execute(new UpdateUserTypeTask(this,mainService,
					phone), false, true);
		} else {
			contact.addFlag(7);
			normalContacts.remove(contact);
			specialContacts.add(contact);

			persistContact(contact);
		}
	}

	/**
	 * Reverses moveToSpecial: it clears flag bit 7 and moves the conversation back to
	 * normalContacts, or queues UpdateUserTypeByFlagTask when the phone is not held.
	 */
	void moveToNormal(String phone) {
		Conversation contact = getContactByPhone(phone);
		if (contact == null) {
			mainService.ioService.execute(new UpdateUserTypeByFlagTask(this,mainService,
					phone), false, true);
		} else {
			contact.removeFlag(7);
			specialContacts.remove(contact);
			normalContacts.add(contact);

			persistContact(contact);
		}
	}

	/**
	 * Values come out in ascending contact id order, and each element's index is set to its
	 * position. Example: ids 5, 9 and 12 get indexes 0, 1 and 2. The entries are the ones stored
	 * in the map, so setting index changes them there too.
	 */
	@Override
	public SearchInfo[] loadSearchInfos() {
		SearchInfo array[] = (SearchInfo[]) searchInfosById.values()
				.toArray(new SearchInfo[searchInfosById.size()]);
		int i = 0;
		for (int j = array.length; i < j; i++)
			array[i].index = i;

		return array;
	}

	/**
	 * The message cache and the search-info map are left alone here; onRowsLoaded clears the
	 * message cache itself.
	 */
	public void clearCaches() {
		normalContacts.clear();
		specialContacts.clear();
		phoneIndex.clear();
		idIndex.clear();
	}

}
