package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.task2.TypedTask;

/**
 * Login (cmd 14) and reconnect (cmd -1): pairs with the messaging server again; without network a
 * TypedTask makes the message handler retry. resetRetries starts the retry delays from the
 * shortest again.
 */
public class ConnectAction extends BaseTaskHandler {

    boolean resetRetries;

    public ConnectAction(GexinMainService service, boolean resetRetries) {
        super(service);
        this.resetRetries = resetRetries;
    }

    @Override
    public void run() {
        service.waitingForNetwork = false;
        if (resetRetries)
            service.retryCount = 0;
        int result = service.connectNow();
        if (result == 1) {
            service.retryCount = 0;
        } else if (result == 0) {
            service.ioService.submit(new TypedTask());
            service.ioService.wakeUp();
        }
        finish();
    }

    @Override
    public void cleanup() {
    }
}
