/*
 * Routes the self-loops of one node as orthogonal paths around its four sides. Both public entry
 * points gather each self-loop edge, with its source and target side, into a reused entry pool and
 * then call layoutSelfloops. That method builds one IntervalSweep per side and adds a range
 * constraint on every side a loop runs along. After computing all sweeps, it turns each loop's
 * per-side distances into bend points on the edge path. Spacing comes from graph data providers
 * under the four keys, or from the constructor defaults when a provider is absent.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.List;

import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.NumericValue;
import app.layout.PathLayoutData;
import app.path.Envelope;
import app.path.Point2;

/**
 * Places the self-loops of a node around that node.
 */
public class SelfloopPlacer {
  /**
   * Pool of entries reused across nodes; only the first entries filled by the current call are
   * read, and later ones keep stale data from earlier nodes.
   */
  private List entries = new ArrayList(60);
  /**
   * Refreshed by toArray in layoutSelfloops; per the List contract the same array is reused while
   * the pool fits, and a larger one is returned once it grows past 60.
   */
  private SelfloopEntry[] entryArray = new SelfloopEntry[60];
  //keys of the data providers for individual settings

  /**
   * Key to obtain the data provider that provides for each node the distance
   * which has to be kept by its self-loops.
   */
  public static final Object nodeDistanceKey =
			  "y.layout.hierarchic.incremental.SelfloopCalculator.MINIMUM_NODE_DISTANCE_DPKEY";
  /**
   * Key to obtain the data provider that provides a minimum length for the first segment
   * for each self-loop.
   */
  public static final Object firstSegmentKey =
			  "y.layout.hierarchic.incremental.SelfloopCalculator.MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY";
  /**
   * Key to obtain the data provider that provides a minimum length for the last segment
   * for each self-loop.
   */
  public static final Object lastSegmentKey =
			  "y.layout.hierarchic.incremental.SelfloopCalculator.MINIMUM_LAST_SEGMENT_LENGTH_DPKEY";
  /**
   * Key to obtain the data provider that provides the distance
   * between adjacent edges at node sides for each self-loop.
   */
  public static final Object edgeDistanceKey =
			  "y.layout.hierarchic.incremental.SelfloopCalculator.MINIMUM_EDGE_DISTANCE_DPKEY";

  /**
   * default values for the selfloop dimensions.
   */
  private double defaultFirstSegmentLength;
  private double defaultLastSegmentLength;
  private double defaultEdgeDistance;

  /**
   * Creates a new instance of {@link app.layout.sequence.SelfloopPlacer}.
   *
   * @param minimumLastEdgeSegmentLength The default minimum length of the first and the last edge segment.
   * @param minimumEdgeDistance The default minimum edge distance.
   */
  public SelfloopPlacer(double minimumLastEdgeSegmentLength, double minimumEdgeDistance) {		
    this.defaultEdgeDistance = minimumEdgeDistance;
    this.defaultLastSegmentLength = minimumLastEdgeSegmentLength;
    // Both segment defaults come from the one argument, so first and last lengths differ only
    // through the firstSegmentKey and lastSegmentKey providers.
    this.defaultFirstSegmentLength = minimumLastEdgeSegmentLength;
  }
  
  /**
   * Visits only n's out-edges, so each self-loop is found once. Both side maps are dereferenced,
   * so neither may be null here.
   */
  public void collectEntriesFromNodes(LayoutGraphAdapter graph, y.slotmap.Node n, y.slotmap.DataMap sourceSides, y.slotmap.DataMap targetSides) {
    int selfloops = 0;
    for (y.slotmap.Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      if (e.isSelfLoop()) {
        SelfloopEntry entry;
        // Reuses the pooled entry at the current index or appends a new one, so entries
        // 0..selfloops-1 describe this node's loops.
        if (entries.size() > selfloops) {
          entry = (SelfloopEntry) entries.get(selfloops);
        } else {
          entry = new SelfloopEntry();
          entries.add(entry);
        }
        entry.node = e;
        // Side indices follow segmentEndpoint: 0 top, 1 right, 2 bottom, 3 left; portSideOf gets 3
        // as the second argument for sources and 0 for targets.
        entry.sourceSide = SidePortAssigner.portSideOf((NumericValue) sourceSides.getObject(e), 3);
        entry.targetSide = SidePortAssigner.portSideOf((NumericValue) targetSides.getObject(e), 0);
        ++selfloops;
      }
    }
    // Nodes without self-loops skip layout and leave the pool untouched.
    if (selfloops > 0) {
      layoutSelfloops(graph, n, selfloops, null);
    }
  }

  /**
   * Starts the cell walk at the candidate list's first cell and passes no side profiles.
   */
  public void collectEntriesFromCollection(LayoutGraphAdapter graph, y.slotmap.Node n, y.slotmap.CandidateList selfLoopCandidates, y.slotmap.DataMap sourceSides, y.slotmap.DataMap targetSides) {
    collectEntriesFromCursor(graph, n, selfLoopCandidates.firstCell(), sourceSides, targetSides, null);
  }

  /**
   * Walks a chain of cells from the given one and skips non-self-loop values. Side maps may be
   * null, and sideProfiles optionally gives per-side envelopes that the loops must clear.
   */
  void collectEntriesFromCursor(LayoutGraphAdapter graph, y.slotmap.Node n, y.slotmap.ListCell selfLoopCandidates,
                                           y.slotmap.DataMap sourceSides, y.slotmap.DataMap targetSides, Envelope[] sideProfiles) {
    int selfloops = 0;
    for (; selfLoopCandidates != null; selfLoopCandidates = selfLoopCandidates.getNext()) {
      y.slotmap.Edge e = (y.slotmap.Edge) selfLoopCandidates.getValue();
      if (e.isSelfLoop()) {
        SelfloopEntry entry;
        if (entries.size() > selfloops) {
          entry = (SelfloopEntry) entries.get(selfloops);
        } else {
          entry = new SelfloopEntry();
          entries.add(entry);
        }
        entry.node = e;
        // A null map yields side 3 for that end, so with both maps null every loop becomes a
        // same-side loop on the left.
        entry.sourceSide = sourceSides == null ? 3 : SidePortAssigner.portSideOf((NumericValue) sourceSides.getObject(e), 3);
        entry.targetSide = targetSides == null ? 3 : SidePortAssigner.portSideOf((NumericValue) targetSides.getObject(e), 0);
        ++selfloops;
      }
    }
    if (selfloops > 0) {
      layoutSelfloops(graph, n, selfloops, sideProfiles);
    }
  }

  /**
   * Runs in two passes: it registers constraints for all loops, computes the four sweeps, and only
   * then writes paths, because a loop's distance on a side depends on every other loop sharing it.
   */
  private void layoutSelfloops(LayoutGraphAdapter graph, y.slotmap.Node n, int selfloops, Envelope[] sideProfiles) {
    entryArray = (SelfloopEntry[]) entries.toArray(entryArray);
    final NodeGeometry nl = graph.nodeLayoutOf(n);

    // One sweep per side index; each keeps the node distance as margin and starts from a flat zero
    // envelope spanning the whole axis.
    IntervalSweep[] sides = new IntervalSweep[4];
    final double nodeDistance = nodeDistance(graph, n);
    final double epsilon = 1.0;
    for (int i = 0; i < 4; ++i) {
      sides[i] = new IntervalSweep();
      sides[i].setMargin(nodeDistance);
      Envelope env = new Envelope(- Double.MAX_VALUE, Double.MAX_VALUE, 0);
      // A profile is used only when the array is long enough and its slot is non-null; otherwise
      // the side keeps the flat envelope.
      if (sideProfiles != null && sideProfiles.length > i && sideProfiles[i] != null) {
        Envelope sideProfile = sideProfiles[i];
        // the profile is rotated into the coordinate system of its side
        Envelope rotated = new Envelope(- Double.MAX_VALUE, Double.MAX_VALUE, 0);
        // Each case shifts the profile so its side's middle sits at the origin and reads its
        // segments in that side's frame: x for top, y for right, -x for bottom and -y for left. It
        // then applies the inverse shifts to return the caller's profile to its place.
        switch (i) {
          case 0:
            sideProfile.translateX(- nl.getWidth() * 0.5);
            for (Envelope.Breakpoint bp = sideProfile.lastSegment(); bp != null; bp = bp.nextPoint()) {
              rotated.insertLine(sideProfile.absoluteX(bp), sideProfile.segmentEndX(bp), - sideProfile.absoluteY(bp));
            }
            sideProfile.translateX(nl.getWidth() * 0.5);
            break;
          case 1:
            sideProfile.translateX(- nl.getHeight() * 0.5);
            sideProfile.translateY(- nl.getWidth());
            for (Envelope.Breakpoint bp = sideProfile.lastSegment(); bp != null; bp = bp.nextPoint()) {
              rotated.insertLine(sideProfile.absoluteX(bp), sideProfile.segmentEndX(bp), sideProfile.absoluteY(bp));
            }
            sideProfile.translateY(nl.getWidth());
            sideProfile.translateX(nl.getHeight() * 0.5);
            break;
          case 2:
            sideProfile.translateX(- nl.getWidth() * 0.5);
            sideProfile.translateY(- nl.getHeight());
            for (Envelope.Breakpoint bp = sideProfile.lastSegment(); bp != null; bp = bp.nextPoint()) {
              // Bottom and left mirror the axis, so start and end are negated and swapped to keep
              // each segment's start below its end.
              rotated.insertLine(- sideProfile.segmentEndX(bp), - sideProfile.absoluteX(bp), sideProfile.absoluteY(bp));
            }
            sideProfile.translateY(nl.getHeight());
            sideProfile.translateX(nl.getWidth() * 0.5);
            break;
          case 3:
            sideProfile.translateX(- nl.getHeight() * 0.5);
            for (Envelope.Breakpoint bp = sideProfile.lastSegment(); bp != null; bp = bp.nextPoint()) {
              rotated.insertLine(- sideProfile.segmentEndX(bp), - sideProfile.absoluteX(bp),  - sideProfile.absoluteY(bp));
            }
            sideProfile.translateX(nl.getHeight() * 0.5);
            break;
        }
        // The rotated profile is merged into the flat envelope through maximumInPlace before it
        // becomes the sweep's bottom profile.
        env.maximumInPlace(rotated);
      }
      sides[i].setBottomProfile(env);
    }
    // A coordinate far past the node extent, used to stretch constraints toward and around
    // corners; for width 30 and height 40 it is (40+50)*4 = 360.
    double limit = (Math.max(nl.getWidth(), nl.getHeight()) + 50) * 4;
    for (int i = 0; i < selfloops; ++i) {
      final SelfloopEntry selfloop = entryArray[i];

      // number of side steps from the source side to the target side
      final int cas = (4 + selfloop.targetSide - selfloop.sourceSide) & 3;
      final boolean sourceBeforeTarget = ((selfloop.sourceSide & 1) == 0) ;
      final boolean sourceAscending = ((selfloop.targetSide & 1) == 0) ;

      // Ports are read as offsets from the node centre, which is how segmentEndpoint applies them.
      Point2 fst = graph.getRelativeSourcePort(selfloop.node);
      Point2 snd = graph.getRelativeTargetPort(selfloop.node);

      double dist = edgeDistance(graph, selfloop.node);
      double minLengthStart = firstSegmentLength(graph, selfloop.node);
      double minLengthEnd = lastSegmentLength(graph, selfloop.node);

      // ac and bc are the source and target port coordinates along their side's axis, in the same
      // frame as the profiles; cc and dc are limit-based ends reaching past the corner toward the
      // side the loop turns onto.
      double ac, bc, cc, dc;
      switch (cas) {
        case 0:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.yCoord; bc = snd.yCoord; break;
            case 2: ac = -fst.xCoord; bc = -snd.xCoord; break;
            case 3: ac = -fst.yCoord; bc = -snd.yCoord; break;
            default: ac = fst.xCoord; bc = snd.xCoord; break;
          }
          // Same side: one interval between both ports, with rightBound set to the larger minimum
          // length so both end segments are satisfied.
          sides[selfloop.sourceSide].addRangeConstraint(selfloop, epsilon, dist, ac, true, bc, true).rightBound = Math.max(minLengthStart, minLengthEnd);
          break;
        case 1:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.yCoord; bc = -snd.xCoord; cc = limit - snd.xCoord; dc = -limit + fst.yCoord; break;
            case 2: ac = - fst.xCoord; bc = -snd.yCoord; cc = limit - snd.yCoord; dc = -limit - fst.xCoord; break;
            case 3: ac = - fst.yCoord; bc = snd.xCoord; cc = limit + snd.xCoord; dc = -limit - fst.yCoord; break;
            default: ac = fst.xCoord; bc = snd.yCoord; cc = limit + snd.yCoord; dc = -limit + fst.xCoord; break;
          }
          // Clockwise neighbour: the source interval runs from its port out to cc and the target
          // interval from its port to dc, each with its own minimum length.
          sides[selfloop.sourceSide].addRangeConstraint(selfloop, epsilon, dist, ac, true, cc, true).rightBound = minLengthStart;
          sides[selfloop.targetSide].addRangeConstraint(selfloop, epsilon, dist, bc, true, dc, true).rightBound = minLengthEnd;
          break;
        case 2:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.yCoord; bc = -snd.yCoord; cc = limit - snd.yCoord; dc = -limit + fst.yCoord; break;
            case 2: ac = - fst.xCoord; bc = snd.xCoord; cc = limit + snd.xCoord; dc = -limit - fst.xCoord; break;
            case 3: ac = - fst.yCoord; bc = snd.yCoord; cc = limit + snd.yCoord; dc = -limit - fst.yCoord; break;
            default: ac = fst.xCoord; bc = -snd.xCoord; cc =  limit - snd.xCoord; dc = -limit + fst.xCoord; break;
          }
          // Opposite sides: source and target intervals are pushed a further limit out. The middle
          // side (source+1)&3 gets a third interval without rightBound, and its position becomes
          // the offset of the connecting segment.
          sides[selfloop.sourceSide].addRangeConstraint(selfloop, epsilon, dist, ac, true, cc + limit, true).rightBound = minLengthStart;
          sides[(selfloop.sourceSide + 1) & 3].addRangeConstraint(selfloop, epsilon, dist, cc, true, dc, true);
          sides[selfloop.targetSide].addRangeConstraint(selfloop, epsilon, dist, bc, true, dc - limit, true).rightBound = minLengthEnd;
          break;
        case 3:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.yCoord; bc = snd.xCoord; cc = limit + fst.yCoord; dc = -limit + snd.xCoord; break;
            case 2: ac = - fst.xCoord; bc = snd.yCoord; cc = limit - fst.xCoord; dc = -limit + snd.yCoord; break;
            case 3: ac = - fst.yCoord; bc = -snd.xCoord; cc = limit - fst.yCoord; dc = -limit - snd.xCoord; break;
            default: ac = fst.xCoord; bc = -snd.yCoord; cc =  limit + fst.xCoord; dc = -limit - snd.yCoord; break;
          }
          // Counterclockwise neighbour mirrors case 1, with dc closing the source interval and cc
          // the target one.
          sides[selfloop.sourceSide].addRangeConstraint(selfloop, epsilon, dist, ac, true, dc, true).rightBound = minLengthStart;
          sides[selfloop.targetSide].addRangeConstraint(selfloop, epsilon, dist, bc, true, cc, true).rightBound = minLengthEnd;
          break;
      }
    }
    // Positions are valid only after compute, so every constraint must already be registered.
    for (int i = 0; i < 4; ++i) {
      sides[i].compute();
    }
    for (int i = 0; i < selfloops; ++i) {
      final double dd = 20.0;
      limit -= dd;
      SelfloopEntry selfloop = entryArray[i];
      PathLayoutData plc = graph.edgePathOf((Object) selfloop.node);

      // Existing points are dropped, so the path holds only the bends added below.
      plc.clearPoints();

      final int cas = (4 + selfloop.targetSide - selfloop.sourceSide) & 3;

      final int firstSide = selfloop.sourceSide;
      final int secondSide = selfloop.targetSide;
      final boolean sourceBeforeTarget = ((selfloop.sourceSide & 1) == 0) ;
      final boolean targetBeforeSource = ((selfloop.targetSide & 1) == 0) ;

      Point2 fst = graph.getRelativeSourcePort(selfloop.node);
      Point2 snd = graph.getRelativeTargetPort(selfloop.node);

      Point2 first2Anchor = null;
      Point2 secondAnchor = null;
      Point2 p;

      switch (cas) {
        case 0:
          // Same side: two points, each port projected outward by the loop's distance on that
          // side.
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].getPosition(selfloop));
          plc.addPoint(p.xCoord, p.yCoord);
          p = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].getPosition(selfloop));
          plc.addPoint(p.xCoord, p.yCoord);
          break;
        case 1:
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].getPosition(selfloop));
          plc.addPoint(p.xCoord, p.yCoord);

          first2Anchor = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].getPosition(selfloop));
          // The corner joins both end segments outside the node. For example, a top source p =
          // (px, top-d) and a right target anchor (right+e, py) meet at (right+e, top-d), and a
          // left or right source uses (p.x, anchor.y) instead.
          if (sourceBeforeTarget) {
            plc.addPoint(first2Anchor.xCoord, p.yCoord);
          } else {
            plc.addPoint(p.xCoord, first2Anchor.yCoord);
          }
          plc.addPoint(first2Anchor.xCoord, first2Anchor.yCoord);
          break;
        case 2:
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].getPosition(selfloop));
          secondAnchor = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].getPosition(selfloop));
          // Distance of the connecting segment beyond the border of the side between source and
          // target, e.g. beyond the right border for a top-to-bottom loop.
          double offset = sides[(firstSide + 1) & 3].getPosition(selfloop);
          plc.addPoint(p.xCoord, p.yCoord);
          switch (firstSide) {
            case 0:
              plc.addPoint(nl.getX() + nl.getWidth() + offset, p.yCoord);
              plc.addPoint(nl.getX() + nl.getWidth() + offset, secondAnchor.yCoord);
              break;
            case 1:
              plc.addPoint(p.xCoord, nl.getY() + nl.getHeight() + offset);
              plc.addPoint(secondAnchor.xCoord, nl.getY() + nl.getHeight() + offset);
              break;
            case 2:
              plc.addPoint(nl.getX() - offset, p.yCoord);
              plc.addPoint(nl.getX() - offset, secondAnchor.yCoord);
              break;
            case 3:
              plc.addPoint(p.xCoord, nl.getY() - offset);
              plc.addPoint(secondAnchor.xCoord, nl.getY() - offset);
              break;
          }
          plc.addPoint(secondAnchor.xCoord, secondAnchor.yCoord);
          break;
        case 3:
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].getPosition(selfloop));
          plc.addPoint(p.xCoord, p.yCoord);

          first2Anchor = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].getPosition(selfloop));
          // Mirrors case 1 with the target's parity choosing the corner, e.g. right source to top
          // target gives (p.x, anchor.y), which is the top-right outer corner.
          if (targetBeforeSource) {
            plc.addPoint(p.xCoord, first2Anchor.yCoord);
          } else {
            plc.addPoint(first2Anchor.xCoord, p.yCoord);
          }
          plc.addPoint(first2Anchor.xCoord, first2Anchor.yCoord);
          break;
      }
    }
  }

  /**
   * Returns the provider's per-edge value when a provider is registered under firstSegmentKey,
   * otherwise the constructor default; the same pattern holds for the three methods below.
   */
  protected double firstSegmentLength(LayoutGraphAdapter graph, y.slotmap.Edge i) {
    y.slotmap.DataMap dataMap = graph.getDataProvider(firstSegmentKey);
    return dataMap != null ? dataMap.getDouble(i) : defaultFirstSegmentLength;
  }

  protected double lastSegmentLength(LayoutGraphAdapter graph, y.slotmap.Edge i) {
    y.slotmap.DataMap m = graph.getDataProvider(lastSegmentKey);
    return m != null ? m.getDouble(i) : defaultLastSegmentLength;
  }

  protected double edgeDistance(LayoutGraphAdapter graph, y.slotmap.Edge e) {
    y.slotmap.DataMap m = graph.getDataProvider(edgeDistanceKey);
    return m != null ? m.getDouble(e) : defaultEdgeDistance;
  }

  protected double nodeDistance(LayoutGraphAdapter graph, y.slotmap.Node n) {
    y.slotmap.DataMap nd = graph.getDataProvider(nodeDistanceKey);
    // Without a provider the node keeps the largest default, e.g. segment length 10 and edge
    // distance 5 give 10.
    return nd != null ? nd.getDouble(n) : Math.max(defaultEdgeDistance, Math.max(defaultFirstSegmentLength, defaultLastSegmentLength));
  }

  /**
   * Projects a port onto a side at sidePos beyond the border: top and bottom keep the port's x
   * from the centre, right and left keep its y, and any index other than 1, 2 or 3 is treated as
   * top.
   */
  final static Point2 segmentEndpoint(NodeGeometry nl, Point2 p, int side, double sidePos) {
    switch (side) {
      default: return new Point2(p.xCoord + nl.getX() + nl.getWidth() * 0.5, nl.getY() - sidePos);
      case 1: return new Point2(nl.getX() + nl.getWidth() + sidePos, nl.getY() + nl.getHeight() * 0.5 + p.yCoord);
      case 2: return new Point2(p.xCoord + nl.getX() + nl.getWidth() * 0.5, nl.getY() + nl.getHeight() + sidePos);
      case 3: return new Point2(nl.getX() - sidePos, nl.getY() + nl.getHeight() * 0.5 + p.yCoord);
    }
  }

  /**
   * Pooled record of one self-loop edge, held in the node field, together with its resolved source
   * and target side indices.
   */
  final static class SelfloopEntry {
    y.slotmap.Edge node;
    int sourceSide;
    int targetSide;
  }

}
