/*
 * One call-log row with its type, duration, date, provider id and number, ordered by date with the
 * most recent first.
 */
package tina.core.contact;

import tina.core.task.schedule.TaskTag;

public final class CallRecord implements Comparable,TaskTag{

	int callType = 0;
	int duration= 0;
	long date    = 0;
	String callId      = null;
	
	//for contact
	String number;
	/**
	 * A null argument returns -1.
	 */
	public int compareDate(CallRecord another){
		int ret = -1;
	    if(another!=null ){
	      ret = ( another.date > date ) ? 1 : ( date > another.date ) ? -1 : 0;
	    }
	    return ret;
	}
	public void clearNumber(){number=null;}
	@Override
	public int compareTo(Object another) {
		return compareDate((CallRecord)another);
	}

}
