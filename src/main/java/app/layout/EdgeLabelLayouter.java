/*
 * Runs the next layouter first, then places selected edge labels on a GraphMapper copy of the
 * result. A label is selected when bit 1 or bit 2 of its LabelPlacement is set. Each selected
 * label gets a LabelModelAdapter that filters side-model candidates by those flags, and the path
 * layouter chooses among the candidates using LabelCostFunction. A second pass turns each label's
 * value into a location and writes it to its LabelPlacement.
 */
package app.layout;

import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.ListCell;
import y.labeling.mis.GreedyMis;
import y.labeling.mis.LabelLayouter;
import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;

/**
 * A layouter that runs its next layouter and then places the edge labels
 * whose placement asks for it, using a {@link LabelLayouter}.
 * <p>
 * The placement of each label is taken from the data registered with the
 * graph under {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_KEY}, and the
 * computed location is written back to it.
 * </p>
 */
public class EdgeLabelLayouter extends DelegatingLayouter {
  /**
   * The constructor enables node and edge labels on this default, but setPathLayouter stores its
   * argument as given without applying those settings.
   */
  private LabelLayouter pathLayouter =
    new GreedyMis();

  public EdgeLabelLayouter() {
    pathLayouter.setNodeLabelsEnabled(true);
    pathLayouter.setEdgeLabelsEnabled(true);
  }

  public void setPathLayouter(LabelLayouter layouter) {
    pathLayouter = layouter;
  }

  public LabelLayouter getPathLayouter() {
    return pathLayouter;
  }

  @Override
	public boolean canLayout(LayoutGraphAdapter adapter) {
    return true;
  }

  @Override
	public void doLayout(LayoutGraphAdapter adapter) {
    // The next layouter runs first so labels are placed against the final node and path geometry.
    Layouter nextLayouter = getNext();
    if (nextLayouter != null) {
      nextLayouter.doLayout(adapter);
    }
    applyLabelLayouts(adapter);
  }

  /*
   * Collects the labels to place, lets the path layouter place them on a
   * mapped copy of the graph and writes the resulting locations back.
   */
  private void applyLabelLayouts(LayoutGraphAdapter adapter) {
    GraphMapper mapper = new GraphMapper(adapter);
    Edge e;
    CandidateList edgeLabels = new CandidateList();

    DataMap edgeLabelDesc =
      adapter.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    if (edgeLabelDesc == null) {
      throw new IllegalStateException("No LabelLayoutData registered " +
          "with graph!");
    }

    for (EdgeCursor edgeCursor = mapper.edges();
         edgeCursor.ok(); edgeCursor.next()) {
      e = edgeCursor.edge();
      Edge orig = (Edge) mapper.getOriginalEdge(e);

      EdgeLabelItem[] labels = mapper.getEdgeLabels(e);
      LabelPlacement[] layouts =
          (LabelPlacement[]) edgeLabelDesc.getObject(orig);
      // The LabelPlacement array uses the same index i as the mapper's labels, so it must have at
      // least as many entries as the edge has labels.
      for (int i = 0; i < labels.length; ++i) {
        LabelPlacement layout = layouts[i];
        byte placement = layout.getPlacement();
        // Only labels with bit 1 or bit 2 set are laid out; e.g. placement 0x11 qualifies, 0x10
        // does not.
        if ((placement & 1) != 0 || (placement & 2) != 0) {
          LabelLayoutInput labelInput = (LabelLayoutInput) labels[i];
          labelInput.setPlacementStrategy(new LabelModelAdapter(layout, e));
          // The placement byte is copied onto the label so LabelCostFunction can read it back
          // through getPosition.
          labelInput.setPosition(layout.getPlacement());
          edgeLabels.add(labelInput);
        }
      }
    }
    // With no selected labels the path layouter never runs and no location changes.
    if (edgeLabels.isEmpty()) {
      return;
    }

    // A new cost function is installed on each call, replacing any cost model set on the path
    // layouter before.
    pathLayouter.setCostModel(new LabelCostFunction());
    pathLayouter.labelWithSubset(mapper, new CandidateList(), edgeLabels);

	// This pass repeats the selection test, so it visits exactly the labels that were handed to
	// the path layouter.
	for (EdgeCursor edgeCursor = mapper.edges();
         edgeCursor.ok(); edgeCursor.next())
    {
      e = edgeCursor.edge();
      Edge orig = (Edge) mapper.getOriginalEdge(e);

      EdgeLabelItem[] labels = mapper.getEdgeLabels(e);
      LabelPlacement[] layouts =
          (LabelPlacement[]) edgeLabelDesc.getObject(orig);
      for (int i = 0; i < labels.length; ++i) {
        LabelPlacement layout = layouts[i];
        byte placement = layout.getPlacement();
        if ((placement & 1) != 0 || (placement & 2) != 0) {
          EdgeLabelItem labelItem = labels[i];

          // The label's model turns the label's current value into a position from the label size,
          // the mapped edge path and both end nodes.
          Point2 point =
              labelItem.getLabelModel().getLabelPosition(
                  new NodeBox(layout.getWidth(), layout.getHeight()),
                  mapper.getEdgePath(e),
                  mapper.getNodeLayout(e.source()),
                  mapper.getNodeLayout(e.target()),
                  labelItem.getValue());

          layout.setLocation(point.xCoord, point.yCoord);
        }
      }
    }
  }

  /**
   * Wraps a SideLabelModel and narrows its candidates to the ones the LabelPlacement flags allow.
   */
  private static class LabelModelAdapter implements LabelModel {
    SideLabelModel model;
    LabelPlacement label;
    Edge edge;

    LabelModelAdapter(LabelPlacement label, Edge edge) {
      this.edge = edge;
      this.label = label;
      // Bits 0x10 or 0x20 select the alternate mode, which yields positive and negative side
      // candidates; otherwise default mode yields free-side candidates.
      if (hasSideFlags()) {
        model = new SideLabelModel(SideLabelModel.MODE_ALTERNATE);
      } else {
        model = new SideLabelModel(SideLabelModel.MODE_DEFAULT);
      }
    }

    boolean hasSideFlags() {
      byte placement = label.getPlacement();
      boolean withSideFlags = (placement & 0x10) != 0
          || (placement & 0x20) != 0;
      return withSideFlags;
    }

    @Override
	public Object createDefaultParameter() {
      LayoutGraphAdapter adapter =
          (LayoutGraphAdapter) edge.getGraph();

      PathLayoutData path = adapter.getEdgePath(edge);

      NodeGeometry source = adapter.getNodeLayout(edge.source());
      NodeGeometry target = adapter.getNodeLayout(edge.target());

      return model.createLabelParameter(
          new LabelInfo( label.getX(), label.getY(), label.getWidth(),
              label.getHeight() ),
              path, source, target);
    }

    @Override
	public CandidateList createPlacements(EdgeLabelItem labelItem, PathLayoutData path,
        NodeGeometry source, NodeGeometry target)
    {
      // The reference state is the side-model parameter nearest to the label's current x and y, as
      // chosen by SideLabelModel.createLabelParameter.
      SideLabelModel.PlacementCandidate state = (SideLabelModel.PlacementCandidate)
      model.createLabelParameter(
          new LabelInfo(label.getX(),label.getY(),
						label.getWidth(), label.getHeight()),
              path, source, target);

      // In the low three bits, value 1 keeps only candidates with a smaller path distance than the
      // reference and value 2 keeps only those with a larger one; any other value, including 3,
      // filters nothing.
      int forcedRelativeFlags =
		  (label.getPlacement() & 7);
      int forcedSideFlags = label.getPlacement()
			  & 0x38;

      CandidateList candidates = model.createPlacements(labelItem, path,
    		  source, target);

      for (ListCell lc = candidates.firstCell();
           lc != null; lc = lc.getNext())
      {
        LabelModel2 layout = (LabelModel2) lc.getValue();
        SideLabelModel.PlacementCandidate plcmt =
            (SideLabelModel.PlacementCandidate) layout.getParameter();
        if (forcedRelativeFlags == 1) {
          if (plcmt.getDistance() >= state.getDistance()) {
            candidates.removeCell(lc);
            continue;
          }
        } else if (forcedRelativeFlags == 2)
        {
          if (plcmt.getDistance() <= state.getDistance()) {
            candidates.removeCell(lc);
            continue;
          }
        }
        // Positive-side candidates survive only with bit 0x10 and negative-side ones only with bit
        // 0x20; default-mode candidates are SIDE_FREE and pass both tests.
        if ((forcedSideFlags & 0x10)
            == 0 && plcmt.getSide() == SideLabelModel.SIDE_POSITIVE)
        {
          candidates.removeCell(lc);
        } else
          if ((forcedSideFlags & 0x20)
              == 0 && plcmt.getSide() == SideLabelModel.SIDE_NEGATIVE)
          {
            candidates.removeCell(lc);
          }
      }

      // The label's current location is always added with the reference state, so the returned
      // list is never empty.
      candidates.add(
    		new LabelModel2(new Point2(label.getX(), label.getY()),
            new NodeBox(label.getWidth(), label.getHeight()),
            state, labelItem, !hasSideFlags()));
      return candidates;
    }

    @Override
	public Object createLabelParameter(LabelInfo label, PathLayoutData path, NodeGeometry source,
        NodeGeometry target)
    {
      throw new UnsupportedOperationException();
    }

    @Override
	public Point2 getLabelPosition(NodeBox label, PathLayoutData allPoints,
        NodeGeometry source, NodeGeometry target,
        Object layoutState)
    {
      return model.getLabelPosition(
          label, allPoints,
          source, target,
          layoutState);
    }


  }

  /*
   * The cost of a candidate, based on its position along the edge path and
   * the placement requested for the label. Candidates without path position
   * cost 0.9, candidates not owned by an edge label cost 1.
   */
  class LabelCostFunction implements LabelMeasurer {

    @Override
	public double measure(BendBase bend) {
      if (!(bend.getOwner() instanceof EdgeLabelItem)) {
        return 1.0d;
      }
      EdgeLabelItem labelItem = (EdgeLabelItem) bend.getOwner();
      byte placement = labelItem.getPosition();
      Object data = bend.getParameter();
      if (data instanceof SideLabelModel.PlacementCandidate) {
        SideLabelModel.PlacementCandidate plcmt =
            (SideLabelModel.PlacementCandidate) data;
        if ((placement & 1) != 0) {
          // Distance is the fraction along the whole path, so bit 1 makes candidates near the
          // target cheaper; e.g. 0.2 costs 0.8 here, while bit 2 makes it cost 0.2.
          return 1.0d - plcmt.getDistance();
        } else if ((placement & 2) != 0) {
          return plcmt.getDistance();
        } else {
          // With neither bit set the cost is lowest, 0.5, at the middle of the path and rises to 1
          // at either end; e.g. a distance of 0.2 gives 0.8.
          return 0.5d + Math.abs(0.5d - plcmt.getDistance());
        }
      }
      return 0.9d;
    }
  }
}
