/*
 * Database task that writes one Contact row with replace, so a row clashing on a unique or primary
 * key is replaced rather than rejected.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class ReplaceContactTask extends DatabaseTask {

    final ContactManager contactManager;

    ReplaceContactTask(ContactManager contactmanager, Context context, ContentValues contentvalues) {
        super(context, contentvalues);
        contactManager = contactmanager;
    }

    @Override
    public void execute() {
        db.replace("Contact", null, values);
    }
}
