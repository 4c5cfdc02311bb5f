package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.c.setting.BareRequest;

/**
 * Unbinds Sina weibo (cmd 17) or Taobao (cmd 24) on the server: UI 48 or 56 when done, 49 or 57
 * when not.
 */
public class UnbindWeiboAction extends HttpCommand {

    String appKey;
    WeiboType type;

    public UnbindWeiboAction(GexinMainService service, String appKey, WeiboType type) {
        super(service);
        this.appKey = appKey;
        this.type = type;
    }

    @Override
    public void run() {
        send(new BareRequest(BasicDataManager.getUnbindMobileUrl(appKey)));
    }

    @Override
    public void cleanup() {
        if (type == WeiboType.SINA) {
            if (success) {
                BasicDataManager.bindSina = false;
                service.dataStore.saveConfig(12, "bindSina", "false");
            }
            service.sendUiUpdate(success ? 48 : 49, null);
        } else {
            if (success) {
                BasicDataManager.bindQq = false;
                service.dataStore.saveConfig(16, "bindQq", "false");
            }
            service.sendUiUpdate(success ? 56 : 57, null);
        }
    }
}
