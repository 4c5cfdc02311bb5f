/*
 * Stores one searchable contact (name, note, phone, flags, rank) and turns it into a SearchInfo.
 * The name is looked up by phone through ContactNameResolver, lazily in getName and afresh in
 * buildSearchInfo. The message priority comes from the matching conversation's received and sent
 * counts.
 */
package im.gexin.talk.contact;

import android.content.Context;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.ContactManager;
import im.gexin.talk.d.name.ContactNameResolver;

import tokeep.jni.SearchInfo;

public class SearchEntry {
	private String name;
	private String note;
	private String phone;
	private int sortKey;
	private boolean vip;
	private int level;
	private int flags;
	private int rank;

	public SearchEntry() {
	}
	
	// weighted message counts, used as the search message priority
	public final long computePriority(final int in, final int out) {
		// Shift binds looser than multiply, giving ((in*7 + out*5) * 675 << 7) / 233 in long
		// arithmetic; e.g. in 1, out 0 gives 604800 / 233 = 2595, and 0, 0 gives 0.
		return ((in * 7L + out * 5L) * 675L << 7) / 233L;
	}

	public void addFlag(final int index) {
		// e.g. addFlag(2) adds 4; the mask becomes SearchInfo.userType.
		flags |= (1 << index);
	}

	public String resolveName(final Context context) {
		name = ContactNameResolver.getInstance().getNameById(phone);
		return name;
	}

	public void clearCache() {
		name = null;
		note = null;
		phone = null;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setRank(final int rank) {
		this.rank = rank;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public int getRank() {
		return rank;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public void setNote(final String s) {
		// Null is ignored, so only clearCache resets the note.
		if (s != null) {
			note = s;
		}
	}

	public String getName() {
		if (name == null) {
			resolveName(GexinMainService.instance);
		}
		return name;
	}

	public void setSortKey(final int sortKey) {
		this.sortKey = sortKey;
	}

	public int getSortKey() {
		return sortKey;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isVip() {
		return vip;
	}

	public SearchInfo buildSearchInfo() {
		SearchInfo info = new SearchInfo();
		info.name = name;
		final String nameById = ContactNameResolver.getInstance().getNameById(phone);
		if (nameById != null) {
			info.name = nameById;
		}
		info.phoneNum = phone;
		info.userType = flags;
		long msgPriority;
		final Conversation contactByPhone = ContactManager.getInstance().getContactByPhone(phone);
		if (contactByPhone != null) {
			msgPriority = computePriority(contactByPhone.getRecvCount(), contactByPhone.getSentCount());
		} else {
			msgPriority = computePriority(0, 0);
		}
		info.msgPriority = msgPriority;
		// This one phone gets call priority 0, a message priority just below Long.MAX_VALUE and
		// the manual-add mark; phone must be non-null here.
		if (phone.equals("1725850000")) {
			info.callPriority = 0L;
			info.msgPriority = 9223372036854775805L;
			info.manualAdd = true;
		}
		return info;
	}

	public String getNote() {
		return note;
	}
}
