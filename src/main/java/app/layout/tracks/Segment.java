/*
 * Holds an axis-parallel segment as start and end points, with an orientation flag, two port
 * neighbours and a done marker; accessors derive lengths, midpoints and bounds from the
 * coordinates according to orientation.
 */
package app.layout.tracks;

import app.path.Point2;
import y.util.Port;

/**
 * Class for horizontal or vertical segments (lines).
 */
class Segment {

  public Point2 start;
  public Point2 end;
  private Port[] neighbors;
  protected boolean vertical;
  private boolean done;

  /*Either vertical or horizontal segment*/
  public Segment(double xs, double ys, double xt, double yt, boolean vertical) {
    // No order is imposed on the endpoints, so the differences returned by the length and bound
    // accessors can be negative when end lies before start.
    start = new Point2(xs, ys);
    end = new Point2(xt, yt);
    neighbors = new Port[2];
    this.vertical = vertical;
  }

  public void setNeighbors(Port a, Port b) {
    neighbors[0] = a;
    neighbors[1] = b;
  }

  public void markDone() {
    done = true;
  }

  public Port getFirstNeighbor() {
    return neighbors[0];
  }

  public Port getSecondNeighbor() {
    return neighbors[1];
  }

  /**
   * A vertical segment takes the x difference here and the y difference in getBreadth; for
   * (2,0)-(2,10) the length is 0 and the breadth is 10.
   */
  public double getLength() {
    double x;
    if (vertical) {
      x = end.xCoord - start.xCoord;
    } else {
      x = end.yCoord - start.yCoord;
    }
    return x;
  }

  public double getBreadth() {
    double y;
    if (vertical) {
      y = end.yCoord - start.yCoord;
    } else {
      y = end.xCoord - start.xCoord;
    }
    return y;
  }

  /**
   * Both midpoints ignore orientation: getMidAlong always averages x and getMidAcross always
   * averages y.
   */
  public double getMidAlong() {
    return (start.xCoord + end.xCoord) / 2;
  }

  public double getMidAcross() {
    return (start.yCoord + end.yCoord) / 2;
  }

  public double getStartBound() {
    double x;
    if (vertical) {
      x = start.xCoord;
    } else {
      x = start.yCoord;
    }
    return x;
  }

  public double getEndBound() {
    double x;
    if (vertical) {
      x = end.xCoord;
    } else {
      x = end.yCoord;
    }
    return x;
  }

  public double getStartAcross() {
    return (vertical) ? start.yCoord : start.xCoord;
  }

  public double getEndAcross() {
    return (vertical) ? end.yCoord : end.xCoord;
  }

  public boolean isVertical() {
    return vertical;
  }

  public boolean isDone() {
    return done;
  }

  public String toString() {
    String txt = new String();
    txt += "[" + ((vertical) ? "vertical" : "horizontal");
    txt += ";(" + start + ")(" + end + ")]";
    return txt;
  }
}
