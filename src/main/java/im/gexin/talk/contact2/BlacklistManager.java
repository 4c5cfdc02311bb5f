/*
 * Keeps a set of blocked phone numbers in memory and mirrors it in a one-column blacklist table.
 * The single instance comes from init, and getInstance returns null until init has run. As a
 * database listener it creates the table and fills the set from it. addPhone and removePhone
 * change the set at once, move the matching conversation in the conversation store, and then queue
 * the table write on the IO service, so the set can be ahead of the table.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class BlacklistManager implements DatabaseListener {

	private static BlacklistManager instance;
	private GexinMainService service;
	public String tableName = "blacklist";
	public String createTableSql = "CREATE TABLE if not exists "
			+ this.tableName + "(phone text primary key)";
	public String selectPhonesSql = "SELECT " + "phone" + " from "
			+ this.tableName;
	/**
	 * Insertion-ordered, so getPhones lists numbers in the order they were loaded or added.
	 */
	private HashSet phones;

	private BlacklistManager(GexinMainService service) {
		this.service = service;
		phones = new LinkedHashSet();
	}

	public static BlacklistManager getInstance() {
		return instance;
	}

	public static BlacklistManager init(GexinMainService service) {
		if (instance == null) {
			instance = new BlacklistManager(service);
		}
		return instance;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(this.createTableSql);
	}

	@Override
	public void onRowsLoaded(SQLiteDatabase db, Cursor c) {
		String s = this.selectPhonesSql;
		// The cursor argument is replaced by a fresh query of the whole table, and loaded numbers
		// are added to any already in the set.
		c = db.rawQuery(s, null);
		if (c != null) {
			while (c.moveToNext()) {
				phones.add(c.getString(0));
			}
			c.close();
		}
	}

	public boolean contains(String key) {
		return phones.contains(key);
	}

	public boolean addPhone(String phone) {
		boolean b;
		if (phone == null || contains(phone)) {
			b = false;
		} else {
			phones.add(phone);
			ContactManager cStore = service.conversationStore;
			cStore.moveToSpecial(phone);
			ContentValues cv = new ContentValues();
			cv.put("phone", phone);
			service.ioService.enqueue(new InsertContactTask(this, service, cv),
					false, true);
			b = true;
		}
		return b;
	}

	public String[] getPhones() {
		return (String[]) this.phones.toArray(new String[this.phones.size()]);
	}

	public boolean removePhone(String phone) {
		if (phone == null || !contains(phone)) {
			return false;
		} else {
			phones.remove(phone);
			ContactManager cStore = service.conversationStore;
			cStore.moveToNormal(phone);
			service.ioService.enqueue(new DeleteByPhoneTask(this, service, phone),
					false, true);
			return true;
		}
	}

}
