package tina.core.contact;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ContactEntry stores the data fields for same contact.
 */
final class ContactEntry {

	ArrayList records;
	ContactRecord primary;
	final AvatarLoader owner;
	int bestScore, maxTier, userTypeBits;
	long membershipBits, latestTimestamp;

	ContactEntry(AvatarLoader owner) {

		this.owner = owner;
		records = new ArrayList(1);
	}

	/**
	 * Adds the record to the sorted {@link #records} if it is not there yet
	 * and returns its binary search index from before the insertion.
	 */
	public int addRecord(ContactRecord addedRecord) {

		// binarySearch requires records to be sorted, and sorting after each add keeps that.
		// Records with equal outer and inner ranks count as already present.
		int indexOf = Collections.binarySearch(records, addedRecord);
		if (indexOf < 0) {
			records.add(addedRecord);
			Collections.sort(records);
		}
		// Flags are OR'ed in even when the record was already present.
		if (addedRecord.flags != 0) userTypeBits |= addedRecord.flags;

		// The index refers to the list as it was before the insertion.
		return indexOf;
	}

	public void replaceRecord(int index, ContactRecord newRecord) {

		ContactRecord ret = (ContactRecord) records.get(index);
		records.set(index, newRecord);
		if (ret != null) ret.clearStrings();
	}

	public boolean isEmpty() {

		return records.isEmpty();
	}

	/** Compute the {@link ContactRecord}'s score. */
	public int computeScore(ContactRecord mRecord) {

		// Base 1, plus 5 if flagged, plus 3 for positive weight, plus 11 + bestScore for a newer
		// timestamp, plus 31 + bestScore for a higher tier. Example: bestScore 10, flagged, weight
		// 2, newer timestamp gives 1+5+3+21 = 30.
		int score = 1;
		if (mRecord.flagged) score += 5;
		if (mRecord.weight > 0) score += 3;
		if (mRecord.timestamp > latestTimestamp) {
			latestTimestamp = mRecord.timestamp;
			score += 11 + bestScore;
		}
		if (mRecord.tier > maxTier) {
			maxTier = mRecord.tier;
			score += 31 + bestScore;
		}
		return score;
	}
}
