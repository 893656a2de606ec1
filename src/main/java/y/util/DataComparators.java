package y.util;

import java.util.Comparator;

import y.slotmap.DataMap;

/**
 * Comparators over the values that a data map holds for the compared objects.
 */
public class DataComparators {

  /** Orders objects by the double values that the map holds for them, smallest first. */
  public static Comparator byValue(final DataMap values) {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        // Double.compare puts NaN after every number and -0.0 before 0.0.
        return Double.compare(values.getDouble(o1), values.getDouble(o2));
      }
    };
  }
}
