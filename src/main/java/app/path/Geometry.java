/*
 * Static planar predicates on doubles: the orientation of three points, the in-circle sign of four
 * points, and whether two closed segments meet, plus angle conversion and a convex hull call
 * handed on to ConvexHull. The Point2 overloads only unpack coordinates into the double versions,
 * and the segment test is built from the side test sideOf.
 */
package app.path;

import y.slotmap.CandidateList;

public final class Geometry {
  
  private Geometry() {
  }
  
  public static int orientationOf(Point2 p1, Point2 p2, Point2 p3) {
    return orientation(p1.xCoord, p1.yCoord, p2.xCoord, p2.yCoord, p3.xCoord, p3.yCoord);
  }
  
  /**
   * The value is the cross product (p1-p0)x(p2-p0) with its sign flipped, and the return value
   * flips it back. For p0=(0,0), p1=(1,0), p2=(0,1) the value is -1, so the method returns 1 and
   * isCounterClockwise reports true. Collinear points give 0.
   */
  public static int orientation(double p0x, double p0y, double p1x, double p1y, double p2x, double p2y) {
    double result = ((p2x - p0x) * (p1y - p0y) - (p2y - p0y) * (p1x - p0x));
    return result < 0? 1: (result > 0? -1: 0) ;
  }
      
  public static boolean isCounterClockwise(Point2 p1, Point2 p2, Point2 p3) {
    return orientationOf(p1,p2,p3) > 0;
  }

  public static boolean isClockwise(Point2 p1, Point2 p2, Point2 p3) {
    return orientationOf(p1,p2,p3) < 0;
  }

  public static boolean isCollinear(Point2 p1, Point2 p2, Point2 p3) {
    return orientationOf(p1,p2,p3) == 0;
  }

  /**
   * Moves p0 to the origin and lifts p1, p2 and p3 onto x²+y². It then returns the sign of the
   * resulting 3x3 determinant. The result is 0 only when the determinant is exactly zero; no
   * tolerance is applied.
   */
  public static int inCircle(Point2 p0, Point2 p1, Point2 p2, Point2 p3) {
    double p0_x = p0.xCoord;
    double p0_y = p0.yCoord;
    double ax = p1.xCoord - p0_x;
    double ay = p1.yCoord - p0_y;
    double adet = ax*ax + ay*ay;
    double bx = p2.xCoord - p0_x;
    double by = p2.yCoord - p0_y;
    double bdet = bx*bx + by*by;

    double a = by*adet - ay*bdet;
    double b = ax*bdet - bx*adet;
    double c = ay*bx - ax*by;
    double dx = p3.xCoord - p0_x;
    double dy = p3.yCoord - p0_y;
    double det = ((a*dx) + (b*dy)+ (c*((dx*dx) + (dy*dy))));
    return (det != 0) ? (det > 0) ? 1 : -1 : 0;
  }

  public static CandidateList convexHull(CandidateList bends) { return ConvexHull.convexHull(bends); }

  public static double toRadians(double degrees) {
    return degrees / 180.0 * Math.PI;
  }

  public static double toDegrees(double radians) {
    return radians * 180.0 / Math.PI;
  }
  
  /**
   * The segments meet when the endpoints of each one lie on opposite sides of the other's line, or
   * touch it. For collinear but disjoint segments, sideOf gives both ends the same nonzero sign,
   * so the product is positive and the test fails.
   */
  public static boolean segmentsIntersect(double src_x, double src_y, double tgt_x, double tgt_y,
                                            double adj1_x, double adj1_y, double adj2_x, double adj2_y) {
    return sideOf(src_x,src_y,tgt_x,tgt_y,adj1_x,adj1_y)
         * sideOf(src_x,src_y,tgt_x,tgt_y,adj2_x,adj2_y) <= 0 &&
           sideOf(adj1_x,adj1_y,adj2_x,adj2_y,src_x,src_y)
         * sideOf(adj1_x,adj1_y,adj2_x,adj2_y,tgt_x,tgt_y) <= 0;
  }
  
  static final int sideOf(double tailx, double taily, double headx, double heady, double testx, double testy ) {
    double deltaHX = headx - tailx;
    double deltaHY = heady - taily;
    double deltaTX = testx - tailx;
    double deltaTY = testy - taily;

    double det = deltaTX*deltaHY - deltaTY*deltaHX;
    // Collinear case: the dot product places the test point before the tail (-1), on the tail or
    // between tail and head (0), or past the head (1). With tail (0,0) and head (2,0), test (1,0)
    // gives 0 and test (3,0) gives 1.
    if (det == 0) {
      // alignment
      det = deltaTX*deltaHX + deltaTY*deltaHY;
      if (det > 0) {
        // projection to ending point
        det = (deltaTX-deltaHX)*deltaHX + (deltaTY-deltaHY)*deltaHY;
        if (det < 0) det = 0;
      }
    } 
    return det < 0 ? -1 : det > 0 ? 1 : 0;
  }

}
