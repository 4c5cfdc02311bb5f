package im.gexin.talk.contact2;

import java.util.Comparator;

import tokeep.jni.SearchInfo;

/**
 * Orders higher msgPriority first; ties go by ascending cOrder.
 */
class MsgPriorityComparator implements Comparator {

	final ContactSearcher sorter;

	MsgPriorityComparator(ContactSearcher sorter) {
		this.sorter = sorter;
	}

	public int compareMsgPriority(SearchInfo a, SearchInfo b) {
		// Two nulls are equal; otherwise a null first argument compares as -1 and a null second as 1, so nulls sort first.
		int i = (a == null && b == null) ? 0 : -1;
		if (a != null) {
			if (b == null) {
				i = 1;
			} else {
				if (a.msgPriority > b.msgPriority)
					i = -1;
				else if (a.msgPriority < b.msgPriority)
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
		return compareMsgPriority((SearchInfo) a, (SearchInfo) b);
	}

}
