package app.layout.sequence;

import y.slotmap.CandidateList;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeList2;

/**
 * One layer of a {@link LayerGrid}: its nodes in left-to-right order and its type (0 for an
 * ordinary layer; 2 and 3 for the layers that hold the connection nodes of grouped edges at their
 * source and target side).
 */
public class Layer {
  private final LayerGrid grid;
  private final byte type;
  private NodeList2 nodes = new NodeList2();

  Layer(LayerGrid grid, byte type) {
    this.grid = grid;
    this.type = type;
  }

  public NodeList2 getNodes() {
    return nodes;
  }

  /**
   * Replaces the node order of this layer by the given one.
   */
  public void setNodes(CandidateList order) {
    // The layer gets a new list of its own. Each listed node is then pointed at this layer, so its
    // depth follows the new order.
    NodeList2 list = new NodeList2();
    list.addAll(order);
    nodes = list;
    for (ListCell c = list.firstCell(); c != null; c = c.getNext()) {
      grid.data.setLayer((Node) c.getValue(), this);
    }
  }

  public void add(Node node) {
    nodes.add(node);
    grid.data.setLayer(node, this);
  }

  public byte getKey() {
    return type;
  }

  /**
   * Looked up by position in the grid, so it changes when layers are inserted or removed before
   * this one, and is -1 once this layer is removed.
   */
  public int getIndex() {
    return grid.indexOf(this);
  }
}
