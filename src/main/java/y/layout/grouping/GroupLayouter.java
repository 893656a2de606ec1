package y.layout.grouping;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import y.slotmap.DataMap;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeMap;
import app.layout.DelegatingLayouter;
import app.layout.Layouter;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.graph.util.GroupRemover;

/**
 * Lays out each group node's content with the core layouter, one group at a time with the other
 * groups removed, then sizes the group node from its bounds provider and lays out the top level;
 * nested content moves along with its groups.
 */
public class GroupLayouter extends DelegatingLayouter {

  private NodeMap savedPositions;
  private GroupBoundsProvider boundsProvider;

  /**
   * Creates a new instance without a layout algorithm for the interior of the group
   * nodes. The outer shape of the group nodes is determined using a
   * {@link DefaultGroupBounds} GroupBoundsProvider.
   */
  public GroupLayouter() {
    this(null, new DefaultGroupBounds());
  }

  /**
   * Creates a new instance which uses the specified layout algorithm for the interior of the group
   * nodes. The outer shape of the group nodes is determined using a
   * {@link DefaultGroupBounds} GroupBoundsProvider.
   */
  public GroupLayouter(final Layouter core) {
    this(core, new DefaultGroupBounds());
  }

  /**
   * Creates a new instance which uses the specified layout algorithm for the interior of the group
   * nodes. The outer shape of the group nodes is determined using the specified
   * {@link GroupBoundsProvider}.
   */
  public GroupLayouter(final Layouter core,
      final GroupBoundsProvider boundsProvider) {
    setNext(core);
    this.boundsProvider = boundsProvider;
  }

  public boolean canLayout(final LayoutGraphAdapter graph) {
    return graph != null;
  }

  public void doLayout(final LayoutGraphAdapter graph) {
    final Layouter core = getNext();
    if (GraphView.hasAllKeys(graph)) {
      final GraphView view = new GraphView(graph);
      final GroupRemover groupRemover = new GroupRemover(graph, graph
          .getDataProvider(GroupingKeys.parentNodeIdKey));

      final DataMap nodeIdDP = graph.getDataProvider(GroupingKeys.nodeIdKey);
      if (core != null) {
        // Stores each group node's position right after its bounds are set, so the later move of
        // the whole group can be applied to its content.
        savedPositions = graph.createNodeMap();
      }

      // for all group nodes
      for (ListCell cell = view.getDescendants(view.getRoot()).firstCell(); cell != null; cell = cell
          .getNext()) {
        final Node groupNode = (Node) cell.getValue();
        if (view.hasChildren(groupNode)) {
          // remove all other groups
          groupRemover.removeOtherGroups(nodeIdDP.getObject(groupNode));

          // perform the layout inside the group node, if a core layout
          // algorithm has been passed in the constructor
          if (core != null) {
            core.doLayout(graph);
          }

          // compute the new outer shape of the group nodes
          final Rectangle2D r = boundsProvider.getGroupBounds(graph,
              groupNode, view.getChildren(groupNode));
          graph.resetNode(groupNode);
          graph.setSize(groupNode, r.getWidth(),
              r.getHeight());
          graph.setLocation(groupNode, r.getX(), r.getY());
          if (core != null) {
            final NodeGeometry nodeGeometry = graph
                .getNodeLayout(groupNode);
            // Saved before the top-level layout, so shiftSubtree can compare it with the group's
            // final position.
            savedPositions.setObject(groupNode, new Point2D.Double(
                nodeGeometry.getX(), nodeGeometry.getY()));
          }
        }
      }
      groupRemover.removeOtherGroups(view.getRoot());
      if (core != null) {
        core.doLayout(graph);
      }
      groupRemover.flushPending();
      if (core != null) {
        shiftSubtree(graph, view, view.getRoot(), 0, 0);
      }
      // Is also called when there is no core layouter, so savedPositions may be null at this
      // point.
      graph.disposeNodeMap(savedPositions);
      savedPositions = null;
    } else {
      if (core != null) {
        core.doLayout(graph);
      }
    }
  }

  /**
   * Moves the children of the given group by the given offset and recursively
   * moves the content of nested groups along with their group node.
   */
  private void shiftSubtree(final LayoutGraphAdapter graph,
      final GraphView view, final Node group, final double dx, final double dy) {
    // dx and dy are the offset of the parent group; a nested group passes on its own move, which
    // is its current position minus its saved position.
    for (ListCell cell = view.getChildren(group).lastCell(); cell != null; cell = cell
        .getPrev()) {
      final Node child = (Node) cell.getValue();
      final NodeGeometry geom = graph.getNodeLayout(child);
      // Moves each child by the offset of its parent group; for example dx 5 turns a child at x 10
      // into 15.
      geom.setCenter(geom.getX() + dx, geom.getY()
          + dy);
      if (view.hasChildren(child)) {
        final Point2D.Double pos = (Point2D.Double) savedPositions.getObject(child);
        shiftSubtree(graph, view, child, geom.getX() - pos.x, geom
            .getY()
            - pos.y);
      }
    }
  }

  public GroupBoundsProvider getBoundsProvider() {
    return boundsProvider;
  }

  public void setBoundsProvider(GroupBoundsProvider boundsProvider) {
    this.boundsProvider = boundsProvider;
  }
}
