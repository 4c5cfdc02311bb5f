// Stand-in for Android's call log provider (content://call_log/calls), which Robolectric lacks:
// one SQLite table with the columns the app reads. Register it with
// Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogProvider extends ContentProvider {

	public static final String AUTHORITY = CallLog.AUTHORITY;

	private static final int CALLS = 1, CALL_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "calls", CALLS);
		MATCHER.addURI(AUTHORITY, "calls/#", CALL_ID);
	}

	/** The last one made; a new one closes its database (each registering makes a new one). */
	private static CallLogProvider current;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		synchronized (CallLogProvider.class) {
			if (current != null) current.db.close();
			current = this;
		}
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calls (_id integer primary key autoincrement, number text,"
				+ " date integer, duration integer default 0, type integer, new integer default 1,"
				+ " name text, numbertype integer, numberlabel text)");
		return true;
	}

	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) != CALL_ID) return selection;
		String condition = "_id = " + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? condition
				: condition + " and (" + selection + ")";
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
		notifyChange();
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) return 0;
		int count = db.update("calls", values, where(uri, selection), selectionArgs);
		if (count > 0) notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) return 0;
		int count = db.delete("calls", where(uri, selection), selectionArgs);
		if (count > 0) notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CallLog.CONTENT_URI, null);
	}
}
