// Part of the stand-ins for Android's providers (CallLogProvider, ContactsProvider, MmsProvider,
// SmsProvider): each keeps its tables in one in-memory SQLite database of its own.
package standin;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

abstract class SqliteProvider extends ContentProvider {

	/** The last one made of each provider; a new one closes its database (each registering makes a new one). */
	private static final Map current = new HashMap();

	protected SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		synchronized (current) {
			SqliteProvider last = (SqliteProvider) current.put(getClass(), this);
			if (last != null) last.db.close();
		}
		db = SQLiteDatabase.create(null);
		createTables();
		return true;
	}

	/** Creates the provider's tables in db. */
	protected abstract void createTables();

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The condition, and the caller's selection when there is one. */
	static String and(String condition, String selection) {
		return selection == null || selection.length() == 0 ? condition
				: condition + " and (" + selection + ")";
	}

	void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
