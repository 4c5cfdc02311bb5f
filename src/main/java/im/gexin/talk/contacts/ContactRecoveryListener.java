/*
 * Reports the progress of the contact restore to the ContactSyncTask handler. onEventValue sends
 * code 5 with the number of contacts to restore, which zeroes the dialog's bar and sets its
 * maximum. Each onEventStep sends code 6 with the summed count so far, and an error sends code 8
 * with a failure text picked by mode.
 */
package im.gexin.talk.contacts;

import android.os.Message;

import com.gexin.im.R;

import tina.core.task.schedule.TaskEvent;
import tina.core.task.schedule.TaskEventListener;

final class ContactRecoveryListener implements TaskEventListener {

    final ContactSyncTask task;
    /**
     * Never reset here; it starts at zero because checkSession builds a new listener for each
     * restore it submits.
     */
    int progress;

    ContactRecoveryListener(ContactSyncTask task) {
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
        Message message = new Message();
        message.what = 5;
        // Stored so that the code 7 success message can report it.
        task.recoveredCount = value;
        message.arg2 = value;
        task.handler.sendMessage(message);
    }

    @Override
    public final void onEventStep(TaskEvent type, int count) {
        Message message = new Message();
        message.what = 6;
        progress += count;
        message.arg2 = progress;
        task.handler.sendMessage(message);
    }
}
