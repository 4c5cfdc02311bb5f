/*
 * Singleton database listener that owns the groupmember table. onCreate sets up the table, its
 * index on cID and two triggers, and loadMembers reads the rows back into a conversation's
 * participants. toContentValues maps a Recipient to the same four columns that loadMembers reads,
 * field for field.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Recipient;

public class GroupMemberTable implements DatabaseListener {
	private static GroupMemberTable instance;
	
	private GroupMemberTable(GexinMainService service){}
	
	/**
	 * The service argument is accepted but not kept, and only the first call creates the instance.
	 */
	public static GroupMemberTable getInstance(GexinMainService service){
		if(instance == null)
			instance = new GroupMemberTable(service);
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL("CREATE TABLE if not exists groupmember (id integer primary key, cID integer, phone text, name text)");
	    db.execSQL("CREATE INDEX if not exists idx_group_cID on  groupmember (cID)");
	    // Deleting a Contact row removes its members. Inserting a member stores its id in config
	    // row 31.
	    db.execSQL("CREATE TRIGGER if not exists trg_after_del_contact AFTER DELETE on Contact BEGIN delete from groupmember where cID = old.id ; END");
	    db.execSQL("CREATE TRIGGER if not exists trg_after_insert_groupmember AFTER INSERT on groupmember BEGIN update config set value = new.id where id = 31; END");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {}

	@Override
	public void onRowsLoaded(SQLiteDatabase db, Cursor cursor) {}

	public static ContentValues toContentValues(Recipient recipient) {
		ContentValues values = new ContentValues();
		// id is taken from getCreatedAt and cID from getType, matching the setters that
		// loadMembers uses on the same columns.
		values.put("id", Integer.valueOf(recipient.getCreatedAt()));
		values.put("cID", Integer.valueOf(recipient.getType()));
		values.put("phone", recipient.getAddress());
		values.put("name", recipient.getName());
		return values;
	}

	public void loadMembers(SQLiteDatabase db, Conversation conversation) {
		// Members are loaded only for a non-null conversation whose isBlocked() is true, queried
		// by its conversation id. The array is sized from the cursor count before the rows are
		// read.
		if ((conversation != null) && (conversation.isBlocked())) {
			Cursor cursor = db
					.rawQuery(
							"SELECT id, cID, phone, name FROM groupmember WHERE cid=?",
							new String[] { String.valueOf(conversation
									.getConversationId()) });
			if (cursor != null) {
				Recipient[] recipients = new Recipient[cursor
						.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					Recipient recipient = new Recipient();
					recipient.setCreatedAt(cursor.getInt(0));
					recipient.setType(cursor.getInt(1));
					recipient.setAddress(cursor.getString(2));
					recipient.setName(cursor.getString(3));
					recipients[(i++)] = recipient;
				}
				conversation.setParticipants(recipients);
				cursor.close();
			}
		}
	}
}
