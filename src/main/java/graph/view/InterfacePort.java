package graph.view;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.Icon;

import graph.view.GraphException;

/**
 * Port that may draw an icon at the edge end point, shifted outward from the node boundary.
 */
public class InterfacePort extends Port
{

	Icon icon = null;

	/**
	 * Half of the shift applied in findIntersection; paint and containsPoint subtract it to center
	 * the icon between the boundary and the shifted end point.
	 */
	float offsetX2, offsetY2;

	public InterfacePort()
	{	}

	/**
	 * Constructor
	 * @param icon  the icon
	 */
	public InterfacePort(Icon icon)
	{
		this.icon = icon;
	}

	/**
	 * Copy constructor for ports.
	 * @param p   the port which serves as the template
	 */
	public InterfacePort(Port p)
	{
		super(p);
		if(p instanceof InterfacePort)
		{
			icon = ((InterfacePort) p).icon;
		}
	}

	/**
	 * Called to make a copy of this port descriptor.
	 */
	public Port copy()
	{
		return new InterfacePort(this);
	}

	/**
	 * Sets the icon of this port.
	 */
	public void setIcon(Icon icon)
	{
		this.icon = icon;
		invalidateOwner();
	}

	/**
	 * Returns the icon of this port.
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Adds the bounding box of this port to the Rectangle2D BB.
	 * @param BB  enclosing bounding box
	 * @param np  the node realizer owning this port
	 */
	public void addBounds(Rectangle2D BB, AbstractNodeView np)
	{
		double w = getWidth();
		double h = getHeight();
		double x = getAbsoluteX(np) - w / 2;
		double y = getAbsoluteY(np) - h / 2;
		BB.add(x, y);
		BB.add(x + w, y + h);
		BB.add(x, y + h);
		BB.add(x + w, y);
	}

	/**
	 * Computes the boundary point of the node and moves it by the port size
	 * towards <code>(px,py)</code>. Half of that shift is stored in
	 * offsetX2 and offsetY2.
	 *
	 * @param np the node realizer owning this port
	 * @param lx x-coordinate of a point in the <i>interior</i> of the node's shape
	 * @param ly y-coordinate of a point in the <i>interior</i> of the node's shape
	 * @param px x-coordinate of a point defining the line
	 * @param py y-coordinate of a point defining the line
	 * @param intersection a storage point for the intersection point computed by this method
	 * @return true if there is an intersection point, false if no intersection could be found
	 */
	public boolean findIntersection(AbstractNodeView np, double lx, double ly, double px, double py, Point2D intersection)
	{
		if(np.findBoundaryPoint(lx, ly, px, py, intersection))
		{
			// The end point moves by the larger icon side: a 16 by 10 icon on a horizontal line
			// moves it 16 units toward (px,py), and the offset becomes 8.
			double dia = Math.max(getWidth(), getHeight());
			double dx = px - intersection.getX();
			double dy = py - intersection.getY();
			double dist = dx * dx + dy * dy;
			// If (px,py) is on the boundary there is no direction, so the point stays put and the
			// previous offsets are kept.
			if(dist > 0d)
			{
				dist = Math.sqrt(dist);
				double scx = ((double) dx) * dia / dist;
				double scy = ((double) dy) * dia / dist;
				intersection.setLocation(intersection.getX() + scx, intersection.getY() + scy);
				offsetX2 = (float) (scx / 2d);
				offsetY2 = (float) (scy / 2d);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public void paint(Graphics2D gfx, AbstractNodeView np)
	{
		if(icon != null)
		{
			Point2D pt;
			if(owner.getSourcePort() == this)
			{
				pt = owner.getSourcePoint2();
			}
			else
			{
				pt = owner.getTargetPoint2();
			}
			icon.paintIcon(null, gfx, (int) (pt.getX() - getWidth() / 2 - offsetX2), (int) (pt.getY() - getHeight() / 2 - offsetY2));

			// Bidirectional edges also get the superclass painting besides the icon.
			if(owner.isBidirectional())
			{
				super.paint(gfx, np);
			}
		}
		else
		{
			super.paint(gfx, np);
		}
	}

	/**
	 * Without an icon the port counts as 1 by 1.
	 */
	double getWidth()
	{
		if(icon != null)
			return icon.getIconWidth();
		else
			return 1;
	}

	double getHeight()
	{
		if(icon != null)
			return icon.getIconHeight();
		else
			return 1;
	}

	/**
	 * Tests whether this port currently contains the world coordinate
	 * x,y.
	 *
	 */
	public boolean containsPoint(double x, double y)
	{
		Point2D pt;
		if(owner.getSourcePort() == this)
		{
			pt = owner.getSourcePoint2();
		}
		else
		{
			pt = owner.getTargetPoint2();
		}
		double cx = pt.getX() - offsetX2;
		double cy = pt.getY() - offsetY2;
		// First tests the icon box around the shifted end point; for bidirectional edges it also
		// tests the box at the port's own position on the node.
		if((cx - getWidth() / 2 <= x) && (cx + getWidth() / 2 >= x) && (cy - getHeight() / 2 <= y) && (cy + getHeight() / 2 >= y))
		{
			return true;
		}
		if(owner.isBidirectional())
		{
			AbstractNodeView realizer;
			if(owner.getSourcePort() == this)
			{
				realizer = owner.getSourceRealizer();
			}
			else
			{
				realizer = owner.getTargetRealizer();
			}
			cx = getAbsoluteX(realizer);
			cy = getAbsoluteY(realizer);
			return (cx - getWidth() / 2 <= x) && (cx + getWidth() / 2 >= x) && (cy - getHeight() / 2 <= y) && (cy + getHeight() / 2 >= y);
		}
		return false;
	}

	/**
	 * Serialization of this descriptor.
	 */
	public void writeData(ObjectOutputStream out) throws IOException
	{
		out.writeByte(0);
		super.writeData(out);
		// Icons that are not Serializable are dropped; after reading, such a port has no icon.
		if(icon != null && icon instanceof Serializable)
		{
			out.writeBoolean(true);
			out.writeObject(icon);
		}
		else
		{
			out.writeBoolean(false);
		}
	}

	/**
	 * Deserialization of this descriptor.
	 */
	public void readData(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Accepts only format 0, matching writeData; any other byte throws.
		switch(in.readByte())
		{
			case 0:
				super.readData(in);
				if(in.readBoolean())
				{
					icon = (Icon) in.readObject();
				}
				break;
			default:
				throw new GraphException();
		}
	}

	public String toString()
	{
		return "InterfacePort: (" + getOffsetX() + ',' + getOffsetY() + ')';
	}
}
