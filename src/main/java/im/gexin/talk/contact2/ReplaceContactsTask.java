/*
 * Database task that writes a contact and its group members with replace, so existing rows with
 * the same keys are overwritten.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class ReplaceContactsTask extends DatabaseTask {

    final ContactManager contactManager;

    ReplaceContactsTask(ContactManager contactmanager, Context context, ContentValues acontentvalues[]) {
        super(context, acontentvalues);
        contactManager = contactmanager;
    }

    // the first row is the contact itself, the rest are its group members
    @Override
    public void execute() {
        // A null or empty array writes nothing, and an array of one row writes only the Contact
        // row with no groupmember rows.
        if(valuesArray == null)
            return;
        if(valuesArray.length > 0)
            db.replace("Contact", null, valuesArray[0]);
        for(int i = 1; i < valuesArray.length; i++)
            db.replace("groupmember", null, valuesArray[i]);

    }
}
