package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.task2.ProgressHandler;
import im.gexin.talk.d.name.ResponseCache;
import im.gexin.talk.sms.SmsPermissionManager;

import tina.core.message.SendMessageTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SmsMessageStore extends ContactSearch implements DatabaseListener {
	private GexinMainService service;
	/**
	 * Filled by the full import and by loadHistory, then set to null by writeAll; loadHistory runs
	 * only while this and the conversation list are both null.
	 */
	public List loadedMessages;
	/**
	 * Messages added through addMessage; findPendingMessage searches them, sendPending sends from
	 * them, and onOpen writes them to the message table.
	 */
	private List pendingInserts;
	/**
	 * Messages added through queueMessage; searched after pendingInserts by getMessage and written
	 * to the message table by onOpen.
	 */
	private List pendingUpdates;
	public static final Uri CONTENT_URI;
	/**
	 * Receives what codes 1 and 3 around writeAll and progress code 2 for each row it writes.
	 */
	public ProgressHandler progress;
	
	static {
		CONTENT_URI = Uri.parse("content://sms");
	}
	
	SmsMessageStore(GexinMainService service) {
		this.pendingInserts = new LinkedList();
		this.pendingUpdates = new LinkedList();
		this.service = service;
		this.progress = new ProgressHandler();
	}
	
	/**
	 * Runs later on ioService, so the row may still exist when this returns; the int id becomes
	 * the single bind argument.
	 */
	private void deleteMessageRecord(int messageId) {
		service.ioService.submit(new DeleteMessageTask(this, service, new String[] {
			String.valueOf(messageId)
		}), false, true);
	}
	
	/**
	 * The thread id is concatenated into the selection; the result is the number of provider rows
	 * deleted.
	 */
	private int deleteThreadMessages(int threadID) {
		return service.getContentResolver().delete(CONTENT_URI, "thread_id"
				+ " = " + threadID, null);
	}
	
	public int updateSms(int smsId, ContentValues values) {
		int updated = 0;
		// Ids of zero or below skip the provider and return 0 rows updated.
		if(smsId > 0) {
			updated = service.getContentResolver().update(CONTENT_URI, values, "_id"
						+ " = ?", new String[] {
					String.valueOf(smsId)
				});
		}
		return updated;
	}
	
	public int insertSms(Contact contact, int threadId) {
		int result = -1;
		String addr = contact.getAddress();
		// Addresses starting with "7777" are not written to the provider and return 0 instead of
		// an id; a failed insert returns -1.
		if(addr != null && addr.startsWith("7777")) {
			result = 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("address", addr);
			values.put("date", contact.getUpdateTime());
			values.put("read", 1);
			values.put("status", -1);
			if(threadId > 0) {
				values.put("thread_id", threadId);
			}
			// Relation maps to provider type: 1 and 7 give 5, 3 gives 1, and 2 or any other value
			// gives 2.
			switch(contact.getRelation()) {
			case 1: {
				values.put("type", 5);
				break;
			}
			case 2: {
				values.put("type", 2);
				break;
			}
			case 3: {
				values.put("type", 1);
				break;
			}
			case 7: {
				values.put("type", 5);
				break;
			}
			default: {
				values.put("type", 2);
				break;
			}
			}
			values.put("body", contact.getUuid());
			// The kind is stored with an offset so import can recognise it, e.g. kind 0 is stored
			// as 1000000 and read back as kind 0, and kind 1 as 1000001.
			int kind = 1000000 + contact.getKind();
			values.put("subject", kind);
			// try the insert up to five times
			Uri uri = null;
			int attemptsLeft = 5;
			// A null Uri means the insert failed; the loop stops at the first non-null Uri or
			// after five attempts.
			while(uri == null && attemptsLeft > 0) {
				uri = service.getContentResolver().insert(CONTENT_URI, values);
				attemptsLeft--;
			}
			if(uri != null) {
				result = Integer.parseInt(uri.toString().substring(CONTENT_URI.toString().length() + 1));
			}
		}
		return result;
	}
	
	/**
	 * Adds a selectable message to the pending inserts; when insertIntoSms is set and the
	 * message is not of kind 2, it also gets a row in the SMS provider.
	 */
	public int addMessage(Contact message, boolean insertIntoSms) {
		int result = -1;
		if(message != null && message.isSelectable()) {
			this.pendingInserts.add(message);
			if(insertIntoSms && message.getKind() != 2) {
				// Only a pendingStatus of exactly -1 triggers an insert, so a message that already
				// carries a provider id gets no second row; the result is -1 when the message is
				// not selectable, is of kind 2 or the flag is off.
				if(message.getPendingStatus() == -1) {
					message.setPendingStatus(this.insertMessage(message));
				}
				result = message.getPendingStatus();
			}
		}
		return result;
	}
	
	/**
	 * Like insertSms, but with fixed type 5 and body "tmp", and with no date, thread or subject
	 * columns.
	 */
	public int insertPlaceholderSms(String info) {
		int result = -1;
		if(info != null && info.startsWith("7777")) {
			result = 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("address", info);
			values.put("read", 1);
			values.put("status", -1);
			values.put("type", 5);
			values.put("body", "tmp");
			// try the insert up to five times
			Uri uri = null;
			int attemptsLeft = 5;
			while(uri == null && attemptsLeft > 0) {
				uri = service.getContentResolver().insert(CONTENT_URI, values);
				attemptsLeft--;
			}
			if(uri != null) {
				result = Integer.parseInt(uri.toString().substring(CONTENT_URI.toString().length() + 1));
			}
		}
		return result;
	}
	
	@Override
	public Contact getMessage(int subtype) {
		Contact message = this.findPendingMessage(subtype);
		if(message == null) {
			message = this.findQueuedMessage(subtype);
		}
		return message;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table if not exists message (id integer primary key,contactID integer,time integer,message text,status integer,msgLogo text,messageType integer,mmsID integer,mmsLoadStep integer,phone text,name text, id_db integer, json_ex text, subject text, configEx integer, mmsSize integer, parentMsgID integer)");
		database.execSQL("CREATE INDEX if not exists idx_message_contactID on message(contactID)");
		// Each insert copies the new message id into config row 3.
		database.execSQL("CREATE TRIGGER if not exists trg_after_insert_message AFTER INSERT on message BEGIN update config set value = new.id where id = 3; END");
		// Deleting a row whose messagetype is 3 also deletes every row that names it in
		// parentMsgID.
		database.execSQL("CREATE TRIGGER if not exists trg_after_delete_message AFTER DELETE on message WHEN old.messagetype=3 BEGIN delete from message where parentMsgID = old.id;END");
		// The cases fall through: version 1 adds json_ex, subject, configEx, mmsSize and
		// parentMsgID; version 3 adds mmsSize and parentMsgID; versions 4 to 6 add only
		// parentMsgID; other versions add nothing.
		switch(database.getVersion()) {
		case 1:
			database.execSQL("alter table message add column json_ex text;");
		case 2:
			database.execSQL("alter table message add column subject text;");
			database.execSQL("alter table message add column configEx integer;");
		case 3:
			database.execSQL("alter table message add column mmsSize integer;");
		case 4:
		case 5:
		case 6:
			database.execSQL("alter table message add column parentMsgID integer;");
			break;
		}
	}
	
	@Override
	public void onRowsLoaded(SQLiteDatabase database, Cursor cursor) {
		// With dispatchEnabled off, only provider rows newer than lastBindTime and with _id above
		// vcardVersion are read, newest first.
		if(!BasicDataManager.dispatchEnabled) {
			long lastUpdates = BasicDataManager.lastBindTime;
			Cursor cu = service.getContentResolver().query(Uri.parse("content://sms"),
					new String[] {"_id", "thread_id", "address", "date", "body", "type", "subject"},
					"date > ? and _id>?", new String[] {
				String.valueOf(lastUpdates),
				String.valueOf(BasicDataManager.vcardVersion)
					}, "date desc");
			while(cu != null && cu.moveToNext()) {
				Contact message = new Contact();
				message.setPendingStatus(cu.getInt(0));
				int threadID = cu.getInt(1);
				message.setAddress(MmsTextCodec.normalizeAddress(cu.getString(2)));
				message.setUpdateTime(cu.getLong(3));
				message.setUuid(cu.getString(4));
				boolean shouldSkip = false;
				// Provider types 1, 2 and 5 become types 3, 2 and 7; rows of any other type are
				// skipped.
				switch(cu.getInt(5)) {
				case 1: {
					message.setType(3);
					break;
				}
				case 2: {
					message.setType(2);
					break;
				}
				case 5: {
					message.setType(7);
					break;
				}
				default: {
					shouldSkip = true;
					break;
				}
				}
				if(shouldSkip) {
					continue;
				}
				int sendingKind = 0;
				String column = cu.getString(6);
				message.setKind((byte) 1);
				int kindThing = String.valueOf(1000000).length();
				// Only a subject of exactly "1000000" gives kind 0 and marks the conversation with
				// flag 2; every other value leaves kind 1.
				if(column != null && column.length() >= kindThing) {
					if(column.equals(String.valueOf(1000000))) {
						message.setKind((byte) 0);
						sendingKind = 1;
					} else if(column.equals(String.valueOf(1000001))) {
						message.setKind((byte) 1);
					}
				}
				// Every imported message gets a fresh local id, while pendingStatus keeps the
				// provider _id.
				message.setSubType(BasicDataManager.nextMessageId());
				if(message.getAddress() == null) {
					message.setAddress("");
				}
				// isDuplicate compares pendingStatus, which holds the provider _id.
				if(!this.isDuplicate(message)) {
					// Lookup order is the in-memory store, then the local database, then a new
					// persisted conversation. Flag 7 is set when blacklist knows the address.
					Conversation storeInstance = service.conversationStore.getContactByPhone(message.getAddress());
					if(storeInstance == null) {
						try {
							storeInstance = service.conversationStore.loadContactByPhone(database, cursor, message.getAddress());
						} catch(Exception e) {
							storeInstance = null;
						}
						if(storeInstance == null) {
							storeInstance = new Conversation(BasicDataManager.nextContactId(), message.getAddress());
							if(service.blacklist.contains(message.getAddress())) {
								storeInstance.addFlag(7);
							}
							storeInstance.setSortOrder(0);
							storeInstance.setPriority(threadID);
							service.conversationStore.persistContact(storeInstance);
						}
						service.conversationStore.addContact(storeInstance);
					}
					storeInstance.setPriority(threadID);
					if(sendingKind != 0) {
						storeInstance.addFlag(2);
					}
					message.setSource(storeInstance.getConversationId());
					message.setDisplayName(storeInstance.loadName(service));
					// Relation 3 goes to incoming and pendingUpdates, the rest to outgoing and
					// pendingInserts; since pendingStatus already holds a provider id of 0 or
					// more, neither path inserts a second provider row.
					if(message.getRelation() == 3) {
						storeInstance.addIncoming(message);
						this.enqueueMessage(message);
					} else {
						storeInstance.addOutgoing(message);
						this.saveMessage(message);
					}
					// The conversation row is rewritten for each imported message, and
					// notifyMessage queues the message row.
					database.replace("Contact", null, ContactManager.toContentValues(storeInstance));
					this.notifyMessage(message);
					continue;
				} else {
					// A duplicate ends the loop, so rows older than the first already-known
					// message are not read.
					break;
				}
			}
			if(cu != null) {
				cu.close();
			}
			// MMS is synced from the same time, and lastBindTime is then moved to now so the next
			// import starts after this one.
			service.mmsManager.syncRecent(database, cursor, lastUpdates);
			BasicDataManager.lastBindTime = System.currentTimeMillis();
		} else {
			// Full import: the provider is read without a filter, newest _id first, into fresh
			// lists.
			this.loadedMessages = new ArrayList(100);
			service.conversationStore.contacts = new ArrayList(20);
			int loadedCount = 0;
			Cursor cu = service.getContentResolver().query(SmsMessageStore.CONTENT_URI, new String[] {"_id", "thread_id", "address", "date", "body", "type", "subject"}, null, null, "_id desc");
			if(cu != null) {
				while(cu.moveToNext()) {
					Contact message = new Contact();
					message.setPendingStatus(cu.getInt(0));
					int threadID = cu.getInt(1);
					message.setAddress(MmsTextCodec.normalizeAddress(cu.getString(2)));
					message.setUpdateTime(cu.getLong(3));
					message.setUuid(cu.getString(4));
					boolean shouldSkip = false;
					switch(cu.getInt(5)) {
					case 1: {
						message.setType(3);
						break;
					}
					case 2: {
						message.setType(2);
						break;
					}
					case 5: {
						message.setType(7);
						break;
					}
					default: {
						shouldSkip = true;
						break;
					}
					}
					if(shouldSkip) {
						continue;
					}
					int sendingKind = 0;
					String content = cu.getString(6);
					message.setKind((byte) 1);
					int contentType = String.valueOf(1000000).length();
					if(content != null && content.length() >= contentType) {
						if(content.equals(String.valueOf(1000000))) {
							message.setKind((byte) 0);
							sendingKind = 1;
						} else if(content.equals(String.valueOf(1000001))) {
							message.setKind((byte) 1);
						}
					}
					// Conversations are matched by a linear search over the list being built,
					// comparing the key with the normalised address.
					Conversation conversation = null;
					Iterator iter = service.conversationStore.contacts.iterator();
					while(iter.hasNext()) {
						Conversation candidate = (Conversation) iter.next();
						if(candidate.getKey() != null && candidate.getKey().equals(message.getAddress())) {
							conversation = candidate;
							break;
						}
					}
					if(conversation == null) {
						conversation = new Conversation(BasicDataManager.nextContactId(), message.getAddress());
						if(service.blacklist.contains(message.getAddress())) {
							conversation.addFlag(7);
						}
						conversation.setSortOrder(0);
						service.conversationStore.contacts.add(conversation);
					}
					conversation.setPriority(threadID);
					// Unlike the incremental path, flag 2 is not set when the message relation is
					// 1 or 7.
					if(sendingKind != 0 && message.getRelation() != 1 && message.getRelation() != 7) {
						conversation.addFlag(2);
					}
					message.setSubType(BasicDataManager.nextMessageId());
					message.setSource(conversation.getConversationId());
					if(message.getRelation() == 3) {
						conversation.addIncoming(message);
					} else {
						conversation.addOutgoing(message);
					}
					this.loadedMessages.add(message);
					++loadedCount;
					// only the newest 500 messages are imported here; loadHistory picks up the older ones
					if(loadedCount >= 500) {
						// The provider _id of the 500th message becomes the bound: the incremental
						// import reads ids above it and loadHistory reads ids below it; with fewer
						// than 500 rows it is left unchanged.
						BasicDataManager.vcardVersion = message.getPendingStatus();
						break;
					}
				}
				cu.close();
			}
			BasicDataManager.smsVersion = service.mmsManager.getLatestId();
			service.conversationStore.loadTopContacts(service.conversationStore.contacts);
			// writeAll stores every collected conversation and message and then sets both lists to
			// null.
			this.writeAll(database);
			// Config rows 36 and 37 are written only when either id is positive.
			if(BasicDataManager.vcardVersion > 0 || BasicDataManager.smsVersion > 0) {
				database.replace("config", null, service.dataStore.buildConfigValues(36, null, BasicDataManager.vcardVersion));
				database.replace("config", null, service.dataStore.buildConfigValues(37, null, BasicDataManager.smsVersion));
			}
			// Later starts keep the tables and import only the rows that came after this one.
			BasicDataManager.dispatchEnabled = false;
			BasicDataManager.lastBindTime = System.currentTimeMillis();
			// Config 5 stores the bind time as text and config 6 stores "false", which are
			// presumably read back into lastBindTime and dispatchEnabled on a later start.
			database.replace("config", null, service.dataStore.buildConfigValues(5, null, String.valueOf(BasicDataManager.lastBindTime)));
			database.replace("config", null, service.dataStore.buildConfigValues(6, null, "false"));
		}
		// Both branches end by loading the search data.
		service.conversationStore.loadSearchInfos(database, cursor);
	}
	
	/**
	 * Each id is converted to text and handed with notifyUi and phoneListIndex to a
	 * MessageStatusTask on ioService.
	 */
	public void deleteSmsIds(int[] contactIds, int phoneListIndex, int notifyUi) {
		String ids [] = new String[contactIds.length];
		for(int i = 0; i < contactIds.length; i++) {
			ids[i] = String.valueOf(contactIds[i]);
		}
		service.ioService.submit(new MessageStatusTask(this, this.service, ids, notifyUi, phoneListIndex), false, true);	
	}
	
	/**
	 * The conversation's priority holds the provider thread id, as set during import. Provider and
	 * MMS thread rows are deleted first, then the numbers of all kind-2 messages are collected as
	 * Long values for DeleteMessagesTask. A null conversation gives false; otherwise the result is
	 * true whatever the delete counts were.
	 */
	public boolean deleteContact(Conversation conversation) {
		boolean result = false;
		if(conversation == null) { return result; }
		this.deleteThreadMessages(conversation.getPriority());
		MmsManager.getInstance().deleteThread(conversation.getPriority());
		List contacts = new ArrayList();
		Iterator iter = conversation.getIncoming().iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(((Contact) obj).getKind() == 2) {
				contacts.add(Long.valueOf(((Contact) obj).getNumber()));
			}
		}
		iter = conversation.getOutgoing().iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(((Contact) obj).getKind() == 2) {
				contacts.add(Long.valueOf(((Contact) obj).getNumber()));
			}
		}
		service.ioService.submit(new DeleteMessagesTask(this, 0, contacts), false, true);
		result = true;
		return result;
	}
	
	/**
	 * The id is concatenated into the selection; the result is the number of provider rows
	 * deleted.
	 */
	int deleteSmsById(int contactId) {
		int result = 0;
		result = service.getContentResolver().delete(CONTENT_URI, "_id"
				+ " = "
				+ String.valueOf(contactId), null);
		return result;
	}
	
	/**
	 * Adds a message to the pending updates; when insertIntoSms is set and the
	 * message is not of kind 2, it also gets a row in the SMS provider.
	 */
	public int queueMessage(Contact message, boolean insertIntoSms) {
		int result = -1;
		if(message != null) {
			this.pendingUpdates.add(message);
			if(insertIntoSms && message.getKind() != 2) {
				// Unlike addMessage, any negative pendingStatus triggers the insert, and the
				// message need not be selectable.
				if(message.getPendingStatus() < 0) {
					message.setPendingStatus(this.insertMessage(message));
				}
				result = message.getPendingStatus();
			}
		}
		return result;
	}
	
	public ArrayList sendPending(GexinMainService service) {
		ArrayList list = new ArrayList(2);
		Iterator iter = this.pendingInserts.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			Contact message = (Contact) obj;
			// Only messages with relation 4 and a kind other than 3 are handled; the others are
			// left as they are.
			if(message.getRelation() == 4 && message.getKind() != 3) {
				if(message.getKind() != 2) {
					message.setType(6);
					SendMessageTask task = SendMessageTask.create(service, service.handler, message.getSubType(), message.getAddress(), message.getUuid(), -1);
					boolean sendDirectly = false;
					// Kind 4 skips both the foreground hand-off and the permission check and is
					// submitted directly.
					if(message.getKind() == 4) {
						sendDirectly = true;
					}
					if(!sendDirectly && service.isAppForeground()) {
						// let the visible screen handle the message and keep the task for its answer
						Bundle uiInfo = new Bundle();
						uiInfo.putInt("cID", message.getSource());
						int id;
						// A selectable message reports its own id; otherwise the linked contact's
						// id is used when one is set.
						if(message.isSelectable()) {
							id = message.getSubType();
						} else if(message.linkedContact == null) {
							id = message.getSubType();
						} else {
							id = message.linkedContact.getSubType();
						}
						uiInfo.putInt("msgID", id);
						service.sendUiUpdate(66, uiInfo);
						// The task is cached under its message id so the screen's answer can find
						// it.
						ResponseCache.getInstance().put(task.getMessageId(), task);
					}
					else if(!sendDirectly && !BasicDataManager.alwaysAllowSendSms) {
						SmsPermissionManager.getInstance().handleDialogResult(task);
					}
					else if(!service.ioService.submit(task, false, true)) {
						message.setType(7);
						message.setKind((byte) 1);
					}
					// The subtype is listed whichever of the three branches took the message.
					list.add(Integer.valueOf(message.getSubType()));
					continue;
				}
				// Kind-2 messages with error code 13 are dispatched again; other kind-2 messages
				// are marked type 7 and stored.
				if(message.getErrorCode() == 13) {
					service.dispatchMessage(message, true);
					continue;
				}
				message.setType(7);
				this.notifyMessage(message);
			}
		}
		return list;
	}
	
	@Override
	public void onOpen(SQLiteDatabase database) {
		// Neither list is cleared here, so the same messages are visited again on each open.
		Iterator iter = this.pendingUpdates.iterator();
		while(iter.hasNext()) {
			Object next = iter.next();
			Contact message = (Contact) next;
			// Released messages have their row deleted by local id and are not written.
			if(message.isReleased()) {
				database.delete("message", "id = ?", new String[] {
					String.valueOf(message.getSubType())
				});
				continue;
			}
			// Only messages with a local id that are marked dirty are written.
			if(!message.isSubTypeUnset() && message.isDirty()) {
				database.replace("message", null, toContentValues(message));
			}
		}
		iter = this.pendingInserts.iterator();
		while(iter.hasNext()) {
			Object next = iter.next();
			Contact message = (Contact) next;
			if(message.isReleased()) {
				database.delete("message", "id = ?", new String[] {
					String.valueOf(message.getSubType())
				});
				continue;
			}
			if(!message.isSubTypeUnset() && message.isDirty()) {
				database.replace("message", null, toContentValues(message));
			}
		}
	}
	
	/**
	 * The local row is deleted on ioService and the provider row at once by its provider id; only
	 * pendingInserts is updated.
	 */
	public void removeMessage(Contact contact) {
		if(contact != null) {
			this.deleteMessageRecord(contact.getSubType());
			this.deleteSmsById(contact.getPendingStatus());
			this.pendingInserts.remove(contact);
		}
	}
	
	/**
	 * Maps Contact getters onto message columns as used by onOpen, notifyMessage and writeAll,
	 * e.g. status takes the relation, id_db the provider id, mmsSize the unread count and
	 * parentMsgID the record count.
	 */
	public static ContentValues toContentValues(Contact message) {
		ContentValues values = new ContentValues();
		values.put("id", message.getSubType());
		values.put("contactID", message.getSource());
		values.put("time", message.getUpdateTime());
		values.put("message", message.getUuid());
		values.put("status", message.getRelation());
		values.put("msgLogo", message.getPreview());
		values.put("messageType", message.getKind());
		values.put("mmsID", message.getSignedNumber());
		values.put("mmsLoadStep", message.getErrorCode());
		values.put("phone", message.getAddress());
		values.put("name", message.getDisplayName());
		values.put("id_db", message.getPendingStatus());
		values.put("json_ex", message.getExtraJson());
		values.put("subject", message.getSignature());
		values.put("configEx", message.getOptionBits());
		values.put("mmsSize", message.getUnreadCount());
		values.put("parentMsgID", message.getRecordCount());
		return values;
	}
	
	/**
	 * Runs only after a full import has set both lists to null; otherwise returns false without
	 * reading anything.
	 */
	public boolean loadHistory(SQLiteDatabase database, Cursor cursor) {
		Conversation ContactCursor;
		boolean result = true;
		this.service.started = false;
		if(this.loadedMessages == null && this.service.conversationStore.contacts == null) {
			loadedMessages = new ArrayList(100);
			this.service.conversationStore.contacts = new ArrayList(20);
			// Reads the provider rows with _id below vcardVersion, i.e. those beyond the 500-row
			// cap of the full import.
			Cursor smsCursor = this.service.getContentResolver().query(SmsMessageStore.CONTENT_URI, new String[] {"_id", "thread_id", "address", "date", "body", "type", "subject"}, "_id<?", new String[] {
				String.valueOf(BasicDataManager.vcardVersion)
					}, "_id desc");
			if(smsCursor != null) {
				while(smsCursor.moveToNext()) {
					Contact vMessage = new Contact();
					vMessage.setPendingStatus(smsCursor.getInt(0));
					int threadID = smsCursor.getInt(1);
					vMessage.setAddress(MmsTextCodec.normalizeAddress(smsCursor.getString(2)));
					vMessage.setUpdateTime(smsCursor.getLong(3));
					vMessage.setUuid(smsCursor.getString(4));
					boolean shouldSkip = false;
					switch(smsCursor.getInt(5)) {
					case 1: {
						vMessage.setType(3);
						break;
					}
					case 2: {
						vMessage.setType(2);
						break;
					}
					case 5: {
						vMessage.setType(7);
						break;
					}
					default: {
						shouldSkip = true;
						break;
					}
					}
					if(shouldSkip) {
						continue;
					}
					int sendingKind = 0;
					String column = smsCursor.getString(6);
					vMessage.setKind((byte) 1);
					int kindThing = String.valueOf(1000000).length();
					if(column != null && column.length() >= kindThing) {
						if(column.equals(String.valueOf(1000000))) {
							vMessage.setKind((byte) 0);
							sendingKind = 1;
						} else if(column.equals("1000001")) {
							vMessage.setKind((byte) 1);
						}
					}
					ContactCursor = null;
					Iterator conIter = this.service.conversationStore.contacts.iterator();
					while(conIter.hasNext()) {
						Conversation candidate = (Conversation) conIter.next();
						if((candidate.getKey() != null) && candidate.getKey().equals(vMessage.getAddress())) {
							ContactCursor = candidate;
							break;
						}
					}
					// Lookup order: the list being built, then the in-memory store, then the local
					// database, where an exception counts as not found; a found conversation is
					// added to the list.
					if(ContactCursor == null) {
						ContactCursor = this.service.conversationStore.getContactByPhone(vMessage.getAddress());
						if(ContactCursor == null) {
							try {
								ContactCursor = this.service.conversationStore.loadContactByPhone(database, null, vMessage.getAddress());
							} catch(Exception e) {
								ContactCursor = null;
							}
						}
						if(ContactCursor != null) {
							this.service.conversationStore.contacts.add(ContactCursor);
						}
					}
					// No match anywhere creates a new conversation, flagged 7 if the blacklist
					// holds the address.
					if(ContactCursor == null) {
						ContactCursor = new Conversation(BasicDataManager.nextContactId(), vMessage.getAddress());
						if(this.service.blacklist.contains(vMessage.getAddress())) {
							ContactCursor.addFlag(7);
						}
						ContactCursor.setSortOrder(0);
						this.service.conversationStore.contacts.add(ContactCursor);
					}
					ContactCursor.setPriority(threadID);
					if(sendingKind != 0) {
						if(vMessage.getRelation() != 1) {
							if(vMessage.getRelation() != 7) {
								ContactCursor.addFlag(2);
							}
						}
					}
					vMessage.setSubType(BasicDataManager.nextMessageId());
					vMessage.setSource(ContactCursor.getConversationId());
					if(vMessage.getRelation() == 3) {
						ContactCursor.addIncoming(vMessage);
					} else {
						ContactCursor.addOutgoing(vMessage);
					}
					this.loadedMessages.add(vMessage);
				}
				smsCursor.close();
			}
			// MMS messages are merged into the same lists before they are written.
			this.service.mmsManager.loadAll(this.loadedMessages, this.service.conversationStore.contacts, null, database);
			this.writeAll(database);
			// Both ids go back to 0 and are stored in config rows 36 and 37, so the cap boundary
			// no longer applies.
			BasicDataManager.vcardVersion = 0;
			BasicDataManager.smsVersion = 0;
			database.replace("config", null, this.service.dataStore.buildConfigValues(36, null, BasicDataManager.vcardVersion));
			database.replace("config", null, this.service.dataStore.buildConfigValues(37, null, BasicDataManager.smsVersion));
			this.service.conversationStore.loadSearchInfos(database, cursor);
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns the first pendingInserts entry with that local id, or null.
	 */
	public Contact findPendingMessage(int messageId) {
		Iterator iter = this.pendingInserts.iterator();
		while(iter.hasNext()) {
			Contact contact = (Contact) iter.next();
			if(contact.getSubType() == messageId) {
				return contact;
			}
		}
		return null;
	}
	
	/**
	 * Drops both lists without writing anything to the database.
	 */
	public void clearPending() {
		this.pendingUpdates.clear();
		this.pendingInserts.clear();
	}
	
	public void discardMessage(Contact contact) {
		if(contact != null) {
			if(!contact.isSubTypeUnset()) {
				this.deleteMessageRecord(contact.getSubType());
			}
			if(contact.getKind() != 2) {
				this.deleteSmsById(contact.getPendingStatus());
			}
			this.pendingUpdates.remove(contact);
		}
	}
	
	/**
	 * A thread id of -1 leaves out the thread_id column.
	 */
	public int insertMessage(Contact contact) {
		return this.insertSms(contact, -1);
	}
	
	public Contact findQueuedMessage(int subtype) {
		Iterator iter = this.pendingUpdates.iterator();
		while(iter.hasNext()) {
			Contact contact = (Contact) iter.next();
			if(contact.getSubType() == subtype) {
				return contact;
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 for contact id -1, for a null cursor, or when no provider row matches.
	 */
	public int getThreadId(int contactId) {
		int result = -1;
		if(contactId != -1) {
			Cursor cursor = service.getContentResolver().query(CONTENT_URI, new String[] {"thread_id"}, "_id" + "=" + String.valueOf(contactId), null, null);
			if(cursor != null) {
				result = -1;
				if(cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return result;
	}
	
	public void notifyMessage(Contact message) {
		// A message that is not selectable is stored through its linked contact, and nothing is
		// written when that is null or has no local id.
		if(!message.isSelectable()) {
			message = message.linkedContact;
		}
		if((message == null) || message.isSubTypeUnset()) {
			return;
		}
		service.ioService.submit(new ReplaceMessageTask(this, this.service, toContentValues(message)), false, true);
	}
	
	/**
	 * Always asks for a provider row, subject to addMessage's checks.
	 */
	public int saveMessage(Contact message) {
		return this.addMessage(message, true);
	}
	
	/**
	 * Always asks for a provider row, subject to queueMessage's checks.
	 */
	public int enqueueMessage(Contact message) {
		return this.queueMessage(message, true);
	}
	
	/**
	 * Return true if the message is already in either of the lists
	 */ 
	boolean isDuplicate(Contact contact) {
		// A kind-2 contact matches only kind-2 entries with the same pendingStatus; any other
		// contact matches every entry with that pendingStatus, whatever its kind.
		int isSms = contact.getKind() == 2 ? 1 : 0;
		Iterator iter = pendingInserts.iterator();
		while(iter.hasNext()) {
			Contact obj = (Contact) iter.next();
			if(isSms != 0) {
				if(obj.getKind() == 2 && obj.getPendingStatus() == contact.getPendingStatus()) {
					return true;
				}
			}
			else if(obj.getPendingStatus() == contact.getPendingStatus()) {
				return true;
			}
		}
		iter = pendingUpdates.iterator();
		while(iter.hasNext()) {
			Contact obj = (Contact) iter.next();
			if(isSms != 0) {
				if(obj.getKind() == 2 && obj.getPendingStatus() == contact.getPendingStatus()) {
					return true;
				}
			}
			else if(obj.getPendingStatus() == contact.getPendingStatus()) {
				return true;
			}
		}
		return false;
	}
	
	private void writeAll(SQLiteDatabase database) {
		if(this.progress != null) {
			this.progress.sendWhat(1);
		}
		int progressNum = 0;
		// Progress counts conversations and messages together, e.g. 20 conversations and 500
		// messages report 1 through 520 out of 520.
		int totalSize = this.service.conversationStore.contacts.size() + this.loadedMessages.size();
		Iterator iter = this.service.conversationStore.contacts.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(this.progress != null) {
				this.progress.sendProgress(2, ++progressNum, totalSize);
			}
			database.replace("Contact", null, ContactManager.toContentValues(((Conversation)obj)));
		}
		iter = this.loadedMessages.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(this.progress != null) {
				this.progress.sendProgress(2, ++progressNum, totalSize);
			}
			database.replace("message", null, toContentValues(((Contact)obj)));
		}
		// Both lists are null after this, so callers must not use them until they are rebuilt;
		// this is what lets loadHistory run.
		this.loadedMessages = null;
		this.service.conversationStore.contacts = null;
		System.gc();
		if(this.progress != null) {
			this.progress.sendWhat(3);
		}
	}
}
