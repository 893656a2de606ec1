package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import layout.hierarchic.sequencing.Sequencer;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

/**
 * Fills a grid from the layer numbers that a classic layerer gives the nodes. The edges that the
 * layerer reverses are turned back, so the graph keeps its edge directions.
 */
public class LayerAssigner implements RoutingStage {
  private final Sequencer ranker;

  public LayerAssigner(Sequencer ranker) {
    this.ranker = ranker;
  }

  public Sequencer getRanker() {
    return ranker;
  }

  public void process(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info) {
    NodeMap layers = graph.createNodeMap();
    EdgeList reversed = new EdgeList();
    try {
      // count is the number of layers the ranker used. Each node's number is an offset from the
      // first appended layer.
      int count = ranker.applySequence(graph, layers, reversed);
      // Reversed edges are turned back before the grid is filled, so the graph keeps its own edge
      // directions.
      for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
        graph.reverseEdge(ec.edge());
      }
      // New layers go after any that are already present, so an earlier filling of the grid is
      // kept.
      int first = grid.layerCount();
      for (int i = 0; i < count; i++) {
        grid.insertLayer((byte) 0, first + i);
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        grid.getLayer(first + layers.getInt(n)).add(n);
      }
    } finally {
      // The map is disposed even when the ranker throws.
      graph.disposeNodeMap(layers);
    }
  }
}
