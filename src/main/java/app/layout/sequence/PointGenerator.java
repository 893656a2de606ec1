package app.layout.sequence;

import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.EdgeList;

/**
 * Hands out the positions of the ports of a group of edges along one side of a node: the first
 * after the offset, the next ones an increment apart; and turns a position into a port point.
 */
interface PointGenerator {
  void addPoint(Edge edge);

  void addSecondaryPoint(Edge edge);

  int getPointCount();

  EdgeList getPoints();

  /**
   * Where the first port of the group lies along the side.
   */
  void setOffset(double offset);

  /**
   * The distance between consecutive ports of the group.
   */
  void setIncrement(double increment);

  /**
   * The position after the last port of the group, where a following group starts.
   */
  double getExtendedEnd();

  double nextPosition();

  Point2 getPointFor(double position, double distance);

  /**
   * The x coordinate, relative to the node center, of the point at the given position along the
   * side and the given distance outside it.
   */
  double getX(double position, double distance);

  /**
   * The y counterpart of getX, relative to the node center.
   */
  double getY(double position, double distance);
}
