/*
 * Holds the friend list in memory as a list plus a map keyed by phone, mirrored in the tpFriends
 * table, with a single instance made by init. As a database listener it creates the table, reloads
 * both collections in onRowsLoaded and writes them back in onOpen. addFriend, removeFriend and
 * saveAll change memory first and then queue database tasks on the IO service. Each friend is a
 * SearchEntry whose sort key serves as the friend type.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;
import com.gexin.task.TalkShutdownTask;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.SearchEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tokeep.jni.SearchInfo;

public class FriendManager implements DatabaseListener {

	private GexinMainService service;
	private static FriendManager instance;
	/**
	 * May hold several entries with one phone when addFriend runs without strict, and
	 * friendsByPhone then points only at the latest.
	 */
	private List friends;
	private Map friendsByPhone;
	private SearchInfo[] searchInfos;

	public static FriendManager getInstance() {
		return instance;
	}

	public static FriendManager init(GexinMainService s) {
		if (instance == null) {
			instance = new FriendManager(s);
		}
		return instance;
	}
	
	/**
	 * Maps rank to id, level to contactID, sort key to tpID and note to imgUrl; onRowsLoaded reads
	 * these columns back in table order.
	 */
	private ContentValues toContentValues(SearchEntry entry){
		ContentValues ret = new ContentValues();
		ret.put("id", entry.getRank());
		ret.put("phone", entry.getPhone());
		ret.put("name", entry.getName());
		ret.put("contactID", entry.getLevel());
		ret.put("tpID", entry.getSortKey());
		ret.put("imgUrl", entry.getNote());
		
		return ret;
	}
	

	private static final String selectAllSql(int limit) {
		return "select * from tpFriends";
	}

	public String getNameOf(Conversation c) {
		return resolveName(c.getKey(), c);
	}

	/**
	 * @param conversation
	 *            可空
	 */
	public String resolveName(String phone, Conversation conversation) {
		// Returns null for a phone with no friend entry. For a friend, a given conversation gets
		// flag 2 and, when the type is above 1, the type as a flag too, so a type-3 friend adds
		// flags 2 and 3.
		String s = null;
		SearchEntry e = (SearchEntry) friendsByPhone.get(phone);
		if (e != null) {
			s = e.getName();
			if (conversation != null) {
				conversation.addFlag(2);
				if (e.getSortKey() > 1) {
					conversation.addFlag(e.getSortKey());
				}
			}
		}
		return s;
	}

	public void deleteByType(int type) {
		service.ioService.enqueue(new FriendDeleteByTypeTask(this, service, type),
				false, true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists tpFriends (id integer primary key, phone text, name text, contactID integer, tpID integer, imgUrl text)");
		db.execSQL("CREATE INDEX if not exists idx_friends_phone on  tpFriends (phone)");
		// Each insert copies the new row's id into the config row whose id is 4.
		db.execSQL("CREATE TRIGGER if not exists trg_after_insert_friend AFTER INSERT on tpFriends BEGIN update config set value = new.id where id = 4; END");
		
		// For database versions 1 through 7 the imgUrl column is added by ALTER TABLE; any other
		// version leaves the table as the statements above made it.
		switch(db.getVersion()){
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			db.execSQL("alter table tpFriends add column imgUrl text;");
			break;
		}
	}

	@Override
	public void onRowsLoaded(SQLiteDatabase db, Cursor c) {
		// clearCache is called on each old entry before the list is emptied, so a reload keeps
		// only what the table holds.
		if (friends == null) {
			friends = new LinkedList();
		} else if (!friends.isEmpty()) {
			for (Iterator i = friends.iterator(); i.hasNext();) {
				SearchEntry e = (SearchEntry) i.next();
				e.clearCache();
			}
			friends.clear();
		}
		if (friendsByPhone == null) {
			friendsByPhone = new HashMap();
		} else if (!friendsByPhone.isEmpty()) {
			friendsByPhone.clear();
		}

		SearchEntry entry;
		Cursor cr;
		// Column indexes follow the CREATE TABLE order: id, phone, name, contactID, tpID, imgUrl.
		// The cursor passed in is not used.
		cr = db.rawQuery(selectAllSql(0), null);
		while (cr.moveToNext()) {
			entry = new SearchEntry();
			entry.setRank(cr.getInt(0));
			entry.setPhone(cr.getString(1));
			entry.setName(cr.getString(2));
			entry.setLevel(cr.getInt(3));
			entry.setSortKey(cr.getInt(4));
			entry.setNote(cr.getString(5));
			entry.addFlag(2);
			entry.addFlag(entry.getSortKey());
			friends.add(entry);
			friendsByPhone.put(entry.getPhone(), entry);
		}
		cr.close();
	}

	private FriendManager(GexinMainService service) {
		this.service = service;
		friendsByPhone = new HashMap();
		friends = new LinkedList();
	}

	public void insertFriend(SearchEntry entry) {
		ContentValues cv = toContentValues(entry);
		if (cv != null) {
			int rank = cv.getAsInteger("id");
			if (rank > 0) {
				service.ioService.enqueue(new FriendInsertTask(this, service, cv), false, true);
			}
		}

	}

	public void deleteFriendOfType(String phone, int type) {
		service.ioService.enqueue(new FriendDeleteTask(this, service, type, phone),
				false, true);
	}

	public boolean hasFriend(String phone) {
		return friendsByPhone.containsKey(phone);
	}

	public boolean addFriend(String phone, String name, int type,
			boolean writeDb, String imgUrl) {
		return addFriend(phone, name, type, writeDb, false, imgUrl);
	}

	public boolean addFriend(String phone, String name, int type,
			boolean writeDb, boolean strict, String imgUrl) {
		// Without strict a friend is added even when its phone already exists. The new entry's
		// rank, and later its row id, is a fresh session id from BasicDataManager.
		boolean b = true;
		if (strict) {
			if (hasFriend(phone)) {
				b = false;
			}
		}

		if (b) {
			SearchEntry e = new SearchEntry();
			e.setName(name);
			e.setPhone(phone);
			e.setSortKey(type);
			e.setRank(BasicDataManager.nextSessionId());
			e.setNote(imgUrl);
			e.addFlag(2);
			if (type > 1) {
				e.addFlag(type);
			}
			// The level is set to the matching conversation's id only when a conversation exists
			// and its id is positive.
			Conversation c = ContactManager.getMainManager(service)
					.getContactByPhone(phone);
			if (c != null) {
				int bid = c.getConversationId();
				if (bid > 0) {
					e.setLevel(bid);
				}
			}
			friends.add(e);
			friendsByPhone.put(e.getPhone(), e);
			if (writeDb) {
				insertFriend(e);
			}
		}
		return b;
	}

	public boolean removeFriend(String phone, int type) {
		SearchEntry entry = (SearchEntry) friendsByPhone.get(phone);
		boolean b = false;
		if (entry != null) {
			// Nothing changes unless the stored entry has the same type. The database delete and
			// then a TalkShutdownTask are queued after memory is updated.
			if (entry.getSortKey() == type) {
				if (entry.getPhone().equals(phone)) {
					b = friends.remove(entry);
					friendsByPhone.remove(phone);
					entry.clearCache();
					deleteFriendOfType(phone, type);
					service.ioService.enqueue(new TalkShutdownTask(), false);
				}
			}
		}
		return b;
	}

	SearchInfo[] buildSearchInfos() {
		// If the fixed helper key has no entry, it is added in memory only, with type 3 and a name
		// from a string resource.
		if (friendsByPhone.get("1725850000")==null){
			addFriend("1725850000", this.service.getString(R.string.weibo_helper), 3, false, null);
		}
		int j = 0;
		// Rebuilt on each call, one SearchInfo per list entry in list order, and kept in
		// searchInfos.
		searchInfos = new SearchInfo[friends.size()];
		Iterator i = friends.iterator();
		while (i.hasNext()) {
			SearchEntry entry = (SearchEntry) i.next();
			searchInfos[j] = entry.buildSearchInfo();
			j++;
		}
		return searchInfos;
	}

	public int getFriendCount(int i) {
		return friends.size();
	}

	public void saveAll() {
		int len = friends.size();
		ContentValues[] cvs = new ContentValues[len];
		int i = 0;
		for (Iterator it = friends.iterator(); it.hasNext();) {
			SearchEntry e = (SearchEntry) it.next();
			cvs[i] = toContentValues(e);
			i++;
		}
		// The batch task is queued only when at least one entry exists, while TalkShutdownTask is
		// queued every time, after the batch.
		if (i > 0) {
			service.ioService.enqueue(new FriendBatchSaveTask(this, service, cvs),
					false, true);
		}
		service.ioService.enqueue(new TalkShutdownTask(), false);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		if (friends != null && !friends.isEmpty()) {
			for (Iterator i = friends.iterator(); i.hasNext();) {
				SearchEntry e = (SearchEntry) i.next();
				// Entries whose isVip returns true are deleted from the table by id instead of
				// saved. Other entries with a positive rank are written with replace.
				if (e.isVip()) {
					db.delete("tpFriends", "id = ?",
							new String[] { String.valueOf(e.getRank()) });
					continue;
				}

				if (e.getRank() > 0) {
					db.replace("tpFriends", null, toContentValues(e));
				}
			}
		}
	}

	public void clearAll(int type) {
		// Only memory is cleared, and tpFriends rows stay until they are deleted by other calls.
		friends.clear();
		friendsByPhone.clear();
		
	}
}
