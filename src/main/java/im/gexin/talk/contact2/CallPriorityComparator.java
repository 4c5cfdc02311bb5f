package im.gexin.talk.contact2;

import java.util.Comparator;

import tokeep.jni.SearchInfo;

/**
 * Orders higher callPriority first; ties go by ascending cOrder.
 */
class CallPriorityComparator implements Comparator {

	final ContactSearcher sorter;

	CallPriorityComparator(ContactSearcher sorter) {
		this.sorter = sorter;
	}

	public int compareCallPriority(SearchInfo a, SearchInfo b) {

		// A null first argument compares as -1 and a null second as 1 (two nulls compare
		// as 0), so nulls sort before entries.
		int i = (b == null) ? 0 : -1;
		if (a != null) {
			if (b == null) {
				i = 1;
			} else {
				if (a.callPriority > b.callPriority)
					i = -1;
				else if (a.callPriority < b.callPriority)
					i = 1;
				else
					i = 0;
				if (i != 0)
					return i;
				if (a.cOrder < b.cOrder)
					i = -1;
				else
					i = (a.cOrder > b.cOrder) ? 1 : 0;
			}
		}
		return i;
	}

	@Override
	public int compare(Object a, Object b) {
		return compareCallPriority((SearchInfo) a, (SearchInfo) b);
	}

}
