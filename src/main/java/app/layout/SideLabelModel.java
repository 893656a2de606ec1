package app.layout;

import y.slotmap.CandidateList;
import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import app.path.PointPath;
import app.path.Segment;
import app.path.SegmentIterator;
import app.path.Vector2;

/**
 * A {@link LabelModel} implementation that tries to place the label anchor
 * at one of several relative position along the edge path and
 * positions the label effectively to the left, right, or underneath
 * the edge path
 */
public class SideLabelModel implements LabelModel {
  /**Mode for a default, self-contained label placement */
  public static final byte MODE_DEFAULT = 0;

  /** Mode for an alternate placement with given {@link #SIDE_POSITIVE}
    * or {@link #SIDE_NEGATIVE} anchor side. */
  public static final byte MODE_ALTERNATE = 1;

  /** Indicates that a label can be freely placed on either side of the path
    * segment. */
  public final static byte SIDE_FREE = 0;

  /** Indicates that a label should be placed underneath the path
    * segment.
    */
  public final static byte SIDE_FIXED = 1;

  /** Indicates that a label should be placed above the path segment.
    */
  public final static byte SIDE_ABOVE = 2;

  /** Indicates that a label should be placed positive to the path
    * segment.
    */
  public final static byte SIDE_POSITIVE = 3;

  /** Indicates that a label should be placed negative to the path
    * segment.
    */
  public final static byte SIDE_NEGATIVE = 4;

  private double offsetX = 1.0d;
  private double offsetY = 1.0d;
  private double sampleScale = 1.0d;
  private double defaultDistance = 9.125d;
  private byte mode;

  public SideLabelModel(byte mode) {
    this.mode = mode;
  }

  public void setOffset(double offsetX, double offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  public void setSampleScale(double s) {
    sampleScale = s;
  }

  public void setDefaultDistance(double dist) {
    defaultDistance = dist;
  }

  @Override
	public Object createDefaultParameter() {
    if (mode == MODE_ALTERNATE) {
      return new PlacementCandidate(0, 0.0d, new Vector2(0.0d,0.0d),
          SIDE_ABOVE, 0.0d);
    } else {
      return new PlacementCandidate(0, 0.5d, new Vector2(0.0d,0.0d),
          SIDE_FREE, 0.0d);
    }
  }

  @Override
	public Point2 getLabelPosition(NodeBox label,
      PathLayoutData path, NodeGeometry source, NodeGeometry target,
      Object modelInfo) {

    // modelInfo must be a PlacementCandidate, as built by createInitialState or buildCandidates;
    // any other state fails this cast.
    PlacementCandidate state = (PlacementCandidate) modelInfo;
    int side = state.getIndex();
    byte placement = state.getSide();
    double param = state.getWeight();
    Vector2 offset = state.getOffset();

    // find segment (side) starting at source point
    PointPath tour = EdgeLayoutUtils.buildPaddedEdgePath(
        path, source, target, defaultDistance);
    // The candidate index selects a segment of the padded path, built with the same default
    // distance as in buildCandidates so that indices match.
    Segment s = tour.segmentAt(side);

    // With no segment at that index the label falls back to the source node's top-left corner.
    if (s == null) {
      return new Point2(source.getX(), source.getY());
    }

    Point2 a = s.getStart();
    Point2 b = s.getEnd();

    // A zero-length segment gives no direction, so b is pushed a tiny step along the
    // source-to-target center direction to keep the slope defined.
    if (s.getLength() == 0.0) {
      // deal with special case
      // find a safe direction
      double dx = source.getX() + source.getWidth() * 0.5d + path
          .getSourcePoint().xCoord
          - (target.getX() + target.getWidth() * 0.5d + path
          .getTargetPoint().xCoord);
      double dy = source.getY() + source.getHeight() * 0.5d +
          path.getSourcePoint().yCoord
          - (target.getY() + target.getHeight() * 0.5d + path
          .getTargetPoint().yCoord);
      // Source and target centers coincide, so no direction can be derived; b is then moved off a
      // by scaling its x coordinate.
      if (dx == 0 && dy == 0) {
        b = new Point2(a.xCoord * 0.000001d, a.yCoord);
      } else {
        double length = Math.sqrt(dx * dx + dy * dy);
        b = new Point2(a.xCoord + 0.000001d * dx / length,
            a.yCoord + 0.000001d * dy / length);
      }
    }

    // find position on the side of the segment
    Point2 anchor = computeAnchor(param, a, b, label, placement);

    // add offset
    anchor = Vector2.translate(anchor, offset);

    // translate to the segment start
    anchor = Point2.add(anchor, a);

    return anchor;
  }

  @Override
	public CandidateList createPlacements(EdgeLabelItem owner,
      PathLayoutData path, NodeGeometry source, NodeGeometry target) {
    // determine candidates
    byte[] placementModes = modesFor(mode);

    NodeBox box = owner.getLabelInfo();
    double boxWidth  = box.getWidth();
    double boxHeight = box.getHeight();

    // Candidates are added per segment, per side mode and per sample fraction; with one segment
    // and SIDE_FREE that is one candidate per sample.
    CandidateList candidates = new CandidateList();
    // find segment (side) starting at source point
    PointPath tour = EdgeLayoutUtils.buildPaddedEdgePath(path,
        source, target, defaultDistance);
    SegmentIterator segment = tour.getCursor();
    // A path without points yields an empty list; the label built here is never added.
    if (!segment.ok()) {
      Point2 anchor = new Point2(source.getX(), source.getY());
      new LabelModel2(anchor, box, owner, null);
      return candidates;
    }

    // A path of n points has n - 1 segments, which sizes the per-segment length tables.
    int segmentCount = tour.size() - 1;

    double[] fracs = new double[segmentCount];
    double[] offs = new double[segmentCount];
    double len = computePathLength(tour, fracs, offs);

    // The cursor is primed with the first point so each loop pass sees one segment from b to a.
    Point2 a = segment.currentPoint();
    segment.next();
    int i = 0;
    while (segment.ok()) {
      Point2 b = a;
      a = segment.currentPoint();
      // compute offset
      double dx = a.getXCoord() - b.getXCoord();
      double dy = a.getYCoord() - b.getYCoord();

      double[] specialFracs = sampleFractions(dx, dy, boxWidth,
          boxHeight);

      for (int k = 0; k < placementModes.length; ++k) {
        boolean defaultPlacement = false;
        if (placementModes[k] == SIDE_FREE) {
          defaultPlacement = true;
        }

        Vector2 basicOffset = computeSideOffset(dx, dy, boxWidth,
            boxHeight, placementModes[k]);

        Vector2 offset = new Vector2(basicOffset);
        offset.scale(offsetX);

        // Only one round runs in MODE_DEFAULT; other modes repeat while the offset stays within
        // offsetY of the basic offset, at most five rounds, j from 0 to 4.
        for (int j = 0; true; ++j) {
          // now place label at a special point
          for (int m = 0; m < specialFracs.length; ++m) {
            double x = specialFracs[m];
            Point2 specialOffset =
                computeAnchor(x, b, a, box, placementModes[k]);

            Point2 anchor = Point2.add(Vector2.translate(specialOffset,
                offset), b);
            // The last argument is the distance along the whole path in [0,1]: segment start
            // offset over total length plus x times the segment's share; e.g. 30/100 + 0.5 * 0.2 =
            // 0.4.
            Object modelInfo = new PlacementCandidate(i, x, offset,
                placementModes[k],
                offs[i] / len + x * fracs[i]);
            candidates.add(new LabelModel2(anchor, box,
                modelInfo, owner, defaultPlacement));
          }
          // The offset is reset to the unscaled basic offset, so later rounds place labels without
          // the offsetX scaling.
          offset.set(basicOffset);
          // at most five rounds per placement mode
          if (Vector2.subtract(offset, basicOffset).length()
              < offsetY && j < 4 &&
              mode != MODE_DEFAULT) {
            continue;
          }
          break;
        }
      }
      segment.next();
      ++i;
    }

    return candidates;
  }

  @Override
	public Object createLabelParameter(LabelInfo label, PathLayoutData path,
      NodeGeometry source, NodeGeometry target) {
    LabelLayoutInput input = new LabelLayoutInput();
    input.setBounds(label);
    CandidateList candidates = createPlacements(input, path, source, target);
    if (candidates.isEmpty()) {
      return createDefaultParameter();
    }
    // use the candidate closest to the label's current location
    BendBase nearest = CandidateSelector.findNearest(candidates,
        label.getPoint());
    // findNearest returns null only for an empty list, which is already handled above, so this is
    // a second guard.
    return nearest != null ? nearest.getParameter() : createDefaultParameter();
  }

  /**
   * Unknown modes throw here, so a model built with any other byte fails at the first candidate
   * build.
   */
  private static final byte[] modesFor(byte mode) {
    switch (mode) {
      case MODE_ALTERNATE:
        return new byte[]{ SIDE_POSITIVE, SIDE_NEGATIVE };
      case MODE_DEFAULT:
        return new byte[]{ SIDE_FREE };
      default:
        throw new IllegalArgumentException("Unknown model mode " + mode);
    }
  }

  /*
   * Returns sample positions in [0,1] along a segment with the given extent,
   * roughly one per label size, scaled by the sample scale.
   */
  private double[] sampleFractions(double dx, double dy, double w, double h) {
    double absDx = Math.abs(dx);
    double absDy = Math.abs(dy);
    w = Math.max(0.01d, w);
    double steps;
    // Steps follow the dominant axis relative to the label's aspect ratio, about one sample per
    // label width or height, at least 2.
    if (absDy < absDx * h / w) {
      steps = Math.max(2, (int) Math.floor(absDx / w));
    } else {
      steps = Math.max(2, (int) Math.floor(absDy / h));
    }
    // A sample scale of 2 nearly doubles the intervals: 3 steps become 3 + 1 * 2 = 5.
    steps += (sampleScale - 1.0d) * (steps - 1);
    // safety measure, maximum 20 samples
    steps = Math.min((int) steps, 20);
    // Samples are spaced evenly; e.g. 5 steps give 0, 0.25, 0.5, 0.75 and 1, with index 0 left at
    // 0.
    double inc = 1.0d / (steps - 1);
    double[] fracs = new double[(int) steps];
    for (int k = fracs.length - 2; k > 0; --k) {
      fracs[k] = k * inc;
    }
    fracs[fracs.length - 1] = 1.0d;
    return fracs;
  }

  /**
   * Fills fracs with each segment's share of the total length and offs with the length before each
   * segment; both must hold tour.size() - 1 entries.
   */
  private double computePathLength(PointPath tour, double[] fracs, double[] offs) {
    SegmentIterator it = tour.getCursor();
    if (!it.ok()) {
      return 0;
    }
    double len = 0.0d;
    Point2 a = it.currentPoint();
    it.next();
    while (it.ok()) {
      Point2 b = a;
      a = it.currentPoint();
      double dx = b.getXCoord() - a.getXCoord();
      double dy = b.getYCoord() - a.getYCoord();
      len += Math.sqrt(dx * dx + dy * dy);
      it.next();
    }

    // normalize fractions
    it = tour.getCursor();
    a = it.currentPoint();
    it.next();
    int i = 0;
    double pos = 0.0d;
    while (it.ok()) {
      Point2 b = a;
      a = it.currentPoint();
      double dx = b.getXCoord() - a.getXCoord();
      double dy = b.getYCoord() - a.getYCoord();
      double frac = Math.sqrt(dx * dx + dy * dy);
      offs[i] = pos;
      // For a path of total length zero this division yields NaN.
      fracs[i] = frac / len;
      pos += frac;
      ++i;
      it.next();
    }
    return len;
  }

  /**
   * Computes the label size-dependent offset for a label that
   * should be laid out alongside a segment with the given extent.
   */
  public Vector2 computeSideOffset(double dx, double dy, double w, double h,
      byte side) {
    if (side == SIDE_FREE) {
      return new Vector2(0.0d, 0.0d);
    }

    double absDx = Math.abs(dx),
        absDy = Math.abs(dy);

	// Determine slope for diagonal segments
	double s = dy / dx;
	// NaN appears only for 0/0, a segment with no extent; a vertical segment gives an infinite
	// slope instead.
	if (Double.isNaN(s)) { s = 1; }

    w = Math.max(0.01d, w);
    h = Math.max(0.01d, h);
    double ratio = h / w;
    double hw = w * 0.5d;
    double hh = h * 0.5d;
    boolean flip = false;
    Vector2 offset;

    // Below the label's diagonal the segment counts as horizontal and the label is pushed
    // vertically by half its height plus the slope's rise over half its width.
    if (absDy < absDx * ratio) {
      flip = isFlippedX(side, dx, dy);
      double yOff = hh + Math.abs(hw * s);
      offset = new Vector2( 0, flip ? -yOff : yOff );
    } else {
      flip = isFlippedY(side, dx, dy);
      double xOff = hw + Math.abs(hh / s);
      offset = new Vector2( flip ? -xOff : xOff, 0 );
    }
    return offset;
  }

  /*
   * For the specified anchor-relative points a and b, finds a point
   * that places the label such as to satisfy the given position constraint.
   */
  private Point2 computeAnchor(double param, Point2 a, Point2 b, NodeBox label,
      byte side) {
    double dx = b.getXCoord() - a.getXCoord();
    double dy = b.getYCoord() - a.getYCoord();

    // The floor on absDx keeps the horizontal test meaningful for vertical segments.
    double absDx = Math.max(0.0000001d, Math.abs(dx));
    double absDy = Math.abs(dy);
    double mx0, my0, mx1, my1;

    // Determine slope for diagonal segments
    double s = dy / dx;
    if (Double.isNaN(s)) {
      s = 1;
    }

    // determine candidates
    double w = Math.max(0.01d, label.getWidth());
    double h = Math.max(0.01d, label.getHeight());
    double ratio = h / w;
    double hw = w * 0.5d;
    double hh = h * 0.5d;
    boolean flip = false;

    if (absDy < absDx * ratio) {
      // mostly horizontal neighbors
      // compute points that are just outside the label
      if (dx > 0) {
        mx0 = hw + 1.0d;
      } else {
        mx0 = -(hw + 1.0d);
      }
      // Both ends are pulled in by a label half-size plus 1 so the label stays clear of the
      // segment's endpoints.
      mx1 = dx - mx0; // the "-" is correct
      // compute proper heights for line equation
      my0 = mx0 * s;
      my1 = dy - my0; // the "-" is correct
      if (side != SIDE_FREE) {
        flip = isFlippedX(side, dx, dy);
        double yOff = hh + Math.abs(hw * s);
        if (flip) {
          my0 -= yOff;
          my1 -= yOff;
        } else {
          my0 += yOff;
          my1 += yOff;
        }
      }
    } else {
      double ds = 1.0d / s;
      // mostly vertical neighbors
      if (dy > 0) {
        my0 = hh + 1.0d;
      } else {
        my0 = -(hh + 1.0d);
      }
      my1 = dy - my0; // the "-" is correct
      mx0 = my0 / s;
      mx1 = dx - mx0; // the "-" is correct
      if (side != SIDE_FREE) {
        flip = isFlippedY(side, dx, dy);
        double xOff = hw + Math.abs(hh * ds);
        if (flip) {
          mx0 -= xOff;
          mx1 -= xOff;
        } else {
          mx0 += xOff;
          mx1 += xOff;
        }
      }
    }

    double mx = mx1 - mx0;
    double my = my1 - my0;
    // When the clearance points cross over, the segment is shorter than the label, so param is
    // ignored and the middle is used.
    if ((!(mx * dx < 0)) && !(my * dy < 0)) {
      mx *= param;
      my *= param;
    } else {
      // segment too short for the label: use the middle of the range
      mx0 = (mx0 + mx1) * 0.5d;
      my0 = (my0 + my1) * 0.5d;
      mx = 0;
      my = 0;
    }

    //the anchor to placed on the line As to place label's center on the line
    //it needs to be shifted by half the bounding box.
    return new Point2(mx0 + mx - hw, my0 + my - hh);
  }

  /**
   * ABOVE always flips to the negative axis and FIXED never does; POSITIVE and NEGATIVE flip
   * depending on the direction of travel along x.
   */
  static private boolean isFlippedX(byte side, double dx, double dy) {
    if (side == SIDE_ABOVE) {
      return true;
    } else if (side == SIDE_FIXED) {
      return false;
    }
    if (dx > 0) {
      if (side == SIDE_POSITIVE) {
        return true;
      }
    } else if (dx < 0){
      if (side == SIDE_NEGATIVE) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same rule as isFlippedX for mostly vertical segments, with the sides swapped relative to the
   * direction of travel along y.
   */
  static private boolean isFlippedY(byte side, double dx, double dy) {
    if (side == SIDE_ABOVE) {
      return true;
    } else if (side == SIDE_FIXED) {
      return false;
    }
    if (dy > 0) {
      if (side == SIDE_NEGATIVE) {
        return true;
      }
    } else if (dy < 0){
      if (side == SIDE_POSITIVE) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stores label placement information for the label layout.
   */
  public static class PlacementCandidate {
    private int index; // index of path segment
    private double weight; // position along path segment
	private double distance; // position along entire path
    private Vector2 offset; // offset from position along path to new position
    private byte side; //side on which to place label

    public PlacementCandidate(int index, double weight, Vector2 offset, byte side, double distance) {
      this.index = index;
      this.weight = weight;
      // copy
      this.offset = new Vector2(offset);
      this.side = side;
	  this.distance = distance;
    }

    public int getIndex() {
      return index;
    }

    public double getWeight() {
      return weight;
    }

    public Vector2 getOffset() {
      return offset;
    }

    public byte getSide() {
      return side;
    }

	public double getDistance() {
		return distance;
	}
  }
}
