/*
 * Add or remove operation, where copyValues returns a cloned array that callers may modify.
 */
package tokeep.jni;

public enum GroupOp
{
  ADD,  REMOVE;
  
  public static GroupOp[] copyValues()
  {
    return values().clone();
  }
}
