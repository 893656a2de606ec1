/*
 * Holds an ordered list of Point2 bends that can be read as points or as the segments between
 * neighbouring points. The points come from a Vector, an array or nothing, and are kept in one
 * CandidateList. Two inner classes layer cursors over this list. IteratorAdapter exposes the
 * list's BendCursor as a SegmentIterator. PathCursor turns that into a segment cursor: it keeps
 * the previous point while the wrapped cursor sits one point ahead.
 */
package app.path;

import java.util.Iterator;
import java.util.Vector;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

public final class PointPath {

  public static final PointPath EMPTY = new PointPath();
  
  public PointPath() {
    points = new CandidateList();
  }
  
  /**
   * A null vector gives an empty path; otherwise the elements are added in vector order.
   */
  public PointPath(Vector path) {
    if (path == null) {
      points = new CandidateList();
    } else {
      points = new CandidateList();
      for (int i = 0; i < path.size(); ++i) {
        points.add(path.elementAt(i));
      }
    }
  }

  public PointPath(Point2[] path) {
    if (path == null) {
      points = new CandidateList();
    } else {
      points = new CandidateList(path);
    }
  }
  
  public BendCursor getPoints() {
    return points.cursor();
  }

  public SegmentIterator getCursor() {
    return new IteratorAdapter(points.cursor());
  }
  
  public Iterator iterator() {
    return points.iterator();
  }


  public Point2 first() {
    return (Point2)points.first();
  }

  public Point2 last() {
    return (Point2)points.last();
  }
  
  public Vector toVector() {
    Vector v = new Vector(points.size());
    BendCursor bc = getPoints();
    while (bc.ok()) {
      v.addElement(bc.current());
      bc.next();
    }
    return v;
  }

  public Point2[] toArray() {
    Point2[] array = new Point2[points.size()];
    int i = 0;
    BendCursor bc = getPoints();
    while (bc.ok()) {
      array[i++] = (Point2)bc.current();
      bc.next();
    }
    return array;
  }

  /**
   * Inserting each point at index 0 of a new Vector reverses the order. This path is only read and
   * is left unchanged.
   */
  public PointPath reversed() {
    Vector v = new Vector();
    BendCursor bc = getPoints();
    while (bc.ok()) {
      v.insertElementAt(bc.current(),0);
      bc.next();
    }
    return new PointPath(v);
  }

  public int size() {
    return points.size();
  }

  /**
   * The return type is fully qualified because the inner class PathCursor hides the interface of
   * the same name inside this class.
   */
  public app.path.PathCursor segmentIterator() {
    return new PathCursor(getCursor());
  }

  /**
   * Returns the segment from point i to point i+1. It returns null when i+1 exceeds the size or
   * when either point is null.
   */
  public Segment segmentAt(int i) {
    if (i+1 > points.size()) return null;
    Point2 src = (Point2) points.elementAt(i);
    Point2 tgt = (Point2) points.elementAt(i+1);
    
    if (src == null || tgt == null) return null;
    
    return new Segment(src, tgt);
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("YPointPath:\n");
    for (BendCursor bc = getPoints(); bc.ok(); bc.next()) {
      Point2 p = (Point2)bc.current();
      sb.append(p.toString()+"\n");
    }
    return sb.toString();
  }
  
  /**
   * Walks the segments with two positions: current is the source of the segment and the wrapped
   * cursor sits on its target, so ok() is true while a target remains. With points A, B, C,
   * construction gives A->B, next gives B->C, and a second next moves the cursor off the list;
   * size reports 2.
   */
  class PathCursor implements app.path.PathCursor {
    SegmentIterator cursor;
    Point2 current = null;
    
    PathCursor(SegmentIterator cursor) {
      this.cursor = cursor;
      if (this.cursor.ok()) {
        current = this.cursor.currentPoint();
        this.cursor.next();
      }
    }
    public boolean ok() {
      return cursor.ok();
    }
    public void next() {
      current = this.cursor.currentPoint();
      this.cursor.next();
    }
    public void prev() {
      throw new UnsupportedOperationException();
    }
    public void toFirst() {
      cursor.toFirst();
      if (this.cursor.ok()) {
        current = this.cursor.currentPoint();
        this.cursor.next();
      }
    }
    /**
     * Steps back one point from the last and then forward again, so current is the next-to-last
     * point and the line ends at the last point.
     */
    public void toLast() {
      cursor.toLast();
      cursor.prev();
      if (this.cursor.ok()) {
        current = this.cursor.currentPoint();
        this.cursor.next();
      }
    }
    public Object current() {
      return getLine();
    }
    public Segment getLine() {
      Point2 src = current;
      Point2 tgt = this.cursor.currentPoint();
      if (src == null || tgt == null)
        throw new NullPointerException();
      return new Segment(src, tgt);
    }
    public int size() {
      // Fewer than two points form no segment, so an empty path reports 0 rather than -1.
      if (cursor.size() < 2) return 0;
      return cursor.size()-1;
    }
  }
  
  /**
   * Forwards every call to the list's BendCursor; currentPoint only adds the cast to Point2.
   */
  class IteratorAdapter implements SegmentIterator {
    
    BendCursor cursor;
    IteratorAdapter(BendCursor cursor) {
      this.cursor = cursor;
    }
    public boolean ok() {
      return cursor.ok();
    }
    public void next() {
      this.cursor.next();
    }

    public void prev() {
      this.cursor.prev();
    }

    public void toFirst() {
      this.cursor.toFirst();
    }

    public void toLast() {
      this.cursor.toLast();
    }

    public Object current() {
      return this.cursor.current();
    }

    public int size() {
      return this.cursor.size();
    }

    public Point2 currentPoint() {
      return (Point2)this.cursor.current();
    }
  }
  
  CandidateList points;
}
