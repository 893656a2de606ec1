/*
 * Declares a step that receives the graph, layout data and two layer grids.
 */
package app.layout.sequence;

import app.layout.LayoutGraphAdapter;

public interface PostProcessor {
  void postProcess(LayoutGraphAdapter graph, LayoutDataProvider info,
                   LayerGrid leftGrid, LayerGrid rightGrid);
}
