package app.layout;

import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Node;

/**
 * Derives port constraints from a drawing: each edge end gets the side of its node at which the
 * edge leaves it now, as a {@link NumericValue}.
 */
public class PortConstraintConfigurator {

  /**
   * Stores the side at the source and at the target of each edge of the cursor, strong where the
   * fixed flag for that end is set.
   */
  public void createFromSketch(LayoutGraphAdapter graph, EdgeCursor edges,
      EdgeMap sourceConstraints, boolean fixedSource, EdgeMap targetConstraints, boolean fixedTarget) {
    for (; edges.ok(); edges.next()) {
      Edge e = edges.edge();
      PathLayoutData path = graph.getEdgePath(e);
      int n = path.getPointCount();
      // Without bends, the point after the source is the target port, and the point before the
      // target is the source port.
      Point2 afterSource = n > 0 ? path.getPoint(0) : graph.getTargetPort(e);
      Point2 beforeTarget = n > 0 ? path.getPoint(n - 1) : graph.getSourcePort(e);
      sourceConstraints.setObject(e, NumericValue.create(
          sideOf(graph, e.source(), graph.getSourcePort(e), afterSource), fixedSource));
      targetConstraints.setObject(e, NumericValue.create(
          sideOf(graph, e.target(), graph.getTargetPort(e), beforeTarget), fixedTarget));
    }
  }

  /**
   * The side of the node that the port lies on, or, for a port at the center, the side the
   * neighbouring path point lies beyond; 0 (any side) where both coincide with the center.
   */
  static byte sideOf(LayoutGraphAdapter graph, Node node, Point2 port, Point2 next) {
    Point2 center = graph.getCenterPoint(node);
    // A port at the centre tells nothing about the side, so the direction to the neighbouring
    // point decides.
    Point2 toward = port.equals(center) ? next : port;
    double dx = toward.getXCoord() - center.getXCoord();
    double dy = toward.getYCoord() - center.getYCoord();
    if (dx == 0 && dy == 0) {
      return 0;
    }
    // Compared relative to the node's proportions, so a point on a corner's diagonal belongs
    // to the north or south side.
    if (Math.abs(dx) * graph.getHeight(node) > Math.abs(dy) * graph.getWidth(node)) {
      // For a 40 x 20 node and an offset of (15, 8), 15 * 20 = 300 is below 8 * 40 = 320, so the
      // end is south even though dx exceeds dy.
      return (byte) (dx > 0 ? 4 : 8);
    }
    // A smaller y than the centre counts as north.
    return (byte) (dy < 0 ? 1 : 2);
  }
}
