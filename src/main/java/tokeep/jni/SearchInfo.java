/*
 * Holds one searchable contact or number with its ranking scores. create gives each entry a
 * sequential index from a shared static counter, which resetIndex sets back to zero. An
 * interaction score from call and SMS counts and a frequency score from CallLogManager are blended
 * into msgPriority and callPriority whenever either score is updated. Manually added entries skip
 * both updates, and userType is a bit set indexed by type.
 */
package tokeep.jni;

import java.lang.ref.WeakReference;

import tina.core.contact.CallLogManager;

public class SearchInfo
{
  private static int nextIndex;
  public int contact_id;
  public String dyeName;
  public boolean manualAdd;
  public long memberShip;
  public String name;
  public String phoneNum;
  public long rawContact_id;
  public int userType;
  public int contact_photoid = 0;
  public int cOrder;
  public boolean isDispose;
  private long interactionScore;
  private long frequencyScore;
  public long callPriority;
  public long msgPriority;
  public long date;
  public WeakReference contactRef;
  public GroupOp group_ops;
  MatchType matchType;
  public boolean checked;
  public int index;
  public String lastMsgContent;
  public long lastMsgTime;
  public String dyePhone;
  
  public static SearchInfo create(String phoneNum, String name)
  {
    SearchInfo info = new SearchInfo();
    // Indices 0 through 65535 are allowed, so the 65537th create after a reset throws.
    if(nextIndex > 65535) {
      throw new IllegalArgumentException("Array index is out of bound");
    }
    else {
      info.index = nextIndex++;
      info.phoneNum = phoneNum;
      info.name = name;
      return info;
    }
  }
  
  public static void resetIndex()
  {
    nextIndex = 0;
  }
  
  public void updateInteractionScore(int callTimes, int smsTimes, long startTime, long endTime)
  {
    if(!this.manualAdd) {
      int timeWeight = 0;
      long timeInterval = endTime - startTime;
      // The weight falls as the span grows: 300 under one day, 150 under seven days, 50 under
      // thirty days, and otherwise 0, which zeroes the score.
      if(timeInterval < 86400000) {
        timeWeight = 300;
      }
      else if(timeInterval < 604800000) {
        timeWeight = 150;
      }
      else if(timeInterval < 2592000000L) {
        timeWeight = 50;
      }
      // For example, 2 calls and 1 SMS within one day give 300*(14+5)=5700.
      this.interactionScore = timeWeight * (7 * callTimes + 5 * smsTimes);
      // message priority leans on the interaction score, call priority on the frequency score
      msgPriority = ((144L * this.interactionScore + 89L * this.frequencyScore) / 233);
      callPriority = ((89L * this.interactionScore + 144L * this.frequencyScore) / 233);
    }
  }
  
  public void updateFrequencyScore(long now)
  {
    if(!this.manualAdd) {
      this.frequencyScore = CallLogManager.getScore(this.phoneNum, now);
      // This is the same blend as in updateInteractionScore, so interaction 5700 with frequency 0
      // gives msgPriority 820800/233=3522 and callPriority 507300/233=2177.
      msgPriority = ((144L * this.interactionScore + 89L * this.frequencyScore) / 233);
      callPriority = ((89L * this.interactionScore + 144L * this.frequencyScore) / 233);
    }
  }
  
  public boolean hasUserType(int typeIndex)
  {
    return ((this.userType & 1 << typeIndex) > 0);
  }
  
  public void dispose()
  {
    // Clears the four string fields but leaves the index, scores and priorities intact.
    isDispose = true;
    phoneNum = null;
    name = null;
    dyeName = null;
    dyePhone = null;
  }
  
  public boolean addUserType(int typeIndex){
    // Returns true only when the bit was not already set, so callers can tell whether a type was
    // newly added.
    boolean oldHasNot = !hasUserType(typeIndex);
    this.userType |= 1 << typeIndex;
    return oldHasNot;
  }
  
  public SearchInfo copy()
  {
    // Index, phone, name, priorities, userType, membership and contact fields are copied. Scores,
    // dye strings, cOrder, matchType, date, contactRef, group_ops, checked and isDispose stay at
    // their defaults.
    SearchInfo info = new SearchInfo();
    info.index = this.index;
    info.phoneNum = this.phoneNum;
    info.name = this.name;
    info.msgPriority = this.msgPriority;
    info.callPriority = this.callPriority;
    info.userType = this.userType;
    info.memberShip = this.memberShip;
    info.manualAdd = this.manualAdd;
    info.contact_id = this.contact_id;
    info.rawContact_id = this.rawContact_id;
    info.contact_photoid = this.contact_photoid;
    info.lastMsgContent = this.lastMsgContent;
    info.lastMsgTime = this.lastMsgTime;
    return info;
  }
  
  @Override
  public Object clone()
  {
    return copy();
  }
  
  public boolean isFriendType()
  {
    // Uses bit 2 of userType, while isDialingType checks bit 3.
    return hasUserType(2);
  }
  
  public boolean isDialingType()
  {
    return hasUserType(3);
  }
}
