package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.d.net.HttpTask;

/**
 * Traffic statistics (cmd 43): the bytes the app moved over the mobile network and over wifi
 * (UI 72, "gprs" and "wifi").
 */
public class ReloadAction extends BaseTaskHandler {

    public ReloadAction(GexinMainService service) {
        super(service);
    }

    @Override
    public void run() {
        finish();
    }

    @Override
    public void cleanup() {
        Bundle b = new Bundle();
        b.putLong("gprs", HttpTask.sentBytesMobile + HttpTask.receivedBytesMobile);
        b.putLong("wifi", HttpTask.sentBytes + HttpTask.receivedBytes);
        service.sendUiUpdate(72, b);
    }
}
