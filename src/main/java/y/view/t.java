package y.view;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Curved poly-line edge realizer. The bends act as control points of quadratic
 * curve segments; bends can be inserted, moved and removed.
 */
public class t extends bj {

  /**
   * Flatness tolerance for turning the curve into line segments.
   */
  private static final double r = 0.5;

  /**
   * Curvature factor q in [0, 1]; 1 gives a straight poly-line.
   */
  private double q = 0.1;

  private final GeneralPath s = new GeneralPath();
  
  // ctors

  /**
   * Creates a new instance of this class.
   */
  public t() {
    super();
  }

  /**
   * Creates a new instance of a this class that is a copy of the
   * specified {@link bj}.
   * @param er The realizer to copy.
   */
  public t(final bj er) {
    super(er);
    if (er instanceof t) {
      // Only another t carries a curvature value; other realizers keep the default 0.1.
      a(((t) er).D());
    }
  }

  // impls : ..

  public bj a(final bj fp) {
    return new t(fp);
  }

  /**
   * Creates a new knot point in the curve at a specified position and inserts 
   * it into a path before or after a specified knot point.
   * @param x the x coordinate of the knot point.
   * @param y the y coordinate of the knot point.
   * @param pred The reference knot point.
   * @param beforeOrAfter Determines where to insert the bend. One of
   * <ul>
   * <li><code>0</code></li> Insert before <code>pred</code>.
   * <li><code>1</code></li> Insert after <code>pred</code>.
   * </ul>
   */
  public o a(double x, double y, o pred, int beforeOrAfter) {
    final o b = new o(this, x, y);
    a(b, pred, beforeOrAfter);
    return b;
  }
  
  /**
   * Moves the specified knot point before or behind the specified <code>pred</code>
   * knot point.
   * @param pred the reference knot point.
   * @param beforeOrAfter Determines where to insert the bend. One of
   * <ul>
   * <li><code>0</code></li> Insert before <code>pred</code>.
   * <li><code>1</code></li> Insert after <code>pred</code>.
   * </ul>
   * @param bend the knot point to move.
   */
  public void a(final o bend, final o pred, int beforeOrAfter) {
    // Unlike s, neither the first nor the last bend is special-cased; pred is always looked up in
    // the list.
    if (beforeOrAfter == 0) {    	
      o.a(bend, o.int__3(pred));
    } else {      
      o.if_(bend, o.int__3(pred));
    }
    x();
  }
  
  /**
   * Inserts a knot point at the given position into the segment hit there.
   * @return the new knot point, or null if no segment is hit.
   */
  public o for__2(double x, double y)
  {
  	// new__4 is 0-based: segment i runs up to bend i, so the new knot goes after bend i.
  	int i = new__4(x, y);
  	if (i >= 0) {
  		o b = (o)o.a(i);
  		return a(x, y, b, 1);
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
  public boolean int__3(double x, double y) {
  	// Uses the precise segment test only when n() holds.
  	if (!n()) {
  		return super.int__3(x, y);
  	} else {
  		return new__4(x, y) >= 0;
  	}
  }
  
  /**
   * Removes the given knot point from the edge path.
   * @param bend the knot point to be removed.
   */
  public o if__4(o bend) {
    o.remove(bend);
    x();
    return bend;
  }
    
  /** returns the index of the segment hit at the given position,
   or -1 if no segment is hit */
   private int new__4(double px, double py) {
    // Segments start at the source port position, not the node centre.
    double px1 = byte_().a(this.w());
    double py1 = byte_().if__3(this.w());

    // maximum hit distance
    final double sensitivity = 5.0;
    
    // check segment distance
      
    int result = 0;
    final bs bendCursor = d();    
    while (bendCursor.do_()) {
      o b = bendCursor.goto_();
      double px2 = b.a();
      double py2 = b.for_();
      
      // Plain distances are compared here, against the full 5.0.
      if (Line2D.ptSegDist(px1, py1, px2, py2, px, py) < sensitivity) {
        return result;
      }
      
      px1 = px2;
      py1 = py2;
      bendCursor.if_();
      result++;
    }
      
      
    // The last segment runs from the last bend, or the source when there are no bends, to the
    // target port.
    if (Line2D.ptSegDist(px1, py1, 
        void_().a(this.char_()) , 
        void_().if__3(this.char_()), px, py) < sensitivity) {
      return result;
    } else {
      return -1;
    }
  }



  protected void t() {
    int num = new_();
    // With no bends or q equal to 1, the edge is drawn as a straight poly-line.
    if (num == 0 || q >= 1.0d) {
      // use simple polyline
      a7.do_(this, void_);
    } else {
      // calculate control points
      float m = (q == 0) ? 0.0f : (float)(0.5d * (1.0d - q));
      
      float s = 1 - m;
      float a2, a1, a0, b2, b1, b0;
      a2 = a1 = a0 = b2 = b1 = b0 = 0.0f;

      void_.reset();
      this.s.reset();
    
      // start at the source port
      a5 pv = w();
      aj p = byte_();
      this.s.moveTo(a2 = (float)p.a(pv), b2 = (float)p.if__3(pv));

      int i = 0;
      a1 = a2; b1 = b2;
      
      // Do the bends
      bs bCursor = d();
      o b = bCursor.goto_();
      a0 = (float)b.a();
      b0 = (float)b.for_();
      bCursor.if_();
  
      // Each bend is a control point; the curve runs straight to the point m along toward the
      // previous point, then curves to the point m along toward the next point.
      while (++i < num) {
        b = bCursor.goto_();
        float a1_ = (float) b.a();
        float b1_ = (float) b.for_();
        
        if (m > 0.0f) {
            this.s.lineTo(s * a0 + m * a1, s * b0 + m * b1);
            this.s.quadTo(a0, b0, m * a1_ + s * a0, m * b1_ + s * b0);
            a1 = a0;
            b1 = b0;
            a0 = a1_;
            b0 = b1_;
        } else { // special case m==0.0f
            // With m = 0 the curves join at the midpoints between adjacent bends.
            this.s.quadTo(a0, b0, (a0 + a1_) * 0.5f, (b0 + b1_) * 0.5f);
            a0 = a1_;
            b0 = b1_;
        }     
        bCursor.if_();
      }

      // end at the target port
      a5 nv = char_();
      p = void_();
      a2 = (float)p.a(nv);
      b2 = (float)p.if__3(nv);

      // The last bend curves toward the target, then a straight piece reaches the target port.
      if (m > 0.0f) {
        this.s.lineTo(s * a0 + m * a1, s * b0 + m * b1);
        this.s.quadTo(a0, b0, m * a2 + s * a0, m * b2 + s * b0);
        this.s.lineTo(a2, b2);
      } else {
        this.s.quadTo(a0, b0, a2, b2);
      }


      // Flatten into the path we're going to paint:
      void_.append(this.s.getPathIterator(null, r), false); // flatten
      final GeneralPath path2 = a7.for_(this, void_);
      void_ = path2;

    }
  }

  public void a(Rectangle2D bounds) {
    super.a(bounds);

    // When n() holds, all bends and both port points are included; otherwise only bends whose
    // do__2() holds.
    if (n()) {
      for (y.a.r iterator = o.else_(); iterator != null; iterator = iterator.do_()) {
        o b = (o)iterator.a();
        bounds.add(b.a(), b.for_());
      }

      a5 nv = w();
      aj port = byte_();
      bounds.add(port.a(nv), port.if__3(nv));
      nv = char_();
      port = void_();
      bounds.add(port.a(nv), port.if__3(nv));
    } else {
      for (y.a.r iterator = o.else_(); iterator != null; iterator = iterator.do_()) {
        o b = (o)iterator.a();
        if (b.do__2()) {
          bounds.add(b.a(), b.for_());
        }
      }
    }
  }

  protected void for__3(Graphics2D gfx) {
    super.int_(gfx);
    super.for__3(gfx);
  }

  // IO

  public void a(final ObjectOutputStream out) throws IOException {
    // Version byte 0 is followed by the curvature value.
    out.writeByte(0); // version
    super.a(out);
    out.writeDouble(D());
  }

  public void new__3(final ObjectInputStream in) throws IOException, ClassNotFoundException {
    switch (in.readByte()) {
      case 0:
      super.new__3(in);
      // Goes through the setter, so a stored value outside [0, 1] throws IllegalArgumentException.
      a(in.readDouble());
      break;
      default:
      throw new y.g.i();
    }
  }

  /**
   * Returns the property that determines how much the edge is curved.
   * By default, this property is set to <code>0.1</code>.
   * @return the property that determines how much the edge is curved
   */
  public double D() {
    return q;
  }

  /**
   * Sets the property that determines how much the edge is curved.
   * @param v Must be between <code>0.0</code> and <code>1.0</code>;
   * the value <code>1.0</code> yields a plain poly-line.
   * @see #D
   */
  public void a(double v) {
    // Values outside [0, 1] are rejected; an unchanged value skips invalidation.
    if (v < 0.0d || v > 1.0d) {
      throw new IllegalArgumentException();
    } else if (q != v) {
      q = v;
      x();
    }
  }

}
