package tina.core.contact;

import com.gexin.im.ui.calllog.DialPage;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton that holds call records in memory, grouped by number, along with static missed-call
 * counters.
 */
public class CallLogManager {
	public static boolean firstRun = true;
	public static int missedBaseline = 0; // the baseline missed count number
	public static int missedCount = 0; // the number of missed calls
	
	// all call records, latest added first
	List callLogs =  new LinkedList();
	// the CallLogEntries grouped per number and call type
	List groupsToSave = new LinkedList();
	// entries keyed by number
	Map groupsByNumber = new TreeMap();

	// manager instance
	private static CallLogManager instance;

	CallLogManager(){
	}

	/**
	 * Age is a - b in milliseconds. For example, a 2-day-old call scores 1800, and a negative age
	 * scores 3600. The month bound needs 1000L because 2,592,000,000 exceeds the int range.
	 */
	private static int recencyScore(long b, long a) {
	  long diff = a - b;
	  if (diff < (1000 * 60 * 60 * 24)) { // within a day
	     return 3600;
	  } else if (diff < (1000 * 60 * 60 * 24 * 7)) { // within a week
	     return 1800;
	  } else if (diff < (1000L * 60 * 60 * 24 * 30)) { // within a month
	     return 600;
	  }
	  return 0;
	}
	/**
	 * Sums weighted duration plus recency over the user's calls, with weights 5, 7 and 3 for types
	 * 1, 2 and 3; other types add nothing. For example, one type-2 call of duration 60 made today
	 * gives 7*60 + 7*3600 = 25620. Returns 0 before the instance exists or for an unknown number.
	 */
	public static long getScore(String user, long now) {
		long score = 0;
		if (instance != null) {
			CallLogEntry o = (CallLogEntry) instance.groupsByNumber.get(user);
			if (o != null) {
				for (Iterator i = o.calls.iterator(); i.hasNext();) {
					CallRecord call = (CallRecord) i.next();
					switch (call.callType) {
					case 1:
						score = score + 5 * call.duration + 5 * recencyScore(call.date, now);
						break;

					case 2:
						score = score + 7 * call.duration + 7 * recencyScore(call.date, now);
						break;
					case 3:
						score = score + 3 * call.duration + 3 * recencyScore(call.date, now);
						break;
					}
				}
			}
		}
		return score;
	}

	// get the instance
	public static CallLogManager getInstance(){
		if (instance == null) {
			instance = new CallLogManager();
		}
		return instance;
	}

	// groups the calls of each number by call type
	public static List getCallGroups() {
		missedCount = 0;
		CallLogManager m = getInstance();

		// reset to avoid duplicating data
		if (!(m.groupsToSave.isEmpty())) {
			for (Iterator i = m.groupsToSave.iterator(); i.hasNext();) {
				CallLogEntry call = (CallLogEntry) i.next();
				if (call != null)
					call.reset();
			}
		}
		m.groupsToSave.clear();

		if (!(m.callLogs.isEmpty())) {
			// now run through the list and aggregate
			for (Iterator i = m.groupsByNumber.values().iterator(); i.hasNext();) {
				long outgoing = -1;
				CallLogEntry currentOutgoing = null;
				CallLogEntry currentIncoming = null;
				CallLogEntry currentMissed = null;
				boolean last_outgoing = false;
				int count = 0;

				CallLogEntry cle = (CallLogEntry) i.next();
				for (Iterator j = cle.calls.iterator(); j.hasNext();) {
					CallRecord call = (CallRecord) j.next();
					// Checked only on the first call. If the newest call is type 2, no missed call
					// of that number is counted.
					if (count == 0 && cle.lastType == 2) {
						last_outgoing = true;
					}

					count += 1;

					switch (call.callType) {
					case 1:
						if (currentIncoming == null) {
							currentIncoming = new CallLogEntry(cle.number);
							m.groupsToSave.add(currentIncoming);
						}
						currentIncoming.addCall(call);
						break;
					case 2:
						if (currentOutgoing == null) {
							currentOutgoing = new CallLogEntry(cle.number);
							m.groupsToSave.add(currentOutgoing);
						}
						currentOutgoing.addCall(call);

						if (!last_outgoing) {
							outgoing = call.date;
						}
						break;
					case 3:
						if (currentMissed == null) {
							currentMissed = new CallLogEntry(cle.number);
							m.groupsToSave.add(currentMissed);
						}
						// count missed calls not followed by an outgoing call
						if (!last_outgoing && outgoing == -1) {
							// The group's own count covers only calls after lastOpenTime, while
							// the static total counts them all.
							if (call.date > DialPage.lastOpenTime) {
								currentMissed.missedCount += 1;
							}
							missedCount += 1;
						}
						currentMissed.addCall(call);

						break;
					}
				}
			}
		}

		// sort the groups
		Collections.sort(m.groupsToSave);

		return m.groupsToSave;
	}

	/**
	 * Missed calls added since the baseline taken by the first refreshMissedCount.
	 */
	public static int getNewMissedCount() {
	  return missedCount - missedBaseline;
	}

	// recounts the missed calls not followed by an outgoing call
	public static void refreshMissedCount() {
		missedCount = 0;

		CallLogManager m = getInstance();

		if (!(m.callLogs.isEmpty())) {
			// now run through the list and aggregate
			for (Iterator i = m.groupsByNumber.values().iterator(); i.hasNext();) {
				long outgoing = -1;
				boolean last_outgoing = false;
				int count = 0;
				CallLogEntry cle = (CallLogEntry) i.next();
				for (Iterator j = cle.calls.iterator(); j.hasNext();) {
					CallRecord call = (CallRecord) j.next();
					if (count == 0 && cle.lastType == 2) {
						last_outgoing = true;
					}
					count += 1;
					switch (call.callType) {
					case 2:
						if (!last_outgoing) {
							outgoing = call.date;
						}
						break;
					case 3:
						if (!last_outgoing && outgoing == -1) {
							missedCount += 1;
						}
						break;
					}
				}
			}
		}

		// set the missed baseline
		if (firstRun) {
			missedBaseline = missedCount;
		}
		firstRun = false;
	}

	public void clear() {
		for (Iterator i = groupsByNumber.values().iterator(); i.hasNext();) {
			CallLogEntry cle = (CallLogEntry) i.next();
			cle.release();
		}
		groupsByNumber.clear();
		groupsToSave.clear();
		callLogs.clear();
	}

	// adds a call record and files it under its number
	void addRecord(CallRecord v) {
		// number must not be null, because TreeMap lookups with natural ordering reject null keys.
		String number = v.number;
		callLogs.add(0, v);

		CallLogEntry cle = (CallLogEntry) groupsByNumber.get(number);
		if (cle == null) {
			cle = new CallLogEntry(number);
		}
		cle.addCall(v);
		groupsByNumber.put(number, cle);
	}

}
