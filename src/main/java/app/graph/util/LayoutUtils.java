package app.graph.util;

import y.slotmap.DataMap;

/**
 * Data provider helpers for the layout packages.
 */
public class LayoutUtils {
  private LayoutUtils() {}

  /**
   * Returns a provider that answers every key with the given value; the boolean getter reads it
   * as a Boolean.
   */
  public static DataMap constantMap(final Object value) {
    return new AbstractMapper() {
      public Object getObject(Object key) {
        return value;
      }

      public boolean getBoolean(Object key) {
        return ((Boolean) value).booleanValue();
      }
    };
  }
}
