// Stand-in for Android's call log provider (content://call_log/calls), which Robolectric lacks:
// one SQLite table with the columns the app reads. Register it with
// Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY).
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogProvider extends SqliteProvider {

	public static final String AUTHORITY = CallLog.AUTHORITY;

	private static final int CALLS = 1, CALL_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "calls", CALLS);
		MATCHER.addURI(AUTHORITY, "calls/#", CALL_ID);
	}

	@Override
	protected void createTables() {
		db.execSQL("create table calls (_id integer primary key autoincrement, number text,"
				+ " date integer, duration integer default 0, type integer, new integer default 1,"
				+ " name text, numbertype integer, numberlabel text)");
	}

	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) != CALL_ID) return selection;
		return and("_id = " + ContentUris.parseId(uri), selection);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) return null;
		return db.query("calls", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != CALLS) return null;
		long id = db.insert("calls", null, values);
		notifyChange(CallLog.CONTENT_URI);
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) return 0;
		int count = db.update("calls", values, where(uri, selection), selectionArgs);
		if (count > 0) notifyChange(CallLog.CONTENT_URI);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) return 0;
		int count = db.delete("calls", where(uri, selection), selectionArgs);
		if (count > 0) notifyChange(CallLog.CONTENT_URI);
		return count;
	}
}
