/*
 * Orders SearchInfo objects in ascending order of their cOrder field. The raw Comparator entry
 * point casts both arguments, so any other type fails with ClassCastException.
 */
package tokeep.jni;

import java.util.Comparator;

final class CallOrderComparator
  implements Comparator
{
  @Override
  public int compare(Object searchInfoOne, Object searchInfoTwo)
  {
    return compareByOrder((SearchInfo) searchInfoOne, (SearchInfo) searchInfoTwo);
  }
  
  public int compareByOrder(SearchInfo searchInfoOne, SearchInfo searchInfoTwo)
  {
    int searchInfoOneOrder = searchInfoOne.cOrder;
    int searchInfoTwoOrder = searchInfoTwo.cOrder;
    // An explicit three-way test is used rather than subtraction, so orders far apart cannot
    // overflow into the wrong sign.
    return searchInfoOneOrder < searchInfoTwoOrder ? -1 : searchInfoOneOrder > searchInfoTwoOrder ? 1 : 0;
  }
}
