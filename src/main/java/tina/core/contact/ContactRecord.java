package tina.core.contact;

/**
 * ContactRecord stores the data fields for accessed contact.
 */
public class ContactRecord extends AbstractContactQueryTask implements
		Comparable {

	String key;
	String name;
	long membership;
	long timestamp;
	int weight;
	int tier;
	int flags;
	boolean flagged;

	/**
	 * recordID is stored in pendingCount. contactID becomes the outer rank and rawContactID the
	 * inner rank (AvatarLoader reads them back as contact id and raw contact id).
	 */
	public ContactRecord(int recordID, int contactID, int rawContactID) {

		pendingCount = recordID;
		limitCount = rawContactID;
		offsetCount = contactID;
	}

	/**
	 * Compares by {@link #getOuterRank()}, then by {@link #getInnerRank()};
	 * returns -1 if <code>compareRecord</code> is <code>null</code>.
	 */
	public int compareRank(ContactRecord compareRecord) {

		// A null argument returns -1, so this record orders before null.
		if (compareRecord == null || offsetCount < compareRecord.offsetCount)
			return -1;
		if (offsetCount > compareRecord.offsetCount) return 1;
		if (limitCount < compareRecord.limitCount) return -1;
		if (limitCount > compareRecord.limitCount) return 1;
		return 0;
	}

	public void setFlag(int bitPostion) {

		// bitPostion must be 0 to 31. The bits are OR'ed into ContactEntry.userTypeBits.
		flags |= 0x1 << bitPostion;
	}

	@Override
	public int getProgress() {

		return 3074;
	}

	/**
	 * Compares this <code>ContactRecord</code> with the specified
	 * <code>Object</code> for order.
	 */
	@Override
	public int compareTo(Object compareObject) {

		return compareRank((ContactRecord) compareObject);
	}

	/** Clear this {@link #key} and {@link #name} string cached. */
	public void clearStrings() {

		key = null;
		name = null;
	}

	public int getOuterRank() {

		return offsetCount;
	}

	public int getInnerRank() {

		return limitCount;
	}
}
