/*
 * Declares callbacks that receive the graph with its layer grid, layout data and graph operations
 * at a begin point and at six lettered stages, plus a pair of per-step callbacks for a single
 * layer, node and edge.
 */
package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import y.slotmap.Edge;
import y.slotmap.Node;

interface StageListener {

  void onBegin(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info);

  /**
   * onStep and onStepEnd take the same arguments: one layer instead of the grid, and a PortInfo
   * instead of the data provider.
   */
  void onStep(LayoutGraphAdapter graph, Layer layer, PortInfo info, GraphOperations util,
              Node node, Edge edge);
  void onStepEnd(LayoutGraphAdapter graph, Layer layer, PortInfo info, GraphOperations util,
              Node node, Edge edge);

  void onStageA(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, GraphOperations util);
  void onStageB(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, GraphOperations util);
  void onStageC(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, GraphOperations util);
  void onStageD(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, GraphOperations util);
  void onStageE(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, GraphOperations util);
  void onStageF(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, GraphOperations util);
}
