package com.igexin.increment.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the increment module: the queue of BI records waiting for upload (biinfo), the apps
 * being downloaded (appinfo, see AppInfoDao) and the state of the last app list upload (applist).
 */
public class BasicDataHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "increment.db";
	private static final int DB_VERSION = 1;

	// MD5 of the app list last uploaded, and when it was uploaded
	public static String appListKey = "";
	public static long lastUploadAppListTime = 0;

	private SQLiteDatabase db;

	public BasicDataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		db = getWritableDatabase();
		Cursor cursor = db.query("applist", null, "id = ?", new String[] { "1" }, null, null, null);
		if (cursor.moveToFirst()) {
			appListKey = cursor.getString(cursor.getColumnIndex("appListKey"));
			lastUploadAppListTime = cursor.getLong(cursor.getColumnIndex("lastUploadTime"));
		}
		cursor.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS biinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS appinfo (id INTEGER PRIMARY KEY, name TEXT, pkgname TEXT, versionName TEXT,"
				+ " versionCode INTEGER, updateType TEXT, url TEXT, logo TEXT, description TEXT, fullSize INTEGER,"
				+ " diffSize INTEGER, taskid TEXT, sendId TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS applist (id INTEGER PRIMARY KEY, appListKey TEXT, lastUploadTime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private SQLiteDatabase getDatabase() {
		if (db == null || !db.isOpen())
			db = getWritableDatabase();
		return db;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs);
	}

	public long insert(String table, ContentValues values) {
		return getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Saves appListKey and lastUploadAppListTime.
	 */
	public void write2DB() {
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("appListKey", appListKey);
		values.put("lastUploadTime", lastUploadAppListTime);
		insert("applist", values);
	}

	public void closeSQLiteDatabase() {
		if (db != null && db.isOpen())
			db.close();
		db = null;
	}
}
