package im.gexin.talk.d.name;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Recipient;
import im.gexin.talk.d.db.DatabaseTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Suggests recipients for a new message: the chosen numbers are looked up in the stored group
 * members, and the other members of every group holding all of them are sent back to the pages
 * as UI update {@link #UI_RESULT} with "v" (the caller's version tag), "p" (numbers) and "n"
 * (names).
 */
public class GroupMemberQuery {

	/** UI update code of a suggestion reply. */
	public static final int UI_RESULT = 84;

	private static GroupMemberQuery instance;

	/** The numbers already chosen; they are never suggested. */
	private final Set excluded = new LinkedHashSet();

	public static GroupMemberQuery getInstance() {
		if (instance == null) {
			instance = new GroupMemberQuery();
		}
		return instance;
	}

	/** Adds one chosen number and queries with all the chosen ones. */
	public synchronized void queryByPhone(String phone, int version) {
		if (phone != null) {
			excluded.add(phone);
		}
		query(version);
	}

	/** Replaces the chosen numbers and queries with them. */
	public synchronized void queryByPhones(String[] phones, int version) {
		excluded.clear();
		if (phones != null) {
			for (String phone : phones) {
				excluded.add(phone);
			}
		}
		query(version);
	}

	public synchronized void clearExcluded() {
		excluded.clear();
	}

	private void query(int version) {
		GexinMainService service = GexinMainService.instance;
		if (service == null || excluded.isEmpty()) {
			return;
		}
		String[] phones = (String[]) excluded.toArray(new String[excluded.size()]);
		service.ioService.submit(new MemberQueryTask(service, phones, version), false, true);
	}

	static class MemberQueryTask extends DatabaseTask {
		final GexinMainService service;
		final String[] phones;
		final int version;

		MemberQueryTask(GexinMainService service, String[] phones, int version) {
			super(service);
			this.service = service;
			this.phones = phones;
			this.version = version;
		}

		@Override
		public void execute() {
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < phones.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			// the groups that hold every chosen number
			String[] args = new String[phones.length * 2 + 1];
			System.arraycopy(phones, 0, args, 0, phones.length);
			args[phones.length] = String.valueOf(phones.length);
			System.arraycopy(phones, 0, args, phones.length + 1, phones.length);
			cursor = db.rawQuery("select phone, name from groupmember where cID in"
					+ " (select cID from groupmember where phone in (" + marks
					+ ") group by cID having count(distinct phone) = cast(? as integer))"
					+ " and phone not in (" + marks + ") group by phone order by min(id)", args);
			ArrayList numbers = new ArrayList();
			ArrayList names = new ArrayList();
			while (cursor.moveToNext()) {
				// a member without a stored name takes the one of its number (Recipient.getName)
				Recipient member = new Recipient();
				member.setAddress(cursor.getString(0));
				member.setName(cursor.getString(1));
				numbers.add(member.getAddress());
				names.add(member.getName());
			}
			cursor.close();
			Bundle bundle = new Bundle();
			bundle.putInt("v", version);
			bundle.putStringArray("p", (String[]) numbers.toArray(new String[numbers.size()]));
			bundle.putStringArray("n", (String[]) names.toArray(new String[names.size()]));
			service.sendUiUpdate(UI_RESULT, bundle);
		}
	}
}
