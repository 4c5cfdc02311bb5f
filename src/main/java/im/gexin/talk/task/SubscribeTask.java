/*
 * Submits two HTTP requests for the fixed app code "110006": an app-uid bind check and a binds
 * request parsed with the given response type. It finishes right away without waiting for either,
 * and cleanup has nothing to report.
 */
package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.d.c.setting.AppUidCheckResponse;
import im.gexin.talk.d.c.setting.ResponseType;
import im.gexin.talk.d.c.setting.SwitchResponse;

public class SubscribeTask extends BaseTaskHandler {

    public SubscribeTask(GexinMainService service) {
        super(service);
    }

    @Override
    public void run() {
        HttpTask checkTask = new HttpTask(new AppUidCheckResponse(BasicDataManager.getCheckAppBindUrl("110006"), "110006"));
        // Both tasks are queued back to back, and their responses are handled by the response
        // objects they carry, not by this class.
        service.ioService.submit(checkTask, false, true);

        HttpTask bindsTask = new HttpTask(new SwitchResponse(BasicDataManager.getBindsUrl("110006"),
                ResponseType.TAOBAO_SAVEJSON));
        service.ioService.submit(bindsTask, false, true);
        finish();
    }

    @Override
    public void cleanup() {

    }

}
