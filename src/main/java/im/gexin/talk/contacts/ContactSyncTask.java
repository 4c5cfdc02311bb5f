/*
 * Runs a contact backup or restore as a singleton that listens to IoService sessions. startSync or
 * startDownload submits a contact extraction and registers this object as a validator, and
 * checkSession then reacts to each session. An extraction result either ends the backup or starts
 * paged transfers. Each AuthRequest reply advances pageIndex until pageCount pages are done, and
 * in download mode an authorized reply with a code launches a ContactRestoreTask whose restored
 * session ends the run. Every stage is reported to ContactSyncHandler as numbered messages, and
 * the dialog's button cancels or closes the run through onClick.
 */
package im.gexin.talk.contacts;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.gexin.im.R;
import com.gexin.im.ui.progress.ImProgressDialog;

import im.gexin.talk.task2.FileHelper;

import im.gexin.talk.d.net.ProgressListener;

import im.gexin.talk.protocol.auth.AuthRequest;

import tina.core.contact.ContactExtractTask;
import tina.core.contact.ContactRestoreTask;
import tina.core.contact.ContactSession;
import tina.core.io.IoService;
import tina.core.task.AbstractTask;
import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;

public class ContactSyncTask extends AbstractTask implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        ProgressListener, TaskValidator {

    /**
     * Extraction task of the current run in both modes; cancel marks it finished.
     */
    protected Task uploadTask;
    protected Task restoreTask;

    /**
     * Transfer for the current page only; startTransfer replaces it for each page.
     */
    protected ContactsSyncTask transferTask;
    public static long taskId = -8923343452334L;
    /** Address of the contacts backup server. */
    public static String syncUrl = "http://sync.messenger.example/api.php";
    /**
     * Created lazily by getInstance and kept until reset, so the first caller's context stays in
     * use.
     */
    private static ContactSyncTask instance;
    /**
     * Set by cancel; it makes checkSession ignore sessions and isRunnable report false.
     */
    private boolean cancelled;
    /**
     * Passed to submit for extraction tasks only; the restore is submitted with -1.
     */
    private int timeout = 7000;

    /**
     * Number of pages reported by the extracted session, while pageIndex counts from zero; a run
     * with 3 pages transfers indexes 0, 1 and 2.
     */
    int pageCount;
    int pageIndex;
    /**
     * Last value from onProgress, passed to each transfer as its offset.
     */
    int actionType;

    ContactSyncMode mode;
    ContactSyncAction action;

    /**
     * Shared with ContactSyncHandler, which creates it on code 0; onClick sets it back to null.
     */
    ImProgressDialog progressDialog;

    /**
     * Totals reported by the listeners' onEventValue and quoted in the success messages.
     */
    int backupCount;
    int recoveredCount;

    ContactSyncHandler handler;
    private String backupName;
    private String backupPath;

    private boolean backupFinished;
    private boolean recoveryFinished;
    private boolean compareFinished;
    /**
     * Blocks a new start until the dialog button clears it in onClick; resetState does not touch
     * it.
     */
    private boolean running;
    private boolean resultReceived;

    final Context appContext;

    public ContactSyncTask(Context context) {
        appContext = context;
        handler = new ContactSyncHandler(this);
    }

    /**
     * Returns a local-contacts account only when the lowercased manufacturer name contains a fixed
     * name, and null otherwise; the result goes to ContactRestoreTask as the target account.
     */
    public static Account getLocalContactsAccount(Context context) {
        Account contactsAccount = null;
        if (android.os.Build.MANUFACTURER.toLowerCase().contains("sony")) {
            contactsAccount = new Account("Phone contacts", "com.sonyericsson.localcontacts");
        }

        return contactsAccount;
    }

    public static ContactSyncTask getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncTask(context);
        }

        return instance;
    }

    public static final void reset() {
        instance = null;
    }

    /**
     * Clears the per-run flags and counters and deletes temporary files; mode, pageIndex and
     * running are set by the callers instead.
     */
    private final void resetState() {
        cancelled = false;
        backupName = null;
        backupPath = null;
        backupFinished = false;
        compareFinished = false;
        resultReceived = false;
        recoveryFinished = false;
        pageCount = 0;
        actionType = 0;
        FileHelper.deleteTempFiles(appContext);
    }

    @Override
    public void onProgress(int type) {
        actionType = type;
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void startUpload(String accountName, String backupMeta) {
        startSync(accountName, backupMeta, ContactSyncAction.upload);
    }

    /**
     * Builds one AuthRequest for the page at pageIndex and submits it; the reply returns to
     * checkSession as an AuthRequest session, which calls this method again for the next page.
     */
    void startTransfer(String accountName, String backupMeta, int type) {
        AuthRequest request = new AuthRequest(syncUrl, mode);
        transferTask = new ContactsSyncTask(appContext, this, request, accountName, backupMeta);
        transferTask.setOffset(type);
        transferTask.setPackageInfo(pageIndex, pageCount);
        // the package's reply comes back as a session: listen again after remove(this)
        IoService.getInstance().addValidator(this);
        IoService.getInstance().submit(transferTask, false, true);
    }

    /**
     * Starts a backup unless one is running. The mode is always upload here, and only the upload
     * action submits an extraction, whose progress goes through a ContactBackupListener.
     */
    public void startSync(String accountName, String backupMeta, ContactSyncAction action) {
        // it hears the sessions of the backup (extracted contacts, packages moved)
        IoService.getInstance().addValidator(this);
        if (running) {
            return;
        }
        resetState();
        this.backupName = accountName;
        this.backupPath = backupMeta;
        mode = ContactSyncMode.uploadContacts;
        this.action = action;
        switch (action) {
            case upload:
                uploadTask = new ContactExtractTask(appContext);
                IoService.getInstance().submit(uploadTask, true, timeout, -1, (byte) 0, null, new ContactBackupListener(this), 0, null);
                break;
        }
        // Set after submitting, so a second call is turned away until onClick clears it.
        running = true;
    }

    /**
     * Returns true only where it has just started the next page or the restore, and false
     * otherwise. finishedBefore holds the state from before this session, so the completion step
     * at the end runs once, on the change to finished.
     */
    @Override
    public boolean checkSession(TaskSession session, TaskService authService) {
        if (cancelled) {
            return false;
        }
        boolean finishedBefore = backupFinished || recoveryFinished;

        if (session instanceof ContactSession) {
            ContactSession vcard = (ContactSession) session;
            if (vcard.isExtracted()) {
                switch (mode) {
                    case uploadContacts:
                        resultReceived = true;
                        // No changed contacts means there is nothing to upload, so the backup ends
                        // at once with the count from the extraction.
                        if (vcard.changedCount == 0) {
                            backupFinished = true;
                            Message message = new Message();
                            message.what = 3;
                            message.obj = new String[]{Integer.toString(backupCount)};
                            handler.sendMessage(message);

                            IoService.getInstance().remove((Object) this);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);

                            // The validator is removed before startTransfer, which adds it again
                            // so the page reply is heard.
                            IoService.getInstance().remove((Object) this);

                            pageCount = vcard.packageCount;
                            pageIndex = 0;
                            startTransfer(backupName, backupPath, actionType);
                        }
                        break;
                    // In download mode the extraction serves as the comparison step: code 4 shows
                    // the comparing text, and then the pages are fetched.
                    case downloadContacts:
                        resultReceived = true;
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);

                        IoService.getInstance().remove((Object) this);

                        pageCount = vcard.packageCount;
                        pageIndex = 0;
                        startTransfer(backupName, backupPath, actionType);
                        break;
                }
            } else if (vcard.isRestored()) {
                recoveryFinished = true;
                Message message = new Message();
                message.what = 7;
                message.obj = new String[]{Integer.toString(recoveredCount)};
                handler.sendMessage(message);

                IoService.getInstance().remove((Object) this);
            }
            // Released after every ContactSession branch, including those that start a transfer.
            vcard.release();
        } else if (session instanceof AuthRequest) {
            if (mode == ContactSyncMode.uploadContacts) {
                AuthRequest request = (AuthRequest) session;
                Message message = new Message();
                if (request.uploaded) {
                    pageIndex++;
                    // Example: with pageCount 3, the replies for pages 0 and 1 start the next
                    // page, and the reply for page 2 raises pageIndex to 3, which ends the backup.
                    if (pageIndex <= (pageCount - 1)) {
                        // more packages left to send
                        startTransfer(backupName, backupPath, actionType);
                        return true;
                    }
                    backupFinished = true;
                    message.what = 3;
                    message.obj = new String[]{Integer.toString(backupCount)};
                } else {
                    message.what = 8;
                    message.obj = appContext.getString(R.string.contacts_backup_failed);
                }

                handler.sendMessage(message);
                IoService.getInstance().remove((Object) this);
            } else {
                AuthRequest request = (AuthRequest) session;
                Message message = new Message();

                // An authorized reply decides the restore: a nonzero code starts
                // ContactRestoreTask with that code, and zero means there is nothing to restore,
                // which is reported as success with a count of 0.
                if (request.authorized) {
                    if (request.code != 0) {
                        IoService.getInstance().remove((Object) this);
                        Account account = getLocalContactsAccount(appContext);
                        restoreTask = new ContactRestoreTask(appContext, request.code, account);
                        // the restore's end comes back as a session too
                        IoService.getInstance().addValidator(this);
                        IoService.getInstance().submit(restoreTask, true, -1, -1, (byte) 0, null, new ContactRecoveryListener(this), 0, null);
                        return true;
                    } else {
                        recoveryFinished = true;
                        message.what = 7;
                        message.obj = new String[]{Integer.toString(0)};
                        handler.sendMessage(message);
                    }
                } else if (request.downloaded) {
                    pageIndex++;
                    if (pageIndex <= (pageCount - 1)) {
                        // more packages left to fetch
                        startTransfer(backupName, backupPath, actionType);
                        return true;
                    } else {
                        recoveryFinished = true;
                        message.what = 7;
                        message.obj = new String[]{Integer.toString(recoveredCount)};
                        handler.sendMessage(message);
                    }
                } else {
                    message.what = 8;
                    message.obj = appContext.getString(R.string.contacts_recovery_failed);
                    handler.sendMessage(message);
                }
            }
        }

        // the command that started it (BackupContactsTask, ContactsRecoveryTask) hears the end
        if (!finishedBefore && (backupFinished || recoveryFinished)) {
            IoService.getInstance().submit(this);
            IoService.getInstance().shutdown();
        }
        return false;
    }

    @Override
    public final boolean isRunnable() {
        return !cancelled;
    }

    @Override
    public final boolean checkTask(Task authTask, TaskService authService) {
        return false;
    }

    @Override
    public final int getProgress() {
        return 65556;
    }

    /**
     * Follows the same sequence as startSync, but in download mode. The extraction also reports
     * through a ContactBackupListener, which sends arg1 2 so the dialog gets the recovery title.
     */
    public void startDownload(String accountName, String backupMeta) {
        // it hears the sessions of the restore (extracted contacts, packages moved)
        IoService.getInstance().addValidator(this);
        if (running) {
            return;
        }

        resetState();
        this.backupName = accountName;
        this.backupPath = backupMeta;
        mode = ContactSyncMode.downloadContacts;
        uploadTask = new ContactExtractTask(appContext);
        IoService.getInstance().submit(uploadTask, true, timeout, -1, (byte) 0, null, new ContactBackupListener(this), 0, null);

        running = true;
    }

    public final boolean isBackupFinished() {
        return backupFinished;
    }

    public final boolean isResultReceived() {
        return resultReceived;
    }

    public final boolean isRecoveryFinished() {
        return recoveryFinished;
    }

    public final boolean isCompareFinished() {
        return compareFinished;
    }

    /**
     * Stops every task the run holds: the extraction and the restore are marked finished, and the
     * page transfer is aborted if it is executing or marked finished if it is not.
     */
    public final void cancel() {
        cancelled = true;
        if (uploadTask != null) {
            uploadTask.markFinished();
        }

        if (restoreTask != null) {
            restoreTask.markFinished();
        }

        if (transferTask != null) {
            if (transferTask.isExecuting()) {
                transferTask.abort();
            } else {
                transferTask.markFinished();
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int view) {
        ImProgressDialog progress = (ImProgressDialog) dialog;
        if (mode == ContactSyncMode.uploadContacts) {
            if (!isBackupFinished()) {
                cancel();
            }
        } else if (mode == ContactSyncMode.downloadContacts) {
            if (!isRecoveryFinished()) {
                cancel();
            }
        }
        running = false;
        progress.forceDismiss();
        progressDialog = null;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        uploadTask = null;
        restoreTask = null;
        transferTask = null;
    }

    @Override
    public long getPriority() {
        return taskId;
    }
}
