package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.protocol.update.UpdateResponse;

/**
 * Update check (cmd 25): a new version opens the update dialog (UI 41); a check asked for by the
 * user without one says so (UI 42). The automatic check at the service's start keeps a new version
 * for the pages' cmd -1, which replays it as UI 40, and asks the pages for it (UI 0).
 */
public class SyncSettingAction extends HttpCommand {

    boolean manual;

    public SyncSettingAction(GexinMainService service, boolean manual) {
        super(service);
        this.manual = manual;
    }

    @Override
    public void run() {
        send(new UpdateResponse(BasicDataManager.getUpdateUrl(!manual)));
    }

    @Override
    public void cleanup() {
        UpdateResponse update = (UpdateResponse) request;
        if (success && update.status >= 0 && !manual) {
            BasicDataManager.updateDownloadUrl = update.downloadUrl;
            BasicDataManager.updateDescription = update.message;
            BasicDataManager.statusFlags = (byte) (update.status == 1 ? 2 : 1);
            service.sendUiUpdate(0, null);
        } else if (success && update.status >= 0) {
            Bundle b = new Bundle();
            b.putBoolean("isForce", update.status == 1);
            b.putString("desc", update.message);
            b.putString("url", update.downloadUrl);
            b.putBoolean("manual", manual);
            service.sendUiUpdate(41, b);
        } else if (manual) {
            service.sendUiUpdate(42, null);
        }
    }
}
