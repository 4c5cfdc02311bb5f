package im.gexin.talk.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.SmsMessageStore;
import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseTask;

import java.util.Calendar;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * Message statistics of this month (cmd 32): the messages the app sent ("gexinMsgCount") and the
 * SMS the phone sent ("smsMsgCount"), UI 70; UI 71 when they cannot be counted.
 */
public class TimeRangeSyncAction extends BaseTaskHandler {

    CommandTask counted;
    int appCount = -1;
    int smsCount = -1;

    long startTime;
    long endTime;

    public TimeRangeSyncAction(GexinMainService service, long startTime, long endTime) {
        super(service);
        this.startTime = startTime;
        this.endTime = endTime;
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
        counted = new CommandTask(0);
        service.ioService.submit(new CountTask(this, service, counted), false, true);
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        if (session != counted)
            return true;
        finish();
        return false;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        if (!(task instanceof CountTask) || ((CountTask) task).followUp != counted)
            return true;
        finish();
        return false;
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

    static class CountTask extends DatabaseTask {
        final TimeRangeSyncAction owner;

        CountTask(TimeRangeSyncAction owner, Context context, CommandTask followUp) {
            super(context, followUp);
            this.owner = owner;
        }

        @Override
        public void execute() {
            String since = String.valueOf(monthStart());
            cursor = db.rawQuery("select count(*) from message where status = 2 and time >= ?", new String[] { since });
            if (cursor.moveToFirst())
                owner.appCount = cursor.getInt(0);
            cursor.close();
            cursor = owner.service.getContentResolver().query(SmsMessageStore.CONTENT_URI, new String[] { "_id" },
                    "type = 2 and date >= ?", new String[] { since }, null);
            if (cursor != null)
                owner.smsCount = cursor.getCount();
        }
    }
}
