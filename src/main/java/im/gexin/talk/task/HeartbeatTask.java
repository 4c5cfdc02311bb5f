package im.gexin.talk.task;

import com.gexin.im.GexinMainService;
import com.gexin.protocol.PairMessage;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.task2.StatusTask;
import im.gexin.talk.task3.DelayedTask;

class HeartbeatTask extends DelayedTask {
    HeartbeatTask(MessageTaskHandler handler, long delay) {
        super(delay);
        this.owner = handler;
    }

    final MessageTaskHandler owner;

    /**
     * Only while not synced (and not logged out), this resubmits the device and subscriber pair to
     * the socket url, with a StatusTask to take the outcome.
     */
    protected void execute() {
        if (!BasicDataManager.isSynced && !owner.service.waitingForNetwork) {
            owner.service.ioService.submit(ResourceHolder.serverUrl, 3,
                    GexinMainService.getIoHandler(), new PairMessage(BasicDataManager.deviceId,
                            BasicDataManager.subscriberId), false, 30, new StatusTask(owner.service));
        }
    }

    @Override
    public int getProgress() {
        return Integer.MIN_VALUE;
    }
}
