package tina.core.contact;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.CallLog;

import com.gexin.im.GexinMainService;

import java.io.IOException;

/**
 * Reads the phone's call log into {@link CallLogManager}, recounts the missed calls, lets the
 * contacts observer run again (CallLogObserver suspends it) and tells the pages (UI update 90).
 */
public class CallLogSyncTask extends BackgroundTask {

	public CallLogSyncTask(Context context) {

		super(context);
	}

	@Override
	public int getProgress() {

		return -3068;
	}

	@Override
	public void begin() throws OperationApplicationException, RemoteException,
			IOException, InterruptedException {

		super.begin();
		try {
			load();
		} finally {
			ObserverManager.resumeDataVersion();
		}
		if (GexinMainService.instance != null) GexinMainService.instance.postEvent(90, null);
	}

	/** Returns the number of calls read, or -1 when the provider gave no cursor. */
	public int load() {

		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
						CallLog.Calls.DURATION, CallLog.Calls.TYPE }, null, null,
				CallLog.Calls.DATE + " asc");
		if (cursor == null) return -1;

		CallLogManager manager = CallLogManager.getInstance();
		int count = 0;
		synchronized (manager) {
			manager.clear();
			try {
				// oldest first: addRecord puts each call in front of the ones before it
				while (cursor.moveToNext()) {
					CallRecord call = new CallRecord();
					call.callId = cursor.getString(0);
					call.number = cursor.isNull(1) ? "" : cursor.getString(1);
					call.date = cursor.getLong(2);
					call.duration = cursor.getInt(3);
					call.callType = cursor.getInt(4);
					manager.addRecord(call);
					count++;
				}
			} finally {
				cursor.close();
			}
		}
		CallLogManager.refreshMissedCount();
		return count;
	}
}
