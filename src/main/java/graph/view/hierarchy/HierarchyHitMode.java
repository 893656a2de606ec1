package graph.view.hierarchy;

import graph.view.AbstractNodeView;
import graph.view.EdgeCreationMode;
import graph.view.Graph2D;
import graph.view.InteractiveMouseHandler;
import graph.view.Label;
import y.slotmap.BendCursor;
import y.slotmap.Node;

/**
 * Edge creation mode that takes care of group nodes in
 * {@link graph.view.hierarchy.HierarchyManager}. For group nodes only the border
 * area and, optionally, the first label count as hit area.
 * @see HierarchyBounds
 */
public class HierarchyHitMode extends EdgeCreationMode {
  /**
   * The tolerance, i.e. maximum distance to group node boundaries that
   * will still count as hit.
   */
  private int tolerance = 10;
  /**
   * Whether the first label of a group node counts as hit area.
   */
  private boolean nodeHitTest = true;

  /**
   * Creates an
   * {@link graph.view.hierarchy.AutoBoundsMode}
   * as the child input mode.
   */
  protected InteractiveMouseHandler createChildHandler() {
    return new AutoBoundsMode();
  }

  /**
   * Creates a
   * {@link graph.view.hierarchy.HierarchyEditMode}
   * as the consumed input mode.
   */
  protected InteractiveMouseHandler createConsumedHandler() {
    return new HierarchyEditMode();
  }

  /**
   * Creates a
   * {@link graph.view.hierarchy.HierarchyBounds}
   * as the release input mode.
   */
  protected InteractiveMouseHandler createReleaseHandler() {
    return new HierarchyBounds();
  }

  /**
   * Creates an
   * {@link graph.view.hierarchy.AutoBoundsSelectionMode}
   * as the parent mode.
   */
  protected InteractiveMouseHandler createParentHandler() {
    return new AutoBoundsSelectionMode();
  }


  /**
   * Besides the usual test, a point inside a group node counts as no target (so a bend is added)
   * if it is not within tolerance of the node border and, if enabled, not on the node's first
   * label.
   */
  protected boolean isUnconnectedTarget( Node start, Node n, double x, double y ) {
    // The extra test runs only when the usual test finds a target node.
    boolean caught = super.isUnconnectedTarget( start, n, x, y );
    if( !caught ) {
      Graph2D graphView = getModel();
      int tolerance = getTolerance();
      HierarchyManager manager = HierarchyManager.findManager( graphView );
      // Only group nodes get the narrowed connection area.
      if( manager != null && manager.isGrouped( n ) ) {
        AbstractNodeView nodeView = graphView.getRealizer( n );
        // a hit on the first label of the group node connects to it
        if( isNodeHitTest() ) {
          BendCursor cursor = getModel().getHitInfo( x, y, false ).nodeLabelCursor();
          while( cursor.ok() ) {
            Label label = ( Label ) cursor.current();
            if( label.getNode() == n && nodeView.getLabelAt( 0 ) == label ) {
              // the label was hit
              return false;
            }
            cursor.next();
          }
        }
        // mouse inside the node, but not near its border?
        if( !(( x < nodeView.getX() + tolerance )
            || ( x > nodeView.getX() + nodeView.getWidth() - tolerance )
            || ( y < nodeView.getY() + tolerance )
            || ( y > nodeView.getY() + nodeView.getHeight() - tolerance )) ) {
          caught = true;
        }
      }
    }
    return caught;
  }

  /**
   * Sets the nearby tolerance for clicking on group nodes.
   * @param tolerance the new tolerance for clicking on group nodes.
   */
  public void setTolerance( int tolerance ) {
    // The tolerance is in world units because the point is compared after toWorldX and toWorldY.
    this.tolerance = tolerance;
  }

  /**
   * Gets the nearby tolerance for clicking on group nodes.
   */
  public int getTolerance() {
    return tolerance;
  }

  /**
   * Gets whether the first label of a group node counts as hit area.
   */
  public boolean isNodeHitTest() {
    return nodeHitTest;
  }

  /**
   * Sets whether the first label of a group node counts as hit area.
   */
  public void setNodeHitTest( boolean nodeHitTest ) {
    this.nodeHitTest = nodeHitTest;
  }
}
