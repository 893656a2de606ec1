package app.path;

import java.util.Comparator;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.ListCell;

/**
 * this class provides a method to calculate the convex hull of a given
 * set of Points.
 */
class ConvexHull {
  /**
   * Compares {@link Point2}s in lexicographic order.
   */
  static class PointOrderComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Point2 p1 = (Point2)o1;
      Point2 p2 = (Point2)o2;
      // Orders by x, then y; returns 0 only for equal coordinates.
      if (p1.getXCoord() < p2.getXCoord()) {
        return -1;
      }
      else if (p1.getXCoord() > p2.getXCoord()) {
        return 1;
      }
      else if (p1.getYCoord() < p2.getYCoord()) {
        return -1;
      }
      else if (p1.getYCoord() > p2.getYCoord()) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * returns the convex hull of points as a
   * {@link y.slotmap.CandidateList}.
   */
  public static CandidateList convexHull(CandidateList points) {

    CandidateList sortedPoints = new CandidateList(points.cursor());
    CandidateList hull = new CandidateList();
    sortedPoints.sort();

    // Empty input gives an empty hull.
    if (sortedPoints.isEmpty()) {
      return hull;
    }

    Point2 point = (Point2)sortedPoints.pop();
    hull.addLast(point);

    // skip duplicates of the first point
    while (!sortedPoints.isEmpty()
           && point.equals(sortedPoints.first())) {
      sortedPoints.pop();
    }


    // If every point equals the first, the hull is that single point.
    if (sortedPoints.isEmpty()) {
      return hull;
    }

    Point2 previous = (Point2)sortedPoints.pop();
    ListCell h = hull.addLast(previous);

    BendCursor cur = sortedPoints.cursor();

    while (cur.ok()) {
      point = (Point2)cur.current();

      // filter multiple occurances
      if (!point.equals(previous)) {
        // Duplicates are skipped only when next to the previous point, which needs the sort to
        // place equal points together.
        previous = point;
 
        // While the hull is just a segment, a collinear point replaces the second end instead of
        // being added: (0,0), (1,0), (2,0) leave (0,0) and (2,0).
        if (hull.size() == 2
            && Geometry.isCollinear((Point2)hull.first(),
                                    (Point2)hull.last(), point)) {
          h.setValue(point);
        } else {
          ListCell h1 = h;
          
          // find right tangent 
          while (!Geometry.isClockwise((Point2)hull.cyclicSucc(h1).getValue(),
                                       (Point2)h1.getValue(),
                                       point)) {
            // Walks forward from the last inserted point until the edge turns clockwise with the
            // new point, giving the right tangent; h2 below walks backward for the left tangent.
            h1 = hull.cyclicSucc(h1);
          }

          ListCell h2 = h;
          
          // find left tangent 
          while (!Geometry.isCounterClockwise((Point2)hull.cyclicPred(h2).getValue(),
                                              (Point2)h2.getValue(),
                                              point)) {
            h2 = hull.cyclicPred(h2);
          }


          // remove the points between both tangents and insert current point
          while (h2 != hull.cyclicPred(h1)) {
            // Hull points strictly between the two tangents lie inside the new hull and are
            // dropped. Then point is inserted at h1 and becomes h for the next step.
            hull.removeCell(hull.cyclicPred(h1));
          }
          h = hull.insertBefore(point, h1);
        }
      }
      // The cursor advances for skipped duplicates as well.
      cur.next();
    }


    return hull;


  }

}
