package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import y.slotmap.Edge;
import y.slotmap.ListCell;
import y.slotmap.Node;

/**
 * The least distance between two neighbours of a layer that are joined by edges within the
 * layer: those edges run between them, a minimum length each.
 */
class CrossingCost implements Router {
  private static final double EDGE_LENGTH = 20.0;

  public void init(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data) {
  }

  public void postProcess(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data) {
  }

  public double costOf(LayoutGraphAdapter graph, Layer layer, LayoutDataProvider data, Node left, Node right) {
    // Without both neighbours nothing runs between them, so no extra distance is needed.
    if (left == null || right == null) {
      return 0;
    }
    int count = 0;
    // Only the left node's same-layer edges are walked. Two edges to right give 2 * 20 = 40.
    for (ListCell c = data.getNodeInfo(left).getEdgeList(); c != null; c = c.getNext()) {
      if (((Edge) c.getValue()).opposite(left) == right) {
        ++count;
      }
    }
    return count * EDGE_LENGTH;
  }
}
