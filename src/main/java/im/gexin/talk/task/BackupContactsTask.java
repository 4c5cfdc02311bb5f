/*
 * Starts a contact backup upload through the shared ContactSyncTask and ends the handler once the
 * upload is confirmed or a related task fails. The constructor captures the session id and
 * payload, run hands them to startUpload, and onEvent and onTaskFailed watch the task service for
 * the outcome. Both return false when they handle the event and true to let it pass on.
 */
package im.gexin.talk.task;

import android.os.Message;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.auth.AuthRequest;

import tina.core.contact.ContactExtractTask;
import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

public class BackupContactsTask extends BaseTaskHandler {
    private String userId;
    private String userData;
    private ContactSyncTask backupStore;

    public BackupContactsTask(GexinMainService service, String encrypted) {
        super(service);
        backupStore = ContactSyncTask.getInstance(service);
        // The session id is read once, at construction, and turned into decimal text; later
        // changes to sessionLast do not reach this upload.
        userId = Long.toString(BasicDataManager.sessionLast);
        // A null payload becomes an empty string, so startUpload never receives null.
        userData = encrypted == null ? "" : encrypted;
    }

    @Override
    public void run() {
        backupStore.startUpload(userId, userData);
    }

    @Override
    public void cleanup() {
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        boolean ret = true;
        // Events with progress code 65556 are always consumed, but the handler finishes only when
        // the store reports both a received result and a finished backup.
        if (session.getProgress() == 65556) {
            if (backupStore.isResultReceived() && backupStore.isBackupFinished()) {
                service.sendUiUpdate(21, null);
                finish();
            }
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        boolean ret = true;
        // Only a failed ContactExtractTask, or an HttpTask wrapping an AuthRequest, ends the
        // backup; the store gets message 8 carrying the localized failure text.
        if (task instanceof ContactExtractTask || (task instanceof HttpTask && ((HttpTask) task).task instanceof AuthRequest)) {
            Message m = new Message();
            m.what = 8;
            m.obj = service.getString(R.string.contacts_backup_failed);
            backupStore.sendMessage(m);
            finish();
            ret = false;
        }
        return ret;
    }
}
