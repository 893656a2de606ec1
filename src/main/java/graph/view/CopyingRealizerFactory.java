package graph.view;

import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.Port;

/**
 * Factory that copies the realizers of the given original elements when available.
 */
public class CopyingRealizerFactory implements Port {

  /**
   * Create a GraphView, copying the given one if possible.
   */
  public Graph2 createGraph(Object object) {
    // A GraphView argument is copied into the new graph; anything else yields an empty one.
    if (object instanceof Graph2D)
      return new Graph2D((Graph2D)object);
    else
      return new Graph2D();
  }

  /**
   * Create a Node in the given graph.
   */
  public Node createNode(Graph2 graph, Object object) {
    // A realizer is copied only when the source element's user data is a GraphView. The target
    // graph is then cast to GraphView, so it must be one.
    if(object instanceof Node) {
      Node node = (Node)object;
      if(node.getGraph() instanceof Graph2D) {
        Graph2D view = (Graph2D)node.getGraph();
        return ((Graph2D)graph).createNode(view.getRealizer(node).copy());
      }
    }
    return graph.createNode();
  }

  /**
   * Create an Edge in the given graph.
   */
  public Edge createEdge(Graph2 graph, Node src, Node tgt, Object object) {
    // Same rule as for nodes: the realizer is copied from the source edge's view, and otherwise a
    // plain edge is created.
    if(object instanceof Edge) {
      Edge edge = (Edge)object;
      if(edge.getGraph() instanceof Graph2D) {
        Graph2D view = (Graph2D)edge.getGraph();
        return ((Graph2D)graph).createEdge(src, tgt, view.getRealizer(edge).copy());
      }
    }
    return graph.createEdge(src, tgt);
  }

}
