/*
 * Calls FriendManager.removeFriend with the account and flag, keeps its boolean result, and after
 * finish reports UI update 35 when it returned true and 36 otherwise.
 */
package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.FriendManager;

public class SetFlagTask extends BaseTaskHandler {

    String account;

    byte flag;

    boolean result;

    public SetFlagTask(GexinMainService service, String account, byte flag) {
        super(service);
        this.account = account;
        this.flag = flag;
    }

    @Override
    public void run() {
        result = FriendManager.getInstance().removeFriend(account, flag);
        finish();
    }

    @Override
    public void cleanup() {
        service.sendUiUpdate(result ? 35 : 36, null);
    }

}
