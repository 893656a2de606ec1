package graph.view;

import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.Port;

/**
 * Default factory that creates an empty GraphView and plain nodes and edges.
 */
public class DefaultRealizerFactory implements Port {

  /**
   * Create a GraphView.
   */
  public Graph2 createGraph(Object object) {
    // Always returns an empty GraphView; the object argument is ignored.
    return new Graph2D();
  }

  /**
   * Create a Node in the given graph.
   */
  public Node createNode(Graph2 graph, Object object) {
    // Only plain nodes and edges are created; the object argument is not used.
    return graph.createNode();
  }

  /**
   * Create an Edge in the given graph.
   */
  public Edge createEdge(Graph2 graph, Node src, Node tgt, Object object) {
    return graph.createEdge(src, tgt);
  }

}
