package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.c.setting.SwitchRequest;

/**
 * Saves the Taobao lists the user picked (cmd 45, ids joined by commas): UI 58 when saved, 55
 * when not.
 */
public class ListSyncAction extends HttpCommand {

    String selected;

    public ListSyncAction(GexinMainService service, String selected) {
        super(service);
        this.selected = selected;
    }

    @Override
    public void run() {
        send(new SwitchRequest(BasicDataManager.getSetBindsUrl("110006"),
                ("lists=" + (selected == null ? "" : selected)).getBytes()));
    }

    @Override
    public void cleanup() {
        service.sendUiUpdate(success ? 58 : 55, null);
    }
}
