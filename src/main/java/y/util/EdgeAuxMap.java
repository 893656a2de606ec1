package y.util;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;

/**
 * Stands in for the graph's data map under a key while edges are added for which the given store
 * holds the values: the graph then reads the store for those edges and the former map for all
 * others. get reads the former map alone; dispose puts it back under the key.
 */
public class EdgeAuxMap extends EdgeMapAdapter {
  private final EdgeMap store;
  private final Graph2 graph;
  private final Object key;
  private final DataMap former;

  public EdgeAuxMap(EdgeMap store, Graph2 graph, Object key) {
    this.store = store;
    this.graph = graph;
    this.key = key;
    // The former map is fetched before this map is registered, or former would be this map and
    // every lookup would loop back into it.
    this.former = graph.getDataProvider(key);
    graph.addDataProvider(key, this);
  }

  /**
   * The value of the edge in the map that was registered under the key before.
   */
  public Object get(Edge edge) {
    return former != null ? former.getObject(edge) : null;
  }

  public Object getObject(Object edge) {
    Object value = store.getObject(edge);
    // A null from the store falls through to the former map, so the store cannot hide a former
    // value with null.
    return value != null ? value : get((Edge) edge);
  }

  /**
   * Puts former back under key even if another map was registered there since.
   */
  public void dispose() {
    if (former != null) {
      graph.addDataProvider(key, former);
    } else {
      graph.removeDataProvider(key);
    }
  }
}
