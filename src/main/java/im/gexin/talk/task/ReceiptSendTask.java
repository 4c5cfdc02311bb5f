/*
 * Same flow as MessageSendTask: fills the MessageTask payload's info by phone from the database,
 * then submits it to IoService and calls shutdown. The payload must be a MessageTask.
 */
package im.gexin.talk.task;

import android.content.Context;

import im.gexin.talk.task2.MessageTask;
import im.gexin.talk.d.db.DatabaseTask;

import tina.core.io.IoService;

class ReceiptSendTask extends DatabaseTask {
    ReceiptSendTask(MessageTaskHandler handler, Context context, Object o) {
        super(context, o);
        this.owner = handler;
    }

    final MessageTaskHandler owner;

    public void execute() {
        MessageTask task = (MessageTask) payload;
        task.info = owner.service.conversationStore.loadContactByPhone(db, cursor, task.phone);
        IoService.getInstance().submit(task);
        IoService.getInstance().shutdown();
    }
}
