package graph.view.hierarchy;

import java.awt.geom.Rectangle2D;

import graph.view.AbstractNodeView;
import graph.view.Graph2D;
import graph.view.RectangleSelectionMode;
import y.slotmap.Node;

/**
 * Selection mode that takes the group nodes of the
 * {@link graph.view.hierarchy.HierarchyManager} into account.
 * @see graph.view.RectangleSelectionMode
 */
public class HierarchyBounds extends RectangleSelectionMode {
  /**
   * Group nodes only count as hit if they lie completely inside the bounds,
   * all other nodes if they overlap them.
   */
  protected boolean nodeIntersects(Node node, Rectangle2D bounds) {
    Graph2D graphView = getModel();
    AbstractNodeView nodeView = getModel().getRealizer(node);
    HierarchyManager manager = HierarchyManager.findManager(graphView);

    // Without a manager every node, group or not, uses the overlap test, so a group node is then
    // selected as soon as the bounds touch it.
    if (manager != null && manager.isGrouped(node)) {
      return bounds.contains(nodeView.getX(), nodeView.getY(), nodeView
              .getWidth(), nodeView.getHeight());
    } else {
      // Overlap is enough for ordinary nodes, so a drag rectangle only partly covering a node
      // still selects it.
      return nodeView.overlapsRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }
  }
}
