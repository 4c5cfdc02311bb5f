/*
 * Marks the service as waiting for network, which makes the heartbeat and connection-check tasks
 * stand down. It then submits the server url with its first "socket" replaced by "disConnect".
 */
package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.ResourceHolder;

public class DisconnectTask extends BaseTaskHandler {

    public DisconnectTask(GexinMainService service) {
        super(service);
    }

    @Override
    public void run() {
        service.waitingForNetwork = true;
        service.ioService.submit(ResourceHolder.serverUrl.replaceFirst("socket", "disConnect"), 0, null);
        finish();
    }

    @Override
    public void cleanup() {

    }

}
