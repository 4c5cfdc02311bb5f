/*
 * Fetches a profile nickname with a NickRequest wrapped in an HttpTask and reports the outcome
 * from cleanup. onEvent records success or the request's status as the error code, and
 * onTaskFailed records code 3 when the HttpTask itself fails; both then finish. cleanup then
 * stores the account name and sends UI code 77 on success, or sends code 78 with the error code,
 * both carrying the constructor's flag as "b".
 */
package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.profile.NickRequest;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

public class ProfileLoadTask extends BaseTaskHandler {
    String account;
    NickRequest requestTask;
    Task connectTask;
    boolean notify;
    boolean success;
    byte errorCode;

    public ProfileLoadTask(GexinMainService service, String account, boolean noUi) {
        super(service);
        this.account = account;
        // The constructor's boolean flag is passed to the UI as "b" without change.
        this.notify = noUi;
    }

    @Override
    public void run() {
        requestTask = new NickRequest(BasicDataManager.getSetProfileUrl(), account);
        connectTask = new HttpTask(requestTask);
        service.ioService.submit(connectTask, false, true);
        // success starts false, so cleanup reports failure unless onEvent sees a successful
        // request.
        success = false;
    }

    @Override
    public void cleanup() {
        if (success) {
            BasicDataManager.getInstance().setGeName(account);
            Bundle b = new Bundle();
            b.putBoolean("b", notify);
            service.sendUiUpdate(77, b);
        } else {
            Bundle b = new Bundle();
            b.putByte("errorCode", errorCode);
            b.putBoolean("b", notify);
            service.sendUiUpdate(78, b);
        }
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        boolean ret = true;
        // Completion is matched on the NickRequest session, while transport failure is matched on
        // the HttpTask that wraps it.
        if (session == requestTask) {
            if (requestTask.success)
                success = true;
            else {
                success = false;
                errorCode = requestTask.status;
            }
            finish();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        boolean ret = true;
        if (task == connectTask) {
            success = false;
            errorCode = 3;
            finish();
            ret = false;
        }
        return ret;
    }
}
