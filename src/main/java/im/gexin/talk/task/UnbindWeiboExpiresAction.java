package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.c.setting.BareRequest;

/**
 * The weibo token expired (cmd 46): the account is unbound here at once and on the server; the
 * settings then show it (UI 50).
 */
public class UnbindWeiboExpiresAction extends HttpCommand {

    String appKey;

    public UnbindWeiboExpiresAction(GexinMainService service, String appKey) {
        super(service);
        this.appKey = appKey;
    }

    @Override
    public void run() {
        BasicDataManager.bindSina = false;
        BasicDataManager.sinaExpires = 0L;
        BasicDataManager.sinaExpiresStatus = false;
        service.dataStore.saveConfig(12, "bindSina", "false");
        service.dataStore.saveConfig(41, "sinaExpires", "0");
        send(new BareRequest(BasicDataManager.getUnbindMobileUrl(appKey)));
    }

    @Override
    public void cleanup() {
        service.sendUiUpdate(50, null);
    }
}
