package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import y.slotmap.Node;

/**
 * Supplies, for nodes that have them, port groups that share the sides of a node with the ports
 * of its edges.
 */
interface EdgeRouter {
  boolean isRouted(Node node);

  /**
   * Meant for nodes for which isRouted answers true.
   */
  NodeProfile route(LayoutGraphAdapter graph, Node node);
}
