package y.layout.grouping;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;

/**
 * Computes group bounds from the bounds of the whole graph, grown by insets taken from a data
 * provider, or by the default insets when the provider gives none.
 */
public class DefaultGroupBounds implements GroupBoundsProvider {
  private Object key;
  private Insets defaultInsets;

  public DefaultGroupBounds() {
    this(GroupingKeys.groupNodeInsetsKey);
  }

  public DefaultGroupBounds(Insets insets) {
    this(GroupingKeys.groupNodeInsetsKey, insets);
  }
  
  public DefaultGroupBounds(Object groupNodeInsetsDPKey) {
    // The default insets are 15 on every side.
    this(groupNodeInsetsDPKey, new Insets(15, 15, 15, 15));
  }
  
  public DefaultGroupBounds(Object groupNodeInsetsDPKey, Insets insets) {
    this.key= groupNodeInsetsDPKey;
    defaultInsets = insets;
  }
  
  public Rectangle2D getGroupBounds(LayoutGraphAdapter graph,
      Node group_node, NodeList2 content) {
    Insets insets = null;
    if(key != null) {
      DataMap insetsDP = graph.getDataProvider(key);
      if(insetsDP != null) {
        insets = (Insets)insetsDP.getObject(group_node);
      }
    }
    // bounds of all nodes and edges of the graph
    Rectangle2D newBounds = EdgeLayoutUtils.graphBounds(graph, graph.nodes(), graph.edges());

    if(insets == null) {
      insets = defaultInsets;
    }
    
    // enlarge by the insets
    if (insets != null) {
      // For example bounds at x 0 with width 100 and insets of 15 become x -15 with width 130.
      newBounds.setFrame(newBounds.getX() - insets.left, newBounds.getY()
          - insets.top, newBounds.getWidth() + insets.left + insets.right, newBounds.getHeight()
          + insets.top + insets.bottom);
    }
    return newBounds;
  }

  /**
   * Returns the union of the bounds of the given nodes.
   * @param graph the graph containing the nodes
   * @param nodes the nodes to consider
   * @return the union of the bounds of the given nodes, or an empty
   * rectangle at the origin if there are none
   */
  protected Rectangle2D unionBounds(LayoutGraphAdapter graph, NodeList2 nodes) {
    if (nodes.isEmpty()) {
      // An empty list gives an empty rectangle at the origin.
      return new Rectangle2D.Double(0, 0, 0, 0);
    }
    NodeCursor cursor = nodes.nodes();
    Node firstNode = nodes.firstNode();
    Rectangle2D.Double newBounds = new Rectangle2D.Double(graph.getX(firstNode), graph.getY(
        firstNode), graph.getWidth(firstNode), graph.getHeight(firstNode));
    Rectangle2D.Double graphBounds = new Rectangle2D.Double(newBounds.x, newBounds.y, newBounds.width,
        newBounds.height);
    // Skips the first node, which was already used to start the union.
    cursor.next();
    for (; cursor.ok(); cursor.next()) {
      Node node = cursor.node();
      newBounds.x = graph.getX(node);
      newBounds.y = graph.getY(node);
      newBounds.width = graph.getWidth(node);
      newBounds.height = graph.getHeight(node);
      graphBounds.add(newBounds);
    }
    return graphBounds;
  }
}
