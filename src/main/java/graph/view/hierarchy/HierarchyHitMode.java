package graph.view.hierarchy;

import java.awt.event.MouseEvent;

import graph.view.AbstractNodeView;
import graph.view.EditMode;
import graph.view.Graph2D;
import graph.view.InteractiveMouseHandler;
import graph.view.Label;
import y.slotmap.BendCursor;

/**
 * Mouse input mode that takes care of group nodes in
 * {@link graph.view.hierarchy.HierarchyManager}. For group nodes only the border
 * area and, optionally, the first label count as hit area.
 * @see HierarchyBounds
 */
public class HierarchyHitMode extends EditMode {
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
  protected InteractiveMouseHandler createNodeMode() {
    return new AutoBoundsMode();
  }

  /**
   * Creates a
   * {@link graph.view.hierarchy.HierarchyEdgeCreationMode}
   * as the consumed input mode.
   */
  protected InteractiveMouseHandler createBendMode() {
    return new HierarchyEdgeCreationMode();
  }

  /**
   * Creates a
   * {@link graph.view.hierarchy.HierarchyBounds}
   * as the release input mode.
   */
  protected InteractiveMouseHandler createLabelMode() {
    return new HierarchyBounds();
  }

  /**
   * Creates an
   * {@link graph.view.hierarchy.AutoBoundsSelectionMode}
   * as the parent mode.
   */
  protected InteractiveMouseHandler createCreationMode() {
    return new AutoBoundsSelectionMode();
  }


  /**
   * For a hit group node the click only counts if it is within tolerance of
   * the node border or, if enabled, on the first label of the node.
   */
  protected boolean isDragging( MouseEvent event, MouseEvent event1 ) {
    // A click that the base check rejects is accepted here only on the border or first label of
    // a selected group node.
    boolean clicked = super.isDragging( event, event1 );
    if( clicked || getModel().isSelected( hitEdge ) ) {
      Graph2D graphView = getModel();
      int tolerance = getTolerance();
      HierarchyManager manager = HierarchyManager.findManager( graphView );
      if( manager != null ) {
        // Ordinary nodes keep the base result; only group nodes are narrowed to border and label
        // hits.
        if( manager.isGrouped( hitEdge ) ) {
          AbstractNodeView nodeView = graphView.getRealizer( hitEdge );
          double px = toWorldX( event.getX() );
          double py = toWorldY( event.getY() );
          // a hit on the first label of the group node counts
          if( isNodeHitTest() ) {
            // Only the first label of the hit group node counts; other labels and other nodes'
            // labels at the point are ignored.
            BendCursor cursor = getModel().getHitInfo( px, py, false ).nodeLabelCursor();
            while( cursor.ok() ) {
              Label label = ( Label ) cursor.current();
              if( label.getNode() == hitEdge && nodeView.getLabelAt( 0 ) == label ) {
                // the label was clicked
                return true;
              }
              cursor.next();
            }
          }
          // test whether the point is close to the border
          if(( px < nodeView.getX() + tolerance )
              || ( px > nodeView.getX() + nodeView.getWidth() - tolerance )
              || ( py < nodeView.getY() + tolerance )
              || ( py > nodeView.getY() + nodeView.getHeight() - tolerance )) {
            return true;
          }
          // A click in the inside of a group node is rejected, letting clicks reach what lies
          // within the group.
          return false;
        }
      }
    }
    return clicked;
  }

  /**
   * A click on a selected group node counts, as on an unselected one, only on its border or first
   * label.
   */
  protected boolean isSelectedNodeHit( MouseEvent event, MouseEvent event1 ) {
    HierarchyManager manager = HierarchyManager.findManager( getModel() );
    return manager == null || !manager.isGrouped( hitEdge ) || isDragging( event, event1 );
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
