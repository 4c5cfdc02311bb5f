/*
 * Drives the ContactSyncTask progress dialog from numbered messages posted by the task and its
 * listeners. Code 0 creates and shows the dialog, and codes 1 and 6 move the bar. Codes 2, 4 and 5
 * change the stage text and mode, while 3, 7 and 8 show a final text and relabel the positive
 * button. The dialog is a field of the task, so the handler and the task share it, and the task
 * sets it to null when the button is clicked.
 */
package im.gexin.talk.contacts;

import android.os.Handler;
import android.os.Message;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.progress.ImProgressDialog;

import java.text.MessageFormat;

final class ContactSyncHandler extends Handler {

    final ContactSyncTask syncTask;

    ContactSyncHandler(ContactSyncTask syncTask) {
        // The no-argument Handler constructor binds to the looper of the thread that creates the
        // task, so messages are handled on that thread.
        super();
        this.syncTask = syncTask;
    }

    @Override
    public void handleMessage(Message message) {
        // Without the main activity there is no window to host the dialog, so every message is
        // dropped.
        if(GexinMainActivity.getInstance()==null) return;
        // Only code 0 can create the dialog, so later codes that arrive after the dialog was
        // closed and nulled are ignored.
        if (message.what != 0 && syncTask.progressDialog == null) {
            return;
        }
        switch (message.what) {
            case 0:
                // An existing dialog is reused, so a second code 0 only resets its title, button
                // and maximum.
                if (syncTask.progressDialog == null) {
                    syncTask.progressDialog = new ImProgressDialog(GexinMainActivity.getInstance());
                }
                String title = "";
                switch (message.arg1) {
                    case 1:
                        title = syncTask.appContext.getString(R.string.contacts_backup_title);
                        break;
                    case 2:
                        title = syncTask.appContext.getString(R.string.contacts_recovery_title);
                        break;
                }
                syncTask.progressDialog.setButton(syncTask.appContext.getString(R.string.cancel), syncTask);
                syncTask.progressDialog.setOnDismissListener(syncTask);
                // arg2 is the total sent by onEventValue; for example, 120 contacts give a bar
                // with a maximum of 120.
                syncTask.progressDialog.showProgress(title, 1, message.arg2, syncTask.appContext.getString(R.string.contacts_extracting));
                break;
            case 1:
                syncTask.progressDialog.setProgress(message.arg2);
                break;
            case 2:
                syncTask.progressDialog.setMax(0);
                syncTask.progressDialog.setMode(0);
                syncTask.progressDialog.updateMessage(syncTask.appContext.getString(R.string.contacts_backuping));
                break;
            case 3:
                syncTask.progressDialog.setMode(-1);
                // obj holds the backup count as a one-element String array, and MessageFormat
                // fills the success text's placeholders from it.
                String[] formatArgs = (String[]) message.obj;
                syncTask.progressDialog.updateMessage(MessageFormat.format(syncTask.appContext.getString(R.string.contacts_backup_success), formatArgs));
                // -1 is the value of DialogInterface.BUTTON_POSITIVE; a click on that button
                // reaches ContactSyncTask.onClick, which closes the dialog.
                syncTask.progressDialog.getButton(-1).setText(syncTask.appContext.getString(R.string.ok));
                break;
            case 4:
                syncTask.progressDialog.setMode(0);
                syncTask.progressDialog.updateMessage(syncTask.appContext.getString(R.string.contacts_comparing));
                break;
            case 5:
                syncTask.progressDialog.setMode(1);
                syncTask.progressDialog.updateMessage(syncTask.appContext.getString(R.string.contacts_recoverying));
                // The bar is zeroed before the new maximum is set, so extraction progress does not
                // carry over into the restore stage.
                syncTask.progressDialog.setProgress(0);
                syncTask.progressDialog.setMax(message.arg2);
                break;
            case 6:
                syncTask.progressDialog.setProgress(message.arg2);
                break;
            case 7:
                syncTask.progressDialog.setMode(-1);
                String[] formatArgs2 = (String[]) message.obj;
                syncTask.progressDialog.updateMessage(MessageFormat.format(syncTask.appContext.getString(R.string.contacts_recovery_success), formatArgs2));
                syncTask.progressDialog.getButton(-1).setText(syncTask.appContext.getString(R.string.ok));
                break;
            case 8:
                syncTask.progressDialog.setMode(-1);
                // Unlike codes 3 and 7, obj here is the plain failure string, not an array.
                syncTask.progressDialog.updateMessage((String) message.obj);
                syncTask.progressDialog.getButton(-1).setText(syncTask.appContext.getString(R.string.ok));
                break;
            default:
                break;
        }
    }
}
