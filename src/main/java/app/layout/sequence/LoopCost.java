package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Room for self-loops: the loops of a node run around its top left corner, so its left neighbour
 * keeps a further loop distance for each of them.
 */
class LoopCost implements Router {
  private static final double LOOP_DISTANCE = 10.0;

  public void init(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data) {
  }

  public void postProcess(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data) {
  }

  /**
   * Counts only the self-loops leaving the right node; the left node does not matter. Three loops
   * give 30, and the border gives 0.
   */
  public double costOf(LayoutGraphAdapter graph, Layer layer, LayoutDataProvider data, Node left, Node right) {
    if (right == null) {
      return 0;
    }
    int loops = 0;
    for (Edge e = right.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      if (e.isSelfLoop()) {
        ++loops;
      }
    }
    return loops * LOOP_DISTANCE;
  }
}
