/*
 * Caches contact records grouped by phone key and answers photo, display-name, raw-contact-id and
 * existence queries from that cache first, falling back to a phone lookup on the contacts
 * provider. addRecord fills the cache, and each ContactEntry keeps one primary record chosen by
 * score. mergeSearchInfos turns every primary into a SearchInfo and adds copies of the caller's
 * infos into one array. disable clears the cache and makes merging return null, and getInstance
 * hands out one shared instance.
 */
package tina.core.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import im.gexin.talk.contact2.ImageStorage;
import tokeep.jni.SearchInfo;
import tina.core.task.schedule.TaskTag;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps contact records by phone number and looks up contact photos, display
 * names and raw contact ids.
 */
public class AvatarLoader implements TaskTag {

	private static AvatarLoader instance = null;
	/**
	 * Maps a record's key to the ContactEntry holding every record added under that key.
	 */
	Map entries;
	/**
	 * mergeSearchInfos returns null while this is false; disable sets it false.
	 */
	public volatile boolean enabled;

	public static AvatarLoader getInstance() {

		return instance == null ? instance = new AvatarLoader() : instance;
	}

	public AvatarLoader() {

		entries = new HashMap();
	}

	public InputStream openPhotoStream(Context context, String searchText) {

		InputStream input = null;
		if (context == null || searchText == null) return input;

		// A stored image for the search text wins over the provider's contact photo.
		ImageStorage storage = ImageStorage.getInstance();
		if (storage != null) {
			input = storage.openImage(searchText);
			if (input != null) return input;
		}

		ContactEntry searchEntry = (ContactEntry) entries.get(searchText);
		Cursor cursor = null;
		Uri cUri;
		long tContactId;

		if (searchEntry != null) {
			// For a cached number the photo comes from the primary record's outer rank, which
			// ContactRecord fills with the contact id.
			tContactId = searchEntry.primary.getOuterRank();
			cUri = Uri.withAppendedPath(Contacts.CONTENT_URI,
					Uri.encode(Long.toString(tContactId)));
			input = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), cUri);
			return input != null ? input : null;
		} else {
			// Otherwise each contact id matched by the phone lookup is tried in order until one
			// has a photo; the result is null when none does or the query returns no cursor.
			cUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(searchText));
			cursor = context.getContentResolver().query(cUri,
					new String[] { PhoneLookup._ID.toString() }, null, null,
					null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					tContactId = cursor.getLong(0);
					cUri = Uri.withAppendedPath(Contacts.CONTENT_URI,
							Uri.encode(Long.toString(tContactId)));
					input = ContactsContract.Contacts
							.openContactPhotoInputStream(
									context.getContentResolver(), cUri);
					if (input != null) break;
				}
				cursor.close();
			}
		}
		return input;
	}

	public void clearAll() {

		if (entries == null || entries.isEmpty()) return;

		ContactEntry entry;
		for (Object object : entries.values()) {
			entry = (ContactEntry) object;
			if (entry != null && entry.isEmpty() == false)
				for (Object tmp : entry.records) ((ContactRecord) tmp).clearStrings();

			entry.records.clear();
		}
		entries.clear();
	}

	public void addRecord(ContactRecord record) {

		// Records without a key are dropped because the key is the map key.
		if (record == null || record.key == null) return;

		ContactEntry entry = (ContactEntry) entries.get(record.key);
		if (entry == null) {
			entry = new ContactEntry(this);
			entries.put(record.key, entry);
		}

		// pos is the binary search result from before insertion, so pos >= 0 means a record with
		// the same contact and raw contact ids was already present.
		int pos = entry.addRecord(record);
		// computeScore raises the entry's latestTimestamp and maxTier as a side effect, so it runs
		// exactly once per added record. Example on a new entry: a flagged record with weight 2, a
		// positive timestamp and tier 1 scores 1 + 5 + 3 + 11 + 31 = 51.
		int newComputeScore = entry.computeScore(record);

		entry.membershipBits |= record.membership;

		// A higher score wins, and a tie goes to the record with the larger contact id, but only
		// when the current primary's contact id is positive. For an entry's first record bestScore
		// is 0 and any score is at least 1, so the first test succeeds and primary, still null, is
		// never read.
		if (newComputeScore > entry.bestScore
				|| (newComputeScore == entry.bestScore
						&& entry.primary.getOuterRank() > 0
						&& record.getOuterRank() > entry.primary
								.getOuterRank())) {
			// An equal-ranked record already in the list is swapped for the new one, and the old
			// one's strings are cleared.
			if (pos >= 0) entry.replaceRecord(pos, record);
			entry.primary = record;
			entry.bestScore = newComputeScore;
		}
	}

	public SearchInfo[] mergeSearchInfos(SearchInfo[] infos, Context context) {

		if (!enabled || entries == null) return null;

		Collection avatarEntries = entries.values();
		ContactEntry entry;
		int avatarlength = avatarEntries.size();
		int phoneNumberlength = infos == null ? 0 : infos.length;
		int totalcount = avatarlength + phoneNumberlength;
		// One slot per cache entry plus one per caller info; each SearchInfo goes into the slot
		// given by the index that SearchInfo.create assigns after resetIndex.
		SearchInfo[] appendInfos = new SearchInfo[totalcount];
		SearchInfo avatarInfo, tmpSearchInfo;
		Iterator itInfo = avatarEntries.iterator();
		SearchInfo phoneNumberSearchInoBuffer8;

		SearchInfo.resetIndex();
		while (itInfo.hasNext()) {
			entry = (ContactEntry) itInfo.next();
			avatarInfo = SearchInfo.create(entry.primary.key,
					entry.primary.name);
			avatarInfo.userType = entry.userTypeBits;
			avatarInfo.memberShip = entry.membershipBits;
			avatarInfo.contact_id = entry.primary.getOuterRank();
			avatarInfo.rawContact_id = entry.primary.getInnerRank();
			// The primary record's weight is passed on as the photo id.
			avatarInfo.contact_photoid = entry.primary.weight;
			appendInfos[avatarInfo.index] = avatarInfo;

		}

		// With no caller infos only the cache entries are returned.
		if (infos == null) return appendInfos;
		for (int i = 0, length = infos.length; i < length; i++) {
			tmpSearchInfo = infos[i];
			// Caller infos are copied field by field into new SearchInfo objects rather than
			// stored as they are.
			phoneNumberSearchInoBuffer8 = SearchInfo.create(
					tmpSearchInfo.phoneNum, tmpSearchInfo.name);
			appendInfos[phoneNumberSearchInoBuffer8.index] = phoneNumberSearchInoBuffer8;
			phoneNumberSearchInoBuffer8.callPriority = tmpSearchInfo.callPriority;
			phoneNumberSearchInoBuffer8.msgPriority = tmpSearchInfo.msgPriority;
			phoneNumberSearchInoBuffer8.userType = tmpSearchInfo.userType;
			phoneNumberSearchInoBuffer8.memberShip = tmpSearchInfo.memberShip;
			phoneNumberSearchInoBuffer8.manualAdd = tmpSearchInfo.manualAdd;
		}

		return appendInfos;
	}

	public void disable() {

		enabled = false;
		clearAll();
	}

	/**
	 * Returns whether the number is cached or known to the contacts provider.
	 */
	public boolean hasContact(Context context, String phoneNumber) {

		if (context == null || phoneNumber == null) return false;
		if ((ContactEntry) entries.get(phoneNumber) != null) return true;

		Uri entryUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor mCursor = context.getContentResolver().query(entryUri,
				new String[] { PhoneLookup._ID.toString() }, null, null, null);
		if (mCursor == null) return false;
		boolean found = mCursor.moveToFirst();
		mCursor.close();
		return found;
	}

	public String lookupDisplayName(Context context, String phoneNumber) {

		if (context == null || phoneNumber == null) return "";

		ContactEntry entry = (ContactEntry) entries.get(phoneNumber);
		Cursor cursor;
		Uri uri;

		// A cached number yields its primary's name, otherwise the provider's display name; if
		// nothing matches, the number itself comes back.
		if (entry != null)
			phoneNumber = entry.primary != null ? entry.primary.name
					: phoneNumber;
		else {
			uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			cursor = context.getContentResolver().query(uri,
					new String[] { PhoneLookup.DISPLAY_NAME }, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) phoneNumber = cursor.getString(0);
				cursor.close();
			}
		}

		return phoneNumber;
	}

	public int lookupRawContactId(Context context, String searchStr) {

		if (context == null || searchStr == null || "".equals(searchStr))
			return -1;

		int rawContactId;
		ContactEntry entry = (ContactEntry) entries.get(searchStr);

		// Only the cache is consulted: an unknown number gives -1, otherwise the primary's inner
		// rank, which holds the raw contact id.
		rawContactId = entry != null && entry.primary != null ? entry.primary
				.getInnerRank() : -1;

		return rawContactId;
	}

	public Set getKeys() {

		// Returns the map's live key view, or null rather than an empty set when nothing is
		// cached.
		return entries == null || entries.isEmpty() ? null : entries.keySet();
	}
}
