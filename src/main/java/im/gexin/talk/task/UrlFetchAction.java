package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.c.setting.AuthUrlResponse;

/**
 * Binding Taobao (cmd 23): the server's sign-in page opens in the web view (UI 54 with its url);
 * UI 55 when there is none.
 */
public class UrlFetchAction extends HttpCommand {

    public UrlFetchAction(GexinMainService service) {
        super(service);
    }

    @Override
    public void run() {
        send(new AuthUrlResponse(BasicDataManager.getUserAuthUrl("110006")));
    }

    @Override
    public void cleanup() {
        String url = success ? ((AuthUrlResponse) request).authUrl : null;
        if (url != null) {
            Bundle b = new Bundle();
            b.putString("url", url);
            service.sendUiUpdate(54, b);
        } else {
            service.sendUiUpdate(55, null);
        }
    }
}
