package tina.core.contact;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract.RawContacts;

import java.io.IOException;
import java.util.Iterator;

import tina.core.io.IoService;
import tina.core.task.schedule.TaskEvent;

/**
 * Extracts the phone's contacts for a backup: each contact is written as a vCard into package
 * files of {@link ContactSession#PACKAGE_SIZE} contacts, then a {@link ContactSession} tells how
 * many contacts and packages there are. The listener gets the total (onEventValue) and one step
 * per contact (onEventStep).
 */
public class ContactExtractTask extends BackgroundTask {

	public ContactExtractTask(Context context) {

		super(context);
	}

	@Override
	public int getProgress() {

		return -3066;
	}

	@Override
	public void begin() throws OperationApplicationException, RemoteException,
			IOException, InterruptedException {

		super.begin();
		ContactSession session = extract();
		IoService.getInstance().addTask(session);
		IoService.getInstance().shutdown();
	}

	public ContactSession extract() throws IOException {

		Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.DELETED + "=0", null,
				RawContacts._ID);
		if (cursor == null) throw new IOException("no contacts provider");
		int[] ids = new int[cursor.getCount()];
		int n = 0;
		while (cursor.moveToNext()) {
			ids[n++] = cursor.getInt(0);
		}
		cursor.close();
		if (listener != null) listener.onEventValue(TaskEvent.percent, ids.length);

		int packages = 0;
		for (int from = 0; from < ids.length; from += ContactSession.PACKAGE_SIZE) {
			if (cancelled || finished) break;
			int[] part = new int[Math.min(ContactSession.PACKAGE_SIZE, ids.length - from)];
			System.arraycopy(ids, from, part, 0, part.length);
			ContactBatch batch = new ContactLookupTask(context, part).loadContacts();
			StringBuffer text = new StringBuffer();
			if (batch != null) {
				for (Iterator it = batch.items.iterator(); it.hasNext();) {
					text.append(((ContactInfo) it.next()).serializeAll());
					if (listener != null) listener.onEventStep(TaskEvent.horizontal, 1);
				}
			}
			ContactSession.writePackage(context, true, packages, text.toString().getBytes("UTF-8"));
			packages++;
		}
		return new ContactSession(true, ids.length, packages);
	}
}
