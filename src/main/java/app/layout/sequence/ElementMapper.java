package app.layout.sequence;

import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Maps graph elements to objects.
 */

public interface ElementMapper {
  /**
   * Returns the object mapped to the given node.
   */
  public Object mapNode(Node n);

  public Object mapEdge(Edge e);
}
