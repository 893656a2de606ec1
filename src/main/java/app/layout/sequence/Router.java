package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import y.slotmap.Node;

/**
 * Gives the distance to keep between two neighbouring nodes of a layer; a null node stands for
 * the border of the layer.
 */
public interface Router {
  void init(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data);

  void postProcess(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data);

  /**
   * The core calls init before asking for costs, and postProcess afterwards even when placement
   * fails.
   */
  double costOf(LayoutGraphAdapter graph, Layer layer, LayoutDataProvider data, Node left, Node right);
}
