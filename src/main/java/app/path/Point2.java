package app.path;

import java.text.DecimalFormat;

/**
 * An immutable two-dimensional point.
 * 
 * Also contains functions for distances and simple point arithmetic.
 */
public final class Point2 implements Comparable {

  /**
   * the x coordinate value.
   */
  public final double xCoord;

  /**
   * the y coordinate value.
   */
  public final double yCoord;

  /**
   * DecimalFormat is not thread-safe, and this one instance is shared by every toString call.
   */
  static private DecimalFormat formatter = new DecimalFormat("#.###");

  /**
   * the origin of the space in which this point resides
   */
  public static final Point2 origin = new Point2(0.0, 0.0);

  /**
   * constructs a zero point.
   */
  public Point2() {
    xCoord = 0;
    yCoord = 0;
  }

  /**
   * constructs a points with x and y coordinates
   */
  public Point2(double x, double y) {
    xCoord = x;
    yCoord = y;
  }

  /**
   * returns the x coordinate
   */
  public final double getXCoord() {
    return xCoord;
  }

  /**
   * returns the y coordinate
   */
  public final double getYCoord() {
    return yCoord;
  }

  /**
   * returns the distance between this point
   * and the given location
   *
   * @param x  x value to check distance
   * @param y  y value to check distance
   *
   * @return   the distance between this point
   *              and the given location defined by given x and y coordinates
   *
   */
  public double distanceTo(double x, double y) {
    double a = x - xCoord;
    double b = y - yCoord;

    return Math.sqrt(a*a + b*b);
  }

  /**
   * returns the distance between this point
   * and the given point
   *
   * @param p  point to check distance
   *
   * @return   the distance between this point
   *              and the given location defined by point
   *
   */
  public double distanceTo(Point2 p) {
    double a = xCoord - p.xCoord;
    double b = yCoord - p.yCoord;

    return Math.sqrt(a*a + b*b);
  }

  /**
   * returns the distance between any two points
   *
   * @param p1  one point
   * @param p2  another point
   *
   * @return   the distance between p1 and p2
   *
   */
  public static double distance(Point2 p1, Point2 p2)
  {
    return Math.sqrt(
            (p1.xCoord-p2.xCoord)*(p1.xCoord-p2.xCoord) +
                    (p1.yCoord-p2.yCoord)*(p1.yCoord-p2.yCoord));
  }

  /**
   * returns the distance between any two points
   *
   * @param x1  x value of one point
   * @param y1  y value of one point
   * @param x2  x value of another point
   * @param y2  y value of another point
   *
   * @return   the distance between (x1, y1) and (x2, y2)
   *
   */  
  public static double distance(double x1, double y1, double x2, double y2) 
  {
    double a = x1-x2;
    double b = y1-y2;

    return Math.sqrt(a*a + b*b);
  }

  public static Point2 add(Point2 p1, Point2 p2)
  {
    return new Point2(p1.xCoord + p2.xCoord, p1.yCoord + p2.yCoord);
  }

  public static Point2 midpoint(Point2 p1, Point2 p2)
  {
    return new Point2((p1.xCoord + p2.xCoord)/2, (p1.yCoord + p2.yCoord)/2);
  }

  public static Point2 swapCoordinates(Point2 p)
  {
    return new Point2(p.yCoord, p.xCoord);
  }

  /**
   * returns a point which is this point translated by
   * (dx,dy).
   */
  public Point2 translate(double dx, double dy) {
    return new Point2(xCoord + dx, yCoord + dy);
  }

  /**
   * returns true if other point equals this point.
   */
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Point2)) return false;
    Point2 o = (Point2) other;
    // Uses primitive ==, so 0.0 and -0.0 compare equal while NaN never equals itself, not even
    // here; hashCode, though, uses raw bit patterns, so (0.0, y) and (-0.0, y) are equal yet can
    // hash differently.
    return o.xCoord == xCoord && o.yCoord == yCoord;
  }

  public int hashCode() {
    // Shifting x's bits left by one means swapped coordinates give different hashes; the final
    // fold mixes the high 32 bits into the returned int.
    long hashCode = Double.doubleToLongBits(xCoord) << 1
            ^ Double.doubleToLongBits(yCoord);
    return (int) ((hashCode >> 32) ^ hashCode);
  }

  /**
   * returns a canonical String representation of this point.
   * The <code>String</code> has the format <code>"X: xCoord Y: yCoord"</code>.
   */
  public String toString() {
    // Rounds to at most three decimals, so distinct points can print the same text, e.g. 1.0001
    // and 1.0002 both show as 1.
    return new StringBuffer()
            .append("X: ").append(formatter.format(xCoord))
            .append(" Y: ").append(formatter.format(yCoord)).toString();
  }

  /**
   * <code>compareTo</code> is implemented to order
   * <code>Point2</code>s.
   * horizontal order is first (increasing order),
   * followed by vertical order (also increasing).
   * <p>
   */
  public int compareTo(Object other) {
    // A non-Point2 argument causes a ClassCastException on the next line; NaN coordinates fail
    // every comparison, so a NaN point compares as 0 against any point.
    if (this == other) return 0;
    Point2 t = (Point2) other;
    if (xCoord < t.xCoord) return -1;
    if (xCoord > t.xCoord) return 1;
    if (yCoord < t.yCoord) return -1;
    if (yCoord > t.yCoord) return 1;
    return 0;
  }

} // class Point2
