package y.layout.grouping;

import java.awt.geom.Rectangle2D;

import y.slotmap.Node;
import y.slotmap.NodeList2;
import app.layout.LayoutGraphAdapter;

/**
 * Invoked by GroupLayouter after performing the layout of the content of a
 * group node.
 * One instance may be invoked for different group nodes in different calls.
 */
public interface GroupBoundsProvider {

  /**
   * Returns the bounds of the given group node.
   * @param graph the layout graph
   * @param group_node the group node
   * @param content the nodes contained in the group node
   * @return the new bounds of the group node; the caller applies them as
   * <code>
   * graph.setSize(group_node, r.width, r.height);
   * graph.setLocation(group_node, r.x, r.y);
   * </code>
   */
  public Rectangle2D getGroupBounds(LayoutGraphAdapter graph,
      Node group_node, NodeList2 content);
}
