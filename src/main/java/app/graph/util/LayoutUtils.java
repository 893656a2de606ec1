package app.graph.util;

import y.slotmap.DataMap;
import y.slotmap.Edge;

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

  /**
   * Returns a provider on edges that answers getBoolean with the given map's value at the edge's
   * source node.
   */
  public static DataMap atSource(final DataMap nodeMap) {
    return new AbstractMapper() {
      public boolean getBoolean(Object edge) {
        return nodeMap.getBoolean(((Edge) edge).source());
      }
    };
  }

  /**
   * Returns a provider on edges that answers getBoolean with the given map's value at the edge's
   * target node.
   */
  public static DataMap atTarget(final DataMap nodeMap) {
    return new AbstractMapper() {
      public boolean getBoolean(Object edge) {
        return nodeMap.getBoolean(((Edge) edge).target());
      }
    };
  }
}
