package app.layout.sequence;

import app.layout.LayoutGraphAdapter;

/**
 * Orders the nodes within each layer of a grid.
 */
public interface EdgeSorter {
  /**
   * The graph operations are passed for sorters that add or change layout nodes and edges.
   */
  void sortEdges(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data, GraphOperations ops);
}
