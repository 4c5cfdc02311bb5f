/*
 * After its delay, tries to connect when the client is neither synced nor waiting for network. The
 * result of connectNow decides what follows: 1 resets the retry counter, 0 submits a TypedTask and
 * shuts the I/O service down, and any other value does nothing.
 */
package im.gexin.talk.task;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.task2.TypedTask;
import im.gexin.talk.task3.DelayedTask;

class ConnectionCheckTask extends DelayedTask {
    ConnectionCheckTask(MessageTaskHandler handler, long delay) {
        super(delay);
        this.owner = handler;
    }

    final MessageTaskHandler owner;

    protected void execute() {
        // waitingForNetwork is set by DisconnectTask, so after a deliberate disconnect this check
        // skips reconnecting.
        if (!(BasicDataManager.isSynced || owner.service.waitingForNetwork)) {
            int result = owner.service.connectNow();
            if (result == 1) {
                owner.service.retryCount = 0;
            } else if (result == 0) {
                owner.service.ioService.submit(new TypedTask());
                owner.service.ioService.shutdown();
            }
        }
    }

    @Override
    public int getProgress() {
        return Integer.MIN_VALUE;
    }

}
