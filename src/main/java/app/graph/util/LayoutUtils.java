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
        // Throws ClassCastException unless the value is a Boolean, and NullPointerException for
        // null.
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
        // The key must be an Edge. The node map is read on every call, so later changes to it show
        // through.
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

  /** The kinds of dummy nodes, as the dummy map holds them. */
  public static final Object DUMMY_NODE = "app.graph.util.LayoutUtils.DUMMY_NODE";
  public static final Object PORT_DUMMY = "app.graph.util.LayoutUtils.PORT_DUMMY";
  public static final Object BEND_DUMMY = "app.graph.util.LayoutUtils.BEND_DUMMY";

  /** The key under which a graph holds its dummy map. */
  public static final Object DUMMY_MAP_KEY = "app.graph.util.LayoutUtils.DUMMY_MAP_KEY";

  /**
   * Returns the node map under DUMMY_MAP_KEY that holds the kind of each dummy node the layout
   * inserts, creating and registering it on first use; whoever runs the layout disposes of it.
   */
  public static y.slotmap.NodeMap getDummyMap(y.slotmap.Graph2 graph) {
    DataMap map = graph.getDataProvider(DUMMY_MAP_KEY);
    if (map == null) {
      map = graph.createNodeMap();
      graph.addDataProvider(DUMMY_MAP_KEY, map);
    }
    // The cast expects any provider already registered under this key to be a NodeMap.
    return (y.slotmap.NodeMap) map;
  }

  /** Returns the kind that all nodes of the layer share in the map, or null if they differ. */
  public static Object createKey(y.slotmap.NodeList2 layer, DataMap kinds) {
    Object key = null;
    for (y.slotmap.NodeCursor nc = layer.nodes(); nc.ok(); nc.next()) {
      Object kind = kinds.getObject(nc.node());
      // Kinds are compared by identity, so they must be the very constant objects above. A node
      // without a kind ends the search with null.
      if (kind == null || (key != null && key != kind)) {
        return null;
      }
      key = kind;
    }
    // An empty layer also gives null.
    return key;
  }
}
