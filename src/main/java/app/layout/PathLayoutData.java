package app.layout;

import app.path.Point2;

/**
 * Common interface implemented by objects capable of holding path layout 
 * information.
 */
public interface PathLayoutData {
  /**
   * Obtains the number of points in the path.
   */
  public int getPointCount();

  /**
   * Obtains the k-th point in this path.
   */
  public Point2 getPoint(int k);

  /**
   * Sets the k-th point of this path to the given position.
   */
  public void setPoint(int k, double x, double y);
  
  /**
   * Adds a bend at the given position, after the bends already there.
   */
  public void addPoint(double x, double y);
  
  /**
   * Removes all points from this path.
   */
  public void clearPoints();
  
  /**
   * Obtains the source (start) point of this path.
   */
  public Point2 getSourcePoint();
  
  /**
   * Obtains the target (end) point of this path.
   */
  public Point2 getTargetPoint();
  
  /**
   * Both take a point object, unlike setPoint, which takes coordinates.
   */
  void setSourcePoint(Point2 p);
  void setTargetPoint(Point2 p);
}
