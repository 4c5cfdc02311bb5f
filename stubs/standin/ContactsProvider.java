// Stand-in for Android's contacts provider (ContactsContract, authority com.android.contacts), which
// Robolectric lacks: raw contacts, data rows, the contacts they make, groups, phone lookup and
// contact photos, over SQLite, with only the URIs and columns the app uses. Register it with
// Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY).
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends SqliteProvider {

	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	static final String NAME = "vnd.android.cursor.item/name";
	static final String PHONE = "vnd.android.cursor.item/phone_v2";
	static final String PHOTO = "vnd.android.cursor.item/photo";

	private static final int RAW_CONTACTS = 1, RAW_CONTACT_ID = 2, DATA = 3, DATA_ID = 4,
			PHONES = 5, PHONE_LOOKUP = 6, CONTACTS = 7, CONTACT_ID = 8, CONTACT_PHOTO = 9,
			CONTACT_LOOKUP = 10, CONTACT_LOOKUP_ID = 11, GROUPS = 12, GROUP_ID = 13;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
		MATCHER.addURI(AUTHORITY, "data", DATA);
		MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
		MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(AUTHORITY, "contacts/lookup/*", CONTACT_LOOKUP);
		MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
		MATCHER.addURI(AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(AUTHORITY, "groups/#", GROUP_ID);
	}

	@Override
	protected void createTables() {
		db.execSQL("create table contacts (_id integer primary key autoincrement, lookup text,"
				+ " starred integer default 0, times_contacted integer default 0,"
				+ " last_time_contacted integer default 0)");
		db.execSQL("create table raw_contacts (_id integer primary key autoincrement,"
				+ " contact_id integer, account_name text, account_type text,"
				+ " deleted integer default 0, starred integer default 0,"
				+ " times_contacted integer default 0, last_time_contacted integer default 0)");
		StringBuilder data = new StringBuilder("create table data (_id integer primary key"
				+ " autoincrement, raw_contact_id integer, mimetype text,"
				+ " is_primary integer default 0, is_super_primary integer default 0,"
				+ " data_version integer default 0");
		for (int i = 1; i <= 14; i++) {
			data.append(", data").append(i).append(" text");
		}
		data.append(", data15 blob)");
		db.execSQL(data.toString());
		db.execSQL("create table groups (_id integer primary key autoincrement, title text,"
				+ " notes text, account_name text, account_type text, group_visible integer"
				+ " default 1, deleted integer default 0, dirty integer default 0)");
		// a contact's name: its structured name, else its first number
		String displayName = "coalesce((select d.data1 from data d join raw_contacts r on"
				+ " d.raw_contact_id = r._id where r.contact_id = c._id and d.mimetype = '" + NAME
				+ "' limit 1), (select d.data1 from data d join raw_contacts r on"
				+ " d.raw_contact_id = r._id where r.contact_id = c._id and d.mimetype = '" + PHONE
				+ "' limit 1))";
		String photoId = "(select d._id from data d join raw_contacts r on d.raw_contact_id = r._id"
				+ " where r.contact_id = c._id and d.mimetype = '" + PHOTO + "' limit 1)";
		db.execSQL("create view view_contacts as select c._id as _id, c.lookup as lookup,"
				+ " c.starred as starred, c.times_contacted as times_contacted,"
				+ " c.last_time_contacted as last_time_contacted, " + displayName
				+ " as display_name, " + photoId + " as photo_id from contacts c");
		StringBuilder view = new StringBuilder("create view view_data as select d._id as _id,"
				+ " d.raw_contact_id as raw_contact_id, d.mimetype as mimetype,"
				+ " d.is_primary as is_primary, d.is_super_primary as is_super_primary,"
				+ " d.data_version as data_version");
		for (int i = 1; i <= 15; i++) {
			view.append(", d.data").append(i).append(" as data").append(i);
		}
		view.append(", d.data1 as number, d.data2 as type, d.data3 as label,"
				+ " r.contact_id as contact_id, r.account_name as account_name,"
				+ " r.account_type as account_type, c.lookup as lookup,"
				+ " c.display_name as display_name, c.starred as starred,"
				+ " c.times_contacted as times_contacted,"
				+ " c.last_time_contacted as last_time_contacted, c.photo_id as photo_id"
				+ " from data d join raw_contacts r on d.raw_contact_id = r._id"
				+ " join view_contacts c on r.contact_id = c._id");
		db.execSQL(view.toString());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			cursor = db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case RAW_CONTACT_ID:
			cursor = db.query("raw_contacts", projection, and("_id = " + ContentUris.parseId(uri), selection),
					selectionArgs, null, null, sortOrder);
			break;
		case DATA:
			cursor = db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case DATA_ID:
			cursor = db.query("view_data", projection, and("_id = " + ContentUris.parseId(uri), selection),
					selectionArgs, null, null, sortOrder);
			break;
		case PHONES:
			cursor = db.query("view_data", projection, and("mimetype = '" + PHONE + "'", selection),
					selectionArgs, null, null, sortOrder);
			break;
		case PHONE_LOOKUP: {
			// contacts holding the number, compared on its digits
			String digits = digits(uri.getLastPathSegment());
			String[] columns = projection != null ? projection : new String[] { "_id", "display_name" };
			StringBuilder sql = new StringBuilder("select ");
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) sql.append(", ");
				String column = columns[i];
				sql.append(column.equals("_id") ? "contact_id as _id" : column);
			}
			sql.append(" from view_data where mimetype = '" + PHONE + "' and replace(replace(replace("
					+ "replace(number, ' ', ''), '-', ''), '(', ''), ')', '') in (?, ?, ?)"
					+ " group by contact_id");
			cursor = db.rawQuery(sql.toString(), new String[] { digits, "+86" + digits,
					digits.startsWith("+86") ? digits.substring(3) : digits });
			break;
		}
		case CONTACTS:
			cursor = db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case CONTACT_ID:
			cursor = db.query("view_contacts", projection, and("_id = " + ContentUris.parseId(uri), selection),
					selectionArgs, null, null, sortOrder);
			break;
		case CONTACT_PHOTO:
			cursor = db.rawQuery("select d.data15 as data15 from data d join raw_contacts r on"
					+ " d.raw_contact_id = r._id where r.contact_id = ? and d.mimetype = '" + PHOTO
					+ "' limit 1", new String[] { uri.getPathSegments().get(1) });
			break;
		case CONTACT_LOOKUP:
		case CONTACT_LOOKUP_ID:
			cursor = db.query("view_contacts", projection, "lookup = ?",
					new String[] { uri.getPathSegments().get(2) }, null, null, sortOrder);
			break;
		case GROUPS:
			cursor = db.query("groups", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case GROUP_ID:
			cursor = db.query("groups", projection, and("_id = " + ContentUris.parseId(uri), selection),
					selectionArgs, null, null, sortOrder);
			break;
		default:
			return null;
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS: {
			// every raw contact makes its own contact
			ContentValues contact = new ContentValues();
			contact.putNull("lookup");
			long contactId = db.insert("contacts", null, contact);
			contact.put("lookup", "lk" + contactId);
			db.update("contacts", contact, "_id = " + contactId, null);
			ContentValues raw = new ContentValues(values);
			raw.put("contact_id", contactId);
			id = db.insert("raw_contacts", null, raw);
			break;
		}
		case DATA:
			id = db.insert("data", null, values);
			break;
		case GROUPS:
			id = db.insert("groups", null, values);
			notifyGroups();
			return ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
		default:
			return null;
		}
		notifyData();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			count = db.update("raw_contacts", values, selection, selectionArgs);
			break;
		case DATA:
			count = db.update("data", values, selection, selectionArgs);
			break;
		case DATA_ID:
			count = db.update("data", values, and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
			break;
		case GROUPS:
			count = db.update("groups", values, selection, selectionArgs);
			notifyGroups();
			return count;
		case GROUP_ID:
			count = db.update("groups", values, and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
			notifyGroups();
			return count;
		default:
			return 0;
		}
		notifyData();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			count = deleteRawContacts(selection, selectionArgs);
			break;
		case RAW_CONTACT_ID:
			count = deleteRawContacts(and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
			break;
		case CONTACT_ID:
			count = deleteRawContacts("contact_id = " + ContentUris.parseId(uri), null);
			break;
		case CONTACT_LOOKUP:
		case CONTACT_LOOKUP_ID:
			count = deleteRawContacts("contact_id in (select _id from contacts where lookup = ?)",
					new String[] { uri.getPathSegments().get(2) });
			break;
		case DATA:
			count = db.delete("data", selection, selectionArgs);
			break;
		case DATA_ID:
			count = db.delete("data", and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
			break;
		case GROUPS:
			count = db.delete("groups", selection, selectionArgs);
			notifyGroups();
			return count;
		case GROUP_ID:
			count = db.delete("groups", and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
			notifyGroups();
			return count;
		default:
			return 0;
		}
		notifyData();
		return count;
	}

	/** Deletes the raw contacts, their data rows and the contacts left without raw contacts. */
	private int deleteRawContacts(String selection, String[] selectionArgs) {
		db.delete("data", "raw_contact_id in (select _id from raw_contacts"
				+ (selection != null ? " where " + selection : "") + ")", selectionArgs);
		int count = db.delete("raw_contacts", selection, selectionArgs);
		db.delete("contacts", "_id not in (select contact_id from raw_contacts)", null);
		return count;
	}

	private void notifyData() {
		notifyChange(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "data_version"));
	}

	private void notifyGroups() {
		notifyChange(Uri.withAppendedPath(ContactsContract.Groups.CONTENT_URI, "dirty"));
	}

	private static String digits(String number) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || (c == '+' && out.length() == 0)) out.append(c);
		}
		return out.toString();
	}
}
