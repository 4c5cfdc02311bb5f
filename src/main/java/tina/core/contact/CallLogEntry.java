/*
 * Holds one phone number's calls as CallRecords kept newest first, with the latest call's date and
 * type and a missed-call counter. addCall keeps that order. compareTo orders entries by their
 * latest call, so newer entries sort first. deleteCalls removes the held calls from the system
 * call log in one batch.
 */
package tina.core.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CallLogEntry extends AbstractContactQueryTask implements Comparable{

	public String number = "";
	public String name   = "";
	public String label  = "";

	public  List calls;//CallRecord
	public long lastDate = 0;
	public int  lastType = 0;
	public int missedCount = 0;
	
	public CallLogEntry(String n){
		number = n;
		calls = new LinkedList();
	}

	@Override
	public int getProgress() {
		return 3073;
	}
	
	/**
	 * A null argument yields -1, so this entry sorts ahead of it.
	 */
	public int compareLastTime(CallLogEntry another){
		int ret = -1;
		if( another != null ){
			ret = (another.lastDate > lastDate ) ? 1 : ( lastDate > another.lastDate ) ? -1 : 0;
	    }
		return ret;
	}
	
	public void release(){
		number = null;
	    name   = null;
	    label  = null;
	    for( Iterator ite=calls.iterator();ite.hasNext();){
	    	CallRecord en=(CallRecord)ite.next();
	    	en.clearNumber();
	    }
	    calls.clear();
	    lastDate = 0;
	    missedCount = 0;
	}
	/**
	 * Leaves the CallRecord objects untouched because the same calls are still held by the
	 * per-number entries in CallLogManager.
	 */
	public void reset(){
		number = null;
	    name   = null;
	    label  = null;
	  
	    if( calls !=null )
	    	calls.clear();
	    
	    calls.clear();
	    lastDate = 0;
	    missedCount = 0;
	    
	}			    
		  
	/**
	 * Each held call becomes one delete selected by its id; provider errors are printed and not
	 * rethrown.
	 */
	public void deleteCalls(Context ctx){
		ArrayList<ContentProviderOperation> alList=new ArrayList<ContentProviderOperation>();
		for (Iterator i = calls.iterator(); i.hasNext(); ) {
			CallRecord callThis= (CallRecord)i.next();
			ContentProviderOperation co=ContentProviderOperation.newDelete(CallLog.Calls.CONTENT_URI)
				.withSelection(CallLog.Calls._ID+"=?", new String[]{callThis.callId})
				.build();
			alList.add(co);
		}
		try {
			ctx.getContentResolver().applyBatch(CallLog.AUTHORITY, alList);
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}catch (RemoteException e){
			e.printStackTrace();
		}
		alList.clear();
	}
	
	/**
	 * A call newer than lastDate goes to the front and becomes the latest; any other call is
	 * appended and the list is re-sorted newest first. Example: dates 300, then 100, then 200 give
	 * [300, 100, 200] before sorting and [300, 200, 100] after.
	 */
	public void addCall( CallRecord c){
		if( c!=null){
		   if( c.date>lastDate ){
		    	calls.add(0, c);//add the first
		    	lastDate = c.date;
		    	lastType = c.callType;
		    }else{
		    	calls.add(c);//add to the end
		    	Collections.sort(calls);//sort
		    }
		}
	}

	@Override
	public int compareTo(Object another) {
		return compareLastTime((CallLogEntry) another);
	}
}
