package app.path;

import y.slotmap.CandidateList;
import y.slotmap.ListCell;

/**
 * A piecewise-constant function over x stored as breakpoints in ascending x; each breakpoint holds
 * the value from its x up to the next one, and the last breakpoint only marks where the envelope
 * ends, with its y unused. Stored coordinates are relative to offsetX and offsetY.
 */
public class Envelope {
  
  /** Creates an horizontal envelope for the given segment. */
  public Envelope(double startX, double endX, double y) {
    segments = new CandidateList();
    Breakpoint bp = Breakpoint.create(startX, y);
    // Each breakpoint keeps its own list cell so neighbours can be reached and cells removed
    // without a search.
    bp.cell = segments.addFirst(bp);
    // The end marker's y is never read as a value, so 0 is written here.
    bp = Breakpoint.create(endX, 0);
    bp.cell = segments.addLast(bp);
  }
  
  private Envelope() {
    
  }
  
  /**
   * Calculate the minimum of this envelope and a horicontal
   * line segment.
   */
  public void minimumWithLine(double startX, double endX, double y) {
    minimumInPlace(new Envelope(startX, endX, y));
  }

  /**
   * Calculate the maximum of this envelope and a horicontal
   * line segment.
   */
  public void maximumWithLine(double startX, double endX, double y) {
    maximumInPlace(new Envelope(startX, endX, y));
  }

  /**
   * Copy a given envelope into this envolope. After this operation
   * this envelope and the given envelope will have the same geometry.
   * However, both envelopes refer to the same internal data structure,
   * so that changes done in one of the envelopes affect both.
   */
  public void copyFrom(Envelope other) {
    // The list is shared, not copied, so a later insert or combine on either envelope alters the
    // geometry of both.
    segments = other.segments;
    offsetX = other.offsetX;
    offsetY = other.offsetY;
  }
  
  /**
   * Insert a horizontal line segment into the envelope. The envelope
   * takes the given y value on the range covered by the line.
   */
  public void insertLine(double startX, double endX, double y) {
    ListCell startCell, endCell;
    double segEndX, segStartX;
    // Only overlap with the current range matters; a line that covers the whole envelope replaces
    // it outright, and then the offsets reset because the new breakpoints are already absolute.
    if (startX <= getStartX()) {
      if (endX >= getEndX()) {
        // Replace envelope completely...
        segments.clear();
        Breakpoint bp = Breakpoint.create(startX, y);
        bp.cell = segments.addFirst(bp);
        bp = Breakpoint.create(endX, 0);
        bp.cell = segments.addLast(bp);
        offsetX = offsetY = 0.0;
        return;
      }
      // A null start cell means the new segment begins at or before the current start and so needs
      // a new first breakpoint.
      startCell = null;
      segEndX = endX - offsetX;
      segStartX = startX - offsetX;
      endCell   = locate(segEndX);
      if (endCell == null) return;
    } else {
      segStartX = startX - offsetX;
      startCell = locate(segStartX);
      if (startCell == null) return;
      if (endX >= getEndX()) {
        endCell = segments.lastCell();
        segEndX = endX - offsetX;
      } else {
        ListCell cell = startCell.getNext();
        segEndX = endX - offsetX;
        while (((Breakpoint)cell.getValue()).x <= segEndX) cell = cell.getNext();
        endCell = cell.getPrev();
      }
      
    }
    double segY = y - offsetY;
    // Line inside one segment: the old value is split around it, and the breakpoint carrying the
    // old value after the line is inserted first so the later insert of the line's start lands
    // before it.
    if (startCell == endCell) {
      Breakpoint bp = (Breakpoint)startCell.getValue();
      Breakpoint newBp = Breakpoint.create(segEndX, bp.y);
      newBp.cell = segments.insertAfter(newBp, bp.cell);
      // A line starting exactly at the breakpoint overwrites its value instead of adding a
      // zero-width segment.
      if (bp.x == segStartX) bp.y = segY;
      else {
        newBp = Breakpoint.create(segStartX, segY);
        newBp.cell = segments.insertAfter(newBp, bp.cell);
      }
      return;
    } else if (startCell == null) {
      Breakpoint bp = Breakpoint.create(segStartX, segY);
      startCell = bp.cell = segments.addFirst(bp);
    } else {
      Breakpoint bp = (Breakpoint)startCell.getValue();
      if (bp.x == segStartX) bp.y = segY;
      else {
        Breakpoint newBp = Breakpoint.create(segStartX, segY);
        startCell = newBp.cell = segments.insertAfter(newBp, bp.cell);
      }
    }
    if (endCell != null)
      // just adjust end point of current segment...
      ((Breakpoint)endCell.getValue()).x = segEndX;

    // Test for joinable segments:
    if (startCell.getPrev() != null
    &&  ((Breakpoint)startCell.getPrev().getValue()).y == ((Breakpoint)startCell.getValue()).y) {
      // remove start point
      startCell = startCell.getPrev();
    }
    // Merges the trailing segment into the line when they take the same y, except at the end
    // marker, which must stay.
    if (endCell != null
    && endCell != segments.lastCell()
    &&  ((Breakpoint)endCell.getPrev().getValue()).y == ((Breakpoint)endCell.getValue()).y) {
      endCell = endCell.getNext();
    }
    
    // Everything strictly between the kept start and end cells is covered by the line and is
    // dropped.
    ListCell c = startCell.getNext();
    while (c != endCell) {
      segments.removeCell(c);
      c = c.getNext();
    }
    
  }
  
  /** Shift the envelope linear in y-dimension. */
  public void translateY(double d) {
    offsetY += d;
  }

  /** Shift the envelope linear in x-dimension. */
  public void translateX(double d) {
    offsetX += d;
  }

  public double getStartX() {
    return ((Breakpoint)segments.first()).x + offsetX;
  }
  
  public double getEndX() {
    return ((Breakpoint)segments.last()).x + offsetX;
  }
  
  /** Get the minimum value of this envelope (regardless where this value lies on the x axis). */
  public double getMinimum() {
    return minimumOver(getStartX(), getEndX());
  }

  /** Get the maximum value of this envelope (regardless where this value lies on the x axis). */
  public double getMaximum() {
    return maximumOver(getStartX(), getEndX());
  }

  /** Get the value of the envelope at the given x position. */
  public double getValueAt(double x) {
    // Both bounds are inclusive; x equal to the end returns the end marker's stored y.
    if (x > getEndX()|| x < getStartX()) throw (new IndexOutOfBoundsException());
    x -= offsetX;
    ListCell cell = locate(x);
    return offsetY+((Breakpoint)cell.getValue()).y;
  }
  
  /** Get the pointwise maximum of this envelope and another given envelope as a new envelope. */
  public Envelope maximum(Envelope other) {
    return combine(other, true);
  }

  /** Get the pointwise minimum of this envelope and another given envelope as a new envelope. */
  public Envelope minimum(Envelope other) {
    return combine(other, false);
  }

  /** Modify the value of this envelope to be the pointwise maximum of this envelope
   * and a given envelope. 
   */
  public void maximumInPlace(Envelope other) {
    combineInPlace(other, true);
  }
  
  /** Modify the value of this envelope to be the pointwise minimum of this envelope
   * and a given envelope. 
   */
  public void minimumInPlace(Envelope other) {
    combineInPlace(other, false);
  }

  private Envelope combine(Envelope other, boolean max) {
    double strawman;
    double gotJoe, jobe;
    // The sentinel is neutral for the chosen operation, so outside an envelope's range the other
    // envelope's value wins.
    if (max) strawman = -Double.MAX_VALUE;
    else     strawman = Double.MAX_VALUE;
    gotJoe = jobe = strawman;
    
    
    double startA = getStartX();
    double startB = other.getStartX();
    double endA = getEndX();
    double endB = other.getEndX();
    
    double startR = Math.max(startA, startB);
    double endR = Math.min(endA, endB);
    
    ListCell c;
    ListCell d;
    c = this.segments.firstCell();
    d = other.segments.firstCell();
    
    CandidateList result = new CandidateList();
    // The result starts at whichever envelope begins first; an equal start takes this envelope's
    // first breakpoint.
    if (startA <= startB) {
      jobe = strawman;
      gotJoe = getSegmentY(c);
      Breakpoint bp = Breakpoint.create(getSegmentX(c), gotJoe);
      bp.cell = result.addLast(bp);
      c = c.getNext();
    } else {
      gotJoe = strawman;
      jobe = other.getSegmentY(d);
      Breakpoint bp = Breakpoint.create(other.getSegmentX(d), jobe);
      bp.cell = result.addLast(bp);
      d = d.getNext();
    }
    while (c != null && d != null) {
      double newX;
      if (getSegmentX(c) <= other.getSegmentX(d)) {
        newX = getSegmentX(c);
        gotJoe = getSegmentY(c);
        c = c.getNext();
        // Past this envelope's end marker its contribution becomes the neutral sentinel.
        if (c == null) {
          gotJoe = strawman;
        }
      } else {
        newX = other.getSegmentX(d);
        jobe = other.getSegmentY(d);
        d = d.getNext();
        if (d == null) {
          jobe = strawman;
        }
      }
      double newY;
      if (max) newY = Math.max(gotJoe, jobe);
      else     newY = Math.min(gotJoe, jobe);
      // Two breakpoints at the same x collapse into one, the later value winning, so no zero-width
      // segment is stored.
      if (newX == ((Breakpoint)result.last()).x) {
        // Override current segment start with new segments start
        ((Breakpoint)result.last()).y = newY;
      } else if (newY != ((Breakpoint)result.last()).y) {
        // Create a new segment iff y values differ.
        Breakpoint bp = Breakpoint.create(newX, newY);
        bp.cell = result.addLast(bp);
      }
    }
    // Leftovers from one list lie beyond the other's end and are copied unchanged.
    while (c != null) {
      Breakpoint bp = Breakpoint.create(getSegmentX(c), getSegmentY(c));
      bp.cell = result.addLast(bp);
      c = c.getNext();
    }
    while (d != null) {
      if (((Breakpoint)result.last()).x == other.getSegmentX(d)) {
        ((Breakpoint)result.last()).y = other.getSegmentY(d);
      } else {
        Breakpoint bp = Breakpoint.create(other.getSegmentX(d), other.getSegmentY(d));
        bp.cell = result.addLast(bp);
      }
      d = d.getNext();
    }
    Envelope env = new Envelope();
    env.offsetX = env.offsetY = 0.0;
    env.segments = result;
    return env;
  }

  /**
   * Same sweep as combine, but this envelope's own cells are moved into the result and new
   * breakpoints are stored in this envelope's local coordinates by subtracting its offsets.
   */
  private void combineInPlace(Envelope other, boolean max) {
    double strawman;
    double gotJoe, jobe;
    if (max) strawman = -Double.MAX_VALUE;
    else     strawman = Double.MAX_VALUE;
    gotJoe = jobe = strawman;
    
    
    double startA = getStartX();
    double startB = other.getStartX();
    double endA = getEndX();
    double endB = other.getEndX();
    
    double startR = Math.max(startA, startB);
    double endR = Math.min(endA, endB);
    
    ListCell newCell;
    
    ListCell c = segments.firstCell();
    ListCell d = other.segments.firstCell();
    
    CandidateList result = new CandidateList();
    if (startA <= startB) {
      jobe = strawman;
      newCell = c;
      gotJoe = getSegmentY(c);
      c = c.getNext();
      // The cell is unlinked from the old list before being appended, since one cell can belong to
      // only one list.
      segments.removeCell(newCell);
      result.addLastCell(newCell);
    } else {
      gotJoe = strawman;
      jobe = other.getSegmentY(d);
      Breakpoint bp = Breakpoint.create(
                        other.getSegmentX(d)-offsetX, 
                        jobe-offsetY);
      bp.cell = result.addLast(bp);
      d = d.getNext();
    }
    while (c != null && d != null) {
      double newX;
      if (getSegmentX(c) <= other.getSegmentX(d)) {
        newX = getSegmentX(c);
        gotJoe = getSegmentY(c);
        newCell = c;
        c = c.getNext();
        if (c == null) {
          gotJoe = strawman;
        }
        double newY;
        if (max) newY = Math.max(gotJoe, jobe);
        else     newY = Math.min(gotJoe, jobe);
        segments.removeCell(newCell);
        // A cell whose value equals the previous result value is dropped, merging equal
        // neighbouring segments.
        if (((Breakpoint)result.last()).y != newY-offsetY) {
          ((Breakpoint)newCell.getValue()).y = newY-offsetY;
          result.addLastCell(newCell);
        }
        continue;
      } else {
        newX = other.getSegmentX(d);
        jobe = other.getSegmentY(d);
        d = d.getNext();
        if (d == null) {
          jobe = strawman;
        }
      }
      double newY;
      if (max) newY = Math.max(gotJoe, jobe);
      else     newY = Math.min(gotJoe, jobe);
      if (newX-offsetX == ((Breakpoint)result.last()).x) {
        // Override current segment start with new segments start
        ((Breakpoint)result.last()).y = newY-offsetY;
      } else if (((Breakpoint)result.last()).y != newY-offsetY) {
        // Create a new segment iff y values differ.
        Breakpoint bp = Breakpoint.create(
                          newX-offsetX, newY-offsetY);
        bp.cell = result.addLast(bp);
      }
    }
    // The remaining cells of this envelope are still linked in segments and are appended as a
    // whole.
    if (c != null) {
      // c is a valid list 
      result.splice(segments);
    }
    while (d != null) {
      if (((Breakpoint)result.last()).x == other.getSegmentX(d)-offsetX) {
        ((Breakpoint)result.last()).y = other.getSegmentY(d)-offsetY;
      } else {
        Breakpoint bp = Breakpoint.create(other.getSegmentX(d)-offsetX, 
                                          other.getSegmentY(d)-offsetY);
        bp.cell = result.addLast(bp);
      }
      d = d.getNext();
    }
    this.segments = result;
  }

  //
  // Internal routines
  //
  
  private Breakpoint toLocal(double x, double y) {
    return Breakpoint.create(x-offsetX, y-offsetY);
  }
  private double getSegmentY(ListCell cell) {
    return offsetY+((Breakpoint)cell.getValue()).y;
  }
  private double getSegmentX(ListCell cell) {
    return offsetX+((Breakpoint)cell.getValue()).x;
  }
  private double getSegmentEndX(ListCell cell) {
    if (cell.getNext() == null) {
      throw (new IllegalArgumentException("Cell is unbound!"));
    }
    return offsetX+((Breakpoint)cell.getNext().getValue()).x;
  }
  /**
   * Works in stored coordinates; returns null outside the range and the end marker for x equal to
   * the end, else the breakpoint whose segment contains x.
   */
  private final ListCell locate(double x) {
    ListCell c = segments.firstCell();
    double startX = ((Breakpoint)c.getValue()).x;
    double endX = ((Breakpoint)segments.last()).x;
    if (x < startX || x > endX) {
      return null;
    }
    if (x == endX) {
      return segments.lastCell();
    }
    double lastX = startX;
    double newX = ((Breakpoint)c.getNext().getValue()).x;
    // Terminates because x is below the end marker's x, which ends the scan.
    while (x >= newX) {
      lastX = newX;
      c = c.getNext();
      newX = ((Breakpoint)c.getNext().getValue()).x;
    }
    return c;
  }

  //
  // PUBLIC INTERFACE
  //
  
  public static class Breakpoint {
    static final Breakpoint create(double x, double y) {
      return new Breakpoint(x, y);
    }
    ListCell cell;
    double x, y;
    Breakpoint(double x, double y) {
      this.x = x; this.y = y;
    }
    
    /** Returns the preceding breakpoint, or null if there is none. */
    public final Breakpoint nextPoint() {
      if (cell.getPrev() != null) {
        return (Breakpoint)cell.getPrev().getValue();
      }
      return null;
    }

    /** Returns the following breakpoint, or null if the next one is the end marker. */
    public final Breakpoint followingPoint() {
      if (cell.getNext() != null
      && cell.getNext().getNext() != null) {
        return (Breakpoint)cell.getNext().getValue();
      }
      return null;
    }
    
  }
  
  public double absoluteY(Breakpoint bp) {
    return offsetY+bp.y;
  }
  public double absoluteX(Breakpoint bp) {
    return bp.x+offsetX;
  }
  public Breakpoint segmentAt(double x) {
    x -= offsetX;
    return (Breakpoint)locate(x).getValue();
  }
  public double segmentEndX(Breakpoint bp) {
    if (bp.cell.getNext() == null) {
      throw (new IllegalArgumentException("Segment is unbound!"));
    }
    return offsetX+((Breakpoint)bp.cell.getNext().getValue()).x;
  }
  public Breakpoint firstSegment() {
    ListCell c = this.segments.firstCell();
    return (c!=null) ? (Breakpoint)c.getValue() : null;
  }
  public Breakpoint lastSegment() {
    ListCell c = this.segments.lastCell();
    return (Breakpoint)c.getPrev().getValue();
  }
  /**
   * previousSegment walks backwards, nextSegment forwards, and the forward walk returns null at
   * the end marker.
   */
  public Breakpoint previousSegment(Breakpoint bp) {
    if (bp.cell.getPrev() != null) {
      return (Breakpoint)bp.cell.getPrev().getValue();
    }
    return null;
  }
  public Breakpoint nextSegment(Breakpoint bp) {
    if (bp.cell.getNext() != segments.lastCell()) {
      return (Breakpoint)bp.cell.getNext().getValue();
    }
    return null;
  }
  public double maximumOver(double startX, double endX) {
    double startA = this.getStartX();
    double endA = this.getEndX();
    double startB = startX;
    double endB = endX;
    
    // An empty or inverted range yields the sentinel, so a caller sees no maximum as the lowest
    // double.
    if (endA <= startA || endB <= startB) return -Double.MAX_VALUE;
    
    double startR = Math.max(startA, startB);
    double endR = Math.min(endA, endB);
    if (startR >= endR) return -Double.MAX_VALUE;
    
    double startSeg = startR;
    Breakpoint segment = this.segmentAt(startSeg);
    double maximum = -Double.MAX_VALUE;
    // Walks segments forward from the one containing startR, stopping once a segment's end reaches
    // endR.
    while (startSeg < endR) {
      maximum = Math.max(maximum, this.absoluteY(segment));
      startSeg = this.segmentEndX(segment);
      segment = this.nextSegment(segment);
    }
    return maximum;
  }
  
  public double minimumOver(double startX, double endX) {
    double startA = this.getStartX();
    double endA = this.getEndX();
    double startB = startX;
    double endB = endX;
    
    if (endA <= startA || endB <= startB) return Double.MAX_VALUE;
    
    double startR = Math.max(startA, startB);
    double endR = Math.min(endA, endB);
    if (startR >= endR) return Double.MAX_VALUE;
    
    double startSeg = startR;
    Breakpoint segment = this.segmentAt(startSeg);
    double minimum = Double.MAX_VALUE;
    while (startSeg < endR) {
      minimum = Math.min(minimum, this.absoluteY(segment));
      startSeg = this.segmentEndX(segment);
      segment = this.nextSegment(segment);
    }
    return minimum;
  }
  
  /** Smallest value of (other - this) over the x range both envelopes cover. */
  public double minimumGapTo(Envelope other) {
    double startA = this.getStartX();
    double startB = other.getStartX();
    
    double endA = this.getEndX();
    double endB = other.getEndX();
    
    if (endA <= startA || endB <= startB) return Double.MAX_VALUE;
    
    double startR = Math.max(startA, startB);
    double endR = Math.min(endA, endB);
    if (startR >= endR) return Double.MAX_VALUE;
    
    double startSeg = startR;
    Breakpoint segment = this.segmentAt(startSeg);
    Breakpoint segment2 = other.segmentAt(startSeg);
    double minimum = Double.MAX_VALUE;
    // Steps whichever envelope's segment ends first, so every overlapping pair of segments is
    // compared once.
    while (startSeg < endR) {
      minimum = Math.min(minimum, other.absoluteY(segment2)-this.absoluteY(segment));
      if (other.segmentEndX(segment2) < this.segmentEndX(segment)) {
        startSeg = other.segmentEndX(segment2);
        segment2 = other.nextSegment(segment2);
      } else {
        startSeg = this.segmentEndX(segment);
        segment = this.nextSegment(segment);
      }
    }
    return minimum;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer(20*segments.size());
    Breakpoint bp = (Breakpoint)segments.first();
    while (bp != null) {
      sb.append(absoluteX(bp))
        .append(" -> ")
        .append(segmentEndX(bp))
        .append(" : ")
        .append(absoluteY(bp));
      sb.append('\n');
      bp = nextSegment(bp);
    }
    return sb.toString();
  }

  /**
   * Moves each breakpoint left or right depending on the direction of the
   * step at it, then drops breakpoints that collapsed and merges equal neighbours.
   */
  public void shift(double leftShift, double rightShift, boolean upShift) {
    Breakpoint ref = firstSegment();
    ref.x -= leftShift;
    Breakpoint pref = ref;
    for (ref = pref.followingPoint(); ref!=null; ref = ref.followingPoint()) {
      // A breakpoint where the value rises, or falls when upShift is false, moves left; the others
      // move right. For example with leftShift 2, rightShift 3 and upShift true, a step up from 1
      // to 4 at x 10 moves to 8.
      if (upShift == ref.y > pref.y) ref.x -= leftShift;
      else                           ref.x += rightShift;
      pref = ref;
    }
    ((Breakpoint)segments.last()).x += rightShift;
    ListCell cell = segments.firstCell();
    ref = (Breakpoint)cell.getValue();
    int size = segments.size();
    for (cell = cell.getNext(); cell != null; cell = cell.getNext()) {
      Breakpoint cur = (Breakpoint)cell.getValue();
      // Breakpoints overtaken by an earlier one collapse into it, keeping the later y.
      if (cur.x <= ref.x) {
        ref.y = cur.y;
        segments.removeCell(cell);
      } else {
        ref = cur;
      }
    }
    // Merging equal neighbours is needed only if the first pass removed something.
    if (size != segments.size()) {
      cell = segments.firstCell();
      ref = (Breakpoint)cell.getValue();
      for (cell = cell.getNext(); cell.getNext() != null; cell = cell.getNext()) {
        Breakpoint cur = (Breakpoint)cell.getValue();
        if (cur.y == ref.y) {
          segments.removeCell(cell);
        } else {
          ref = cur;
        }
      }
    }
  }
  
  private double offsetY;
  private double offsetX;
  private CandidateList segments;
  
}
