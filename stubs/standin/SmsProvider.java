// Stand-in for Android's SMS provider (content://sms), which Robolectric lacks: one SQLite table
// with the columns the app reads and writes; a row without a thread_id gets its address's thread.
// Register it with Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY).
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class SmsProvider extends SqliteProvider {

	public static final String AUTHORITY = "sms";
	public static final Uri CONTENT_URI = Uri.parse("content://sms");

	private static final int ALL = 1, ID = 2, BOX = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "#", ID);
		MATCHER.addURI(AUTHORITY, "*", BOX);
	}

	@Override
	protected void createTables() {
		db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer,"
				+ " address text, person integer, date integer, date_sent integer default 0,"
				+ " read integer default 0, seen integer default 0, status integer default -1,"
				+ " type integer, subject text, body text, service_center text,"
				+ " locked integer default 0, error_code integer default 0)");
	}

	/** The message box of content://sms/inbox and the like, as the type column. */
	private static String box(Uri uri) {
		String name = uri.getLastPathSegment();
		if ("inbox".equals(name)) return "type = 1";
		if ("sent".equals(name)) return "type = 2";
		if ("draft".equals(name)) return "type = 3";
		if ("outbox".equals(name)) return "type = 4";
		if ("failed".equals(name)) return "type = 5";
		if ("queued".equals(name)) return "type = 6";
		return null;
	}

	private static String where(Uri uri, String selection) {
		String condition;
		switch (MATCHER.match(uri)) {
		case ALL:
			return selection;
		case ID:
			condition = "_id = " + ContentUris.parseId(uri);
			break;
		case BOX:
			condition = box(uri);
			if (condition == null) return "0";
			break;
		default:
			return "0";
		}
		return and(condition, selection);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) return null;
		return db.query("sms", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (MATCHER.match(uri) == BOX && !row.containsKey("type")) {
			String box = box(uri);
			if (box != null) row.put("type", Integer.parseInt(box.substring(box.length() - 1)));
		}
		if (!row.containsKey("thread_id") || row.getAsLong("thread_id") == null
				|| row.getAsLong("thread_id") <= 0) {
			row.put("thread_id", Threads.idFor(row.getAsString("address")));
		}
		if (!row.containsKey("date")) row.put("date", System.currentTimeMillis());
		long id = db.insert("sms", null, row);
		if (id < 0) return null;
		notifyChange(CONTENT_URI);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update("sms", values, where(uri, selection), selectionArgs);
		if (count > 0) notifyChange(CONTENT_URI);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("sms", where(uri, selection), selectionArgs);
		if (count > 0) notifyChange(CONTENT_URI);
		return count;
	}
}
