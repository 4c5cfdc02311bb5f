/*
 * Database task that deletes Contact rows by id: the constructor hands its string array to the
 * base task, and execute binds the base task's columns field to the single id placeholder.
 */
package im.gexin.talk.contact2;

import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class DeleteContactsTask extends DatabaseTask {


    final ContactManager contactManager;

    DeleteContactsTask(ContactManager contactmanager, Context context, String as[]) {
        super(context, as);
        contactManager = contactmanager;
    }

    @Override
    public void execute() {
        db.delete("Contact", "id = ?", columns);
    }
}
