/*
 * A mutable rectangle that holds a node's top-left origin and size and returns them unchanged
 * through the NodeGeometry getters.
 */
package app.layout;

import app.path.NodeBox;
import app.path.Point2;

/**
 * Implements {@link NodeGeometry} to provide an explicit geometric layout 
 * for a node.
 */
public class MutableRect implements NodeGeometry {

  public MutableRect() {
  }
  public MutableRect(NodeGeometry geom) {
    this(geom.getX(), geom.getY(), geom.getWidth(), geom.getHeight());
  }
  public MutableRect(double x, double y, double w, double h) {
    originX = x;
    originY = y;
    width   = w;
    height  = h;
  }
  public MutableRect(Point2 origin, NodeBox bbox) {
	  this(origin.xCoord, origin.yCoord, bbox.width, bbox.height);
  }

  /**
   * Stores x and y directly as the top-left origin.
   */
  public void setCenter(double x, double y) {
    originX = x;
    originY = y;
  }
  /**
   * Centers the rectangle on x and y using the current size, so setSize must be called first; e.g.
   * width 10 and height 4 centered at 20,20 gives origin 15,18.
   */
  public void setCenter2(double x, double y) {
    originX = x - width / 2.0d;
    originY = y - height / 2.0d;
  }
  public void setSize(double w, double h) {
    width = w;
    height = h;
  }

  @Override
	public double getHeight() {
    return height;
  }
  @Override
	public double getWidth() {
    return width;
  }
  @Override
	public double getX() {
    return originX;
  }
  @Override
	public double getY() {
    return originY;
  }

  protected double originX, originY;
  protected double width, height;
}
