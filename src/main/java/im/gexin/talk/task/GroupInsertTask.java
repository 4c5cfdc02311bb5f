/*
 * Background database step for GroupSmsTask: it loads the conversation matching the owner's
 * groupKey and stores it on the owner, leaving the follow-up flags at -1 if the load is cut short
 * and setting 1 once it returns, which GroupSmsTask.onEvent checks.
 */
package im.gexin.talk.task;

import android.content.Context;

import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseTask;

class GroupInsertTask extends DatabaseTask {

    final GroupSmsTask owner;

    GroupInsertTask(GroupSmsTask o, Context c, CommandTask t) {
        super(c, t);
        this.owner = o;
    }

    @Override
    public void execute() {
        followUp.flags = -1;
        owner.conversation = owner.service.conversationStore.loadContactByPhone(db, cursor, owner.groupKey);
        followUp.flags = 1;
    }
}
