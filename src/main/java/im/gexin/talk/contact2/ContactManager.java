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

public class ContactManager extends ContactSearcher2 implements DatabaseListener{

	/**
	 * Loads the 10 contacts with the latest lastMsgTime, starting at offset 0.
	 */
	private static final String recentContactsQuery //
	= "select * from Contact" + " order by lastMsgTime desc limit " + 0
			+ ", " + 10;

	private static String phoneQuery = //
	"select * from Contact where phone = ?";

	GexinMainService mainService;

	public List contacts;

	private TreeMap searchInfos2;
	private List normalContacts;
	private List specialContacts;

	private Map phoneIndex;
	private Map idIndex;

	ContactManager(GexinMainService mainService) {
		// Copy-on-write lists let callers iterate a snapshot while contacts move between the
		// lists. Iteration never throws ConcurrentModificationException.
		normalContacts = new CopyOnWriteArrayList();
		specialContacts = new CopyOnWriteArrayList();

		phoneIndex = new HashMap();
		idIndex = new HashMap();

		this.mainService = mainService;
	}

	private void loadContactMessages(SQLiteDatabase db, Conversation c) {
		Cursor msgCursor = db.rawQuery(buildMessageQuery(0),
				new String[] { String.valueOf(c.getId()) });
		while (msgCursor.moveToNext()) {
			Contact contact = new Contact();
			contact.setId(msgCursor.getInt(0));
			contact.setContactId(msgCursor.getInt(1));
			contact.setMsgId(msgCursor.getLong(2));
			contact.setContent(msgCursor.getString(3));
			contact.setStatus(msgCursor.getInt(4));
			contact.setPhone(msgCursor.getString(5));
			contact.setMessageType((byte) msgCursor.getInt(6));
			contact.setTime(msgCursor.getLong(7));
			contact.setContentType((byte) (msgCursor.getInt(8)));
			contact.setFilePath(msgCursor.getString(9));
			contact.setFileName(msgCursor.getString(10));
			contact.setFileSize(msgCursor.getInt(11));
			contact.setExtra(msgCursor.getString(12));
			contact.setSenderPhone(msgCursor.getString(13));
			contact.setReadCount(msgCursor.getInt(14));

			contact.setDeliveredCount(msgCursor.getInt(15));
			contact.setReceiptCount(msgCursor.getInt(16));

			// Only this loader remaps content types: 2 becomes 4, 12 becomes 14 and 21 becomes 23.
			// The other loaders keep the stored value.
			switch (contact.getContentType()) {
			case 2:
				contact.setContentType((byte) 4);
				break;
			case 12:
				contact.setContentType((byte) 14);
				break;
			case 21:
				contact.setContentType((byte) 23);
				break;
			}

			// In this loader, statuses 4, 5 and 6 collapse to 7 only for messages that are not
			// type 3. The other loaders collapse them for every type.
			if (contact.getMessageType() != 3) {
				switch (contact.getStatus()) {
				case 4:
				case 5:
				case 6:
					contact.setStatus(7);
					break;
				default:
					break;
				}
			}

			// Marked unchanged so that a freshly loaded row is not written back by onOpen.
			contact.setChanged(false);
			// Status 3 files the message as received. Every other status files it as sent.
			if (contact.getStatus() == 3) {
				c.addReceivedMessage(contact);
				mainService.messageCache.putReceived(contact, false);
			} else {
				c.addSentMessage(contact);
				mainService.messageCache.putSent(contact, false);
			}

			loadChildMessages(db, c, contact);
		}
		msgCursor.close();
	}

	private void loadChildMessages(SQLiteDatabase db, Conversation c,
			Contact contact) {
		// Only type-3 messages still short of a full read count for the group get their type-4 and
		// type-5 children loaded. Every other message returns here untouched.
		if (!(contact.getMessageType() == 3 && contact.getReadCount() < c.getGroupMemberCount())) {
			return;
		}
			Cursor childCursor = db.rawQuery(
					"select * from message where parentMsgId=? and status<>2"
							+ " and (messagetype=4 or messagetype=5)",
					new String[] { String.valueOf(contact.getMsgId()) });
			if (childCursor != null) {
				Contact childContact = null;
				while (childCursor.moveToNext()) {
					childContact = new Contact();
					childContact.setId(childCursor.getInt(0));
					childContact.setContactId(childCursor.getInt(1));
					childContact.setMsgId(childCursor.getLong(2));
					childContact.setContent(childCursor.getString(3));
					childContact.setStatus(childCursor.getInt(4));
					childContact.setPhone(childCursor.getString(5));
					childContact.setMessageType((byte) (childCursor.getInt(6)));
					childContact.setTime(childCursor.getLong(7));
					childContact.setContentType((byte) (childCursor.getInt(8)));
					childContact.setFilePath(childCursor.getString(9));
					childContact.setFileName(childCursor.getString(10));
					childContact.setFileSize(childCursor.getInt(11));
					childContact.setExtra(childCursor.getString(12));
					childContact.setSenderPhone(childCursor.getString(13));
					childContact.setReadCount(childCursor.getInt(14));

					childContact.setDeliveredCount(childCursor.getInt(15));
					childContact.setReceiptCount(childCursor.getInt(16));

					switch (childContact.getStatus()) {
					case 4:
					case 5:
					case 6:
						childContact.setStatus(7);
						break;
					default:
						break;
					}

					// A child adds its receipt count to the parent only if it is an unignored type
					// 5, or a type 4 whose status is 7 or 1.
					if ((childContact.getMessageType() == 5 && !childContact.isIgnored())
						|| (childContact.getMessageType() == 4 && (childContact.getStatus() == 7 || childContact
										.getStatus() == 1))) {
						contact.addReadCount(childContact.getReceiptCount());
					}

					if (childContact.getStatus() == 3) {
						c.addReceivedMessage(childContact);
						mainService.messageCache.putReceived(childContact, false);
					} else {
						c.addSentMessage(childContact);
						mainService.messageCache.putSent(childContact, false);
					}

				}
				childCursor.close();
			}
			// This step settles the parent's status from the totals. With 5 members and readCount
			// 5 the status becomes 2. With deliveredCount 1 and readCount 4 the sum reaches 5, so
			// the status becomes 7. Below that the status is left as loaded.
			if (contact.getReadCount() == c.getGroupMemberCount()) {
				contact.setStatus(2);
			} else if (contact.getDeliveredCount() + contact.getReadCount() >= c.getGroupMemberCount()) {
				contact.setStatus(7);
			}
	}

	/**
	 * Unlike addContact, this has no duplicate check and no split on flag 7. Everything goes into
	 * normalContacts, and no search info is updated.
	 */
	private boolean addContacts(Collection contacts) {
		for (Iterator ite = contacts.iterator(); ite.hasNext();) {
			Conversation contact = (Conversation) ite.next();
			phoneIndex.put(contact.getPhone(), contact);
			idIndex.put(contact.getId(), contact);
		}

		return normalContacts.addAll(contacts);
	}

	public static ContentValues toContentValues(Conversation contact) {
		ContentValues cv = new ContentValues();
		cv.put("id", new Integer(contact.getId()));
		cv.put("phone", contact.getPhone());
		cv.put("name", contact.getName());
		cv.put("newMessageNum", contact.getNewMessageNum());
		cv.put("userType", new Integer(contact.getUserType()));
		cv.put("callerloc", contact.getCallerLoc());
		cv.put("id_db", Integer.valueOf(contact.getIdDb()));
		cv.put("receivedMsgCount", contact.getReceivedMsgCount());
		cv.put("sentMsgCount", contact.getSentMsgCount());
		cv.put("lastMsgTime", contact.getLastMsgTime());
		cv.put("lastMsgContent", contact.getLastMsgContent());
		cv.put("freeCount", contact.getFreeCount());
		cv.put("configEx", contact.getConfigEx());
		cv.put("photoTime",contact.getPhotoTime());
		return cv;
	}

	/**
	 * Each call returns a page of 20 top-level messages, newest first, starting at startPos. For
	 * example, startPos 40 gives "limit 40, 20". Types 4 and 5 are left out because
	 * loadChildMessages loads them under their parent.
	 */
	private static final String buildMessageQuery(int startPos) {
		String messageQuery = "select * from message"
				+ " where contactID = ? and messagetype<>4 and messagetype<>5 order by time desc limit "
				+ startPos + ", " + 20;
		return messageQuery;
	}

	/**
	 * startPos is ignored and every contact is returned. Callers depend on addContact rejecting
	 * contacts already indexed and on their own cap of 10 new contacts.
	 */
	private static final String buildContactQuery(int startPos) {
		String contactsQuery = "select * from Contact order by lastmsgtime desc";
		return contactsQuery;
	}

	public int loadMessages(Conversation c, SQLiteDatabase db,
			Cursor messageSearchCursor) {
		// Returns -1 for a null conversation. Otherwise it returns the number of top-level
		// messages loaded, not counting children.
		if (c == null) {
			return -1;
		}

		// The offset is the number of messages already loaded, so each call fetches the next page.
		Cursor msgCursor = db.rawQuery(buildMessageQuery(c.getLoadedMessageCount()),
				new String[] { String.valueOf(c.getId()) });
		int count = 0;
		while (msgCursor.moveToNext()) {
			Contact contact = new Contact();
			contact.setId(msgCursor.getInt(0));
			contact.setContactId(msgCursor.getInt(1));
			contact.setMsgId(msgCursor.getLong(2));
			contact.setContent(msgCursor.getString(3));
			contact.setStatus(msgCursor.getInt(4));
			contact.setPhone(msgCursor.getString(5));
			contact.setMessageType((byte) msgCursor.getInt(6));
			contact.setTime(msgCursor.getLong(7));
			contact.setContentType((byte) (msgCursor.getInt(8)));
			contact.setFilePath(msgCursor.getString(9));
			contact.setFileName(msgCursor.getString(10));
			contact.setFileSize(msgCursor.getInt(11));
			contact.setExtra(msgCursor.getString(12));
			contact.setSenderPhone(msgCursor.getString(13));
			contact.setReadCount(msgCursor.getInt(14));

			contact.setDeliveredCount(msgCursor.getInt(15));
			contact.setReceiptCount(msgCursor.getInt(16));

			if (contact.getStatus() == 4
					|| contact.getStatus() == 5
					|| contact.getStatus() == 6) {
				contact.setStatus(7);
			}

			contact.setChanged(false);
			if (contact.getStatus() == 3) {
				c.addReceivedMessage(contact);
				mainService.messageCache.putReceived(contact, false);
			} else {
				c.addSentMessage(contact);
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

	public Conversation loadContact(SQLiteDatabase db, Cursor searchCursor,
			int id) {
		Conversation newContact = null;
		// Matches on the id_db column, not on id.
		Cursor cursor = db.rawQuery(idDbQuery,
				new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
			newContact.setName(cursor.getString(2));
			newContact.setNewMessageNum(cursor.getInt(3));
			newContact.setUserType(cursor.getInt(4));
			newContact.setCallerLoc(cursor.getString(5));
			newContact.setIdDb(cursor.getInt(6));

			newContact.setReceivedMsgCount(cursor.getInt(7));
			newContact.setSentMsgCount(cursor.getInt(8));
			newContact.setLastMsgTime(cursor.getLong(9));
			newContact.setLastMsgContent(cursor.getString(10));

			newContact.setFreeCount(cursor.getInt(11));
			newContact.setConfigEx(cursor.getInt(12));

			//无头像更新时间
			newContact.setPhotoTime(cursor.getLong(13));

			if (newContact.isGroup()) {
				mainService.groupManager.loadGroupMembers(db, newContact);
			}

			newContact.setChanged(false);

			addContact(newContact);
		}

		cursor.close();

		if (newContact != null) {
			Cursor msgCursor = db.rawQuery(buildMessageQuery(0),
					new String[] { String.valueOf(newContact.getId()) });
			while (msgCursor.moveToNext()) {
				Contact contact = new Contact();
				contact.setId(msgCursor.getInt(0));
				contact.setContactId(msgCursor.getInt(1));
				contact.setMsgId(msgCursor.getLong(2));
				contact.setContent(msgCursor.getString(3));
				contact.setStatus(msgCursor.getInt(4));
				contact.setPhone(msgCursor.getString(5));
				contact.setMessageType((byte) msgCursor.getInt(6));
				contact.setTime(msgCursor.getLong(7));
				contact.setContentType((byte) (msgCursor.getInt(8)));
				contact.setFilePath(msgCursor.getString(9));
				contact.setFileName(msgCursor.getString(10));
				contact.setFileSize(msgCursor.getInt(11));
				contact.setExtra(msgCursor.getString(12));
				contact.setSenderPhone(msgCursor.getString(13));
				contact.setReadCount(msgCursor.getInt(14));

				contact.setDeliveredCount(msgCursor.getInt(15));
				contact.setReceiptCount(msgCursor.getInt(16));

				if (contact.getStatus() == 4
						|| contact.getStatus() == 5
						|| contact.getStatus() == 6) {
					contact.setStatus(7);
				}

				contact.setChanged(false);
				if (contact.getStatus() == 3) {
					newContact.addReceivedMessage(contact);
					mainService.messageCache.putReceived(contact, false);
				} else {
					newContact.addSentMessage(contact);
					mainService.messageCache.putSent(contact, false);
				}

				loadChildMessages(db, newContact, contact);
			}
			msgCursor.close();
		}

		return newContact;
	}

	public Conversation loadContactByPhone(SQLiteDatabase db,
			Cursor searchCursor, String phone) {
		Conversation newContact = null;
		if (phone != null) {
			// A contact already in memory is returned without a database query.
			newContact = getContactByPhone(phone);
			if (newContact != null) {
				return newContact;
			}

			Cursor cursor = db.rawQuery(phoneQuery, new String[] { phone });
			if (cursor.moveToFirst()) {
				newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
				newContact.setName(cursor.getString(2));
				newContact.setNewMessageNum(cursor.getInt(3));
				newContact.setUserType(cursor.getInt(4));
				newContact.setCallerLoc(cursor.getString(5));
				newContact.setIdDb(cursor.getInt(6));

				newContact.setReceivedMsgCount(cursor.getInt(7));
				newContact.setSentMsgCount(cursor.getInt(8));
				newContact.setLastMsgTime(cursor.getLong(9));
				newContact.setLastMsgContent(cursor.getString(10));

				newContact.setFreeCount(cursor.getInt(11));
				newContact.setConfigEx(cursor.getInt(12));

				//无头像更新时间
				newContact.setPhotoTime(cursor.getLong(13));

				if (newContact.isGroup()) {
					mainService.groupManager.loadGroupMembers(db, newContact);
				}

				newContact.setChanged(false);

				addContact(newContact);
			}

			cursor.close();

			if (newContact != null) {
				Cursor msgCursor = db.rawQuery(buildMessageQuery(0),
						new String[] { String.valueOf(newContact.getId()) });
				while (msgCursor.moveToNext()) {
					Contact contact = new Contact();
					contact.setId(msgCursor.getInt(0));
					contact.setContactId(msgCursor.getInt(1));
					contact.setMsgId(msgCursor.getLong(2));
					contact.setContent(msgCursor.getString(3));
					contact.setStatus(msgCursor.getInt(4));
					contact.setPhone(msgCursor.getString(5));
					contact.setMessageType((byte) msgCursor.getInt(6));
					contact.setTime(msgCursor.getLong(7));
					contact.setContentType((byte) (msgCursor.getInt(8)));
					contact.setFilePath(msgCursor.getString(9));
					contact.setFileName(msgCursor.getString(10));
					contact.setFileSize(msgCursor.getInt(11));
					contact.setExtra(msgCursor.getString(12));
					contact.setSenderPhone(msgCursor.getString(13));
					contact.setReadCount(msgCursor.getInt(14));

					contact.setDeliveredCount(msgCursor.getInt(15));
					contact.setReceiptCount(msgCursor.getInt(16));

					if (contact.getStatus() == 4
							|| contact.getStatus() == 5
							|| contact.getStatus() == 6) {
						contact.setStatus(7);
					}

					contact.setChanged(false);
					if (contact.getStatus() == 3) {
						newContact.addReceivedMessage(contact);
						mainService.messageCache.putReceived(contact, false);
					} else {
						newContact.addSentMessage(contact);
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
		// A null conversation gives null, not an empty list.
		if (contact == null) {
			return null;
		}

		List members = new ArrayList(contact.getReceivedMessages().size()
				+ contact.getSentMessages().size());
		members.addAll(contact.getReceivedMessages());
		members.addAll(contact.getSentMessages());
		// For groups, type-4 entries are removed before sorting.
		if (contact.isGroup()) {
			for (Iterator iterator = members.iterator(); iterator.hasNext();) {
				Contact member = (Contact) iterator.next();
				if (member.getMessageType() == 4) {
					iterator.remove();
				}
			}
		}

		Collections.sort(members, new EntryValueComparator(this));
		return members;
	}

	public void setNewMessageNum(int contactId, int newMessageNum) {
		Conversation contact = getContactById(contactId);
		if (contact != null) {
			// The value is applied through addConfigFlag, and only for a contact held in memory.
			contact.addConfigFlag(newMessageNum);
		}
	}

	public void addSearchInfo(int contact_id, String last_message, long ts) {
		if (mainService.started) {
			SearchInfo searchInfo = (SearchInfo) searchInfos2
					.get(contact_id);
			// Only updates an entry that already exists, and posts no event.
			if (searchInfo != null) {
				searchInfo.contact_id = contact_id;
				searchInfo.lastMsgContent = last_message;
				searchInfo.lastMsgTime = ts;
				searchInfos2.put(contact_id, searchInfo);
			}
		}
	}

	void updateSearchInfo(int contact_id, String phoneNum, String last_message,
			long ts) {
		if (mainService.started) {
			// Only inserts a new entry, and posts event 93 only when it does. An existing entry is
			// left unchanged.
			if (!searchInfos2.containsKey(contact_id)) {
				SearchInfo searchInfo = new SearchInfo();
				searchInfo.contact_id = contact_id;
				searchInfo.phoneNum = phoneNum;
				searchInfo.lastMsgContent = last_message;
				searchInfo.lastMsgTime = ts;
				searchInfos2.put(contact_id, searchInfo);
				mainService.postEvent(93, null);
			}
		}
	}

	private static String idDbQuery = "select * from Contact where id_db = ?";

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Rows are read by position with "select *", so indexes 0 to 13 rely on this column order,
		// from id through photoTime. The migrations below append freeCount, configEx and photoTime
		// in that same order, which keeps indexes 11 to 13 valid.
		db.execSQL("CREATE TABLE if not exists Contact (id integer primary key, phone text, name text, newMessageNum integer, userType integer, callerloc text, id_db integer, receivedMsgCount integer, sentMsgCount integer, lastMsgTime integer, lastMsgContent text, freeCount integer, configEx integer, photoTime integer)");
		db.execSQL("CREATE INDEX if not exists idx_contact_phone on contact(phone)");

		// Deleting a contact row also deletes its messages through this trigger.
		db.execSQL("CREATE TRIGGER if not exists trg_after_delete_contact AFTER DELETE on Contact BEGIN delete from message where contactID = old.id; END");
		// Each inserted contact writes its id into the config row with id 2.
		db.execSQL("CREATE TRIGGER if not exists trg_after_insert_contact AFTER INSERT on Contact BEGIN update config set value = new.id where id = 2; END");

		// The cases fall through on purpose, so an older schema gets every later column in turn.
		// For example, version 3 runs all three ALTERs, version 5 adds configEx and photoTime, and
		// version 7 adds only photoTime. Add a new column as a new case at the bottom so older
		// versions still pick it up.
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

	@Override
	public void onRowsLoaded(SQLiteDatabase db, Cursor searchCursor) {
		// clearCaches leaves specialContacts as it is. Only normalContacts and the two indexes are
		// emptied.
		clearCaches();
		mainService.messageCache.clear();

		// When dispatch is enabled, nothing is loaded. Both tables are emptied instead.
		if (!BasicDataManager.dispatchEnabled) {
			Cursor cursor = db.rawQuery(recentContactsQuery, null);

			while (cursor.moveToNext()) {
				Conversation newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
				newContact.setName(cursor.getString(2));
				newContact.setNewMessageNum(cursor.getInt(3));
				newContact.setUserType(cursor.getInt(4));
				newContact.setCallerLoc(cursor.getString(5));
				newContact.setIdDb(cursor.getInt(6));

				newContact.setReceivedMsgCount(cursor.getInt(7));
				newContact.setSentMsgCount(cursor.getInt(8));
				newContact.setLastMsgTime(cursor.getLong(9));
				newContact.setLastMsgContent(cursor.getString(10));

				newContact.setFreeCount(cursor.getInt(11));
				newContact.setConfigEx(cursor.getInt(12));

				newContact.setPhotoTime(cursor.getLong(13));

				if (newContact.isGroup()) {
					mainService.groupManager.loadGroupMembers(db, newContact);
				}

				newContact.setChanged(false);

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

	public void setFreeCount(final String phone, final int freeCount) {
		Conversation tcontact = getContactByPhone(phone);
		if (tcontact != null) {
			// freeCount is handled as a config flag. If it is already set, nothing is persisted.
			if (tcontact.hasConfigFlag(freeCount)) {
				return;
			}
			tcontact.addConfigFlag(freeCount);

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
			// The time is in seconds and never earlier than now. For example, passing 0 stores the
			// current second. The sync is skipped when the value is unchanged.
			long now = System.currentTimeMillis()/1000;
			photoTime = Math.max(now, photoTime);
			if (contact.getPhotoTime()==photoTime) {
				return;
			}
			contact.setPhotoTime(photoTime);
			mainService.contactSync.syncContact(contact);
		}
	}

	void loadTopContacts(List contacts) {
		int size = contacts.size();
		if (size > 10) {
			Collections.sort(contacts, new ContactPriorityComparator(this));
		}

		clearCaches();

		// Takes at most the first 10 contacts. The list is sorted first only when it holds more
		// than 10.
		List readies = contacts.subList(0, size > 10 ? 10 : size);
		addContacts(readies);
		Iterator iterator = contacts.iterator();
		for (int i = 0; iterator.hasNext() && i < 10; i++) {
			Conversation contact = (Conversation) iterator.next();
			for (Iterator iterator1 = contact.getSentMessages().iterator(); iterator1
					.hasNext(); mainService.messageCache.putSent((Contact) iterator1.next(),
					false))
				;
			for (Iterator iterator2 = contact.getReceivedMessages().iterator(); iterator2
					.hasNext(); mainService.messageCache.putReceived((Contact) iterator2.next(),
					false))
				;
		}

	}

	@Override
	public Conversation getContactByKey(String key) {
		Conversation contact = getContactByPhone(key);
		if (contact == null) {
			// Returns null on a miss and queues a background lookup, so the contact is not
			// available from this call.
			mainService.ioService.execute(new QueryContactIdTask(this,mainService,key), false, true);
		}
		return contact;
	}

	void removeSearchInfo(int contact_id) {
		if (mainService.started) {
			searchInfos2.remove(Integer.valueOf(contact_id));
			mainService.postEvent(93, null);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase dbHelper) {
		// Writes back only normalContacts. Deleted ones are removed from the table, and changed
		// ones are replaced.
		for (Iterator iterator = normalContacts.iterator(); iterator.hasNext();) {
			Conversation c = (Conversation) iterator.next();
			if (c.isDeleted()) {
				dbHelper.delete(
						"Contact",
						"id = ?",
						new String[] { String
								.valueOf(c.getId()) });
			} else if (c.isChanged()) {
				dbHelper.replace("Contact", null,
						ContactManager.toContentValues(c));
			}
		}
	}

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
			// Keyed by contact id, so loadSearchInfos() returns entries in ascending id order. If
			// the cursor is null, the previous map stays.
			searchInfos2 = new TreeMap();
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
				searchInfos2.put(contact_id, searchInfo);
			}
			cursor.close();
		}
		// Until this flag is set, addSearchInfo, updateSearchInfo and removeSearchInfo do nothing.
		mainService.started = true;
		mainService
				.postEvent(93, null);
	}

	public int loadMoreContacts(SQLiteDatabase db, Cursor messageSearchCursor) {
		String contactsQuery = buildContactQuery(normalContacts.size());
		Cursor cursor = db.rawQuery(contactsQuery, null);

		int count = 0;
		List contactList = new ArrayList(10);

		while (cursor.moveToNext()) {
			Conversation newContact = new Conversation(cursor.getInt(0), cursor.getString(1));
			newContact.setName(cursor.getString(2));
			newContact.setNewMessageNum(cursor.getInt(3));
			newContact.setUserType(cursor.getInt(4));
			newContact.setCallerLoc(cursor.getString(5));
			newContact.setIdDb(cursor.getInt(6));

			newContact.setReceivedMsgCount(cursor.getInt(7));
			newContact.setSentMsgCount(cursor.getInt(8));
			newContact.setLastMsgTime(cursor.getLong(9));
			newContact.setLastMsgContent(cursor.getString(10));

			newContact.setFreeCount(cursor.getInt(11));
			newContact.setConfigEx(cursor.getInt(12));

			newContact.setPhotoTime(cursor.getLong(13));

			if (newContact.isGroup()) {
				mainService.groupManager.loadGroupMembers(db, newContact);
			}

			newContact.setChanged(false);
			// Only newly indexed contacts count toward the limit of 10 and get their messages
			// loaded.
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

				Cursor msgCursor = db.rawQuery(buildMessageQuery(0), new String[]{String.valueOf(c.getId())});

				while (msgCursor.moveToNext()) {
					Contact contact = new Contact();
					contact.setId(msgCursor.getInt(0));
					contact.setContactId(msgCursor.getInt(1));
					contact.setMsgId(msgCursor.getLong(2));
					contact.setContent(msgCursor.getString(3));
					contact.setStatus(msgCursor.getInt(4));
					contact.setPhone(msgCursor.getString(5));
					contact.setMessageType((byte) msgCursor.getInt(6));
					contact.setTime(msgCursor.getLong(7));
					contact.setContentType((byte) (msgCursor.getInt(8)));
					contact.setFilePath(msgCursor.getString(9));
					contact.setFileName(msgCursor.getString(10));
					contact.setFileSize(msgCursor.getInt(11));
					contact.setExtra(msgCursor.getString(12));
					contact.setSenderPhone(msgCursor.getString(13));
					contact.setReadCount(msgCursor.getInt(14));

					contact.setDeliveredCount(msgCursor.getInt(15));
					contact.setReceiptCount(msgCursor.getInt(16));

					switch (contact.getStatus()) {
						case 4:
						case 5:
						case 6:
							contact.setStatus(7);
							break;
					}

					contact.setChanged(false);
					if (contact.getStatus() == 3) {
						c.addReceivedMessage(contact);
						mainService.messageCache.putReceived(contact, false);
					} else {
						c.addSentMessage(contact);
						mainService.messageCache.putSent(contact, false);
					}

					loadChildMessages(db, c, contact);
				}
				msgCursor.close();
			}
		}
		return count;
	}

	public int getContactIdByPhone(String phone) {
		Conversation cache = (Conversation) phoneIndex.get(phone);
		// Returns -1 when the phone is not indexed.
		return cache != null ? cache.getId() : -1;
	}

	public Conversation getContactByDbId(int dbId) {
		Conversation contact = null;
		// Scans normalContacts only and returns null when no id_db matches.
		Iterator iterator = normalContacts.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			Conversation tcontact = (Conversation) iterator.next();
			if (tcontact.getIdDb() != dbId) {
				continue;
			}
			contact = tcontact;
			break;
		} while (true);
		return contact;
	}

	public boolean addContact(Conversation contact) {
		// Rejects null and any contact whose id or phone is already indexed. It returns true only
		// when the contact was actually added. Flag 7 decides which list the contact joins.
		if (contact != null && !idIndex.containsKey(contact.getId())
				&& !phoneIndex.containsKey(contact.getPhone())) {
			if (contact.hasConfigFlag(7)) {
				specialContacts.add(contact);
			} else {
				normalContacts.add(contact);
			}
			phoneIndex.put(contact.getPhone(), contact);
			idIndex.put(contact.getId(), contact);
			updateSearchInfo(contact.getId(), contact.getPhone(),
					contact.getLastMsgContent(), contact.getLastMsgTime());
			return true;
		}
		return false;
	}

	public long getPhotoTime(String phone) {
		if (phone==null) {
			return 0;
		}
		Conversation contact =getContactByPhone(phone);
		if(contact!=null){
			return contact.getPhotoTime();
		}
		return 0;
	}

	@Override
	public List getContacts() {
		return normalContacts;
	}

	public boolean removeContact(Conversation contact) {
		if (contact != null) {
			// The indexes are cleared right away. The table row is deleted later by a background
			// task.
			phoneIndex.remove(contact.getPhone());
			idIndex.remove(contact.getId());
			mainService.ioService.execute(new DeleteContactsTask(this,mainService,
					new String[] { String.valueOf(contact.getId()) }), false, true);

			// Type-2 messages are also dropped from MmsManager.
			for (Contact member : (List<Contact>) contact.getSentMessages()) {
				if (member.getMessageType() == 2) {
					MmsManager.getInstance().removeMessage(member);
				}
			}
			for (Contact member : (List<Contact>) contact.getReceivedMessages()) {
				if (member.getMessageType() == 2) {
					MmsManager.getInstance().removeMessage(member);
				}
			}

			removeSearchInfo(contact.getId());
			// Flag 7 decides which list the contact is removed from.
			if (contact.hasConfigFlag(7)) {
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

	public void persistContact(Conversation contact) {
		if (contact.isGroup() && contact.getGroupMembers() != null) {
			// Slot 0 holds the contact row and slots 1 to n hold its members. For example, 3
			// members give an array of 4.
			ContentValues[] bulkValue = new ContentValues[1 + contact.getGroupMembers().length];
			bulkValue[0] = toContentValues(contact);
			for (int i = 1; i < bulkValue.length; i++) {
				bulkValue[i] = GroupMemberTable.toContentValues(contact
						.getGroupMembers()[i - 1]);
			}
			mainService.ioService.execute(new ReplaceContactsTask(this,mainService,bulkValue),
					false, true);
		} else {
			mainService.ioService.execute(new ReplaceContactTask(this,mainService,toContentValues(contact)), false,
					true);
		}
		// Cleared as soon as the write is queued, before the background task has run.
		contact.changed = false;
	}

	void moveToSpecial(String phone) {
		// A contact not held in memory is updated in the database only.
		Conversation contact = getContactByPhone(phone);
		if (contact == null) {
			mainService.ioService.execute(new UpdateUserTypeTask(this,mainService,
					phone), false, true);
		} else {
			// The flag is set before the list move so that a later removeContact looks in the
			// right list.
			contact.addConfigFlag(7);
			normalContacts.remove(contact);
			specialContacts.add(contact);

			persistContact(contact);
		}
	}

	void moveToNormal(String phone) {
		Conversation contact = getContactByPhone(phone);
		if (contact == null) {
			mainService.ioService.execute(new UpdateUserTypeByFlagTask(this,mainService,
					phone), false, true);
		} else {
			contact.removeConfigFlag(7);
			specialContacts.remove(contact);
			normalContacts.add(contact);

			persistContact(contact);
		}
	}

	@Override
	public SearchInfo[] loadSearchInfos() {
		SearchInfo array[] = (SearchInfo[]) searchInfos2.values()
				.toArray(new SearchInfo[searchInfos2.size()]);
		int i = 0;
		// index is each entry's position in id order.
		for (int j = array.length; i < j; i++)
			array[i].index = i;

		return array;
	}

	public void clearCaches() {
		normalContacts.clear();
		phoneIndex.clear();
		idIndex.clear();
	}

}
