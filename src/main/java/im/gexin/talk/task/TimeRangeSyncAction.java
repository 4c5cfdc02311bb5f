package im.gexin.talk.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.SmsMessageStore;

import java.util.Calendar;

/**
 * Message statistics of this month (cmd 32): the texts that went through the server (kind 0,
 * "gexinMsgCount") and the SMS the phone sent, less the rows the app keeps there of those texts
 * ("smsMsgCount"), UI 70; UI 71 when they cannot be counted.
 */
public class TimeRangeSyncAction extends DatabaseCommand {

    int appCount = -1;
    int smsCount = -1;

    /** The pages give no times ("sTime", "eTime" stay -1): the month so far is counted. */
    public TimeRangeSyncAction(GexinMainService service, long startTime, long endTime) {
        super(service);
    }

    static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public void run() {
        submitLoad();
    }

    @Override
    void load(SQLiteDatabase db) {
        String since = String.valueOf(monthStart());
        Cursor cursor = db.rawQuery("select count(*) from message where status = 2 and messageType = 0 and time >= ?", new String[] { since });
        try {
            if (cursor.moveToFirst())
                appCount = cursor.getInt(0);
        } finally {
            cursor.close();
        }
        cursor = service.getContentResolver().query(SmsMessageStore.CONTENT_URI, new String[] { "_id" },
                "type = 2 and date >= ? and (subject is null or subject <> ?)", new String[] { since, String.valueOf(1000000) }, null);
        if (cursor != null) {
            smsCount = cursor.getCount();
            cursor.close();
        }
    }

    @Override
    public void cleanup() {
        if (appCount >= 0 && smsCount >= 0) {
            Bundle b = new Bundle();
            b.putInt("gexinMsgCount", appCount);
            b.putInt("smsMsgCount", smsCount);
            service.sendUiUpdate(70, b);
        } else {
            service.sendUiUpdate(71, null);
        }
    }
}
