package graph.view;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import y.slotmap.ListCell;

/**
 * Curved poly-line edge realizer. The bends act as control points of quadratic
 * curve segments; bends can be inserted, moved and removed.
 */
public class QuadCurveEdgeRealizer extends EdgeRealizer {

  /**
   * Flatness tolerance for turning the curve into line segments.
   */
  private static final double FLATNESS = 0.5;

  /**
   * Curvature factor in [0, 1]; 1 gives a straight poly-line.
   */
  private double straightness = 0.1;

  /**
   * Scratch path reused by every updatePath call and reset before each rebuild.
   */
  private final GeneralPath curve = new GeneralPath();
  
  // ctors

  /**
   * Creates a new instance of this class.
   */
  public QuadCurveEdgeRealizer() {
    super();
  }

  /**
   * Creates a new instance of a this class that is a copy of the
   * specified {@link EdgeRealizer}.
   * @param er The realizer to copy.
   */
  public QuadCurveEdgeRealizer(final EdgeRealizer er) {
    super(er);
    if (er instanceof QuadCurveEdgeRealizer) {
      // Only another quad curve realizer carries a curvature value; other realizers keep the
      // default 0.1.
      setStraightness(((QuadCurveEdgeRealizer) er).getStraightness());
    }
  }

  // impls : ..

  public EdgeRealizer copyInto(final EdgeRealizer fp) {
    return new QuadCurveEdgeRealizer(fp);
  }

  /**
   * Creates a new knot point in the curve at a specified position and inserts 
   * it into a path before or after a specified knot point.
   * @param x the x coordinate of the knot point.
   * @param y the y coordinate of the knot point.
   * @param pred The reference knot point.
   * @param beforeOrAfter Determines where to insert the bend. One of
   * <ul>
   * <li><code>0</code></li> Insert after <code>pred</code>.
   * <li><code>1</code></li> Insert before <code>pred</code>.
   * </ul>
   */
  public Bend insertBend(double x, double y, Bend pred, int beforeOrAfter) {
    // The new bend is placed by moveBend, which applies the same before/after rule.
    final Bend b = new Bend(this, x, y);
    moveBend(b, pred, beforeOrAfter);
    return b;
  }
  
  /**
   * Moves the specified knot point before or behind the specified <code>pred</code>
   * knot point.
   * @param pred the reference knot point.
   * @param beforeOrAfter Determines where to insert the bend. One of
   * <ul>
   * <li><code>0</code></li> Insert after <code>pred</code>.
   * <li><code>1</code></li> Insert before <code>pred</code>.
   * </ul>
   * @param bend the knot point to move.
   */
  public void moveBend(final Bend bend, final Bend pred, int beforeOrAfter) {
    // Unlike PolyLineEdgeRealizer, neither the first nor the last bend is special-cased; pred is
    // always looked up in the list.
    bends.remove(bend);
    if (beforeOrAfter == 0) {    	
      bends.insertAfter(bend, bends.findCell(pred));
    } else {      
      bends.insertBefore(bend, bends.findCell(pred));
    }
    // The cached path is stale once the bend order changes.
    invalidate();
  }

  public Bend cloneBend(final Bend bend) {
    // Only the position is copied into a new bend owned by this realizer.
    return new Bend(this, bend.getX(), bend.getY());
  }
  
  /**
   * Inserts a knot point at the given position into the segment hit there.
   * @return the new knot point, or null if no segment is hit.
   */
  public Bend newBend(double x, double y)
  {
  	// findSegmentIndex is 0-based: segment i runs up to bend i, so the new knot goes before
  	// bend i (or after the last bend on the final segment).
  	int i = findSegmentIndex(x, y);
  	if (i >= 0) {
  		Bend b = (Bend)bends.elementAt(i);
  		return insertBend(x, y, b, 1);
  	} else {
  		return null;
  	}
  }
    
  /**
   * Determines whether this edge is hit when the mouse is at the specified
   * location.
   * @param x The x coordinate of the specified location.
   * @param y The y coordinate of the specified location.
   * @return True if this object is hit at the specified coordinates;
   * otherwise, false.
   */
  public boolean hitTest(double x, double y) {
  	// Uses the precise segment test only while the edge is selected.
  	if (!isSelected()) {
  		// An unselected edge uses the inherited hit test.
  		return super.hitTest(x, y);
  	} else {
  		return findSegmentIndex(x, y) >= 0;
  	}
  }
  
  /**
   * Removes the given knot point from the edge path.
   * @param bend the knot point to be removed.
   */
  public Bend removeBend(Bend bend) {
    // Returns the same bend it was given after taking it out of the list.
    bends.remove(bend);
    invalidate();
    return bend;
  }
    
  /** returns the index of the segment hit at the given position,
   or -1 if no segment is hit */
   private int findSegmentIndex(double px, double py) {
    // Segments start at the source port position, not the node centre.
    double px1 = getSourcePort().getAbsoluteX(this.getSourceRealizer());
    double py1 = getSourcePort().getAbsoluteY(this.getSourceRealizer());

    // maximum hit distance
    final double sensitivity = 5.0;
    
    // check segment distance
      
    int result = 0;
    final BendCursor bendCursor = bendCursor();    
    while (bendCursor.ok()) {
      Bend b = bendCursor.bend();
      double px2 = b.getX();
      double py2 = b.getY();
      
      // Plain distances are compared here, against the full 5.0.
      if (Line2D.ptSegDist(px1, py1, px2, py2, px, py) < sensitivity) {
        return result;
      }
      
      // The end of this segment becomes the start of the next one, and result counts segments
      // checked.
      px1 = px2;
      py1 = py2;
      bendCursor.next();
      result++;
    }
      
      
    // The last segment runs from the last bend, or the source when there are no bends, to the
    // target port.
    if (Line2D.ptSegDist(px1, py1, 
        getTargetPort().getAbsoluteX(this.getTargetRealizer()) , 
        getTargetPort().getAbsoluteY(this.getTargetRealizer()), px, py) < sensitivity) {
      return result;
    } else {
      return -1;
    }
  }



  protected void updatePath() {
    int num = getBendCount();
    // With no bends or a straightness of 1, the edge is drawn as a straight poly-line.
    if (num == 0 || straightness >= 1.0d) {
      // use simple polyline
      PathSmoother.buildPath(this, path);
    } else {
      // calculate control points
      float m = (straightness == 0) ? 0.0f : (float)(0.5d * (1.0d - straightness));
      
      // Example: straightness 0.1 gives m = 0.45 and s = 0.55, so each curve starts 45% of the way
      // from a bend back toward the point before it. Straightness 0.9 gives m = 0.05, which is
      // close to the poly-line.
      float s = 1 - m;
      float a2, a1, a0, b2, b1, b0;
      a2 = a1 = a0 = b2 = b1 = b0 = 0.0f;

      path.reset();
      this.curve.reset();
    
      // start at the source port
      AbstractNodeView pv = getSourceRealizer();
      Port p = getSourcePort();
      this.curve.moveTo(a2 = (float)p.getAbsoluteX(pv), b2 = (float)p.getAbsoluteY(pv));

      int i = 0;
      // The first bend's previous point is the source port.
      a1 = a2; b1 = b2;
      
      // Do the bends
      BendCursor bCursor = bendCursor();
      // At least one bend exists on this branch, so the cursor points at a bend.
      Bend b = bCursor.bend();
      a0 = (float)b.getX();
      b0 = (float)b.getY();
      bCursor.next();
  
      // Each bend is a control point; the curve runs straight to the point m along toward the
      // previous point, then curves to the point m along toward the next point.
      while (++i < num) {
        b = bCursor.bend();
        float a1_ = (float) b.getX();
        float b1_ = (float) b.getY();
        
        if (m > 0.0f) {
            this.curve.lineTo(s * a0 + m * a1, s * b0 + m * b1);
            this.curve.quadTo(a0, b0, m * a1_ + s * a0, m * b1_ + s * b0);
            a1 = a0;
            b1 = b0;
            a0 = a1_;
            b0 = b1_;
        } else { // special case m==0.0f
            // With m = 0 the curves join at the midpoints between adjacent bends.
            this.curve.quadTo(a0, b0, (a0 + a1_) * 0.5f, (b0 + b1_) * 0.5f);
            // a1 and b1 are read only when m > 0, so this branch does not update them.
            a0 = a1_;
            b0 = b1_;
        }     
        bCursor.next();
      }

      // end at the target port
      AbstractNodeView nv = getTargetRealizer();
      p = getTargetPort();
      a2 = (float)p.getAbsoluteX(nv);
      b2 = (float)p.getAbsoluteY(nv);

      // The last bend curves toward the target, then a straight piece reaches the target port.
      if (m > 0.0f) {
        this.curve.lineTo(s * a0 + m * a1, s * b0 + m * b1);
        this.curve.quadTo(a0, b0, m * a2 + s * a0, m * b2 + s * b0);
        this.curve.lineTo(a2, b2);
      } else {
        // With m = 0 the last curve ends exactly at the target port, so no closing line is needed.
        this.curve.quadTo(a0, b0, a2, b2);
      }


      // Flatten into the path we're going to paint, clipped at both nodes:
      path.append(this.curve.getPathIterator(null, FLATNESS), false); // flatten
      // path is replaced by the clipped copy, so the painted edge stops at the node borders.
      final GeneralPath path2 = PathSmoother.clipEndpoints(this, path);
      path = path2;

    }
  }

  public void unionBounds(Rectangle2D bounds) {
    super.unionBounds(bounds);

    // When isSelected() holds, all bends and both port points are included; otherwise only bends
    // whose isVisible() holds.
    if (isSelected()) {
      for (ListCell iterator = bends.firstCell(); iterator != null; iterator = iterator.getNext()) {
        Bend b = (Bend)iterator.getValue();
        bounds.add(b.getX(), b.getY());
      }

      AbstractNodeView nv = getSourceRealizer();
      Port port = getSourcePort();
      bounds.add(port.getAbsoluteX(nv), port.getAbsoluteY(nv));
      nv = getTargetRealizer();
      port = getTargetPort();
      bounds.add(port.getAbsoluteX(nv), port.getAbsoluteY(nv));
    } else {
      for (ListCell iterator = bends.firstCell(); iterator != null; iterator = iterator.getNext()) {
        Bend b = (Bend)iterator.getValue();
        if (b.isVisible()) {
          bounds.add(b.getX(), b.getY());
        }
      }
    }
  }

  protected void paintBends(Graphics2D gfx) {
    // The edge is drawn before its bends, so the bend handles paint over it.
    super.paintDirect(gfx);
    super.paintBends(gfx);
  }

  // IO

  public void write(final ObjectOutputStream out) throws IOException {
    // Version byte 0 is followed by the curvature value.
    out.writeByte(0); // version
    // The version byte must come first; read checks it before calling super.read.
    super.write(out);
    out.writeDouble(getStraightness());
  }

  public void read(final ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Only version 0 is known; any other byte raises GraphException before anything else is read.
    switch (in.readByte()) {
      case 0:
      super.read(in);
      // Goes through the setter, so a stored value outside [0, 1] throws IllegalArgumentException.
      setStraightness(in.readDouble());
      break;
      default:
      throw new GraphException();
    }
  }

  /**
   * Returns the property that determines how much the edge is curved.
   * By default, this property is set to <code>0.1</code>.
   * @return the property that determines how much the edge is curved
   */
  public double getStraightness() {
    return straightness;
  }

  /**
   * Sets the property that determines how much the edge is curved.
   * @param v Must be between <code>0.0</code> and <code>1.0</code>;
   * the value <code>1.0</code> yields a plain poly-line.
   * @see #getStraightness
   */
  public void setStraightness(double v) {
    // Values outside [0, 1] are rejected; an unchanged value skips invalidation.
    if (v < 0.0d || v > 1.0d) {
      throw new IllegalArgumentException();
    } else if (straightness != v) {
      straightness = v;
      invalidate();
    }
  }

}
