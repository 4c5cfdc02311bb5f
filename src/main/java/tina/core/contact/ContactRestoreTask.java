package tina.core.contact;

import android.accounts.Account;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import tina.core.io.IoService;
import tina.core.task.schedule.TaskEvent;

/**
 * Restores downloaded contacts: every vCard of the downloaded package files that the phone does
 * not hold yet (same name and number) is written into the contacts provider as a new raw
 * contact of the given account, then a {@link ContactSession} tells how many were written. The
 * listener gets the count of downloaded contacts (onEventValue) and one step per contact.
 */
public class ContactRestoreTask extends BackgroundTask {

	final int count;
	final Account account;

	public ContactRestoreTask(Context context, int count, Account account) {

		super(context);
		this.count = count;
		this.account = account;
	}

	@Override
	public int getProgress() {

		return -3065;
	}

	@Override
	public void begin() throws OperationApplicationException, RemoteException,
			IOException, InterruptedException {

		super.begin();
		ContactSession session = restore();
		IoService.getInstance().addTask(session);
		IoService.getInstance().shutdown();
	}

	public ContactSession restore() throws OperationApplicationException, RemoteException,
			IOException {

		if (listener != null) listener.onEventValue(TaskEvent.percent, count);
		Set existing = existingKeys();
		int restored = 0;
		for (int index = 0;; index++) {
			if (!ContactSession.packageFile(context, false, index).exists()) break;
			String text = new String(ContactSession.readPackage(context, false, index), "UTF-8");
			int start = text.indexOf("BEGIN:VCARD");
			while (start >= 0 && !cancelled && !finished) {
				int end = text.indexOf("END:VCARD", start);
				if (end < 0) break;
				ContactInfo info = new ContactInfo();
				info.parse(text.substring(start, end + "END:VCARD".length()));
				start = text.indexOf("BEGIN:VCARD", end);
				if (existing.contains(key(info.fullName, firstNumber(info)))) {
					if (listener != null) listener.onEventStep(TaskEvent.horizontal, 1);
					continue;
				}
				info.syncType = 2;
				RecordSyncer syncer = new RecordSyncer(context, info, account);
				syncer.setListener(listener);
				syncer.writeRawContact();
				existing.add(key(info.fullName, firstNumber(info)));
				restored++;
			}
		}
		return new ContactSession(false, restored, 0);
	}

	/** name|number of every number row the phone holds. */
	private Set existingKeys() {

		Set keys = new HashSet();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				keys.add(key(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return keys;
	}

	private static String firstNumber(ContactInfo info) {

		if (info.phones != null) {
			for (String[] phone : info.phones) {
				if (phone != null && phone[0] != null) return phone[0];
			}
		}
		return null;
	}

	private static String key(String name, String number) {

		return name + "|" + number;
	}
}
