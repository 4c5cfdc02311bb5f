// Stand-in for Android's MMS provider (content://mms), which Robolectric lacks: messages, their
// addresses (mms/<id>/addr) and parts (mms/<id>/part, mms/part/<id>) over SQLite; a part's bytes
// are kept in a file of this stand-in and read and written through openFile. Register it with
// Robolectric.setupContentProvider(MmsProvider.class, MmsProvider.AUTHORITY).
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MmsProvider extends SqliteProvider {

	public static final String AUTHORITY = "mms";
	public static final Uri CONTENT_URI = Uri.parse("content://mms");

	private static final int ALL = 1, ID = 2, ADDR = 3, PARTS = 4, PART = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "#", ID);
		MATCHER.addURI(AUTHORITY, "#/addr", ADDR);
		MATCHER.addURI(AUTHORITY, "#/part", PARTS);
		MATCHER.addURI(AUTHORITY, "part/#", PART);
	}

	@Override
	protected void createTables() {
		db.execSQL("create table pdu (_id integer primary key autoincrement, thread_id integer,"
				+ " date integer, msg_box integer, read integer default 0, sub text,"
				+ " sub_cs integer, ct_t text, m_type integer, v integer, pri integer,"
				+ " d_rpt integer, m_size integer, m_id text, tr_id text, ct_l text, exp integer)");
		db.execSQL("create table addr (_id integer primary key autoincrement, msg_id integer,"
				+ " address text, type integer, charset integer)");
		db.execSQL("create table part (_id integer primary key autoincrement, mid integer,"
				+ " seq integer default 0, ct text, name text, chset integer, cd text, fn text,"
				+ " cid text, cl text, ctt_s integer, ctt_t text, _data text, text text)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (MATCHER.match(uri)) {
		case ALL:
			return db.query("pdu", projection, selection, selectionArgs, null, null, sortOrder);
		case ID:
			return db.query("pdu", projection, and("_id = " + ContentUris.parseId(uri), selection),
					selectionArgs, null, null, sortOrder);
		case ADDR:
			return db.query("addr", projection, and("msg_id = " + uri.getPathSegments().get(0), selection),
					selectionArgs, null, null, sortOrder);
		case PARTS:
			return db.query("part", projection, and("mid = " + uri.getPathSegments().get(0), selection),
					selectionArgs, null, null, sortOrder);
		case PART:
			return db.query("part", projection, and("_id = " + ContentUris.parseId(uri), selection),
					selectionArgs, null, null, sortOrder);
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		switch (MATCHER.match(uri)) {
		case ALL: {
			if (row.getAsLong("thread_id") == null || row.getAsLong("thread_id") <= 0) {
				row.put("thread_id", Threads.idFor(null));
			}
			long id = db.insert("pdu", null, row);
			notifyChange(CONTENT_URI);
			return ContentUris.withAppendedId(CONTENT_URI, id);
		}
		case ADDR: {
			row.put("msg_id", Long.parseLong(uri.getPathSegments().get(0)));
			long id = db.insert("addr", null, row);
			return Uri.parse("content://mms/" + uri.getPathSegments().get(0) + "/addr/" + id);
		}
		case PARTS: {
			row.put("mid", Long.parseLong(uri.getPathSegments().get(0)));
			long id = db.insert("part", null, row);
			return Uri.parse("content://mms/part/" + id);
		}
		default:
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case ALL:
			return db.update("pdu", values, selection, selectionArgs);
		case ID:
			return db.update("pdu", values, and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
		case PARTS:
			return db.update("part", values, and("mid = " + uri.getPathSegments().get(0), selection), selectionArgs);
		case PART:
			return db.update("part", values, and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
		default:
			return 0;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where;
		switch (MATCHER.match(uri)) {
		case ALL:
			where = selection;
			break;
		case ID:
			where = and("_id = " + ContentUris.parseId(uri), selection);
			break;
		default:
			return 0;
		}
		String ids = "select _id from pdu" + (where != null ? " where " + where : "");
		Cursor parts = db.rawQuery("select _id from part where mid in (" + ids + ")", selectionArgs);
		while (parts.moveToNext()) {
			partFile(parts.getLong(0)).delete();
		}
		parts.close();
		db.delete("part", "mid in (" + ids + ")", selectionArgs);
		db.delete("addr", "msg_id in (" + ids + ")", selectionArgs);
		int count = db.delete("pdu", where, selectionArgs);
		if (count > 0) notifyChange(CONTENT_URI);
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != PART) throw new FileNotFoundException(uri.toString());
		File file = partFile(ContentUris.parseId(uri));
		if (mode.contains("w") && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new FileNotFoundException(e.getMessage());
			}
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	/** The file holding a part's bytes. */
	private File partFile(long partId) {
		File dir = new File(getContext().getCacheDir().getParentFile(), "standin_mms_parts");
		dir.mkdirs();
		return new File(dir, "PART_" + partId);
	}
}
