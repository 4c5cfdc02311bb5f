/*
 * After its delay, sends UI update 2 through the owning handler's service, but only if the global
 * sync flag is set.
 */
package im.gexin.talk.task;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.task3.DelayedTask;

class ConnectedNotifyTask extends DelayedTask {
    ConnectedNotifyTask(MessageTaskHandler handler, long delay) {
        super(delay);
        this.owner = handler;
    }

    final MessageTaskHandler owner;

    protected void execute() {
        if (BasicDataManager.isSynced)
            owner.service.sendUiUpdate(2, null);
    }

    @Override
    public int getProgress() {
        return Integer.MIN_VALUE;
    }
}
