package app.layout.sequence;

import java.util.ArrayList;
import java.util.List;

import app.layout.LayoutGraphAdapter;

/**
 * Places the self-loops of a node around that node.
 */
public class SelfloopPlacer {
  /**
   * Entries are pooled and reused across calls. The list never shrinks, so only the first
   * selfloops entries of a call are current, and later ones may still hold data from an earlier
   * node.
   */
  private List entries = new ArrayList(60);
  /**
   * This array is refilled by toArray on every layout. It is reused while it is large enough, and
   * any slots past the current count are stale.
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
    // A single constructor value serves as the default for both the first and the last segment
    // length.
    this.defaultEdgeDistance = minimumEdgeDistance;
    this.defaultLastSegmentLength = minimumLastEdgeSegmentLength;
    this.defaultFirstSegmentLength = minimumLastEdgeSegmentLength;
  }
  
  /**
   * Only edges for which k() holds are placed. A missing source side falls back to 3 and a missing
   * target side to 0, as passed to u.a.
   */
  public void collectEntriesFromNodes(j_2 graph, y.slotmap.Node n, y.slotmap.DataMap sourceSides, y.slotmap.DataMap targetSides) {
    int selfloops = 0;
    for (y.slotmap.Edge e = n.else_(); e != null; e = e.i()) {
      if (e.k()) {
        SelfloopEntry entry;
        if (entries.size() > selfloops) {
          entry = (SelfloopEntry) entries.get(selfloops);
        } else {
          entry = new SelfloopEntry();
          entries.add(entry);
        }
        entry.node = e;
        entry.sourceSide = u.a((y.f.ad) sourceSides.for_(e), 3);
        entry.targetSide = u.a((y.f.ad) targetSides.for_(e), 0);
        ++selfloops;
      }
    }
    if (selfloops > 0) {
      // No side profiles are given, so every side starts from an unbounded envelope.
      layoutSelfloops(graph, n, selfloops, null);
    }
  }

  public void collectEntriesFromCollection(j_2 graph, y.slotmap.Node n, y.slotmap.CandidateList selfLoopCandidates, y.slotmap.DataMap sourceSides, y.slotmap.DataMap targetSides) {
    collectEntriesFromCursor(graph, n, selfLoopCandidates.else_(), sourceSides, targetSides, null);
  }

  /**
   * The cursor is walked to its end. Candidates for which k() is false are skipped without using
   * an entry.
   */
  void collectEntriesFromCursor(j_2 graph, y.slotmap.Node n, y.slotmap.ListCell selfLoopCandidates,
                                           y.slotmap.DataMap sourceSides, y.slotmap.DataMap targetSides, y.h.t[] sideProfiles) {
    int selfloops = 0;
    for (; selfLoopCandidates != null; selfLoopCandidates = selfLoopCandidates.do_()) {
      y.slotmap.Edge e = (y.slotmap.Edge) selfLoopCandidates.a();
      if (e.k()) {
        SelfloopEntry entry;
        if (entries.size() > selfloops) {
          entry = (SelfloopEntry) entries.get(selfloops);
        } else {
          entry = new SelfloopEntry();
          entries.add(entry);
        }
        entry.node = e;
        // A null side map makes both sides default to 3, so every loop stays on one side (case 0
        // below).
        entry.sourceSide = sourceSides == null ? 3 : u.a((y.f.ad) sourceSides.for_(e), 3);
        entry.targetSide = targetSides == null ? 3 : u.a((y.f.ad) targetSides.for_(e), 0);
        ++selfloops;
      }
    }
    if (selfloops > 0) {
      layoutSelfloops(graph, n, selfloops, sideProfiles);
    }
  }

  /**
   * This works in two passes. The first registers every loop on the sides it touches. The sides
   * are then resolved, and the second pass reads back each loop's offset to build its bends. All
   * registrations must come before int__2, or the offsets read later will not account for every
   * loop.
   */
  private void layoutSelfloops(j_2 graph, y.slotmap.Node n, int selfloops, y.h.t[] sideProfiles) {
    entryArray = (SelfloopEntry[]) entries.toArray(entryArray);
    final y.f.al nl = graph.long_(n);

    k[] sides = new k[4];
    final double nodeDistance = nodeDistance(graph, n);
    final double epsilon = 1.0;
    // Sides are indexed 0 to 3, and each starts with the node distance as its spacing.
    for (int i = 0; i < 4; ++i) {
      sides[i] = new k();
      sides[i].int_(nodeDistance);
      y.h.t env = new y.h.t(- Double.MAX_VALUE, Double.MAX_VALUE, 0);
      if (sideProfiles != null && sideProfiles.length > i && sideProfiles[i] != null) {
        y.h.t sideProfile = sideProfiles[i];
        // the profile is rotated into the coordinate system of its side
        y.h.t rotated = new y.h.t(- Double.MAX_VALUE, Double.MAX_VALUE, 0);
        // Each case shifts the profile into a side-local frame, copies it with that side's axis
        // flips, and then shifts it back by the same amounts, so the caller's profile ends
        // unchanged.
        switch (i) {
          case 0:
            sideProfile.for_(- nl.if_() * 0.5);
            for (y.h.t.a_2 bp = sideProfile.int__4(); bp != null; bp = bp.if_()) {
              rotated.a(sideProfile.for__4(bp), sideProfile.if__6(bp), - sideProfile.int__2(bp));
            }
            sideProfile.for_(nl.if_() * 0.5);
            break;
          case 1:
            sideProfile.for_(- nl.for_() * 0.5);
            sideProfile.if__2(- nl.if_());
            for (y.h.t.a_2 bp = sideProfile.int__4(); bp != null; bp = bp.if_()) {
              rotated.a(sideProfile.for__4(bp), sideProfile.if__6(bp), sideProfile.int__2(bp));
            }
            sideProfile.if__2(nl.if_());
            sideProfile.for_(nl.for_() * 0.5);
            break;
          case 2:
            sideProfile.for_(- nl.if_() * 0.5);
            sideProfile.if__2(- nl.for_());
            for (y.h.t.a_2 bp = sideProfile.int__4(); bp != null; bp = bp.if_()) {
              rotated.a(- sideProfile.if__6(bp), - sideProfile.for__4(bp), sideProfile.int__2(bp));
            }
            sideProfile.if__2(nl.for_());
            sideProfile.for_(nl.if_() * 0.5);
            break;
          case 3:
            sideProfile.for_(- nl.for_() * 0.5);
            for (y.h.t.a_2 bp = sideProfile.int__4(); bp != null; bp = bp.if_()) {
              rotated.a(- sideProfile.if__6(bp), - sideProfile.for__4(bp),  - sideProfile.int__2(bp));
            }
            sideProfile.for_(nl.for_() * 0.5);
            break;
        }
        env.int_(rotated);
      }
      sides[i].if_(env);
    }
    // This is a coordinate well beyond the node, used as an open end for loops that wrap around a
    // corner. For a node 30 by 40 it is (40 + 50) * 4 = 360.
    double limit = (Math.max(nl.if_(), nl.for_()) + 50) * 4;
    for (int i = 0; i < selfloops; ++i) {
      final SelfloopEntry selfloop = entryArray[i];

      // number of side steps from the source side to the target side
      final int cas = (4 + selfloop.targetSide - selfloop.sourceSide) & 3;
      final boolean sourceBeforeTarget = ((selfloop.sourceSide & 1) == 0) ;
      final boolean sourceAscending = ((selfloop.targetSide & 1) == 0) ;

      y.h.s fst = graph.goto__3(selfloop.node);
      y.h.s snd = graph.e(selfloop.node);

      double dist = edgeDistance(graph, selfloop.node);
      double minLengthStart = firstSegmentLength(graph, selfloop.node);
      double minLengthEnd = lastSegmentLength(graph, selfloop.node);

      double ac, bc, cc, dc;
      switch (cas) {
        case 0:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.for_; bc = snd.for_; break;
            case 2: ac = -fst.if_; bc = -snd.if_; break;
            case 3: ac = -fst.for_; bc = -snd.for_; break;
            default: ac = fst.if_; bc = snd.if_; break;
          }
          // A loop on a single side occupies one interval, so it uses the larger of the two
          // minimum segment lengths.
          sides[selfloop.sourceSide].a(selfloop, epsilon, dist, ac, true, bc, true).char_ = Math.max(minLengthStart, minLengthEnd);
          break;
        case 1:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.for_; bc = -snd.if_; cc = limit - snd.if_; dc = -limit + fst.for_; break;
            case 2: ac = - fst.if_; bc = -snd.for_; cc = limit - snd.for_; dc = -limit - fst.if_; break;
            case 3: ac = - fst.for_; bc = snd.if_; cc = limit + snd.if_; dc = -limit - fst.for_; break;
            default: ac = fst.if_; bc = snd.for_; cc = limit + snd.for_; dc = -limit + fst.if_; break;
          }
          sides[selfloop.sourceSide].a(selfloop, epsilon, dist, ac, true, cc, true).char_ = minLengthStart;
          sides[selfloop.targetSide].a(selfloop, epsilon, dist, bc, true, dc, true).char_ = minLengthEnd;
          break;
        case 2:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.for_; bc = -snd.for_; cc = limit - snd.for_; dc = -limit + fst.for_; break;
            case 2: ac = - fst.if_; bc = snd.if_; cc = limit + snd.if_; dc = -limit - fst.if_; break;
            case 3: ac = - fst.for_; bc = snd.for_; cc = limit + snd.for_; dc = -limit - fst.for_; break;
            default: ac = fst.if_; bc = -snd.if_; cc =  limit - snd.if_; dc = -limit + fst.if_; break;
          }
          // When the loop reaches the opposite side it also passes the side between them, (source
          // + 1) & 3. That side gets an interval with no segment-length minimum. The source and
          // target intervals are pushed a further limit outward so they stay apart from it.
          sides[selfloop.sourceSide].a(selfloop, epsilon, dist, ac, true, cc + limit, true).char_ = minLengthStart;
          sides[(selfloop.sourceSide + 1) & 3].a(selfloop, epsilon, dist, cc, true, dc, true);
          sides[selfloop.targetSide].a(selfloop, epsilon, dist, bc, true, dc - limit, true).char_ = minLengthEnd;
          break;
        case 3:
          switch (selfloop.sourceSide) {
            case 1: ac = fst.for_; bc = snd.if_; cc = limit + fst.for_; dc = -limit + snd.if_; break;
            case 2: ac = - fst.if_; bc = snd.for_; cc = limit - fst.if_; dc = -limit + snd.for_; break;
            case 3: ac = - fst.for_; bc = -snd.if_; cc = limit - fst.for_; dc = -limit - snd.if_; break;
            default: ac = fst.if_; bc = -snd.for_; cc =  limit + fst.if_; dc = -limit - snd.for_; break;
          }
          sides[selfloop.sourceSide].a(selfloop, epsilon, dist, ac, true, dc, true).char_ = minLengthStart;
          sides[selfloop.targetSide].a(selfloop, epsilon, dist, bc, true, cc, true).char_ = minLengthEnd;
          break;
      }
    }
    // Each side resolves its positions only after every loop has been registered, and before any
    // of them is read back.
    for (int i = 0; i < 4; ++i) {
      sides[i].int__2();
    }
    // The loop order here must match the first pass, because offsets are looked up per entry.
    for (int i = 0; i < selfloops; ++i) {
      final double dd = 20.0;
      limit -= dd;
      SelfloopEntry selfloop = entryArray[i];
      y.f.q plc = graph.b((Object) selfloop.node);

      plc.a();

      final int cas = (4 + selfloop.targetSide - selfloop.sourceSide) & 3;

      final int firstSide = selfloop.sourceSide;
      final int secondSide = selfloop.targetSide;
      final boolean sourceBeforeTarget = ((selfloop.sourceSide & 1) == 0) ;
      final boolean targetBeforeSource = ((selfloop.targetSide & 1) == 0) ;

      y.h.s fst = graph.goto__3(selfloop.node);
      y.h.s snd = graph.e(selfloop.node);

      y.h.s first2Anchor = null;
      y.h.s secondAnchor = null;
      y.h.s p;

      switch (cas) {
        case 0:
          // The offset each side returns is the distance from the node border to that loop's
          // segment.
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].int__3(selfloop));
          plc.a(p.if_, p.for_);
          p = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].int__3(selfloop));
          plc.a(p.if_, p.for_);
          break;
        case 1:
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].int__3(selfloop));
          plc.a(p.if_, p.for_);

          first2Anchor = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].int__3(selfloop));
          // Sides 0 and 2 yield a point that shares the x of its anchor, and sides 1 and 3 one
          // that shares the y. The corner bend takes one coordinate from each end so that both
          // segments stay axis-parallel.
          if (sourceBeforeTarget) {
            plc.a(first2Anchor.if_, p.for_);
          } else {
            plc.a(p.if_, first2Anchor.for_);
          }
          plc.a(first2Anchor.if_, first2Anchor.for_);
          break;
        case 2:
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].int__3(selfloop));
          secondAnchor = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].int__3(selfloop));
          double offset = sides[(firstSide + 1) & 3].int__3(selfloop);
          plc.a(p.if_, p.for_);
          // The middle segment runs along the side between source and target, at that side's own
          // offset outside the node border.
          switch (firstSide) {
            case 0:
              plc.a(nl.do_() + nl.if_() + offset, p.for_);
              plc.a(nl.do_() + nl.if_() + offset, secondAnchor.for_);
              break;
            case 1:
              plc.a(p.if_, nl.a() + nl.for_() + offset);
              plc.a(secondAnchor.if_, nl.a() + nl.for_() + offset);
              break;
            case 2:
              plc.a(nl.do_() - offset, p.for_);
              plc.a(nl.do_() - offset, secondAnchor.for_);
              break;
            case 3:
              plc.a(p.if_, nl.a() - offset);
              plc.a(secondAnchor.if_, nl.a() - offset);
              break;
          }
          plc.a(secondAnchor.if_, secondAnchor.for_);
          break;
        case 3:
          p = segmentEndpoint(nl, fst, firstSide, sides[selfloop.sourceSide].int__3(selfloop));
          plc.a(p.if_, p.for_);

          first2Anchor = segmentEndpoint(nl, snd, secondSide, sides[selfloop.targetSide].int__3(selfloop));
          // This mirrors case 1, with the corner taken from the other end, because the loop turns
          // the other way around the node.
          if (targetBeforeSource) {
            plc.a(p.if_, first2Anchor.for_);
          } else {
            plc.a(first2Anchor.if_, p.for_);
          }
          plc.a(first2Anchor.if_, first2Anchor.for_);
          break;
      }
    }
  }

  protected double firstSegmentLength(j_2 graph, y.slotmap.Edge i) {
    y.slotmap.DataMap dataMap = graph.byte_(firstSegmentKey);
    return dataMap != null ? dataMap.do_(i) : defaultFirstSegmentLength;
  }

  protected double lastSegmentLength(j_2 graph, y.slotmap.Edge i) {
    y.slotmap.DataMap m = graph.byte_(lastSegmentKey);
    return m != null ? m.do_(i) : defaultLastSegmentLength;
  }

  protected double edgeDistance(j_2 graph, y.slotmap.Edge e) {
    y.slotmap.DataMap m = graph.byte_(edgeDistanceKey);
    return m != null ? m.do_(e) : defaultEdgeDistance;
  }

  protected double nodeDistance(j_2 graph, y.slotmap.Node n) {
    y.slotmap.DataMap nd = graph.byte_(nodeDistanceKey);
    // Without a map, the node distance is the largest of the three defaults. For example, defaults
    // of 10, 15 and 20 give 20.
    return nd != null ? nd.do_(n) : Math.max(defaultEdgeDistance, Math.max(defaultFirstSegmentLength, defaultLastSegmentLength));
  }

  final static y.h.s segmentEndpoint(y.f.al nl, y.h.s p, int side, double sidePos) {
    switch (side) {
      // Side 0 is also the fallback for any index other than 1, 2 or 3. Sides 0 and 2 place the
      // point at the node's horizontal centre plus p's x offset, while sides 1 and 3 use the
      // vertical centre plus p's y offset. sidePos is then measured outward from the matching
      // border.
      default: return new y.h.s(p.if_ + nl.do_() + nl.if_() * 0.5, nl.a() - sidePos);
      case 1: return new y.h.s(nl.do_() + nl.if_() + sidePos, nl.a() + nl.for_() * 0.5 + p.for_);
      case 2: return new y.h.s(p.if_ + nl.do_() + nl.if_() * 0.5, nl.a() + nl.for_() + sidePos);
      case 3: return new y.h.s(nl.do_() - sidePos, nl.a() + nl.for_() * 0.5 + p.for_);
    }
  }

  final static class SelfloopEntry {
    y.slotmap.Edge node;
    int sourceSide;
    int targetSide;
  }

}
