package graph.view;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import graph.view.hierarchy.HierarchyManager;

/**
* A mouse input mode for the selection of elements with a
* rectangular marquee.
*/
public class RectangleSelectionMode extends SelectionHandler
{

  /** Creates a new RectangleSelectionMode instance.
   * @param context the input context for this mode
   */
  public RectangleSelectionMode(ViewContext context) {
    super(context);
  }


  /** Creates a new RectangleSelectionMode instance.
   */
  public RectangleSelectionMode() {
  }


  /** Applies the selection. Selects the nodes and bends inside the
   * rectangle, or, when extending an existing selection, the edges
   * that intersect it.
   *
   * @param selection the new rectangular selection
   * @param extend whether to extend the current selection by the new rectangular selection
   */
  protected void applySelection(Rectangle selection, boolean extend) {
    Graph2D graphView = getModel();
    // The selection changes are batched into one update, and the views are refreshed once
    // afterwards.
    graphView.firePreEvent();

    // Without extend, the old selection is discarded before the rectangle's nodes and bends are
    // selected.
    if (!extend) {
      // extend selection mode is not active...
      graphView.unselectAll();
      selectElementsIn(selection);
    } else {
      // extend selection mode is active...
      if (graphView.selectedNodes().ok()) {
        // already anything selected?
        // yes, select only edges now...
        selectEdgesIn(selection);
      } else {
        // no, select elements too...
        selectElementsIn(selection);
      }
    }
    graphView.firePostEvent();
    graphView.updateViews();
  }


  /**
   * Selects all elements that are at least partially contained
   * in the rectangle <code>rect</code>. This currently includes
   * nodes and bends.
   */
  void selectElementsIn(Rectangle2D rect) {
    final Graph2D graphView = getModel();

    final double x = rect.getX();
    final double y = rect.getY();
    final double x2 = rect.getWidth();
    final double y2 = rect.getHeight();

    // select nodes
    NodeCursor nodes = graphView.nodes();
    while (nodes.ok()) {
      final Node node = nodes.node();
      if (nodeIntersects(node, rect)) {
        SelectionUtils.selectNode(graphView, node);
      }
      nodes.next();
    }
    // select bends
    BendCursor bends = graphView.bends();
    while (bends.ok()) {
      final Bend bend = bends.bend();
      if (bendIntersects(bend, rect)) {
        bend.setSelected(true);
      }
      bends.next();
    }
  }


  /**
   * Selects all edges that are at least partially contained in
   * the rectangle <code>rect</code>.
   */
  void selectEdgesIn(Rectangle2D rect) {
    final Graph2D graphView = getModel();
    EdgeCursor edges = graphView.edges();
    while (edges.ok()) {
      if (edgeIntersects(edges.getData(), rect)) {
        graphView.setSelected(edges.getData(), true);
      }
      edges.next();
    }
  }


  /**
   * Returns whether a given node is at least partially contained
   * in the rectangle <code>rect</code>.
   */
  protected boolean nodeIntersects(final Node node, final Rectangle2D rect) {
    final Graph2D graphView = getModel();
    final AbstractNodeView nodeView = getModel().getRealizer(node);
    HierarchyManager manager = HierarchyManager.findManager(graphView);
    if (manager != null) {
      // A grouped node must lie fully inside the rectangle. Any other node needs only to overlap
      // it.
      if (manager.isGrouped(node)) {
        // a grouped node is selected only if it lies completely inside the rectangle
        return rect.contains(nodeView.getX(), nodeView.getY(), nodeView.getWidth(), nodeView.getHeight());
      }
    }
    return nodeView.overlapsRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }


  /**
   * Returns whether a given edge is at least partially contained
   * in the rectangle <code>rect</code>.
   */
  protected boolean edgeIntersects(final Edge edge, final Rectangle2D rect) {
    return getModel().getRealizer(edge).intersects(rect, false);
  }


  /**
   * Returns whether a given bendpoint is contained in
   * the rectangle <code>rect</code>.
   */
  protected boolean bendIntersects(final Bend bend, final Rectangle2D rect) {
    // The rectangle is passed as origin plus width and height, not as two corner points.
    return bend.isInBox(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }
}
