package app.path;

import java.util.Comparator;

/**
 * Compares the low endpoints of the intervals ascending,
 * or the high endpoints of the intervals descending.
 */
class EndpointComparator implements Comparator {

  /** 
   * this instance compares the endpoints ascending.
   */
  public static boolean ASCENDING = true;

  /** 
   * this instance compares the endpoints descending.
   */
  public static boolean DESCENDING = false;

  /** 
   * controls the comparing order.
   */
  private boolean ascending;

  /**
   * Creates a new instance of EndpointComparator.
   */
  public EndpointComparator(boolean ascending) {
    this.ascending = ascending;
  }

  /**
   * returns
   * <ul>
   * <li>-1 if the first interval is smaller than the second
   * <li> 1 if the first interval is greater than the second
   * <li> 0 if the intervals are equal
   * </ul>
   * @param o1 the first interval.
   * @param o2 the second interval.
   */
  public int compare(Object o1, Object o2) {
    double high1 = ((SweepLine.Interval)o1).getHigh();
    double high2 = ((SweepLine.Interval)o2).getHigh();
    double low1 = ((SweepLine.Interval)o1).getLow();
    double low2 = ((SweepLine.Interval)o2).getLow();
    int kind1 = ((SweepLine.Interval)o1).getKind();
    int kind2 = ((SweepLine.Interval)o2).getKind();
    // Ascending orders by low endpoint, descending by high endpoint largest first. On a tie the
    // kind decides: smaller kind first when ascending, larger kind first when descending.
    if ( this.ascending == EndpointComparator.ASCENDING ) {
      if ( low1 < low2 ) {
        return -1;
      } else if ( low1 > low2 ) {
        return 1;
      } else {
        if (kind1 < kind2) {
        return -1;
        } else if ( kind1 > kind2 ) {
        return 1;
        }
        // Zero only when endpoint and kind both match, which SortedList.addUnique treats as a
        // duplicate even for different intervals.
        return 0;
      }
    } else {
      if ( high1 > high2 ) {
        return -1;
      } else if ( high1 < high2 ) {
        return 1;
      } else {
        if ( kind1 < kind2 ) {
          return 1;
        } else if ( kind1 > kind2 ) {
          return -1;
        }
        return 0;
      }
    }
  }
}
