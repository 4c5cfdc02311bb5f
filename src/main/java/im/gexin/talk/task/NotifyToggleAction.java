package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.c.setting.SwitchRequest;

/**
 * Turns a weibo service on or off (cmd 41; item 1 private messages, 2 the newspaper): the server's
 * lists become the settings (UI 50), or a failure says which (UI 85).
 */
public class NotifyToggleAction extends HttpCommand {

    boolean value;
    int item;

    public NotifyToggleAction(GexinMainService service, boolean value, int item) {
        super(service);
        this.value = value;
        this.item = item;
    }

    @Override
    public void run() {
        send(new SwitchRequest(BasicDataManager.getSetBindsUrl("110005"), item, value));
    }

    @Override
    public void cleanup() {
        if (success) {
            service.sendUiUpdate(50, null);
        } else {
            Bundle b = new Bundle();
            b.putInt("item", item);
            b.putBoolean("value", value);
            service.sendUiUpdate(85, b);
        }
    }
}
