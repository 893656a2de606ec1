package app.layout.sequence;

import java.util.HashMap;
import java.util.Map;

import app.layout.NodeGeometry;
import app.path.Envelope;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.ListCell;
import y.slotmap.Node;

/**
 * The layout data of the nodes and edges of a graph being laid out in layers. The data of a node
 * or edge is created on first access, as that of an ordinary node or edge.
 */
public class LayoutDataProvider {
  /**
   * Keyed by node and edge in hash maps.
   */
  private final Map nodeData = new HashMap();
  private final Map edgeData = new HashMap();

  /**
   * Created on first access as an ordinary node: no layer, index -1.
   */
  public EdgeInfo getNodeInfo(Node n) {
    NodeData data = (NodeData) nodeData.get(n);
    if (data == null) {
      data = new NodeData(EdgeInfo.KIND_FREE, null, null);
      nodeData.put(n, data);
    }
    return data;
  }

  public PortInfo getPortInfo(Edge e) {
    PortInfo data = (PortInfo) edgeData.get(e);
    if (data == null) {
      data = new PortInfo();
      edgeData.put(e, data);
    }
    return data;
  }

  /**
   * Replaces any earlier data of the node, including its layer and index.
   */
  NodeData setNodeInfo(Node n, byte kind, Node node, Edge edge) {
    NodeData data = new NodeData(kind, node, edge);
    nodeData.put(n, data);
    return data;
  }

  void setPortInfo(Edge e, PortInfo data) {
    edgeData.put(e, data);
  }

  /**
   * Creates the node's data first if it has none.
   */
  void setLayer(Node n, Layer layer) {
    ((NodeData) getNodeInfo(n)).layer = layer;
  }

  /**
   * Stores the position in its layer of every node of the grid.
   */
  void update(LayerGrid grid) {
    for (int i = 0; i < grid.layerCount(); i++) {
      // Counting restarts at 0 in each layer, so a layer holding a, b, c gives 0, 1, 2. Nodes in
      // no layer of the grid keep their earlier index.
      int index = 0;
      for (ListCell c = grid.getLayer(i).getNodes().firstCell(); c != null; c = c.getNext()) {
        ((NodeData) getNodeInfo((Node) c.getValue())).index = index++;
      }
    }
  }

  /**
   * The data of one node. Kind, node and edge say what the node stands for: an ordinary node
   * (kind 0, no node or edge), or a node made for the layout, with the node or edge it belongs to.
   */
  static final class NodeData implements EdgeInfo {
    final byte kind;
    final Node node;
    final Edge edge;
    Node targetNode;
    Layer layer;
    int index = -1;
    final CandidateList edges = new CandidateList();
    /**
     * One profile per side, indexed 0 top, 1 right, 2 bottom, 3 left.
     */
    final Envelope[] bends = new Envelope[4];
    NodeCostData head;
    PortSettings info;
    LayerGrid chains;
    Object payload;
    Head lane;

    NodeData(byte kind, Node node, Edge edge) {
      this.kind = kind;
      this.node = node;
      this.edge = edge;
    }

    public int count() {
      return edges.size();
    }

    public Envelope getBend(int index) {
      return bends[index];
    }

    /**
     * Returns the profile of the given side (0 top, 1 right, 2 bottom, 3 left), made from the
     * border of the given box when the side has none yet.
     */
    public Envelope getBendWith(int index, NodeGeometry box) {
      // A profile is made only once; boxes given later are ignored. An index outside 0..3 throws
      // here.
      if (bends[index] == null) {
        double x = box.getX(), y = box.getY(), w = box.getWidth(), h = box.getHeight();
        switch (index) {
          case 0: bends[0] = new Envelope(x, x + w, y); break;
          // For the box (0, 0, 40, 20), the right side spans y 0..20 at x 40.
          case 1: bends[1] = new Envelope(y, y + h, x + w); break;
          case 2: bends[2] = new Envelope(x, x + w, y + h); break;
          default: bends[3] = new Envelope(y, y + h, x); break;
        }
      }
      return bends[index];
    }

    public ListCell getEdgeList() {
      return edges.firstCell();
    }

    public NodeCostData getHead() {
      return head;
    }

    public int getIndex() {
      return index;
    }

    public PortSettings getInfo() {
      return info;
    }

    /**
     * The index of the node's layer, or -1 while it is in none.
     */
    public int getDepth() {
      // Found by searching the grid, so it costs time linear in the layer count.
      return layer != null ? layer.getIndex() : -1;
    }

    public LayerGrid getChains() {
      return chains;
    }

    public Node getNode() {
      return node;
    }

    public Node getTargetNode() {
      return targetNode;
    }

    public Edge getEdge() {
      return edge;
    }

    public byte kind() {
      return kind;
    }

    public Object payload() {
      return payload;
    }

    public Head getLane() {
      return lane;
    }
  }
}
