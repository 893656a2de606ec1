/*
 * Runs the next layouter on a GraphMapper built over the graph and its layout data. layoutGraph
 * and layoutWithData return the mapper's target view, while doLayout and applyLayoutWithData write
 * the result back with applyToTarget.
 */
package app.layout;

import y.slotmap.b;

/**
 * Delegating layouter that lets the next layouter work on a
 * {@link GraphMapper} of the given graph.
 */
public class DelegatingLayouter2 extends DelegatingLayouter {

  public DelegatingLayouter2() {
  }

  public DelegatingLayouter2(Layouter next) {
    setNext(next);
  }

  public GraphLayoutInterface layoutGraph(
      LayoutGraphAdapter graph) {
    return layoutWithData(graph, graph);
  }

  public GraphLayoutInterface layoutWithData(
      b graph, GraphLayoutInterface data) {
      GraphMapper mapper = new GraphMapper(graph, data);
      layoutNext(mapper);
      return mapper.createTargetView();
  }

  public void doLayout(LayoutGraphAdapter adapter) {
    applyLayoutWithData(adapter, adapter);
  }
  public void applyLayoutWithData(b graph,
      GraphLayoutInterface data) {
    // Without a next layouter nothing is mapped and the graph keeps its layout.
    if (getNext() != null) {
      GraphMapper mapper = new GraphMapper(graph, data);
      layoutNext(mapper);
      mapper.applyToTarget();
    }
  }

  public boolean canLayout(LayoutGraphAdapter graph) {
    // Defers to the next layouter and accepts any graph when there is none.
    if (getNext() != null) {
      return getNext().canLayout(graph);
    } else {
      return true;
    }
  }
}
