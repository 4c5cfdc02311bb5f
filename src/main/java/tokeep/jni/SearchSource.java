/*
 * Two-value enum with the constants DIALING and FRIENDS.
 */
package tokeep.jni;

public enum SearchSource
{
  DIALING,  FRIENDS;
  
  private SearchSource() {}
}
