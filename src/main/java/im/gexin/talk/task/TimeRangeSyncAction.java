package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.d.net.HttpTask;

/**
 * Traffic statistics (cmd 32): the bytes the app moved over the mobile network and over wifi
 * (UI 70, "gprs" and "wifi").
 */
public class TimeRangeSyncAction extends BaseTaskHandler {

    long startTime;
    long endTime;

    public TimeRangeSyncAction(GexinMainService service, long startTime, long endTime) {
        super(service);
        this.startTime = startTime;
        this.endTime = endTime;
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
        service.sendUiUpdate(70, b);
    }
}
