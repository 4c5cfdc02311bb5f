package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.protocol.verify.VerifyCodeResponse;
import im.gexin.talk.sms.SmsPermissionManager;

import tina.core.message.SendMessageTask;

/**
 * Registration (cmd 18): the server gives the number and the text of the registering SMS, which
 * goes out behind the register agreement (message id -832213); UI 52, or 51 when the server does
 * not answer.
 */
public class SessionSyncTask extends HttpCommand {

    public SessionSyncTask(GexinMainService service) {
        super(service);
    }

    @Override
    public void run() {
        send(new VerifyCodeResponse(BasicDataManager.getCheckRegisterUrl()));
    }

    @Override
    public void cleanup() {
        if (success) {
            VerifyCodeResponse code = (VerifyCodeResponse) request;
            SendMessageTask smt = SendMessageTask.create(service, service.handler, -832213, code.number, code.text, -1);
            SmsPermissionManager.getInstance().handleDialogResult(smt);
            service.sendUiUpdate(52, null);
        } else {
            Bundle b = new Bundle();
            b.putInt("errorId", -1);
            service.sendUiUpdate(51, b);
        }
    }
}
