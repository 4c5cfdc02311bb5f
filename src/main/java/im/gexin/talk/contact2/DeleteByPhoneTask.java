/*
 * Database task that deletes every row of the BlacklistManager's table whose phone column equals
 * the given phone, binding it as a query argument rather than splicing it into the clause.
 */
package im.gexin.talk.contact2;

import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class DeleteByPhoneTask extends DatabaseTask {

    final BlacklistManager manager;
    final String phone;

    DeleteByPhoneTask(BlacklistManager manager1, Context context, String s) {
        super(context);
        manager = manager1;
        phone = s;
    }

    @Override
    public void execute() {
        db.delete(manager.tableName, "phone=?", new String[] {
            phone
        });
    }
}
