/*
 * Keeps one static SQLiteDatabase shared by all callers, opened on demand and closed explicitly.
 */
package im.gexin.talk.d.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** 打开与关闭共享的数据库。 */
public class DatabaseHelper {
	
	/** 数据库。 */
	private static SQLiteDatabase database;
	public static String databaseName = "gxdb.db";
	
	/** 数据库未打开时打开或创建它；失败时返回原有的值。 */
	public static SQLiteDatabase getDatabase(Context context) {
		// The open is retried after closeDatabase or an outside close; if it throws, the old value
		// is returned, which can be null or a closed database.
		if( database == null || !database.isOpen())
			try {
				database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
			} catch (Exception e) {
				// ignore
			}
		
		return database;
	}
	
	/** 关闭数据库。 */
	public static void closeDatabase() {
		if( database != null ) {
			database.close();
			database = null;
		}
	}
}
