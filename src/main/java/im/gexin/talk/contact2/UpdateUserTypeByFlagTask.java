/*
 * Database task that clears flag 7 in the userType of the Contact row for a phone. It reads the
 * row, applies the change through a Conversation, and writes the new flags back only when
 * removeFlag reports a change.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.d.db.DatabaseTask;

class UpdateUserTypeByFlagTask extends DatabaseTask {

    final ContactManager contactManager;
    final String phone;

    UpdateUserTypeByFlagTask(ContactManager contactmanager, Context context, String s) {
        super(context);
        contactManager = contactmanager;
        phone = s;
    }

    @Override
    public void execute() {
        cursor = db.rawQuery("select id,userType from Contact where phone=?", new String[] {
            phone
        });
        int i = 0;
        boolean flag = false;
        int j = -1;
        // Only the first matching row is read; with no row, flag stays false and nothing is
        // written.
        if(cursor.moveToFirst())
        {
            i = cursor.getInt(0);
            int k = cursor.getInt(1);
            Conversation conversation = new Conversation(i, phone);
            conversation.setFlags(k);
            flag = conversation.removeFlag(7);
            j = conversation.getFlags();
        }
        cursor.close();
        // No write happens when removeFlag returns false.
        if(flag)
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("usertype", Integer.valueOf(j));
            // The row is addressed by the id read from the query, not by phone.
            db.update("Contact", contentvalues, "id=?", new String[] {
                String.valueOf(i)
            });
        }
    }
}
