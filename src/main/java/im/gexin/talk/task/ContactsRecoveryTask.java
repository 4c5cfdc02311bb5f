package im.gexin.talk.task;

import android.os.Message;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.auth.AuthRequest;

import tina.core.contact.ContactExtractTask;
import tina.core.contact.ContactRestoreTask;
import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * Restores the contacts backed up on the server (cmd 5) through the shared ContactSyncTask: UI 23
 * once they are written back, 24 when it fails.
 */
public class ContactsRecoveryTask extends BaseTaskHandler {
    private String userId;
    private String userData;
    private ContactSyncTask backupStore;
    boolean failed;

    public ContactsRecoveryTask(GexinMainService service, String encrypted) {
        super(service);
        backupStore = ContactSyncTask.getInstance(service);
        userId = Long.toString(BasicDataManager.sessionLast);
        userData = encrypted == null ? "" : encrypted;
    }

    @Override
    public void run() {
        backupStore.startDownload(userId, userData);
    }

    @Override
    public void cleanup() {
        service.sendUiUpdate(failed ? 24 : 23, null);
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        if (session.getProgress() != 65556)
            return true;
        if (backupStore.isResultReceived() && backupStore.isRecoveryFinished())
            finish();
        return false;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        if (task instanceof ContactExtractTask || task instanceof ContactRestoreTask
                || (task instanceof HttpTask && ((HttpTask) task).task instanceof AuthRequest)) {
            Message m = new Message();
            m.what = 8;
            m.obj = service.getString(R.string.contacts_recovery_failed);
            backupStore.sendMessage(m);
            failed = true;
            finish();
            return false;
        }
        return true;
    }
}
