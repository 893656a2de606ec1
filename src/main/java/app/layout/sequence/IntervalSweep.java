package app.layout.sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import y.slotmap.CandidateList;
import y.slotmap.ListCell;
import app.path.Envelope;

/**
 * An implementation of an algorithm for constructing an assignment for a given set of horizontal
 * constraints.
 */
class IntervalSweep {

  /**
   * The top envelope for snapshot, in top-down direction of segments.
   */
  private CandidateList topEnvelope;
  /**
   * The bottom envelope for snapshot, in bottom-up direction of segments.
   */
  private CandidateList bottomEnvelope;
  private double minStart;
  private double maxEnd;

  /**
   * Creates a new empty IntervalSweep instance.
   */
  public IntervalSweep() {
    constraintsByKey = new HashMap(11);
    fixedConstraints = new ArrayList(62);
    otherConstraints = new ArrayList(62);
  }

  /**
   * Removes all previously added constraints.
   */
  public void reset() {
    maxShift = 0;
    keys.clear();
    groupOfKey.clear();
    groups.clear();
    groupByKey.clear();
    constraintsByKey.clear();
    fixedConstraints.clear();
    otherConstraints.clear();
    margin = 0;
    maxExtent = -1;
  }

  /**
   * Sets the default position for loose constraints.
   */
  public void setDefaultValue(double value) {
    defaultValue = value;
  }

  /**
   * Gets the default position of loose constraints.
   */
  public double getDefaultValue() {
    return defaultValue;
  }

  /**
   * Sets the minimum space that is always kept between all adjacent segments.
   */
  public void setMargin(double margin) {
    this.margin = margin;
  }

  /**
   * Gets the minimum space that is always kept between all adjacent segments.
   */
  public double getMargin() {
    return margin;
  }

  /**
   * Sets the top contour of profile the segments must be placed on or above.
   *
   * @param segments The top profile.
   */
  public void setTopProfile(Envelope segments) {
    topProfile = segments;
  }

  /**
   * Sets the bottom contour of profile the segments must be placed on or below.
   *
   * @param segments The bottom profile.
   */
  public void setBottomProfile(Envelope segments) {
    bottomProfile = segments;
  }

  /**
   * Gets the top profile the segments must be placed on or above.
   */
  public Envelope getTopProfile() {
    return topProfile;
  }

  /**
   * Gets the bottom profile the segments must be placed on or below.
   */
  public Envelope getBottomProfile() {
    return bottomProfile;
  }

  /**
   * Adds a segment constraint to this IntervalSweep instance. Each segment must have a
   * unique identifier and describes a open or closed interval with the corresponding finite or
   * infinite boundaries.
   *
   * @param key         The unique identifier of the new segment.
   * @param lower       The lower boundary of the segment.
   * @param closedLower respect lower boundary when removing.
   * @param upper       The upper boundary of the segment.
   * @param closedUpper respect upper boundary when removing.
   */
  public void addConstraint(Object key, double lower, boolean closedLower, double upper,
                            boolean closedUpper) {
    addRangeConstraint(key, 0, defaultSpacing, lower, closedLower, upper, closedUpper);
  }

  /**
   * Adds a segment constraint to this IntervalSweep instance. Each segment must have a
   * unique identifier and describes a open or closed interval with the corresponding finite or
   * infinite boundaries.
   *
   * @param key         The unique identifier of the new segment.
   * @param width       The width of the segment.
   * @param spacing     The minimum distance of this segment to all others.
   * @param lower       The lower boundary of the segment.
   * @param closedLower respect lower boundary when removing.
   * @param upper       The upper boundary of the segment.
   * @param closedUpper respect upper boundary when removing.
   */
  public Constraint addRangeConstraint(Object key, double width, double spacing,
                                       double lower, boolean closedLower,
                                       double upper, boolean closedUpper) {
    Constraint constraint;
    // The limits are ordered so that lower is never greater than upper. Each closed flag moves
    // with its own value.
    if (lower > upper) {
      constraint = Constraint.create(key, width, spacing, upper, closedUpper, lower, closedLower);
    } else {
      constraint = Constraint.create(key, width, spacing, lower, closedLower, upper, closedUpper);
    }
    constraintsByKey.put(key, constraint);
    if (constraint.type == Constraint.TYPE_NEITHER) {
      fixedConstraints.add(constraint);
    } else {
      otherConstraints.add(constraint);
    }
    keys.add(key);
    return constraint;
  }

  /**
   * Adds a segment constraint to this IntervalSweep instance. Each segment must have a
   * unique identifier and describes a open or closed interval with the corresponding finite or
   * infinite boundaries.
   *
   * @param key         The unique identifier of the new segment.
   * @param group       The unique identifier of the group the segment belongs to.
   * @param lower       The lower boundary of the segment.
   * @param closedLower respect lower boundary when removing.
   * @param upper       The upper boundary of the segment.
   * @param closedUpper respect upper boundary when removing.
   */
  public Constraint addGroupedConstraint(Object key, Object group, double lower, boolean closedLower,
                                         double upper, boolean closedUpper) {
    return addGroupedRangeConstraint(key, group, 0, defaultSpacing, lower, closedLower, upper, closedUpper);
  }

  /**
   * Adds a segment constraint to this IntervalSweep instance. Each segment must have a
   * unique identifier and describes a open or closed interval with the corresponding finite or
   * infinite boundaries.
   *
   * @param key         The unique identifier of the new segment.
   * @param group       The unique identifier of the group the segment belongs to.
   * @param width       The width of the segment.
   * @param spacing     The minimum distance of this segment to all others.
   * @param lower       The lower boundary of the segment.
   * @param closedLower respect lower boundary when removing.
   * @param upper       The upper boundary of the segment.
   * @param closedUpper respect upper boundary when removing.
   */
  public Constraint addGroupedRangeConstraint(Object key, Object group, double width, double spacing,
                                              double lower, boolean closedLower,
                                              double upper, boolean closedUpper) {
    CandidateList clist = (CandidateList) groupByKey.get(group);
    if (clist == null) {
      clist = new CandidateList();
      groupByKey.put(group, clist);
      groups.add(clist);
    }
    Constraint constraint = Constraint.create(key, width, spacing, lower, closedLower, upper, closedUpper);
    clist.add(constraint);
    groupOfKey.put(key, clist);
    return constraint;
  }

  /**
   * Gets an iterator of all registered keys. The order of the elements returned is undefined.
   */
  public Iterator keys() {
    return keys.iterator();
  }

  /**
   * Determines whether or not the specified key was added to this IntervalSweep instance.
   *
   * @param key The object to test for enrollment.
   * @return true if key was registered, false otherwise.
   */
  public boolean containsKey(Object key) {
    return keys.contains(key);
  }

  /**
   * Determines whether or not the specified key is active, i.e. it is registered as a group for which
   * a merged constraint has been created.
   *
   * @param key The object to test for enrollment.
   * @return true if key was registered and is active, false otherwise.
   */
  public boolean isActive(Object key) {
    Object group = groupByKey.get(key);
    return group != null && constraintsByKey.containsKey(group);
  }

  /**
   * Invokes internal initialization steps for subsequently calls of mirror or compute. This method
   * is called automatically on invocation of compute.
   */
  public void prepare() {
    if (groupByKey.size() > 0) {
      createGroupConstraints();
    }
    fixedSegments = new Constraint[fixedConstraints.size()];
    otherSegments = new Constraint[otherConstraints.size()];
    minStart = Double.MAX_VALUE;
    maxEnd = -Double.MAX_VALUE;
    for (int i = fixedConstraints.size() - 1; i >= 0; i--) {
      Constraint s = (Constraint) fixedConstraints.get(i);
      maxEnd = Math.max(maxEnd, s.upper);
      minStart = Math.min(minStart, s.lower);
      fixedSegments[i] = s;
    }
    for (int i = otherConstraints.size() - 1; i >= 0; i--) {
      Constraint s = (Constraint) otherConstraints.get(i);
      maxEnd = Math.max(maxEnd, s.upper);
      minStart = Math.min(minStart, s.lower);
      otherSegments[i] = s;
    }

    Arrays.sort(fixedSegments, comparator);
    Arrays.sort(otherSegments, comparator);

    buildEnvelopes();
  }

  /**
   * Both envelopes must span at least minStart to maxEnd. When a profile starts later or ends
   * earlier, sentinel boundaries at the open limit are added at each end.
   */
  private void buildEnvelopes() {
    topEnvelope = new CandidateList();
    if (topProfile != null) {
      Envelope.Breakpoint firstSeg = topProfile.firstSegment();
      if (topProfile.absoluteX(firstSeg) > minStart) {
        topEnvelope.addFirst(new Boundary(minStart, -upperLimit, 0, margin, false));
      }
      for (Envelope.Breakpoint segment = topProfile.firstSegment(); segment != null; segment = topProfile.nextSegment(segment)) {
        double y = topProfile.absoluteY(segment);
        double x = topProfile.absoluteX(segment);
        // The top envelope is kept negated, so the same upward placement logic serves both sides.
        // Double.MAX_VALUE in the profile means unbounded and becomes -upperLimit.
        y = y == Double.MAX_VALUE ? -upperLimit : -y;
        topEnvelope.addLast(new Boundary(x, y, 0, margin, false));
      }
      Envelope.Breakpoint lastSeg = topProfile.lastSegment();
      if (topProfile.absoluteX(lastSeg) < maxEnd) {
        topEnvelope.addLast(new Boundary(maxEnd, -upperLimit, 0, margin, false));
      }
    } else {
      topEnvelope.addFirst(new Boundary(minStart, -upperLimit, 0, margin, false));
      topEnvelope.addLast(new Boundary(maxEnd, -upperLimit, 0, margin, false));
    }

    bottomEnvelope = new CandidateList();
    if (bottomProfile != null) {
      Envelope.Breakpoint firstSeg = bottomProfile.firstSegment();
      if (bottomProfile.absoluteX(firstSeg) > minStart) {
        bottomEnvelope.addFirst(new Boundary(minStart, lowerLimit, 0, margin, false));
      }
      for (Envelope.Breakpoint segment = bottomProfile.firstSegment(); segment != null; segment = bottomProfile.nextSegment(segment)) {
        double y = bottomProfile.absoluteY(segment);
        double x = bottomProfile.absoluteX(segment);
        // -Double.MAX_VALUE in the bottom profile means unbounded and is replaced by lowerLimit,
        // which setLowerLimit can change.
        y = y == -Double.MAX_VALUE ? lowerLimit : y;
        bottomEnvelope.addLast(new Boundary(x, y, 0, margin, false));
      }
      Envelope.Breakpoint lastSeg = bottomProfile.lastSegment();
      if (bottomProfile.absoluteX(lastSeg) < maxEnd) {
        bottomEnvelope.addLast(new Boundary(maxEnd, lowerLimit, 0, margin, true));
      }
    } else {
      bottomEnvelope.addFirst(new Boundary(minStart, lowerLimit, 0, margin, true));
      bottomEnvelope.addLast(new Boundary(maxEnd, lowerLimit, 0, margin, true));
    }
  }

  /**
   * This walks both envelopes in position order, merging them like sorted lists. At each step it
   * measures the room between the real top, which is minus the stored top value, and the bottom.
   * It returns the negated worst shortfall of gap against room. With no cells at all it returns
   * Double.MAX_VALUE.
   */
  private double computeMaxSpacing() {
    double maxSpacing = -Double.MAX_VALUE;

    ListCell bottomCell = bottomEnvelope.firstCell();
    ListCell topCell = topEnvelope.firstCell();
    while (bottomCell != null && topCell != null) {
      Boundary bottomBorder = (Boundary) bottomCell.getValue();
      Boundary topBorder = (Boundary) topCell.getValue();
      double slack = -(topBorder.offset + topBorder.halfSize) - (bottomBorder.offset + bottomBorder.halfSize);
      maxSpacing = Math.max(maxSpacing, Math.max(bottomBorder.gap, topBorder.gap) - slack);
      if (bottomCell.getNext() != null && topCell.getNext() != null) {
        if (((Boundary) bottomCell.getNext().getValue()).position < ((Boundary) topCell.getNext().getValue()).position) {
          bottomCell = bottomCell.getNext();
        } else {
          topCell = topCell.getNext();
        }
      } else {
        if (topCell.getNext() != null) {
          topCell = topCell.getNext();
        } else if (bottomCell.getNext() != null) {
          bottomCell = bottomCell.getNext();
        } else {
          break;
        }
      }
    }
    return -maxSpacing;
  }

  /**
   * Gets the global minimum length that any of the former fixed or variable segments would need to have in order to fit,
   * given their actual assignment.
   */
  public double getMinimumLength() {
    double maxSpacing = computeMaxSpacing();
    double maxShift = Math.max(this.maxShift, -maxSpacing);
    // This maps the unset sentinel to 0. It applies only when neither the envelopes nor
    // this.maxShift gave a value.
    if (maxShift == -Double.MAX_VALUE) maxShift = 0;
    return maxShift;
  }

  /**
   * Mirrors all that constraints that cross the specified border.
   *
   * @param bottom true if the resulting contours of the bottom envelope must be removed.
   * @param top    true if the resulting contours of the top envelope must be removed.
   */
  public void mirror(boolean bottom, boolean top) {
    // With neither flag set, this repeats the fixed-segment pass of compute on the top envelope.
    // Otherwise, only segments whose type matches the flags are placed on the bottom envelope.
    // bottom and top map to BOTH, bottom alone to SECOND, top alone to FIRST.
    if (!bottom && !top) {
      for (int i = 0; i < fixedSegments.length; i++) {
        Constraint c = fixedSegments[i];
        double r = c.rightBound;
        double l = c.leftBound;
        c.leftBound = -r;
        c.rightBound = -l;
        placeSegment(topEnvelope, c);
        c.position = -c.position;
        c.rightBound = r;
        c.leftBound = l;
      }
    } else {
      byte constraintType = bottom ? (top ? Constraint.TYPE_BOTH : Constraint.TYPE_SECOND) : (top ? Constraint.TYPE_FIRST : Constraint.TYPE_NEITHER);
      for (int i = 0; i < otherSegments.length; i++) {
        if (otherSegments[i].type == constraintType) {
          placeSegment(bottomEnvelope, otherSegments[i]);
        }
      }
    }
  }

  /**
   * Computes the constraints associated with this IntervalSweep in ascending order.
   */
  public void compute() {
    // Fixed (TYPE_NEITHER) segments go on the top envelope, which stores negated offsets. Their
    // bounds are swapped and negated for the placement, the position is negated back, and the
    // original bounds are then restored. The order of these steps matters: restoring the bounds
    // first would place the segment in the wrong space.
    prepare();
    for (int i = 0; i < fixedSegments.length; i++) {
      Constraint c = fixedSegments[i];
      double r = c.rightBound;
      double l = c.leftBound;
      c.leftBound = -r;
      c.rightBound = -l;
      placeSegment(topEnvelope, c);
      c.position = -c.position;
      c.rightBound = r;
      c.leftBound = l;
    }
    // All other segments go on the bottom envelope in comparator order. Each placement changes the
    // envelope that later placements see.
    for (int i = 0; i < otherSegments.length; i++) {
      Constraint c = otherSegments[i];
      placeSegment(bottomEnvelope, otherSegments[i]);
    }
    // maxShift is only ever raised here. Only reset sets it back to 0, so repeated compute calls
    // keep the largest value.
    maxShift = Math.max(maxShift, getMinimumLength());
  }

  /**
   * Gets the offset on the lower profile at the specified position.
   *
   * @param position the position on the implicit axis.
   * @return the offset that was assigned by a previous call to compute or mirror.
   */
  public double getBottomOffset(double position) {
    return getBottomOffsetWithMargin(position, 0);
  }

  /**
   * Gets the offset on the lower profile at the specified position.
   *
   * @param position The position on the implicit axis.
   * @param margin   The margin requested at all sides besides the computed margin.
   * @return the offset that was assigned by a previous call to compute or mirror.
   */
  public double getBottomOffsetWithMargin(double position, double margin) {
    Boundary boundary = findBoundaryAt(bottomEnvelope, position);
    return boundary.offset + Math.max(boundary.gap, margin);
  }

  /**
   * Gets the offset on the upper profile at the specified position.
   *
   * @param position the position on the implicit axis.
   * @return the offset that was assigned by a previous call to compute or mirror.
   */
  public double getTopOffset(double position) {
    return getTopOffsetWithMargin(position, 0);
  }

  /**
   * Gets the offset on the upper profile at the specified position.
   *
   * @param position The position on the implicit axis.
   * @param margin   The margin requested at all sides besides the computed margin.
   * @return the offset that was assigned by a previous call to compute or mirror.
   */
  public double getTopOffsetWithMargin(double position, double margin) {
    Boundary boundary = findBoundaryAt(topEnvelope, position);
    // The top envelope stores negated values, so the result is negated back.
    return -(boundary.offset + Math.max(boundary.gap, margin));
  }

  /**
   * Gets the maximum offset on the lower profile within the specified range.
   */
  public double getBottomRangeOffset(double start, double end, double margin) {
    return maxOverRange(bottomEnvelope, start, end, margin);
  }

  /**
   * Gets the offset on the upper profile within the specified range.
   */
  public double getTopRangeOffset(double start, double end, double margin) {
    return -maxOverRange(topEnvelope, start, end, margin);
  }

  /**
   * The first boundary at or after start carries the level. The maximum is then taken over every
   * boundary before end. When start lies beyond the last boundary, the result is NaN.
   */
  private double maxOverRange(CandidateList envelope, double start, double end, double margin) {
    Boundary previous = (Boundary) envelope.first();
    ListCell csegment = envelope.firstCell().getNext();
    while (csegment != null) {
      Boundary current = (Boundary) csegment.getValue();
      if (current.position > start) {
        //found right of start point
        double offset = previous.offset + Math.max(previous.gap, margin);
        ListCell ccsegment = csegment;
        while (ccsegment != null) {
          Boundary cur = (Boundary) ccsegment.getValue();
          if (cur.position >= end) return offset;
          offset = Math.max(offset, cur.offset + Math.max(cur.gap, margin));
          ccsegment = ccsegment.getNext();
        }
        return offset;
      }
      previous = current;
      csegment = csegment.getNext();
    }
    return Double.NaN;
  }

  /**
   * Returns the boundary whose interval holds position, or null when position lies outside the
   * envelope. The offset getters dereference the result, so position must lie within the computed
   * range.
   */
  private Boundary findBoundaryAt(CandidateList list, double position) {
    Boundary previous = (Boundary) list.first();
    ListCell csegment = list.firstCell().getNext();
    while (csegment != null) {
      Boundary osegment = (Boundary) csegment.getValue();
      if (previous.position <= position && osegment.position >= position) {
        return previous;
      }
      previous = osegment;
      csegment = csegment.getNext();
    }
    return null;
  }

  /**
   * Shifts the interpreted axis by the specified amount.
   */
  public void shift(double delta) {
    // Only the top side is moved: the top profile, the fixed positions, and the top envelope.
    // Envelope offsets are negated, which is why delta is subtracted from them. Unplaced (NaN)
    // positions are left as NaN.
    if (delta == 0) return;
    if (topProfile != null) {
      topProfile.translateY((delta));
    }

    for (int i = fixedConstraints.size() - 1; i >= 0; i--) {
      Constraint s = (Constraint) fixedConstraints.get(i);
      if (!Double.isNaN(s.position)) {
        s.position += delta;
      }
    }
    for (ListCell csegment = topEnvelope.firstCell(); csegment != null; csegment = csegment.getNext()) {
      Boundary osegment = (Boundary) csegment.getValue();
      osegment.offset -= delta;
    }
  }

  /**
   * Gets the maximum amount by which an assigned position exceeds the left bound of its constraint.
   */
  public double getMaxShift() {
    return maxShift;
  }

  /**
   * Each group becomes one merged constraint. Its span is the union of the members' spans, its
   * width and spacing are the largest of the members', and its bounds are the outermost. Each
   * closed flag is taken from the member holding the extreme limit, matching the type encoding in
   * createWithBounds. The merged constraint is keyed by the member list, not by the group
   * identifier.
   */
  private void createGroupConstraints() {
    final double infinitePositive = Double.MAX_VALUE;
    final double infiniteNegative = -Double.MAX_VALUE;
    for (int i = groups.size() - 1; i >= 0; i--) {
      double lower = infinitePositive;
      double upper = infiniteNegative;
      double right = infiniteNegative;
      double left = infinitePositive;
      boolean clower = true, cupper = true;
      CandidateList chain = (CandidateList) groups.get(i);
      double maxSpacing = 0;
      double maxHalfSpace = 0;
      for (ListCell csegment = chain.firstCell(); csegment != null; csegment = csegment.getNext()) {
        Constraint segment = (Constraint) csegment.getValue();
        right = Math.max(right, segment.rightBound);
        left = Math.min(left, segment.leftBound);
        maxHalfSpace = Math.max(maxHalfSpace, segment.halfWidth);
        maxSpacing = Math.max(maxSpacing, segment.minGap);
        if (segment.lower < lower) {
          lower = segment.lower;
          byte type = segment.getType();
          clower = type == Constraint.TYPE_SECOND || type == Constraint.TYPE_BOTH;
        }
        if (segment.upper > upper) {
          upper = segment.upper;
          byte type = segment.getType();
          cupper = type == Constraint.TYPE_FIRST || type == Constraint.TYPE_BOTH;
        }
        // Grouped keys become visible in keys() and containsKey only from prepare on.
        keys.add(segment.key);
      }
      // The width passed is maxHalfSpace times 2, because the constructor halves it again. The
      // merged halfWidth therefore equals the largest member halfWidth.
      Constraint mergedConstraint = Constraint.create(chain, maxHalfSpace * 2d, maxSpacing, lower, clower, upper, cupper);
      mergedConstraint.rightBound = right;
      mergedConstraint.leftBound = left;
      Object previousMerged = constraintsByKey.put(chain, mergedConstraint);
      fixedConstraints.remove(previousMerged);
      otherConstraints.remove(previousMerged);
      if (mergedConstraint.type == Constraint.TYPE_NEITHER) {
        fixedConstraints.add(mergedConstraint);
      } else {
        otherConstraints.add(mergedConstraint);
      }
    }
  }

  /**
   * Determines whether or not a position has been assigned to any element.
   */
  public boolean hasExtent() {
    // maxExtent is -1 after reset and 0 before any reset, so this is false until some placement
    // reaches a positive position.
    return maxExtent > 0;
  }

  /**
   * Gets the assigned value for the specified key.
   *
   * @param key The constraint element to query.
   * @return the assigned value, either defaultValue if the element was certain to be uncritically, or the assigned or
   *         default value.
   */
  public double getPosition(Object key) {
    double value = getConstraint(key).position;
    if (Double.isNaN(value)) return defaultValue;
    else return value;
  }

  /**
   * Gets the lower bound of the assigned constraints with the specified key.
   *
   * @param key The constraint element to query.
   * @return the lower bound.
   */
  public double getLowerBound(Object key) {
    return getConstraint(key).lower;
  }

  /**
   * Gets the upper bound of the assigned constraints with the specified key.
   *
   * @param key The constraint element to query.
   * @return the upper bound.
   */
  public double getUpperBound(Object key) {
    return getConstraint(key).upper;
  }

  /**
   * Gets the assigned value for the specified group.
   *
   * @param key The group to query.
   * @return the assigned group position, either defaultValue if the element was certain to be uncritically, or the
   *         assigned or default value.
   */
  public double getGroupPosition(Object key) {
    // groupByKey maps a group identifier to its member list, and the merged constraint is
    // registered under that list.
    return getPosition(groupByKey.get(key));
  }

  /**
   * Places one constraint on the given envelope and stores its assigned position. Boundaries it
   * covers are replaced by a lower and an upper boundary at the constraint's own limits. The
   * assigned position is the highest clearance found over its span, widened by half its width,
   * plus the larger of the two gaps.
   */
  private void placeSegment(CandidateList envelope, Constraint constraint) {
    if (snapEnabled) {
      // A constraint whose span is under snapThreshold (0.5 by default) is not placed. Its
      // position stays NaN, so getPosition reports defaultValue for it.
      if (Math.abs(constraint.upper - constraint.lower) < snapThreshold) {
        constraint.position = Double.NaN;
        return;
      }
    }
    byte type = constraint.getType();
    Boundary limit = new Boundary(constraint.lower, 0, constraint.halfWidth, constraint.minGap, type == Constraint.TYPE_BOTH || type == Constraint.TYPE_SECOND);
    Boundary limit2 = new Boundary(constraint.upper, 0, constraint.halfWidth, constraint.minGap, type == Constraint.TYPE_FIRST || type == Constraint.TYPE_BOTH);
    ListCell cursor = envelope.firstCell();
    Boundary obstacle = (Boundary) cursor.getValue();
    Boundary leftBorder = obstacle;
    double leftPosition = obstacle.offset + obstacle.halfSize + Math.max(obstacle.gap, constraint.minGap);
    // This skips boundaries lying wholly left of the constraint's left edge, where the left edge
    // is lower minus halfWidth. leftPosition keeps the clearance of the last boundary skipped, so
    // the segment still clears the step just before it.
    while (constraint.lower - constraint.halfWidth > obstacle.position + obstacle.halfSize) {
      leftPosition = obstacle.offset + obstacle.halfSize + Math.max(obstacle.gap, constraint.minGap);
      leftBorder = obstacle;
      cursor = cursor.getNext();
      obstacle = (Boundary) cursor.getValue();
    }
    double highest = Math.max(leftPosition, constraint.rightBound);
    // Boundaries between the left edge and lower only raise the height. They stay in the envelope.
    while (cursor != null && constraint.lower > obstacle.position) {
      highest = Math.max(highest, obstacle.offset + obstacle.halfSize + Math.max(obstacle.gap, constraint.minGap));
      leftBorder = obstacle;
      cursor = cursor.getNext();
      obstacle = (Boundary) cursor.getValue();
    }
    // The new lower boundary is inserted before the first boundary at or right of lower. Its
    // offset is set later, once the height is known.
    ListCell lineCursor = envelope.insertBefore(limit, cursor);
    Boundary rightBorder = leftBorder;
    // Every boundary with position up to upper is removed from the envelope, because the new
    // segment now forms the contour there. rightBorder keeps the last one removed, so its offset
    // can continue to the right of upper.
    while (constraint.upper >= obstacle.position) {
      rightBorder = obstacle;
      highest = Math.max(obstacle.offset + obstacle.halfSize + Math.max(obstacle.gap, constraint.minGap), highest);
      envelope.removeCell(cursor);
      cursor = cursor.getNext();
      if (cursor == null) break;
      obstacle = (Boundary) cursor.getValue();
    }
    // Boundaries that reach into the right edge (upper plus halfWidth) only raise the height. They
    // are not removed.
    while (cursor != null && constraint.upper + constraint.halfWidth > obstacle.position - obstacle.halfSize) {
      highest = Math.max(obstacle.offset + obstacle.halfSize + Math.max(obstacle.gap, constraint.minGap), highest);
      cursor = cursor.getNext();
      if (cursor == null) break;
      obstacle = (Boundary) cursor.getValue();
    }
    //~check precondition of previous element
    if (lineCursor.getPrev() != null) {
      Boundary point = (Boundary) lineCursor.getPrev().getValue();
      if (point.position + neighborTolerance > constraint.lower && point.isUpper != limit.isUpper) {
        if (lineCursor.getPrev().getPrev() != null) {
          point = (Boundary) lineCursor.getPrev().getPrev().getValue();
          highest = Math.max(highest, point.offset + point.halfSize + Math.max(point.gap, constraint.minGap));
        }
      }
    }
    if (lineCursor.getNext() != null) {
      Boundary point = (Boundary) lineCursor.getNext().getValue();
      if (point.position - neighborTolerance < constraint.upper && point.isUpper != limit2.isUpper) {
        highest = Math.max(highest, point.offset + point.halfSize + Math.max(point.gap, constraint.minGap));
      }
    }
    // highest so far is the lowest level the segment's edge may sit at. Adding halfWidth gives its
    // centre. For example, a clearance of 20 with width 8 gives a position of 24.
    highest += constraint.halfWidth;
    lineCursor.setValue(new Boundary(constraint.lower, highest, constraint.halfWidth * 2, constraint.minGap, constraint.type == Constraint.TYPE_SECOND || constraint.type == Constraint.TYPE_BOTH));
    // This restores the contour to the right of upper at the offset of the last boundary removed,
    // so the envelope beyond the segment is unchanged.
    envelope.insertAfter(new Boundary(constraint.upper, rightBorder.offset, rightBorder.halfSize * 2, rightBorder.gap, constraint.type == Constraint.TYPE_BOTH || constraint.type == Constraint.TYPE_FIRST), lineCursor);
    constraint.position = highest;
    // leftBound defaults to Double.MAX_VALUE, so this only grows when a caller has set leftBound.
    if (highest - constraint.leftBound > maxShift) {
      this.maxShift = Math.max(maxShift, highest - constraint.leftBound);
    }
    maxExtent = Math.max(maxExtent, highest);
  }

  /**
   * Gets the constraint registered for the specified key, or the merged constraint of the group the key belongs to.
   */
  private Constraint getConstraint(Object group) {
    // A grouped member has no entry of its own. It resolves to its group's merged constraint,
    // which exists only after prepare. Unknown keys throw an exception.
    Constraint constraint = (Constraint) constraintsByKey.get(group);
    if (constraint == null) {
      Object actualGroup = groupOfKey.get(group);
      if (actualGroup != null) {
        return (Constraint) constraintsByKey.get(actualGroup);
      } else {
        throw new IllegalArgumentException("No such key registered!");
      }
    } else {
      return constraint;
    }
  }

  /**
   * Determines whether constraints whose span is below the snap threshold are skipped.
   */
  public boolean isSnapEnabled() {
    return snapEnabled;
  }

  /**
   * Sets whether constraints whose span is below the snap threshold are skipped.
   */
  public void setSnapEnabled(boolean snapEnabled) {
    this.snapEnabled = snapEnabled;
  }

  /**
   * Gets the span below which constraints are skipped if snapping is enabled.
   */
  public double getSnapThreshold() {
    return snapThreshold;
  }

  /**
   * Sets the span below which constraints are skipped if snapping is enabled.
   */
  public void setSnapThreshold(double snapThreshold) {
    this.snapThreshold = snapThreshold;
  }

  private final Comparator comparator = new ConstraintComparator();

  private final List groups = new ArrayList();
  private Map groupOfKey = new HashMap();
  private Map groupByKey = new HashMap();
  private Map constraintsByKey;

  private List fixedConstraints;
  private List otherConstraints;

  private Constraint[] fixedSegments;
  private Constraint[] otherSegments;

  private Set keys = new HashSet();
  private double maxExtent;

  private double lowerLimit = -Double.MAX_VALUE;
  private double upperLimit = Double.MAX_VALUE;

  private Envelope topProfile;
  private Envelope bottomProfile;

  private double defaultSpacing = 10;
  private double defaultValue = 0;
  private double minSeparation = 10;
  private boolean snapEnabled = true;
  private double neighborTolerance = 1d;
  private double snapThreshold = .5d;
  private double maxShift;
  private double margin = 0;

  /**
   * This sorts first by type code, in the order BOTH, FIRST, SECOND, NEITHER. Within a type, the
   * order depends on how the intervals nest or overlap. Disjoint or unresolved pairs fall back to
   * lower, then upper.
   */
  private class ConstraintComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Constraint s1 = (Constraint) o1;
      Constraint s2 = (Constraint) o2;
      byte left1 = s1.getType();
      byte left2 = s2.getType();
      if(left1 != left2) {
        return left1 - left2;
      }
      switch (left1) {
        case Constraint.TYPE_FIRST:
          if (s1.lower < s2.lower && s1.upper < s2.upper) return -1;
          if (s1.lower >= s2.lower && s1.upper >= s2.upper) return 1;
          if (s1.lower == s2.lower) {
            return s1.upper < s2.upper ? -1 : 1;
          }
          if (s1.upper == s2.upper) {
            return s1.lower < s2.lower ? -1 : 1;
          }
          return s1.lower >= s2.lower ? -1 : 1;
        case Constraint.TYPE_SECOND:
          if (s1.lower > s2.lower && s1.upper > s2.upper) return -1;
          if (s1.lower <= s2.lower && s1.upper <= s2.upper) return 1;
          if (s1.lower == s2.lower) {
            return s1.upper > s2.upper ? -1 : 1;
          }
          if (s1.upper == s2.upper) {
            return s1.lower > s2.lower ? -1 : 1;
          }
          return s1.lower <= s2.lower ? -1 : 1;
        case Constraint.TYPE_BOTH:
          if (s1.lower > s2.lower && s1.upper < s2.upper) return -1;
          if (s1.lower <= s2.lower && s1.upper >= s2.upper) return 1;
          if (s1.upper < s2.lower) return -1;
          if (s2.upper < s1.lower) return 1;
          break;
        case Constraint.TYPE_NEITHER:
          if (s1.lower < s2.lower && s1.upper > s2.upper) return 1;
          if (s1.lower > s2.lower && s1.upper < s2.upper) return -1;
          if (s1.upper < s2.lower) return -1;
          if (s2.upper < s1.lower) return 1;
          break;
      }
      double difference = s1.lower - s2.lower;
      if (difference == 0) {
        difference = s1.upper - s2.upper;
        if (difference == 0) {
          difference = s1.lower - s2.lower;
          return difference > 0 ? -1 : difference < 0 ? 1 : 0;
        } else {
          return difference > 0 ? 1 : -1;
        }
      } else {
        return difference > 0 ? 1 : -1;
      }
    }
  }

  public static class Constraint {
    public static final byte TYPE_SECOND = 2;
    public static final byte TYPE_FIRST = 1;
    public static final byte TYPE_BOTH = 0;
    public static final byte TYPE_NEITHER = 3;
    public final byte type;

    public byte getType() {
      return type;
    }

    public final Object key;
    public final double lower;
    public final double upper;
    public double position;
    final double halfWidth;
    public final double minGap;
    public double rightBound;
    public double leftBound;

    private Constraint(Object key, double halfWidth, double spacing,
                       double lower, double upper, byte type, double rightBound, double leftBound) {
      this.rightBound = rightBound;
      this.leftBound = leftBound;
      // The width is stored halved. For example, a width of 8 gives a halfWidth of 4.
      this.halfWidth = halfWidth * .5d;
      this.minGap = spacing;
      this.key = key;
      // NaN marks a position that has not been placed. getPosition reports it as defaultValue.
      this.position = Double.NaN;
      this.type = type;
      this.lower = lower;
      this.upper = upper;
    }

    static Constraint create(Object key, double width, double spacing, double lower, boolean clower, double upper, boolean cupper) {
      // The default bounds are rightBound -MAX and leftBound +MAX. With these, the rightBound
      // floor in placeSegment and the maxShift update have no effect.
      return createWithBounds(key, width, spacing, lower, clower, upper, cupper, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    static Constraint createWithBounds(Object key, double width, double spacing, double lower, boolean clower, double upper, boolean cupper, double right, double left) {
      // Type encoding: both ends closed gives BOTH (0), only the lower end closed gives SECOND
      // (2), only the upper end closed gives FIRST (1), and neither gives NEITHER (3). On swapped
      // input the flags are swapped too.
      if (lower > upper) {
        return new Constraint(key, width, spacing, upper, lower, cupper ? (clower ? TYPE_BOTH : TYPE_SECOND) : (clower ? TYPE_FIRST : TYPE_NEITHER), right, left);
      } else {
        return new Constraint(key, width, spacing, lower, upper, clower ? (cupper ? TYPE_BOTH : TYPE_SECOND) : (cupper ? TYPE_FIRST : TYPE_NEITHER), right, left);
      }
    }
  }

  private class Boundary {
    final double gap;
    final double position;
    final double halfSize;
    final boolean isUpper;
    double offset;

    Boundary(double position, double offset) {
      this(position, offset, 0, 0, true);
    }

    Boundary(double position, double offset, double halfSize, double gap) {
      this(position, offset, halfSize, gap, true);
    }

    Boundary(double position, double offset, boolean isUpper) {
      this(position, offset, 0, 0, isUpper);
    }

    Boundary(double position, double offset, double halfSize, double gap, boolean isUpper) {
      this.gap = gap;
      this.position = position;
      this.halfSize = halfSize;
      this.offset = offset;
      this.isUpper = isUpper;
    }
  }

  /**
   * Sets the offset used for the bottom envelope where no bottom profile limits it.
   */
  public void setLowerLimit(double limit) {
    lowerLimit = limit;
  }
}
