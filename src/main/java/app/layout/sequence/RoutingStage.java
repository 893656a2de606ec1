/*
 * Declares one processing step over a graph, its layer grid and layout data.
 */
package app.layout.sequence;

import app.layout.LayoutGraphAdapter;

public interface RoutingStage {
  void process(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info);
}
