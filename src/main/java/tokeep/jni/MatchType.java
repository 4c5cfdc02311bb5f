/*
 * Two package-private match kinds, stored in SearchInfo.matchType.
 */
package tokeep.jni;

enum MatchType
{
  NameMatch,  PhoneMatch;
  
  private MatchType() {}
}
