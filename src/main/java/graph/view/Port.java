package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import graph.view.GraphException;

/**
 * A {@link Port} describes one end of an edge as an offset from the center of
 * the adjacent node's view. It may be owned by an {@link EdgeRealizer}.
 */
public class Port
{
    protected double offsetX;
    protected double offsetY;
    protected EdgeRealizer owner;
    /**
     * Shared by all ports and changed while painting, so painting must stay on one thread.
     */
    private static final Rectangle2D.Double HANDLE_BOUNDS = new Rectangle2D.Double(0, 0, 6, 6);

    /**
     * The default constructor, represents a port on the center of a node
     * 
     */
    public Port()
    {
        this(0, 0);
    }

    /**
     * Create a new port with the specified offset from the center of the node
     * 
     */
    public Port(double offsetX, double offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * copy constructor
     */
    public Port(Port p)
    {
        this(p.offsetX, p.offsetY);
    }

    /**
     * Returns a copy of this port, without an owner.
     */
    public Port copy()
    {
        return new Port(offsetX,  offsetY);
    }
    
    /**
     * Creates a port with the offset described as rotation by 90 degrees.
     * @return a port with an offset rotated by 90 degrees.
     */
    public Port flipped()
    {
        // Maps (x, y) to (y, -x); e.g. (3, 4) becomes (4, -3).
        return new Port(getOffsetY(), -getOffsetX());
    }

    /**
     * Register an edge realizer
     */
    void setOwner(EdgeRealizer owner)
    {
        this.owner = owner;
    }

    /**
     * Returns the owner of this port.
     * @return the <code>EdgeRealizer</code> connected to this port or <b>null</b>
     * if there is none.
     */
    public EdgeRealizer getOwner()
    {
        return owner;
    }

    /**
     * Computes the intersection of the given line with the outline of the
     * given node view.
     * @param nodeView
     *            the node view whose boundary is intersected
     * @param lineBaseX
     *            the x-location of the line's starting point
     * @param lineBaseY
     *            the y-location of the line's starting point
     * @param lineHeadX
     *            the x-location of the line's end
     * @param lineHeadY
     *            the y-location of the line's end
     * @param intersection
     *            a mutable {@link Point2D} object that receives the
     *            intersection point
     * @return <code>true</code>, if there is an intersection, <code>false
     *         </code> otherwise
     */
    public boolean findIntersection(AbstractNodeView nodeView, double lineBaseX, double lineBaseY, 
            double lineHeadX, double lineHeadY, Point2D intersection)
    {
        return nodeView.findBoundaryPoint(lineBaseX, lineBaseY, lineHeadX, lineHeadY, intersection);
    }

    /**
     * Paints a handle at the port location while the owner is selected.
     * 
     * @param g
     *            the graphics device to draw this port's graphical
     *            representation
     * @param nodeView
     *            for computing the port's absolute location correctly, the node
     *            view needs to be handed along
     */
    public void paint(Graphics2D g, AbstractNodeView nodeView)
    {
        // Requires an owner; a port without an owner fails here.
        if (owner.isSelected()) {
            // Centers the 6 x 6 handle on the absolute port location.
            HANDLE_BOUNDS.x = getAbsoluteX(nodeView) - 3;
            HANDLE_BOUNDS.y = getAbsoluteY(nodeView) - 3;
            g.setColor(Color.black);
            g.fill(HANDLE_BOUNDS);
        }
    }

    protected void invalidateOwner()
    {
        if (owner != null)
        {
            owner.invalidate();
        }
    }

    /**
     * Decides, whether the given coordinates lie inside this port's handle
     * while the owner is selected.
     * @param x
     *            the x-coordinate of the checked location
     * @param y
     *            the y-coordinate of the checked location
     * @return <code>true</code>, if the specified location is contained in
     *         this port's handle
     */
    public boolean containsPoint(double x, double y)
    {
      if (owner.isSelected()) {
        AbstractNodeView nodeView;
        // Takes the node view at this port's end of the owner.
        if (owner.getSourcePort() == this)
            nodeView = owner.getSourceRealizer();
        else
            nodeView = owner.getTargetRealizer();
        double ax = getAbsoluteX(nodeView);
        double ay = getAbsoluteY(nodeView);
        
        // Hit area is the 6 x 6 square around the port, bounds included.
        return ax - 3 <= x && ax + 3 >= x && ay - 3 <= y && ay + 3 >= y;
      }
      return false;
    }

    /**
     * Adds this port to the given bounds.
     */
    public void addBounds(Rectangle2D bounds, AbstractNodeView nodeView)
    {
        bounds.add(getAbsoluteX(nodeView), getAbsoluteY(nodeView));
    }

    public double getOffsetX()
    {
        return offsetX;
    }

    public double getOffsetY()
    {
        return offsetY;
    }

    public double getAbsoluteX(AbstractNodeView nodeView)
    {
        return nodeView.getCenterX() + offsetX;
    }

    public double getAbsoluteY(AbstractNodeView nodeView)
    {
        return nodeView.getCenterY() + offsetY;
    }

    public void setOffsetX(double x)
    {
        // The owner is invalidated before the new offset is stored.
        invalidateOwner();
        this.offsetX = x;
    }

    public void setOffsetY(double y)
    {
        invalidateOwner();
        this.offsetY = y;
    }

    public void setOffset(double x, double y)
    {
        invalidateOwner();
        this.offsetX = x;
        this.offsetY = y;
    }

    public void writeData(ObjectOutputStream outputStream) throws IOException
    {
        // Writes format 1: the format byte, then both offsets as floats, so precision beyond float
        // is lost.
        outputStream.writeByte(1);
        outputStream.writeFloat((float) offsetX);
        outputStream.writeFloat((float) offsetY);
    }

    public void readData(ObjectInputStream inputStream) throws IOException, ClassNotFoundException
    {
        switch (inputStream.readByte())
        {
            // Format 0 has one extra byte before the offsets, which is read and skipped.
            case 0 :
                inputStream.readByte();
                offsetX = inputStream.readFloat();
                offsetY = inputStream.readFloat();
                break;

            case 1 :
                offsetX = inputStream.readFloat();
                offsetY = inputStream.readFloat();
                break;

            default :
                // Any other format byte fails the read.
                throw new GraphException();
        }

    }

    public String toString()
    {
        return new StringBuffer().append("Port").append(": (").append(
                getOffsetX()).append(',').append(getOffsetY()).append(')').toString();
    }
}
