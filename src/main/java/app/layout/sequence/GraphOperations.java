package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import y.slotmap.Edge;
import y.slotmap.EdgeList;
import y.slotmap.Node;

/**
 * Creates and changes the nodes and edges that the layout adds to the graph, keeping their layout
 * data: dummy nodes for edges that span layers, connection nodes of edge groups and the segments
 * between them, and the edges whose ends share a layer.
 */
public class GraphOperations {
  private final LayoutGraphAdapter graph;
  private final LayerGrid grid;
  private final LayoutDataProvider data;

  public GraphOperations(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data) {
    this.graph = graph;
    this.grid = grid;
    this.data = data;
  }

  /**
   * Creates an edge that stands for a part of the given edge and has its data; it keeps the port
   * constraint of an end of the edge only where it ends at that end's node.
   */
  public Edge createSegment(Node from, Node to, Edge edge, boolean atSource, boolean atTarget) {
    Edge segment = graph.createEdge(from, to);
    PortInfo info = data.getPortInfo(edge).copy();
    // A segment keeps only the constraints of the ends it actually reaches.
    if (!atSource) {
      info.sourceValue = null;
    }
    if (!atTarget) {
      info.targetValue = null;
    }
    data.setPortInfo(segment, info);
    return segment;
  }

  public Edge createEdge(Node from, Node to, Edge edge) {
    // A plain edge keeps neither end's port constraint.
    return createSegment(from, to, edge, false, false);
  }

  /**
   * Creates the connection node of the edge group with the given key in the given layer.
   */
  public Node createNode(Layer layer, Object key) {
    // A layer with key 2 gets a join node, any other layer a split node.
    Node n = createLayoutNode(layer, layer.getKey() == 2 ? EdgeInfo.KIND_JOIN : EdgeInfo.KIND_SPLIT, null);
    ((LayoutDataProvider.NodeData) data.getNodeInfo(n)).payload = key;
    return n;
  }

  /**
   * Creates a dummy node in the given layer, through which the given edge passes that layer.
   */
  public Node createDummy(Layer layer, Edge edge) {
    return createLayoutNode(layer, EdgeInfo.KIND_FIXED, edge);
  }

  private Node createLayoutNode(Layer layer, byte kind, Edge edge) {
    Node n = graph.createNode();
    // Added nodes get a 1 x 1 size.
    graph.setSize(n, 1, 1);
    // A dummy records its edge. A connection node passes null and carries the group key as payload
    // instead.
    data.setNodeInfo(n, kind, null, edge);
    layer.add(n);
    return n;
  }

  /**
   * Sets the port constraint of the given end of the edge and returns the edge's data.
   */
  public PortInfo setPortValue(Edge edge, boolean atSource, NumericValue value) {
    PortInfo info = data.getPortInfo(edge);
    if (atSource) {
      info.sourceValue = value;
    } else {
      info.targetValue = value;
    }
    // Returned so the caller can go on changing the same info.
    return info;
  }

  public void clearPortValues(Edge edge) {
    PortInfo info = data.getPortInfo(edge);
    info.sourceValue = null;
    info.targetValue = null;
  }

  /**
   * Takes an edge whose ends share a layer out of the graph; its end nodes list it among their
   * same-layer edges.
   */
  public void detachEdge(Edge edge) {
    // The hidden edge is listed at both of its end nodes. A self-loop is listed twice at its one
    // node.
    graph.hideEdge(edge);
    ((LayoutDataProvider.NodeData) data.getNodeInfo(edge.source())).edges.add(edge);
    ((LayoutDataProvider.NodeData) data.getNodeInfo(edge.target())).edges.add(edge);
  }

  /**
   * Replaces the given edge by a chain through a dummy node in each layer between its ends and
   * returns the edges of the chain. The edge leaves the graph; the dummies keep it.
   */
  public EdgeList routeOf(Edge edge) {
    EdgeList chain = new EdgeList();
    int from = data.getNodeInfo(edge.source()).getDepth();
    int to = data.getNodeInfo(edge.target()).getDepth();
    Node last = edge.source();
    // Depths 2 and 5 give dummies in layers 3 and 4 and three segments. With adjacent depths there
    // are no dummies and a single segment, which keeps both constraints.
    for (int i = from + 1; i < to; i++) {
      Node dummy = createDummy(grid.getLayer(i), edge);
      // Only the first segment starts at the source, so only it keeps the source constraint.
      chain.add(createSegment(last, dummy, edge, last == edge.source(), false));
      last = dummy;
    }
    chain.add(createSegment(last, edge.target(), edge, last == edge.source(), true));
    // Hidden only after the segments are built, because they take their data from it.
    graph.hideEdge(edge);
    return chain;
  }
}
