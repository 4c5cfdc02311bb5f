/*
 * Background database step that writes each prepared row into the "message" table with replace, so
 * a row whose key already exists is overwritten; GroupSmsTask submits it with one row per
 * participant.
 */
package im.gexin.talk.task;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class GroupMessageInsertTask extends DatabaseTask {

    final GroupSmsTask owner;

    GroupMessageInsertTask(GroupSmsTask o, Context ctx, ContentValues[] l) {
        super(ctx, l);
        this.owner = o;
    }

    @Override
    public void execute() {
        for (ContentValues cv : valuesArray) {
            db.replace("message", null, cv);
        }
    }
}
