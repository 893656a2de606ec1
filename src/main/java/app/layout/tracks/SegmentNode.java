package app.layout.tracks;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.ListCell;

/**
 * Segment that keeps its crossings, the adjacent segments on both sides
 * and its coordinate bounds.
 */
class SegmentNode extends Segment {

  private int depth;
  protected boolean marked;
  protected CandidateList crossings;
  public CandidateList leftEdges = new CandidateList();
  public CandidateList rightEdges = new CandidateList();
  protected double startCoord;
  protected double endCoord;
  protected double minCoord;
  protected double maxCoord;
  public CandidateList leftNeighbors;
  public CandidateList rightNeighbors;

  /* Either vertical or horizontal segment. */
  public SegmentNode(double xs, double ys, double xt, double yt, boolean vertical) {
    super(xs, ys, xt, yt, vertical);
  }

  public void setMarked(boolean v) {
    marked = v;
  }

  public void setStartCoord(double d) {
    startCoord = d;
  }

  public void setEndCoord(double d) {
    endCoord = d;
  }

  public void setLeftNeighbors(CandidateList cl) {
    leftNeighbors = cl;
  }

  public void setRightNeighbors(CandidateList cl) {
    rightNeighbors = cl;
  }

  public void setMinCoord(double d) {
    minCoord = d;
  }

  public void setMaxCoord(double d) {
    maxCoord = d;
  }

  public void setDepth(int d) {
    depth = d;
  }

  public boolean isMarked() {
    return marked;
  }

  public double getStartCoord() {
    return startCoord;
  }

  public double getEndCoord() {
    return endCoord;
  }

  public double getMinCoord() {
    return minCoord;
  }

  public double getMaxCoord() {
    return maxCoord;
  }

  public int getDepth() {
    return depth;
  }

  public CandidateList getCrossings() {
    return crossings;
  }

  /**
   * Returns whether any crossing has been added to this segment.
   */
  public boolean hasCrossings() {
    // The crossing list is created lazily, so a null list means no crossing was ever added.
    return crossings != null;
  }

  /**
   * Appends the given edges to the left or right edge list,
   * depending on the given flag.
   */
  public void addEdges(boolean leftSide, CandidateList edges) {
    if (leftSide) {
      leftEdges.addAll(edges);
    } else {
      rightEdges.addAll(edges);
    }
  }

  /**
   * Method to set an edge (may be dummy) to this segment on the left or
   * right, depending on the given flag.
   */
  public void addEdge(boolean leftSide, SegmentNode edge) {
    if (leftSide) {
      leftEdges.add(edge);
    } else {
      rightEdges.add(edge);
    }
  }

  /**
   * Removes the given segment from the left or right edge list.
   */
  public void removeEdge(boolean leftSide, SegmentNode edge) {
    CandidateList l = (leftSide) ? leftEdges : rightEdges;
    for (BendCursor bc = l.cursor(); bc.ok(); bc.next()) {
      if (edge == bc.current()) {
        l.removeAt(bc);
        break;
      }
    }
  }

  /**
   * Method to empty list of edges.
   */
  public void clearEdges(boolean leftSide) {
    CandidateList l = (leftSide) ? leftEdges : rightEdges;
    l.clear();
  }

  /**
   * Removes this segment from the opposite edge lists of its neighbours on the
   * given side, or replaces it there with <code>edge</code> if that is not null.
   */
  public void redirectEdges(boolean leftSide, SegmentNode edge) {
    CandidateList l = (leftSide) ? leftEdges : rightEdges;
    if (edge == null) {
      for (BendCursor sit = l.cursor(); sit.ok(); sit.next()) {
        SegmentNode segment = (SegmentNode) sit.current();
        //remove itself from list of adjacent edges
        CandidateList m = (leftSide) ? segment.rightEdges : segment.leftEdges;
        for (BendCursor bc = m.cursor(); bc.ok(); bc.next()) {
          SegmentNode sn = (SegmentNode) bc.current();
          if (this == sn) {
            // The scan goes on after a removal, so every copy of this segment is removed.
            m.removeAt(bc);
          }
        }
      }
    } else { //change adjacency at the segment
      for (BendCursor sit = l.cursor(); sit.ok(); sit.next()) {
        SegmentNode segment = (SegmentNode) sit.current();
        //reset the adjacency of the edge
        CandidateList m = (leftSide) ? segment.rightEdges : segment.leftEdges;
        for (ListCell lc = m.firstCell(); lc != null; lc = m.succCell(lc)) {
          if (this == (SegmentNode) lc.getValue()) {
            // Cells are overwritten in place, so the neighbour's order of edges is kept.
            m.setInfo(lc, edge);
          }
        }
      }
    }
  }

  /**
   * Method to add a crossing edge to this segment. This method ensures the
   * ascending order of the coordinate values in the crossing list.
   */
  public void addCrossing(Edge e, double coord, byte side, boolean sourceOrTarget) {
    // Coordinates outside the segment's own bounds are silently dropped, and no list is created
    // for them.
    if ((coord < getStartBound()) || (coord > getEndBound())) {
      return;
    }
    Crossing crossing = null;
    if (crossings == null) {
      crossings = new CandidateList();
      crossing = new Crossing(e, coord, side, sourceOrTarget);
      crossings.add(crossing);
    } else {
      //need to search position for the coordinate
      boolean added = false;
      for (ListCell lc = crossings.firstCell(); lc != null && !added; ) {
        // The strict comparison puts a new crossing after existing ones with the same coordinate,
        // which keeps insertion order among ties.
        if (((Crossing) lc.getValue()).coordinate > coord) {
          crossing = new Crossing(e, coord, side, sourceOrTarget);
          lc = crossings.insertBefore(crossing, lc);
          added = true;
        } else {
          lc = crossings.succCell(lc);
        }
      }
      if (!added) {
        crossing = new Crossing(e, coord, side, sourceOrTarget);
        crossings.add(crossing);
      }
    }
  } //addCrossing

  /**
   * Method to add a crossing edge to this segment. This method ensures the
   * ascending order of the coordinate values in the crossing list.
   */
  public void insertCrossing(Crossing cr) {
    if ((cr.coordinate < getStartBound()) || (cr.coordinate > getEndBound())) {
      return;
    }
    //Next: insert the crossing at the correct position
    if (crossings == null) {
      crossings = new CandidateList();
      crossings.add(cr);
    } else {
      boolean added = false;
      for (ListCell lc = crossings.firstCell(); lc != null && !added; ) {
        double coord = ((Crossing) lc.getValue()).coordinate;
        if (coord < cr.coordinate) {
          lc = crossings.succCell(lc);
        } else if (coord > cr.coordinate) {
          lc = crossings.insertBefore(cr, lc);
          added = true;
        } else {
          Crossing c = (Crossing) lc.getValue();
          // A crossing with the same coordinate, edge and end is treated as a duplicate and is not
          // inserted.
          if ((c.edge == cr.edge) && (c.sourceEnd == cr.sourceEnd)) {
            //equal coordinate, same edge in the list -> ignore
            added = true;
          } else {
            //equal coordinate, but different edges
            lc = crossings.succCell(lc);
          }
        }
      }
      if (!added) {
        crossings.add(cr);
      }
    }
  } //insertCrossing

  public void removeCrossing(Edge e, double coordinate, boolean sourceEnd) {
    if (crossings == null) {
      return;
    }

    boolean removed = false;
    for (BendCursor bc = crossings.cursor(); bc.ok() && !removed; bc.next()) {
      Crossing crossing = (Crossing) bc.current();
      // Coordinates must match exactly, because doubles are compared with ==.
      if ((e == crossing.edge) && (coordinate == crossing.coordinate) &&
          (sourceEnd == crossing.sourceEnd)) {
        crossings.removeAt(bc);
        removed = true;
      }
    }
  }

  public void removeCrossingEntry(Crossing cr) {
    if (crossings == null) {
      return; //in case of misuse...
    }

    boolean removed = false;
    for (BendCursor bc = crossings.cursor(); bc.ok() && !removed; bc.next()) {
      // Entries are matched by identity, not by their field values.
      if (cr == (Crossing) bc.current()) {
        crossings.removeAt(bc);
        removed = true;
      }
    }
  }

  /**
   * Method to capture minimum point of X or Y coordinate of graphic
   * representation, depending on orientation.
   */
  public void captureBounds(boolean capStart) {
    // The flag picks which end is captured, and the other stored coordinate is left as it is.
    if (capStart) {
      startCoord = getStartBound();
    } else {
      endCoord = getEndBound();
    }
  }

  /**
   * A crossing of an edge with this segment.
   */
  class Crossing {
    public Edge edge;
    public double coordinate;
    public byte side;
    public boolean sourceEnd;

    public Crossing(Edge edge, double coord, byte side, boolean sourceEnd) {
      this.edge = edge;
      this.coordinate = coord;
      this.side = side;
      this.sourceEnd = sourceEnd;
    }

    public String toString() {
      String txt = new String();
      txt += "[e=" + edge;
      txt += "; coord=" + coordinate;
      txt += "; side=" + side;
      txt += "; sourceEnd=" + sourceEnd + "]";
      return txt;
    }
  } //class Crossing
}
