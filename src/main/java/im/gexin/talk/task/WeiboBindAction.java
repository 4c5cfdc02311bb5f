package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.c.setting.TokenRequest;

/**
 * Binds the Sina weibo account the user signed in with (cmd 16): its token goes to the server;
 * bound, the settings show it (UI 45), else UI 46.
 */
public class WeiboBindAction extends HttpCommand {

    String appUid;
    String accessToken;
    String refreshToken;
    long expiresIn;

    public WeiboBindAction(GexinMainService service, String appUid, String accessToken, String refreshToken, long expiresIn) {
        super(service);
        this.appUid = appUid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    @Override
    public void run() {
        send(new TokenRequest(BasicDataManager.getBindMobileUrl("110005"), appUid, accessToken, refreshToken, Long.valueOf(expiresIn)));
    }

    @Override
    public void cleanup() {
        if (success) {
            BasicDataManager.bindSina = true;
            BasicDataManager.sinaExpires = System.currentTimeMillis() + expiresIn * 1000L;
            BasicDataManager.sinaExpiresStatus = true;
            service.dataStore.saveConfig(12, "bindSina", "true");
            service.dataStore.saveConfig(41, "sinaExpires", String.valueOf(BasicDataManager.sinaExpires));
            service.sendUiUpdate(45, null);
        } else {
            service.sendUiUpdate(46, null);
        }
    }
}
