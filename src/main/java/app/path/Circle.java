package app.path;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A circle in 2D.
 */
public class Circle implements Comparable {

  /**
   * The center point of the Circle.
   */
  public final Point2 center;

  /** 
   * the radius of the circle.
   */
  public final double radius;

  /**
   * Constructs a circle with the given radius 
   * centered at {@link app.path.Point2#origin}.
   */
  public Circle(double radius) {
    this.center = Point2.origin;
    this.radius = radius;
  }

  /**
   * Constructs a circle going through p1 and p2 with a
   * radius of the given size.
   */
  public Circle(Point2 p1, Point2 p2, double radius) {
    // v is half of the chord between p1 and p2, so d below is half the chord length.
    Vector2 v = new Vector2(p2,p1);
    v.scale(0.5);
    Point2 midPoint = Vector2.translate(p1,v);

    Vector2 perpendicular = Vector2.perpendicular(v);
    double d = v.length();
    // Distance from the chord midpoint to the center, by Pythagoras: for p1 and p2 six apart and
    // radius 5, d is 3 and dist is 4. A radius below d makes Math.sqrt return NaN, and no
    // exception is thrown.
    double dist = Math.sqrt(radius*radius - d*d);
    perpendicular.scale(dist);
    // Only the center on the side of the perpendicular is built; the mirror center across the
    // chord is never chosen.
    this.center = Vector2.translate(midPoint,perpendicular);

    this.radius = radius;
  }

  /**
   * Constructs the circumcircle of the given triangle.
   * @param p1 one corner of the triangle.
   * @param p2 another corner of the triangle.
   * @param p3 another corner of the triangle.
   */
  public Circle(Point2 p1, Point2 p2, Point2 p3) {
    double x1 = p1.getXCoord();
    double y1 = p1.getYCoord();
    double x2 = p2.getXCoord();
    double y2 = p2.getYCoord();
    double x3 = p3.getXCoord();
    double y3 = p3.getYCoord();

    // x and y are the circumcenter numerators. For (0,0), (2,0), (0,2) both are 8 and d is 8,
    // giving center (1,1) and radius sqrt(2).
    double x = (x1*x1+y1*y1)*(y2-y3)
              +(x2*x2+y2*y2)*(y3-y1)
              +(x3*x3+y3*y3)*(y1-y2);

    double y = -(x1*x1+y1*y1)*(x2-x3)
                -(x2*x2+y2*y2)*(x3-x1)
                -(x3*x3+y3*y3)*(x1-x2);

    // d is twice the signed area of the triangle, so it is zero exactly for collinear or repeated
    // points.
    double d = (2*((x2-x1)*(y3-y1) - (x3-x1)*(y2-y1)));
    // Only an exact zero is rejected; nearly collinear points pass and give a very distant center
    // and a huge radius.
    if ( d == 0 ) {
      throw new IllegalArgumentException("Points are collinear");
    }
    x /= d;
    y /= d;
    this.center = new Point2(x,y);
    // Radius is measured to p1 only; distances to p2 and p3 agree up to rounding.
    this.radius = Point2.distance(this.center, p1);
  }

  /**
   * Constructs a circle at the given center with the given radius.
   */
  public Circle(Point2 center, double radius) {
    this.center = center;
    this.radius = radius;
  }

  /**
   * returns the center of the circle.
   */
  public Point2 getCenter() {
    return center;
  }

  /**
   * Returns the radius of the circle.
   */
  public final double getRadius() {
    return radius;
  }

  /**
   * intersects this circle with a horizontal line.
   */
  public Point2[] intersectHorizontal(double y) {
    // solving the following
    // quadratic by completing the squares
    // ax^2+bx+c = 0

    double a = 1;
    // Substituting y into (X-cx)^2+(y-cy)^2 = r^2 leaves X^2 + bX + c = 0, with c = cx^2 +
    // (y-cy)^2 - r^2.
    double b = -2*center.getXCoord();
    double c = center.getXCoord()*center.getXCoord()+(y*y)-(2*center.getYCoord())*(y)
               +center.getYCoord()*center.getYCoord()-radius*radius;
    
    // discriminant = b^2 / 4 - c

    double discriminant = b*b/(4*a)-c;
    // A line that misses the circle gives null, not an empty array, so callers must check for
    // null.
    if ( discriminant < 0 ) {
      return null;
    }
    Point2[] points;
    // Tangency is detected only on an exact zero; with rounding a tangent line may instead give
    // two nearly equal points or null.
    if ( discriminant == 0 ) {
      points = new Point2[1];
      points[0] = new Point2(-b/(2*a),y);
    } else {
      points = new Point2[2];
      double root = Math.sqrt(discriminant);
      // Points are ordered by ascending x. For center (0,0), radius 5 and y = 3 they are (-4,3)
      // and (4,3).
      points[0] = new Point2(-b/(2*a)-root,y);
      points[1] = new Point2(-b/(2*a)+root,y);
    }
    return points;
  }

  /**
   * intersects this circle with a vertical line.
   */
  public Point2[] intersectVertical(double x) {
    // solving the following
    // quadratic by completing the squares
    // ay^2+by+c = 0

    double a = 1;
    // Same quadratic as intersectHorizontal with the axes swapped; results are ordered by
    // ascending y, and null means no intersection.
    double b = -2*center.getYCoord();
    double c = center.getYCoord()*center.getYCoord()+(x*x)-(2*center.getXCoord())*(x)
               +center.getXCoord()*center.getXCoord()-radius*radius;
    
    // discriminant = b^2 / 4 - c

    double discriminant = b*b/(4*a)-c;
    if ( discriminant < 0 ) {
      return null;
    }
    Point2[] points;
    if ( discriminant == 0 ) {
      points = new Point2[1];
      points[0] = new Point2(x,-b/(2*a));
    } else {
      points = new Point2[2];
      double root = Math.sqrt(discriminant);
      points[0] = new Point2(x,-b/(2*a)-root);
      points[1] = new Point2(x,-b/(2*a)+root);
    }
    return points;
  }


  /**
   * intersects this circle with a line segment.
   */
  public Point2[] intersectLine(Segment2 s) {
    // solving the following using completion of the squares:
    // ax^2+bx+c = 0

    double sa = s.getA();
    double sb = s.getB();
    double sc = s.getC();
    double cx = this.center.getXCoord();
    double cy = this.center.getYCoord();
    double a,b,c;
    // The segment is taken as the line A*x + B*y + C = 0 from getA, getB and getC, so
    // intersections beyond the segment ends are returned too.
    if (s.getA() == 0) {
      // the line segment is a horizontal line of the form y = c
      double yLine = -sc / sb;
      a = 1;
      b = -2*cx;
      // (sc/sb + cy)^2 equals (yLine - cy)^2, the same c as in intersectHorizontal.
      c = (sc/sb+cy)*(sc/sb+cy)-radius*radius+cx*cx;
      double discriminant = b*b/(4*a)-c;
      if ( discriminant < 0 ) {
        return null;
      }
      Point2[] points;
      if ( discriminant == 0 ) {
        points = new Point2[1];
        points[0] = new Point2(-b/(2*a),yLine);
      } else {
        points = new Point2[2];
        double root = Math.sqrt(discriminant);
        points[0] = new Point2(-b/(2*a)-root,yLine);
        points[1] = new Point2(-b/(2*a)+root,yLine);
      }
      return points;
    } else {
      // b and c are normalized by a
      a = 1+sb*sb/(sa*sa);
      b = ((2*sb*sc+2*sb*sa*cx)/(sa*sa)-2*cy)/a;
      c = (sc*sc/(sa*sa)+2*sc*cx/sa+cx*cx+cy*cy-radius*radius)/a;
      double discriminant = b*b/4-c;
      if ( discriminant < 0 ) {
        return null;
      }
      Point2[] points;
      if ( discriminant == 0 ) {
        points = new Point2[1];
        double yPos = -b/2;
        points[0] = new Point2((-sb*yPos-sc)/(sa),yPos);
      } else {
        points = new Point2[2];
        double root = Math.sqrt(discriminant);
        // Points come back in ascending y. x is recovered from the line equation, which this
        // branch can do because A is nonzero.
        double yPos = -b/2-root;
        points[0] = new Point2((-sb*yPos-sc)/(sa),yPos);
        yPos = -b/2+root;
        points[1] = new Point2((-sb*yPos-sc)/(sa),yPos);
      }
      return points;
    }
  }

  /**
   * intersects this circle with a rectangle defined by the top
   * left corner of the rectangle and the height and width (NodeBox).
   * The 0,1 or 2 intersection points are returned as an array.
   * If 2 points exist, the points are returned clockwise, 
   * starting from the further point in a clockwise order from
   * the center point (horizontal line to the right of the center).
   */
  public Point2[] intersectRectangle(Point2 topLeft, NodeBox b) {
    // get the intersection points of 2 horizontal lines
    Point2[] points = null;
    // Each of the four sides can add up to two points, so more than two may be returned. A circle
    // passing exactly through a corner yields that corner once from each side meeting there.
    Vector filteredPoints = new Vector(2);
    Vector horizontalPoints = new Vector(4);
    // upper line
    points = intersectHorizontal(topLeft.getYCoord());
    if ( points != null ) {
      for ( int i=0;i<points.length;i++) {
        horizontalPoints.addElement(points[i]);
      }
    }
    // lower line
    points = intersectHorizontal(topLeft.getYCoord()+b.getHeight());
    if ( points != null ) {
      for ( int i=0;i<points.length;i++) {
        horizontalPoints.addElement(points[i]);
      }
    }
    
    Enumeration en = horizontalPoints.elements();
    while ( en.hasMoreElements() ) {
      Point2 currentPoint = (Point2)en.nextElement();
      // Bounds are inclusive, so points exactly at the corners are kept.
      if ( (currentPoint.getXCoord() >= topLeft.getXCoord())&&
           (currentPoint.getXCoord() <= (topLeft.getXCoord()+b.getWidth())) ) {
        // the intersection point is on the horizontal line
        filteredPoints.addElement(currentPoint);
      }
    }

    // get intersection points of 2 vertical lines

    Vector verticalPoints = new Vector(4);

    // left vertical line
    points = intersectVertical(topLeft.getXCoord());
    if ( points != null ) {
      for ( int i=0;i<points.length;i++) {
        verticalPoints.addElement(points[i]);
      }
    }
    // right vertical line
    points = intersectVertical(topLeft.getXCoord()+b.getWidth());
    if ( points != null ) {
      for ( int i=0;i<points.length;i++) {
        verticalPoints.addElement(points[i]);
      }
    }

    en = verticalPoints.elements();
    while ( en.hasMoreElements() ) {
      Point2 currentPoint = (Point2)en.nextElement();
      // Inclusive y range from topLeft.y to topLeft.y + height.
      if ( (currentPoint.getYCoord() >= topLeft.getYCoord())&&
           (currentPoint.getYCoord() <= (topLeft.getYCoord()+b.getHeight())) ) {
        // the intersection point is on the vertical line
        filteredPoints.addElement(currentPoint);
      }
    }

    if ( filteredPoints.size() == 0 ) {
      return null;
    } else {
      Point2[] filteredPointsArray = new Point2[filteredPoints.size()];
      // Only a pair is reordered; any other count keeps the order upper, lower, left, right side.
      if ( filteredPoints.size() == 2 ) {
        Point2 point1 = (Point2)filteredPoints.elementAt(0);
        Point2 point2 = (Point2)filteredPoints.elementAt(1);
        Vector2 xAxis = new Vector2(1,0);
        // These are vectors from the circle's center: the rectangle's center gives the reference
        // direction, and each point's angle is taken relative to it.
        Vector2 centerVector = new Vector2(topLeft.getXCoord()+b.getWidth()/2-center.getXCoord(), topLeft.getYCoord()+b.getHeight()/2-center.getYCoord());
        Vector2 pointVector1 = new Vector2(point1.getXCoord()-center.getXCoord(),point1.getYCoord()-center.getYCoord());
        Vector2 pointVector2 = new Vector2(point2.getXCoord()-center.getXCoord(),point2.getYCoord()-center.getYCoord());
        double angle1 = Vector2.angleBetween(xAxis,centerVector);
        double angleToNode1 = Vector2.angleBetween(xAxis,pointVector1);
        double angleToNode2 = Vector2.angleBetween(xAxis,pointVector2);
        // The point with the smaller angle offset, as returned by AngleMath.addAngles, goes first.
        if ( AngleMath.addAngles(angleToNode1,-angle1) <
             AngleMath.addAngles(angleToNode2,-angle1) ) {
          filteredPointsArray[0] = point1;
          filteredPointsArray[1] = point2;
        } else {
          filteredPointsArray[0] = point2;
          filteredPointsArray[1] = point1;
        }
      } else {
        for ( int i=0;i<filteredPoints.size();i++ ) {
          filteredPointsArray[i] = (Point2)filteredPoints.elementAt(i);
        }
      }
      return filteredPointsArray;
    }    
  }

  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    } else {
      if ( o instanceof Circle == false ) {
        return false;
      } else {
        Circle c = (Circle)o;
        // Exact double comparison of radius plus Point2.equals; hashCode uses the same two fields.
        return ((c.radius == this.radius)&&(c.center.equals(this.center)));
      }
    }
  }

  public int hashCode() {
    // The cast keeps only the low 32 bits of the radius bit pattern.
    return this.center.hashCode() ^ (int)Double.doubleToLongBits(this.radius);
  }

  /**
   * Orders by center x, then center y, then radius; a non-Circle argument throws
   * ClassCastException.
   */
  public int compareTo(Object o) {
    Circle c = (Circle)o;
    if ( this.center.xCoord < c.center.xCoord ) {
      return -1;
    }
    if ( this.center.xCoord > c.center.xCoord ) {
      return 1;
    }
    if ( this.center.yCoord < c.center.yCoord ) {
      return -1;
    }
    if ( this.center.yCoord > c.center.yCoord ) {
      return 1;
    }
    // both centers are equal
    // now the bigger radius determines the suborder
    if ( this.radius > c.radius ) {
      return 1;
    } else if ( this.radius < c.radius ) {
      return -1;
    }
    return 0;
  }
}
