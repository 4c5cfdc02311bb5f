/*
 * Callbacks for a SQLite database being created, being opened, and having query rows handed over
 * as a Cursor along with the database.
 */
package im.gexin.talk.contact2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface DatabaseListener
{

    void onCreate(SQLiteDatabase sqlitedatabase);

    void onOpen(SQLiteDatabase sqlitedatabase);

    void onRowsLoaded(SQLiteDatabase sqlitedatabase, Cursor cursor);
}
