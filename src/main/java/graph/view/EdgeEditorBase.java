package graph.view;

import java.awt.Cursor;
import java.util.HashSet;
import java.util.Set;
import app.graph.util.DataMaps;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
* Base class for handlers that move the selected nodes and
* bendpoints with the mouse.
*
* @see InteractiveMouseHandler
*/
public class EdgeEditorBase extends InteractiveMouseHandler
{

  private double anchorX;
  private double anchorY;
  private double lastX2;
  private double lastY2;

  private boolean firstMove;

  private NodeList2 selectedEdges;
  private BendList selectedBends;
  private Cursor savedCursor;

  /**
   * Creates a new instance of EdgeEditorBase.
   *
   * @param context the view context
   */
  public EdgeEditorBase(ViewContext context) {
    super(context);
  }


  /**
   * Creates a new instance of EdgeEditorBase.
   */
  public EdgeEditorBase() {
  }


  /** Sets up the start of a move operation.
   */
  public void onLeftPress(double x, double y) {
    initMove(x, y);
  }

  public void onPress(double x, double y) {
    initMove(x, y);
  }


  public void onModifiedLeftRelease(double x, double y) {
    completeMove(x, y, true);
  }

  public void onLeftRelease(double x, double y) {
    completeMove(x, y, false);
  }

  void completeMove(double x, double y, boolean modified) {
    final double gx = snapToGrid(x);
    final double gy = snapToGridRounded(y);

    Graph2D graphView = getModel();
    view.updateView();
    view.setPaintMode(0);

    // Both deltas are measured from the press anchor, not from the last drag position, so this
    // gives the total displacement of the whole gesture.
    onMoveEnded(gx - anchorX, gy - anchorY, gx, gy);

    view.setViewCursor(savedCursor);
    // The saved cursor has been restored, so the reference is dropped until the next press saves a
    // new one.
    savedCursor = null;

    graphView.updateViews();
    finish();

    // The selection lists are only valid for one gesture. They are rebuilt by initMove on the next
    // press.
    selectedEdges = null;
    selectedBends = null;
  }

  /** Moves the selected nodes and bends.
   * Implements the actual move operation.
   */
  public void onLeftDrag(final double x, final double y) {
    final double gx = snapToGrid(x);
    final double gy = snapToGridRounded(y);

    Graph2D graphView = getModel();

    // The single-element snap branch runs only on the first drag event, with exactly one node or
    // bend selected and snapping on. Every later drag moves the whole selection by snapped deltas.
    if (!firstMove || !hasSingleSelection() || !isSnapping()) {
      // just move the entire selection
      anchorX = snapToGrid(anchorX);
      anchorY = snapToGridRounded(anchorY);
      lastX2 = snapToGrid(lastX2);
      lastY2 = snapToGridRounded(lastY2);
      final double px2 = lastX2;
      final double py2 = lastY2;

      final double nx = snapToGrid(gx);
      final double ny = snapToGridRounded(gy);
      // The delta is taken from the last applied snapped position. Mouse motion inside one grid
      // cell gives dx = dy = 0, and nothing is moved or reported.
      final double dx = nx - px2;
      final double dy = ny - py2;
      if ((dx != 0) || (dy != 0)) {
        lastX2 = nx;
        lastY2 = ny;
        getModel().moveBends(selectedBends.bends(), dx, dy);
        getModel().moveNodes(selectedEdges.nodes(), dx, dy);

        onMoved(dx, dy, nx, ny);
      }
    } else {
      if(selectedEdges.size() > 0) {
        // we get the node that we're moving.
        AbstractNodeView nodeView = graphView.getRealizer(selectedEdges.firstNode());

        final double cx = nodeView.getCenterX();
        final double cy = nodeView.getCenterY();

        // and then snap its center to the grid.
        nodeView.setCenter(snapToGrid(cx), snapToGridRounded(cy));

        // onMoved fires only if snapping actually shifted the center. The delta is the snap
        // offset, e.g. a center at 13 snapped to 10 reports -3.
        if(cx != nodeView.getCenterX() || cy != nodeView.getCenterY()) {
          onMoved(nodeView.getCenterX() - cx, nodeView.getCenterY() - cy, gx, gy);
        }
      }

      if(selectedBends.size() > 0) {
        Bend bend  =selectedBends.firstBend();
        // lastX2/lastY2 briefly hold the bend's old position to compute the reported delta. They
        // are overwritten with gx/gy below.
        lastX2 = bend.getX();
        lastY2 = bend.getY();

        bend.setLocation(gx, gy);

        if(lastX2 != gx || lastY2 != gy) {
          onMoved(gx - lastX2, gy - lastY2, gx, gy);
        }
      }

      // Clearing the flag makes the snap-to-grid branch a one-time step per gesture.
      firstMove = false;

      lastX2 = gx;
      lastY2 = gy;
    }

    view.updateView();
  }


  /**
   * Callback used from onLeftDrag().
   * This can be used to react on modifications of the graph
   * during a move operation,
   * i.e. while the mouse works interactively on the element(s).
   *
   * @see #onLeftDrag(double,double)
   */
  protected void onMoved(double dx, double dy, double x, double y) {
    // empty
  }


  /**
   * Callback used from completeMove().
   * When using this instead of onMoved() you get the opportunity to
   * perform the user interaction (e.g. with dialogs) lazily, i.e. after
   * the actual modifications to the graph. Trying to update the graph while
   * it is actively modified by the mouse may produce unwanted results.
   *
   * @see #completeMove(double, double, boolean)
   */
  protected void onMoveEnded(double dx, double dy, double x, double y) {
    // empty
  }


  protected NodeList2 collectSelectedEdges() {
    NodeList2 edges = new NodeList2();

    Graph2D graphView = getModel();
    NodeCursor nodes = graphView.nodes();
    while (nodes.ok()) {
      if (graphView.isSelected(nodes.node())) {
        edges.add(nodes.node());
      }
      nodes.next();
    }

    return edges;
  }


  protected BendList collectSelectedBends() {
    BendList bends = new BendList();

    Graph2D graphView = getModel();
    EdgeCursor edges = graphView.edges();
    while (edges.ok()) {
      EdgeRealizer realizer = graphView.getRealizer(edges.getData());
      if (realizer.getBendCount() > 0) {
        BendCursor bendCursor = realizer.bendCursor();
        while (bendCursor.ok()) {
          if (bendCursor.bend().isSelected()) {
            bends.add(bendCursor.bend());
          }
          bendCursor.next();
        }
      }
      edges.next();
    }

    return bends;
  }


  /**
   * Prepares a drag. It records the press point as both anchor and last position, swaps in the
   * move cursor, collects the selection and prepares the affected elements inside one
   * beginUpdate/endUpdate bracket.
   */
  void initMove(double x, double y) {
    Graph2D graphView = getModel();
    firstMove = true;

    lastX2 = anchorX = x;
    lastY2 = anchorY = y;

    view.updateView();
    // The cursor is saved before the move cursor is set, so completeMove can restore the user's
    // cursor.
    savedCursor = view.getViewCursor();
    view.setViewCursor(Cursor
        .getPredefinedCursor(Cursor.MOVE_CURSOR));

    selectedEdges = collectSelectedEdges();
    selectedBends = collectSelectedBends();

    graphView.firePreEvent();

    if (selectedBends.size() > 0) {
      // mark the edges that own the selected bends
      EdgeMap bendEdges =
        DataMaps.edgeBooleans(
          new boolean[graphView.edgeCount()]);
      BendCursor bendCursor = selectedBends.bends();
      while (bendCursor.ok()) {
        bendEdges.setBoolean(bendCursor.bend().getEdge(), true);
        bendCursor.next();
      }

      // collect all edges owning selected bends
      EdgeList edgeList = new EdgeList(graphView.edges(), bendEdges);
      // The set gives identity-based lookups of the selected bends during the index pass below.
      Set selectedSet = new HashSet(selectedBends);
      int i = 0;
      EdgeCursor edges = graphView.edges();
      while (edges.ok()) {
        EdgeRealizer realizer = graphView.getRealizer(edges.getData());
        // Counts every bend of every edge. selectedBits needs one slot per bend in traversal
        // order.
        i += realizer.getBendCount();
        edges.next();
      }

      // remember the positions of the selected bends, since the
      // bend objects are replaced by prepareEdges()
      boolean[] selectedBits = new boolean[i];
      i = 0;
      edges = graphView.edges();
      while (edges.ok()) {
        EdgeRealizer realizer = graphView.getRealizer(edges.getData());
        BendCursor bends = realizer.bendCursor();
        while (bends.ok()) {
          if (selectedSet.contains(bends.bend())) {
            selectedBits[i] = true;
          }
          bends.next();
          i++;
        }
        edges.next();
      }
      graphView.backupRealizers(edgeList.edges());

      // The old bend objects are no longer valid after prepareEdges. The list is refilled with the
      // replacement bends at the remembered positions.
      selectedBends.clear();

      i = 0;
      edges = graphView.edges();
      while (edges.ok()) {
        EdgeRealizer realizer = graphView.getRealizer(edges.getData());
        BendCursor bends = realizer.bendCursor();
        while (bends.ok()) {
          if (selectedBits[i]) {
            selectedBends.add(bends.bend());
          }
          bends.next();
          i++;
        }
        edges.next();
      }

      // reset the line type of the affected edges
      edges = edgeList.edges();
      while (edges.ok()) {
        graphView.getRealizer(edges.getData()).setLineType((byte) 0);
        edges.next();
      }
    }

    getModel().backupRealizers(selectedEdges.nodes());

    NodeCursor nodes = selectedEdges.nodes();
    while (nodes.ok()) {
      graphView.getRealizer(nodes.node()).setKindRecursive((byte) 0, true);
      nodes.next();
    }

    view.setPaintMode(3);
    // Closes the update opened above. Every change made during preparation is batched into one
    // update.
    graphView.firePostEvent();
  }

  /**
   * True when exactly one element, a node or a bend, is selected in total.
   */
  private boolean hasSingleSelection() {
    return selectedBends.size() + selectedEdges.size() == 1;
  }

}
