/*
 * Turns task events from the contact extraction into messages for the ContactSyncTask handler,
 * which drives the progress dialog. onEventValue sends code 0 with the total, so the dialog opens
 * with that maximum. Each onEventStep adds its count to a running total and sends it as code 1. An
 * error sends code 8 with a failure text chosen by the task's mode.
 */
package im.gexin.talk.contacts;

import android.os.Message;

import com.gexin.im.R;

import tina.core.task.schedule.TaskEvent;
import tina.core.task.schedule.TaskEventListener;

final class ContactBackupListener implements TaskEventListener {

    final ContactSyncTask task;
    /**
     * Running sum of step counts; onEventValue resets it so that a new total starts from zero.
     */
    int progress;

    ContactBackupListener(ContactSyncTask task) {
        this.task = task;
    }

    @Override
    public final void onEvent(TaskEvent type) {
        if (type == TaskEvent.error) {
            Message message = new Message();
            message.what = 8;
            switch (task.mode) {
                case uploadContacts:
                    message.obj = task.appContext.getString(R.string.contacts_backup_failed);
                    break;
                case downloadContacts:
                    message.obj = task.appContext.getString(R.string.contacts_recovery_failed);
                    break;
            }
            task.handler.sendMessage(message);
        }
    }

    @Override
    public final void onEventValue(TaskEvent type, int value) {
        progress = 0;
        Message message = new Message();
        message.what = 0;
        switch (task.mode) {
            case uploadContacts:
                // The handler uses arg1 to pick the dialog title: 1 gives the backup title, 2 the
                // recovery title.
                message.arg1 = 1;
                break;
            case downloadContacts:
                message.arg1 = 2;
                break;
        }
        // Kept on the task so that the code 3 success text can quote it.
        task.backupCount = value;
        message.arg2 = value;
        task.handler.sendMessage(message);
    }

    @Override
    public final void onEventStep(TaskEvent type, int count) {
        Message message = new Message();
        message.what = 1;
        // Example: steps of 10 and then 15 send 10 and then 25.
        progress += count;
        message.arg2 = progress;
        task.handler.sendMessage(message);
    }
}
