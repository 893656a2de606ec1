package app.layout.tracks;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.ListCell;

/**
 * Assigns horizontal segments to tracks so that overlapping segments
 * get different tracks.
 */
public class TrackAssigner {

  /**
   * MODE_SCALED swaps x and y of every added point, so spans are then laid out along the original
   * y axis.
   */
  private byte layoutMode;
  private Map spansByKey;
  private List spans;

  private Map groupByKey = new HashMap();
  private List groups = new ArrayList();
  private Map groupOfKey = new HashMap();

  private Set keys = new HashSet();

  private double minPos;
  private double midPos;
  private double maxPos;
  private int maxTrack;

  private boolean shiftAllowed = true;
  private double tolerance = 0.5;

  public static final byte MODE_SCALED = 0;
  public static final byte MODE_PLAIN = 1;

  public TrackAssigner(double minPos, double maxPos, byte mode) {
    spansByKey = new HashMap(11);
    spans = new ArrayList(62);
    reset(minPos, maxPos, mode);
  }

  public TrackAssigner(double minPos, double maxPos) {
    this(minPos, maxPos, MODE_PLAIN);
  }

  /**
   * Reset the assigner to start a new computation.
   */
  public void reset(double minPos, double maxPos, byte mode) {
    keys.clear();
    groupOfKey.clear();
    groups.clear();
    groupByKey.clear();

    // The bounds are normalised so that minPos never exceeds maxPos, whichever order the caller
    // passes them in.
    this.minPos = Math.min(minPos, maxPos);
    this.maxPos = Math.max(minPos, maxPos);
    // The middle uses the raw arguments, which give the same value as the normalised ones.
    this.midPos = (minPos + maxPos) / 2;
    this.layoutMode = mode;

    spansByKey.clear();
    spans.clear();

    // No track assigned yet.
    maxTrack = -1;
  }

  /**
   * Add a horizontal segment to this assigner.
   * <code>key</code> is used to query the segment after the track
   * assignment is computed.
   */
  public void addSpan(Object key, Point2 s, Point2 e) {
    // The swap has to happen before the start and end are ordered, so ordering is done on the
    // swapped x.
    if (layoutMode == MODE_SCALED) {
      s = Point2.swapCoordinates(s);
      e = Point2.swapCoordinates(e);
    }
    Span span;
    // Ends are stored so that start.xCoord is never greater than end.xCoord, which placeSpan and
    // the comparator rely on.
    if (s.xCoord > e.xCoord) {
      span = new Span(key, e, s);
    } else {
      span = new Span(key, s, e);
    }
    // A repeated key replaces the map entry, but the earlier span stays in the list and is still
    // placed.
    spansByKey.put(key, span);
    spans.add(span);
    keys.add(key);
  }

  /**
   * Add a horizontal edge segment to this assigner.
   * In contrast to <code>addSpan</code> more than one segment can be assigned
   * with the <code>groupKey</code>. After finalizing the assignment all
   * grouped segments have the same track, given by <code>getGroupTrack(groupKey)</code>.
   */
  public void addGroupedSpan(Object key, Object groupKey, Point2 s, Point2 e) {
    if (layoutMode == MODE_SCALED) {
      s = Point2.swapCoordinates(s);
      e = Point2.swapCoordinates(e);
    }
    // Grouped spans only go into their group list here; mergeGroups turns each group into a single
    // span during computeTracks.
    CandidateList group = (CandidateList) groupByKey.get(groupKey);
    if (group == null) {
      group = new CandidateList();
      groupByKey.put(groupKey, group);
      groups.add(group);
    }
    if (s.xCoord > e.xCoord) {
      group.add(new Span(key, e, s));
    } else {
      group.add(new Span(key, s, e));
    }
    groupOfKey.put(key, group);
  }

  public Iterator keyIterator() {
    return keys.iterator();
  }

  public boolean containsKey(Object key) {
    return keys.contains(key);
  }

  /**
   * Returns whether a span for a group or edge of a group with
   * the <code>key</code> is already added.
   */
  public boolean isPlaced(Object key) {
    // This returns true only after computeTracks has merged the group, because only then is the
    // group list a key of spansByKey.
    Object group = groupByKey.get(key);
    return group != null && spansByKey.containsKey(group);
  }

  /**
   * Do the track assignment. After this call is finished the
   * determined tracks for each horizontal segment can be retrieved
   * with <code>getTrack(Object key)</code>.
   */
  public void computeTracks() {
    // Merging has to run first so that each group's combined span is part of the sorted array.
    if (groupByKey.size() > 0) {
      mergeGroups();
    }

    Span[] sArray = new Span[spans.size()];

    // The most left and right positions of all added spans.
    double minX = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    // For an empty assigner both bounds stay at their sentinels, and no span is placed.
    for (int i = spans.size() - 1; i >= 0; i--) {
      sArray[i] = (Span) spans.get(i);
      maxX = Math.max(maxX, sArray[i].end.xCoord);
      minX = Math.min(minX, sArray[i].start.xCoord);
    }
    Arrays.sort(sArray, new SpanComparator());

    // The two sentinel points at track -1 bracket every span, so the scan in placeSpan always
    // finds a following point.
    CandidateList points = new CandidateList();
    points.addFirst(new TrackPoint(this, minX, -1));
    points.addLast(new TrackPoint(this, maxX, -1));
    for (int i = 0; i < sArray.length; i++) {
      placeSpan(points, sArray[i]);
    }
  }

  /**
   * Merge the segments of each group to one segment keyed by the group list.
   */
  private void mergeGroups() {
    // Each group becomes one span keyed by the group list itself, so findSpan can map an edge key
    // to its group's track.
    for (int i = groups.size() - 1; i >= 0; i--) {
      double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
      double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
      boolean minBelow = true;
      boolean maxBelow = true;

      CandidateList group = (CandidateList) groups.get(i);
      for (ListCell cell = group.firstCell(); cell != null; cell = cell.getNext()) {
        Span span = (Span) cell.getValue();
        if (span.start.yCoord < minY) {
          minY = span.start.yCoord;
        }
        if (span.end.yCoord < minY) {
          minY = span.end.yCoord;
        }

        if (span.start.yCoord > maxY) {
          maxY = span.start.yCoord;
        }
        if (span.end.yCoord > maxY) {
          maxY = span.end.yCoord;
        }

        if (span.start.xCoord < minX) {
          minX = span.start.xCoord;
          // The side flag belongs to whichever member span holds the leftmost start; the same
          // applies to the rightmost end below.
          byte pos = span.classify(midPos);
          minBelow = (pos == Span.POS_START_BELOW || pos == Span.POS_BELOW_BOTH);
        }
        if (span.end.xCoord > maxX) {
          maxX = span.end.xCoord;
          byte pos = span.classify(midPos);
          maxBelow = (pos == Span.POS_END_BELOW || pos == Span.POS_BELOW_BOTH);
        }
        // The keys of grouped edges become visible to keyIterator only after merging.
        keys.add(span.key);
      }

      // Each end takes the lowest or highest y of the whole group, depending on the side the
      // extreme span lies on.
      Point2 start = new Point2(minX, minBelow ? minY : maxY);
      Point2 end = new Point2(maxX, maxBelow ? minY : maxY);
      Span span = new Span(group, start, end);
      spansByKey.put(group, span);
      spans.add(span);
    }
  }

  /**
   * Returns the position of the track assigned to <code>key</code>, scaled
   * between the minimum and maximum position.
   */
  public double getPosition(Object key) {
    // With one track all spans sit in the middle. Before computeTracks, maxTrack is -1, and the
    // else branch divides by it.
    if (maxTrack == 0) {
      return (minPos + maxPos) * 0.5;
    } else {
      // For example, track 1 of maxTrack 4 on 0..100 gives 0 + 1/4 * 100 = 25.
      return minPos + (getTrack(key) / (double) maxTrack * (maxPos - minPos));
    }
  }

  /**
   * Returns the number of tracks, which is one more than the maximum value
   * returned by <code>getTrack(Object key)</code>.
   */
  public int getTrackCount() {
    return maxTrack + 1;
  }

  /**
   * Get the track index for the added horizontal segment with <code>key</code>.
   * Tracks does not belong to a specific position, but positions can be retrieved from
   * the track number by <code>getPosition(key)</code>.
   */
  public int getTrack(Object key) {
    return findSpan(key).track;
  }

  /**
   * Get the track index for the group of segments registered with
   * <code>groupKey</code> in
   * <code>addGroupedSpan(Object key, Object groupKey, Point2 s, Point2 e)</code>.
   */
  public int getGroupTrack(Object groupKey) {
    // The group list is the key under which mergeGroups stored the merged span.
    return getTrack(groupByKey.get(groupKey));
  }

  private void placeSpan(CandidateList points, Span span) {
    // Near-zero-length spans go straight to track 0 and leave the profile in points unchanged.
    if (shiftAllowed && Math.abs(span.start.xCoord - span.end.xCoord) < tolerance) {
      span.track = 0;
      maxTrack = Math.max(maxTrack, 0);
      return;
    }
    byte pos = span.classify(midPos);
    TrackPoint s = new TrackPoint(this, span.start.getXCoord(), span.start.getYCoord(),
                                  pos == Span.POS_START_BELOW || pos == Span.POS_BELOW_BOTH);

    TrackPoint e = new TrackPoint(this, span.end.getXCoord(), span.end.getYCoord(),
                                  pos == Span.POS_END_BELOW || pos == Span.POS_BELOW_BOTH);

    // The points list is a step profile ordered by x: each point's y is the highest track in use
    // from that x on.
    ListCell cell = points.firstCell();
    TrackPoint p = (TrackPoint) cell.getValue();
    double max = p.getY();
    while (s.getX() > p.getX()) {
      max = p.getY();
      cell = cell.getNext();
      p = (TrackPoint) cell.getValue();
    }
    // The new start point takes the place of the first profile point at or after s, and its track
    // is filled in later.
    ListCell ncell = points.insertBefore(s, cell);
    double max2 = max;
    // Every profile point covered by the span is removed, and max collects the highest track under
    // it. max2 keeps the level that resumes after the span's end.
    while (e.getX() >= p.getX()) {
      max2 = p.getY();
      max = Math.max(max2, max);
      points.removeCell(cell);
      cell = cell.getNext();
      // Removing the right sentinel can empty the tail, so the scan stops here.
      if (cell == null) {
        break;
      }
      p = (TrackPoint) cell.getValue();
    }
    // Neighbouring points closer than 5.0 on the other side raise the track.
    if (ncell.getPrev() != null) {
      TrackPoint pp = (TrackPoint) ncell.getPrev().getValue();
      if (pp.getX() + 5.0 > s.getX() && pp.leftSide != s.leftSide) {
        if (ncell.getPrev().getPrev() != null) {
          double y = ((TrackPoint) ncell.getPrev().getPrev().getValue()).getY();
          max = Math.max(max, y);
        }
      }
    }
    if (ncell.getNext() != null) {
      TrackPoint pp = (TrackPoint) ncell.getNext().getValue();
      if (pp.getX() - 5.0 < e.getX() && pp.leftSide != e.leftSide) {
        max = Math.max(max, pp.getY());
      }
    }

    // Inside the span the profile rises to one above the highest covered track. After the end it
    // drops back to max2.
    ncell.setValue(new TrackPoint(this, span.start.getXCoord(), max + 1));
    points.insertAfter(new TrackPoint(this, span.end.getXCoord(), max2), ncell);

    // Profile y values are whole numbers stored as doubles, and rounding guards the conversion.
    span.track = (int) Math.round(max + 1);
    maxTrack = Math.max(maxTrack, span.track);
  }

  private Span findSpan(Object key) {
    Span span = (Span) spansByKey.get(key);
    if (span == null) {
      // Check whether this is an edge of a group.
      Object group = groupOfKey.get(key);
      if (group != null) {
        return (Span) spansByKey.get(group);
      }
      // An unknown key is rejected with an exception instead of returning a default track.
      throw new IllegalArgumentException("No such key registered!");
    }
    return span;
  }

  /**
   * Get whether spans shorter than the tolerance are placed on track 0.
   */
  public boolean isShiftAllowed() {
    return shiftAllowed;
  }

  /**
   * Set whether spans shorter than the tolerance are placed on track 0.
   * The default is on.
   */
  public void setShiftAllowed(boolean shiftAllowed) {
    this.shiftAllowed = shiftAllowed;
  }

  /**
   * Return the tolerance below which the length of a span
   * places it on track 0.
   */
  public double getTolerance() {
    return tolerance;
  }

  /**
   * Sets the tolerance below which the length of a span places it on
   * track 0, if shifting is allowed.
   * The default is <code>0.5</code>.
   */
  public void setTolerance(double tolerance) {
    this.tolerance = tolerance;
  }

  /** A span to be placed in the track assignment process. */
  static class Span {
    // Both ends below the middle.
    static final byte POS_BELOW_BOTH = 0;
    // Start below, end above.
    static final byte POS_START_BELOW = 1;
    // Start above, end below.
    static final byte POS_END_BELOW = 2;
    // Both ends above the middle.
    static final byte POS_ABOVE_BOTH = 3;

    Object key;
    Point2 start;
    Point2 end;
    int track;

    Span(Object key, Point2 s, Point2 e) {
      this.key = key;
      this.start = s;
      this.end = e;
    }

    byte classify(double mid) {
      if (start.yCoord < mid) {
        if (end.yCoord < mid) {
          return POS_BELOW_BOTH;
        }
        return POS_START_BELOW;
      } else {
        if (end.yCoord < mid) {
          return POS_END_BELOW;
        }
        return POS_ABOVE_BOTH;
      }
    }
  } //class Span

  private class SpanComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Span e1 = (Span) o1;
      Span e2 = (Span) o2;
      // Spans are ordered first by side class, 0 to 3, and then by a rule that depends on the
      // class.
      byte b1 = e1.classify(midPos), b2 = e2.classify(midPos);
      if (b1 != b2) {
        return b1 - b2;
      }
      switch (b1) {
        case Span.POS_BELOW_BOTH:
          // For spans below both ends, a span nested inside another comes first, so inner spans
          // get lower tracks.
          if (e1.start.xCoord > e2.start.xCoord && e1.end.xCoord < e2.end.xCoord) {
            return -1;
          }
          if (e2.start.xCoord > e1.start.xCoord && e2.end.xCoord < e1.end.xCoord) {
            return 1;
          }
          if (e1.end.xCoord < e2.start.xCoord) {
            return -1;
          } else if (e2.end.xCoord < e1.start.xCoord) {
            return 1;
          }
          break;
        case Span.POS_START_BELOW:
          if (e1.start.xCoord > e2.start.xCoord && e1.end.xCoord > e2.end.xCoord) {
            return -1;
          }
          if (e2.start.xCoord > e1.start.xCoord && e2.end.xCoord > e1.end.xCoord) {
            return 1;
          }
          if (e1.start.xCoord == e2.start.xCoord) {
            return e1.end.xCoord > e2.end.xCoord ? -1 : 1;
          } else if (e1.end.xCoord == e2.end.xCoord) {
            return e1.start.xCoord > e2.start.xCoord ? -1 : 1;
          } else {
            return e1.start.xCoord <= e2.start.xCoord ? -1 : 1;
          }
        case Span.POS_END_BELOW:
          if (e1.start.xCoord < e2.start.xCoord && e1.end.xCoord < e2.end.xCoord) {
            return -1;
          }
          if (e2.start.xCoord < e1.start.xCoord && e2.end.xCoord < e1.end.xCoord) {
            return 1;
          }
          if (e1.start.xCoord == e2.start.xCoord) {
            return e1.end.xCoord < e2.end.xCoord ? -1 : 1;
          } else if (e1.end.xCoord == e2.end.xCoord) {
            return e1.start.xCoord < e2.start.xCoord ? -1 : 1;
          } else {
            return e1.start.xCoord >= e2.start.xCoord ? -1 : 1;
          }
        case Span.POS_ABOVE_BOTH:
          // For spans above both ends, the enclosing span comes first, which is the reverse of the
          // below case.
          if (e1.start.xCoord < e2.start.xCoord && e1.end.xCoord > e2.end.xCoord) {
            return -1;
          }
          if (e2.start.xCoord < e1.start.xCoord && e2.end.xCoord > e1.end.xCoord) {
            return 1;
          }
          if (e1.end.xCoord < e2.start.xCoord) {
            return -1;
          } else if (e2.end.xCoord < e1.start.xCoord) {
            return 1;
          }
          break;
        default:
          break;
      }
      // Fallback: the left start comes first, and for equal starts the left end comes first.
      double l = e1.start.xCoord - e2.start.xCoord;
      if (l == 0) {
        l = e1.end.xCoord - e2.end.xCoord;
        if (l == 0) {
          l = e1.start.xCoord - e2.start.xCoord;
          return l > 0 ? -1 : (l < 0) ? 1 : 0;
        }
        return l > 0 ? 1 : -1;
      }
      return l > 0 ? 1 : -1;
    }
  } //class SpanComparator

  private static class TrackPoint extends Point2D.Double {
    boolean leftSide;
    private final TrackAssigner outer;

    /**
     * leftSide records whether this end lies below the middle. placeSpan compares it with
     * neighbouring points.
     */
    TrackPoint(TrackAssigner outer, double x, double y, boolean leftSide) {
      super(x, y);
      this.outer = outer;
      this.leftSide = leftSide;
    }

    TrackPoint(TrackAssigner outer, double x, double y) {
      this(outer, x, y, true);
    }
  }
}
