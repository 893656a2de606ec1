package graph.view;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import y.slotmap.ListCell;
import graph.view.GraphException;

/**
 * Bezier Curve implementation of an edge realizer.
 * This implementation draws the edge path using cubic bezier curves.
 */
public class BezierEdgeRealizer extends EdgeRealizer {

  /**
   * Flatness passed to the path iterator: the largest distance the line segments may stray from
   * the true curves.
   */
  private static final double CURVE_FACTOR = 0.75;
  private final GeneralPath path2 = new GeneralPath();


  /**
   * Creates a new BezierEdgeRealizer instance.
   */
  public BezierEdgeRealizer() {
    super();
  }


  /**
   * Creates a new BezierEdgeRealizer instance that is
   * a copy of the given realizer.
   */
  public BezierEdgeRealizer(EdgeRealizer er) {
    super(er);
  }


  /**
   * Creates an instance of this class which is
   * a copy of the given realizer.
   */
  public EdgeRealizer copyInto(EdgeRealizer er) {
    return new BezierEdgeRealizer(er);
  }


  /**
   * Inserts a new bend at world coordinates (x|y)
   * into the bend list of this edge.
   */
  public Bend insertBend(double x, double y, Bend neighbour, int insertPos) {
    Bend b = new Bend(this, x, y);
    moveBend(b, neighbour, insertPos);
    return b;
  }


  public void moveBend(Bend b, Bend neighbour, int insertPos) {
    bends.remove(b);
    if (insertPos == 0) {
      bends.insertAfter(b, bends.findCell(neighbour));
    } else {
      bends.insertBefore(b, bends.findCell(neighbour));
    }
    invalidate();
  }

  public Bend cloneBend(Bend b) {
    return new Bend(this, b.getX(), b.getY());
  }

  /** Use this method to create a new bend at world coordinates (x|y) */
  public Bend newBend(double x, double y) {
    int insertPos = findSegmentIndex(x, y);
    if (insertPos >= 0) {
      // Inserting before the bend at the segment index puts the new bend on the hit segment; index
      // 0 is the segment leaving the source port, so the bend at index 0 is its far end.
      return insertBend(x, y, (Bend) bends.elementAt(insertPos), 1);
    } else {
      return null;
    }
  }


  /**
   * Determines if a point specified by world coordinates (x|y)
   * hits the edge.
   */
  public boolean hitTest(double x, double y) {
    if (!isSelected()) {
      return super.hitTest(x, y);
    }
    return findSegmentIndex(x, y) >= 0;
  }

  public Bend removeBend(Bend b) {
    bends.remove(b);
    invalidate();
    return b;
  }


  /**
   * Returns the index of the path segment that lies within a distance
   * of 5 of the given point, or -1 if there is none.
   */
  private int findSegmentIndex(double x, double y) {
    // Segments run source port, bends in list order, target port; the returned index counts
    // segments passed, and a point within distance 5 of several segments returns the first.
    double lastX = getSourcePort().getAbsoluteX(this.getSourceRealizer());
    double lastY = getSourcePort().getAbsoluteY(this.getSourceRealizer());
    int insertPos = 0;

    for (ListCell cell = bends.firstCell(); cell != null; cell = cell.getNext()) {
      Bend b = (Bend) cell.getValue();
      double currX = b.getX();
      double currY = b.getY();

      if (Line2D.ptSegDist(lastX, lastY, currX, currY, x, y) < 5) {
        return insertPos;
      }

      lastX = currX;
      lastY = currY;
      ++insertPos;
    }

    double currX = getTargetPort().getAbsoluteX(this.getTargetRealizer());
    double currY = getTargetPort().getAbsoluteY(this.getTargetRealizer());

    if (Line2D.ptSegDist(lastX, lastY, currX, currY, x, y) < 5) {
      return insertPos;
    } else {
      return -1;
    }
  }


  protected void updatePath() {
    if (getBendCount() == 0) {
      PathSmoother.buildPath(this, path);
    } else {
      // Room for the endpoints plus control points of chained cubic curves. Example: 1 bend gives
      // 2 + 2 = 4 points, one curve; 2 bends give 2 + 2 = 4; 3 bends give 2 + 5 = 7, two curves.
      int npoints = 2;
      if ((getBendCount() & 1) ==  1) {
        npoints += (3 * getBendCount() + 1) >> 1;
      } else {
        npoints += 3 * (getBendCount() >> 1) - 1;
      }
      float[] xv = new float[npoints];
      float[] yv = new float[npoints];

      AbstractNodeView v = this.getSourceRealizer();
      Port p = this.getSourcePort();
      xv[0] = (float) p.getAbsoluteX(v);
      yv[0] = (float) p.getAbsoluteY(v);
      int idx = 1;
      for (BendCursor bc = bendCursor(); bc.ok(); bc.next()) {
        Bend bend = bc.bend();
        // Every third slot is a joint between two curves; placing it midway between neighbouring
        // bends keeps the joined curves continuous.
        if (idx % 3 == 0) {
          xv[idx] = (float) (bend.getX() + xv[idx - 1]) / 2.0f;
          yv[idx] = (float) (bend.getY() + yv[idx - 1]) / 2.0f;
          ++idx;
        }
        xv[idx] = (float) bend.getX();
        yv[idx] = (float) bend.getY();
        ++idx;
      }
      // If the last bend left only one control point before the target, it is doubled so the final
      // curve still has two.
      if (idx % 3 == 2) {
        xv[idx] = xv[idx - 1];
        yv[idx] = yv[idx - 1];
      }

      v = this.getTargetRealizer();
      p = this.getTargetPort();
      xv[npoints - 1] = (float) p.getAbsoluteX(v);
      yv[npoints - 1] = (float) p.getAbsoluteY(v);


      path.reset();
      path2.reset();
      path2.moveTo(xv[0], yv[0]);

      // Each curve takes three points after the previous end point, so the loop steps by three and
      // stops when fewer than three remain.
      for (int i = 0; i < npoints - 3; i += 3) {
          path2.curveTo(xv[i + 1], yv[i + 1],
          xv[i + 2], yv[i + 2],
          xv[i + 3], yv[i + 3]);
      }
      // The curves are flattened into line segments before smoothing, and path2 is reset first so
      // earlier curves are not appended again.
      this.path.append(path2.getPathIterator(null, CURVE_FACTOR), false);
      this.path = PathSmoother.clipEndpoints(this, this.path);
    }
  }

  public void unionBounds(Rectangle2D rect) {
    super.unionBounds(rect);
    // While selected, the bounds include every bend and both ports, so all editing handles are
    // repainted; otherwise only visible bends count.
    if (isSelected()) {
      Bend b;
      for (ListCell cell = bends.firstCell(); cell != null; cell = cell.getNext()) {
        b = (Bend) cell.getValue();
        rect.add(b.getX(), b.getY());
      }
      AbstractNodeView v = this.getSourceRealizer();
      Port p = this.getSourcePort();
      rect.add(p.getAbsoluteX(v), p.getAbsoluteY(v));
      v = this.getTargetRealizer();
      p = this.getTargetPort();
      rect.add(p.getAbsoluteX(v), p.getAbsoluteY(v));
    } else {
      Bend b;
      for (ListCell cell = bends.firstCell(); cell != null; cell = cell.getNext()) {
        b = (Bend) cell.getValue();
        if (b.isVisible()) {
          rect.add(b.getX(), b.getY());
        }
      }
    }
  }

  protected void paintBends(Graphics2D gfx) {
    super.paintDirect(gfx);
    super.paintBends(gfx);
  }

  public void write(ObjectOutputStream out) throws IOException {
    // A version byte precedes the inherited data; read accepts only version 0 and throws for
    // anything else.
    out.writeByte(0);
    super.write(out);
  }

  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
    byte version = in.readByte();
    switch (version) {
      case 0:
        super.read(in);
        break;
      default:
        throw new GraphException();
    }
  }
}
