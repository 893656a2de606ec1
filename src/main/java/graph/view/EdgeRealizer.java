package graph.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import y.slotmap.Edge;
import y.slotmap.ListCell;
import app.layout.PathLayoutData;
import graph.view.ClassNames;
import graph.view.GraphException;
import app.path.LabelInfo;
import app.path.Point2;

public abstract class EdgeRealizer implements PathLayoutData
{
	/**
	 * Visibility and path validity are independent bits of flags.
	 */
	private final static int VISIBLE_FLAG = 1;
	private final static int PATH_VALID_FLAG = 1 << 1;

	private boolean pathDirty;
	private int flags;
	private Edge edge;
	private Color lineColor;
	private LineStyle lineStyle;
	private ArrowType sourceArrow;
	private ArrowType targetArrow;
	private ArrayList labels;
	private byte lineType;
	private boolean selected;
	private Port sourcePort;
	private Port targetPort;
	private float pathStartX;
	private float pathStartY;
	private float pathEndX;
	private float pathEndY;
	private boolean smoothed;

	private static Color defaultLineColor = Color.orange;
	private static LineStyle selectionStroke = LineStyle.SOLID_WIDTH_5;
	private static Color bendColor = Color.green;
	protected BendList bends;
	protected GeneralPath path;
	private final static Ellipse2D.Double bendShape = new Ellipse2D.Double(0, 0,
		6, 6);

	Rectangle2D.Float bounds = null;

	public EdgeRealizer()
	{
		initFlags();
		this.lineColor = Color.black;
		this.lineStyle = LineStyle.SOLID_WIDTH_1;
		this.sourceArrow = ArrowType.NONE;
		this.targetArrow = ArrowType.NONE;
		// The label list must exist before setSourcePort, because invalidate walks the labels.
		this.labels = new ArrayList(1);
		setSourcePort(new Port());
		setTargetPort(new Port());
	}

	public EdgeRealizer(EdgeRealizer config)
	{
		// initFlags creates the bend list and path that addBend below relies on.
		initFlags();
		this.lineColor = config.getLineColor();
		this.lineStyle = config.getLineStyle();
		this.targetArrow = config.getTargetArrow();
		this.sourceArrow = config.getSourceArrow();
		int i, n = config.getLabelCount();
		this.labels = new ArrayList(n);
		for(i = 0; i < n; i++)
			addLabel((EdgeLabel)config.getLabel(i).clone());

		Bend b;
		BendCursor bc = config.bendCursor();
		while (bc.ok())
		{
			b = addBend(bc.bend().getX(), bc.bend().getY());
			// addBend may return null. In that case the selection state of that bend is not
			// carried over.
			if (b != null)
				b.setSelected(bc.bend().isSelected());
			bc.next();
		}

		// Port copies are passed to setSourcePort and setTargetPort, which make this realizer
		// their owner.
		setSourcePort(config.getSourcePort().copy());
		setTargetPort(config.getTargetPort().copy());
		this.selected = config.isSelected();
		setVisible(config.isVisible());
		this.smoothed = config.smoothed;
		pathDirty = true;
	}

	public EdgeRealizer copy()
	{
		return copyInto(this);
	}

	public abstract EdgeRealizer copyInto(EdgeRealizer config);

	private void initFlags()
	{
		// A new realizer starts visible, with PATH_VALID_FLAG cleared and pathDirty set, so the
		// first paint or query builds the path.
		this.flags = VISIBLE_FLAG;
		this.path = new GeneralPath(GeneralPath.WIND_NON_ZERO, 2);
		this.bends = new BendList();
		this.pathDirty = true;
	}

	protected void setEdge(Edge edge)
	{
		this.edge = edge;
		invalidate();
	}

	public AbstractNodeView getSourceRealizer()
	{
		// Needs the edge to be set and its graph to be a Graph2D. An unattached realizer throws
		// here, and so does any paint or query that reaches this call.
		return ((Graph2D)edge.getGraph()).getRealizer(edge.source());
	}

	public AbstractNodeView getTargetRealizer()
	{
		return ((Graph2D)edge.getGraph()).getRealizer(edge.target());
	}

	/** Return the edge this realizer belongs to. */
	public Edge getEdge()
	{
		return edge;
	}

	Graph2D getGraph()
	{
		if (edge != null)
			return (Graph2D)edge.getGraph();
		return null;
	}

	public void setPorts(final Port sourcePort, final Port targetPort)
	{
		setSourcePort(sourcePort);
		setTargetPort(targetPort);
	}

	public void setSourcePort(final Port port)
	{
		port.setOwner(this);
		this.sourcePort = port;
		invalidate();
	}

	public void setTargetPort(final Port port)
	{
		port.setOwner(this);
		this.targetPort = port;
		invalidate();
	}

	public Port getSourcePort()
	{
		return sourcePort;
	}

	public Port getTargetPort()
	{
		return targetPort;
	}

	public abstract Bend insertBend(double x, double y, final Bend cursor,
									int direction);

	public abstract void moveBend(Bend source, Bend target, int direction);

	public abstract Bend newBend(double x, double y);

	public abstract Bend cloneBend(final Bend bend);

	public void setBendPosition(final Bend bend, double x, double y)
	{}

	public Bend addBend(double x, double y)
	{
		return insertBend(x, y, getLastBend(), 0);
	}

	public int indexOfBend(final Bend bend)
	{
		return bends.indexOf(bend);
	}

	public int getBendCount()
	{
		return bends.size();
	}

	public Bend getBend(int idx)
	{
		return (Bend)bends.elementAt(idx);
	}

	public BendCursor bendCursor()
	{
		return bends.bends();
	}

	public Bend getFirstBend()
	{
		if (bends.size() == 0)
		{
			return null;
		}
		else
		{
			return (Bend)bends.first();
		}
	}

	public Bend getLastBend()
	{
		if (bends.size() == 0)
		{
			return null;
		}
		else
		{
			return (Bend)bends.last();
		}
	}

	public int getHitOffset()
	{
		return 0;
	}

	public void clearBends()
	{
		bends.clear();
		invalidate();
	}

	public Bend removeBend(final Bend bend)
	{
		bends.remove(bend);
		invalidate();
		return bend;
	}

	/** Return the point with the specified index. */
	public Point2 getPoint(int idx)
	{
		Bend b = getBend(idx);
		return b != null ? new Point2(b.getX(), b.getY()) : null;
	}

	/** Return the number of points in this realizer. */
	public int getPointCount()
	{
		return getBendCount();
	}

	/** Return the source point of this realizer. */
	public Point2 getSourcePoint()
	{
		Port p = getSourcePort();
		return new Point2(p.getOffsetX(), p.getOffsetY());
	}

	/** Return the target point of this realizer */
	public Point2 getTargetPoint()
	{
		Port p = getTargetPort();
		return new Point2(p.getOffsetX(), p.getOffsetY());
	}

	/** Sets the offset of the source port to the given point. */
	public void setSourcePoint(final Point2 point)
	{
		getTargetRealizer();
		getSourcePort().setOffset(point.getXCoord(), point.getYCoord());
	}

	/** Sets the offset of the target port to the given point. */
	public void setTargetPoint(final Point2 point)
	{
		getSourceRealizer();
		getTargetPort().setOffset(point.getXCoord(), point.getYCoord());
	}

	/** Set the point with the specified index. */
	public void setPoint(int idx, double x, double y)
	{
		Bend b = getBend(idx);
		if (b != null)
		{
			b.setLocation(x, y);
		}
	}

	/** Adds a bend at the given position. */
	public void addPoint(double x, double y)
	{
		addBend(x, y);
	}

	/** Remove all bends currently defined for this realizer. */
	public void clearPoints()
	{
		clearBends();
	}

	/** 
	 * Paints the edge as straight lines from the source port over the bends
	 * to the target port.
	 */
	public void paintDirect(final Graphics2D gfx)
	{
		if (!isVisible())
		{
			return;
		}

		// Selected edges use the shared selection color. An unselected edge with no line color
		// draws nothing. Coordinates are truncated to int, and the cached path is not used.
		if (isSelected())
		{
			gfx.setColor(
				defaultLineColor);
		}
		else
		{
			Color lc = getLineColor();
			if (lc != null)
			{
				gfx.setColor(lc);
			}
			else
			{
				return;
			}
		}

		Bend bh2;
		ListCell lc2;

		AbstractNodeView nr = getSourceRealizer();
		double a;
		a = sourcePort.getAbsoluteX(nr);
		double a2 = sourcePort.getAbsoluteY(nr);
		double b;

		for (lc2 = bends.firstCell(); lc2 != null; lc2 = lc2.getNext())
		{
			bh2 = (Bend)lc2.getValue();
			b = bh2.getX();
			double b2 = bh2.getY();
			gfx.drawLine((int)a, (int)a2, (int)b, (int)b2);
			a = b;
			a2 = b2;
		}

		nr = getTargetRealizer();
		b = targetPort.getAbsoluteX(nr);
		double b2 = targetPort.getAbsoluteY(nr);
		gfx.drawLine((int)a, (int)a2, (int)b, (int)b2);
	}

	/**
	 * Paints the edge realizer on the specified graphics context.
	 */
	public void paint(Graphics2D gfx)
	{
		if ((flags & VISIBLE_FLAG) == 0)
		{
			return;
		}

		if (isPathDirty())
		{
			updatePathCache();
		}

		if ((flags & PATH_VALID_FLAG) == 0)
		{
			return;
		}
		Color origColor = gfx.getColor();
		Stroke origStroke = gfx.getStroke();
		GeneralPath path = this.path;
		if (isSelected())
		{
			gfx.setColor(defaultLineColor);
			// A selected edge gets a highlight stroke drawn under the normal line. When the line
			// is at least as wide as the selection stroke, the highlight is the line width plus 4,
			// so a band still shows on both sides; otherwise the fixed selection stroke is used.
			// The difference is truncated to int first, so a 4.5 wide line against a 5 wide
			// selection stroke gives 0 and takes an 8.5 wide stroke.
			if ((int)(lineStyle.getLineWidth() - selectionStroke.getLineWidth())
				>= 0)
			{
				gfx.setStroke
					(new BasicStroke(
						lineStyle.getLineWidth() + 4,
						BasicStroke.CAP_SQUARE,
						BasicStroke.JOIN_BEVEL));
			}
			else
			{
				gfx.setStroke(selectionStroke);
			}
			gfx.draw(path);
		}
		// A null line color skips the line and the arrows, but labels, ports and bends are still
		// painted.
		if (lineColor != null)
		{
			gfx.setColor(lineColor);
			gfx.setStroke(lineStyle);
			gfx.draw(path);
			paintArrows(gfx);
		}

		paintLabels(gfx);
		paintPorts(gfx);

		if (isSelected())
		{
			paintBends(gfx);
		}
		// Bends marked as selected are painted even when the edge itself is not selected.
		paintSelectedBends(gfx);

		gfx.setStroke(origStroke);
		gfx.setColor(origColor);
	}

	protected void paintBends(Graphics2D g)
	{
		g.setStroke(LineStyle.SOLID_WIDTH_1);

		if (getBendCount() > 0)
		{
			Bend bend;
			for (BendCursor bc = bends.bends(); bc.ok();
				 bc.next())
			{
				bend = bc.bend();

				g.setColor(bendColor);
				// bendShape is one shared 6 by 6 ellipse, moved by -3 so that it centres on the
				// bend. A bend at (100, 50) is drawn at (97, 47).
				bendShape.x = bend.getX() - 3;
				bendShape.y = bend.getY() - 3;
				g.fill(bendShape);
				g.setColor(Color.darkGray);
				g.draw(bendShape);
			}
		}
	}

	protected void paintSelectedBends(Graphics2D g)
	{
		for (ListCell lc = bends.firstCell(); lc != null; lc = lc.getNext())
		{
			Bend b = (Bend)lc.getValue();
			if (b.isSelected())
			{
				b.paint(g);
			}
		}
	}

	protected void paintPorts(Graphics2D g)
	{
		sourcePort.paint(g, getSourceRealizer());
		targetPort.paint(g, getTargetRealizer());
	}


	protected void paintArrows(final Graphics2D g)
	{
		if (sourceArrow == ArrowType.NONE
				&& targetArrow == ArrowType.NONE)
		{
			return;
		}

		PathIterator pit = path.getPathIterator(null);
		float px1;
		float py1;
		// updatePathCache fills the same array, so nothing stored in it survives a call to that
		// method.
		final float coords[] = RenderHintManager.matrixValues;

		// Reads the first two path points. paint only calls this while PATH_VALID_FLAG is set,
		// which needs at least two path elements. Only coords 0 and 1 of each segment are used.
		pit.currentSegment(coords);
		pit.next();

		px1 = coords[0];
		py1 = coords[1];

		pit.currentSegment(coords);
		pit.next();

		// Arrow size grows with line width at one eighth of the rate. Width 1 keeps scale 1, width
		// 3 gives 1.25 and width 9 gives 2.
		double delta = getLineStyle().getLineWidth();
		if (delta !=1.0)
		{
			delta = 1 + (delta - 1) / 8.0;
		}
		
		final AffineTransform rot = RenderHintManager.scratchTransform;

		if(sourceArrow != ArrowType.NONE)
		{
			//draw arrow
			double dx = px1 - coords[0];
			double dy = py1 - coords[1];
		
			final double l = Math.sqrt(dx * dx + dy * dy);
			// A zero length first segment has no direction, so the arrow is skipped instead of
			// dividing by zero.
			if(l > 0.0)
			{
				dx /= l;
				dy /= l;

				// The transform maps the x axis onto the unit direction and moves the origin to
				// the path start, so an arrow shape defined along +x points away from the path.
				// With a start at (0,0) and a next point at (10,0), dx is -1 and the arrow faces
				// left.
				rot.setTransform(dx, dy, -dy, dx, px1, py1);
				if (delta !=1)
				{
					rot.scale(delta,delta);
				}
				sourceArrow.paint(g, rot);
			}
		}
		
		if(targetArrow != ArrowType.NONE)
		{
			//draw arrow
			while (!pit.isDone())
			{
				px1 = coords[0];
				py1 = coords[1];
				pit.currentSegment(coords);
				pit.next();
			}
			// The direction runs from the second to last point to the last one, so the target
			// arrow points out of the path end.
			double dx = coords[0] - px1;
			double dy = coords[1] - py1;
		
			final double l = Math.sqrt(dx * dx + dy * dy);
			if(l > 0.0)
			{
				dx /= l;
				dy /= l;

				rot.setTransform(dx, dy, -dy, dx, coords[0], coords[1]);
				if (delta !=1)
				{
					rot.scale(delta,delta);
				}

				targetArrow.paint(g, rot);
			}
		}
	}

	protected void paintLabels(final Graphics2D g)
	{
		// Labels with empty text and no icon are not painted.
		for (int i = labels.size() - 1; i >= 0; i--)
		{
			final EdgeLabel l = getLabel(i);
			if (l.isVisible()
					&& (l.getText().length() != 0
						|| l.getIcon() != null))
			{
				l.paint(g);
			}
		}
	}

	/** Updates the internal paths to reflect the cached points. */
	protected abstract void updatePath();

	/**  Updates path cache and other cached values. */
	protected final void updatePathCache()
	{
		// Cached bounds depend on the path, so they are dropped before the path is rebuilt.
		bounds = null;

		updatePath();

		PathIterator pit = path.getPathIterator(null);

		final float coords[] = RenderHintManager.matrixValues;
		boolean validPath = true;

		// A path counts as valid only with a first element and at least one more. An empty path or
		// a lone start point leaves PATH_VALID_FLAG cleared, and paint then draws nothing.
		if (pit.isDone())
		{
			validPath = false;
		}
		else
		{
			pit.currentSegment(coords);
			pathStartX = coords[0];
			pathStartY = coords[1];
			pit.next();

			if (pit.isDone())
			{
				validPath = false;
			}
			else
			{
				do //find end point
				{
					pit.currentSegment(coords);
					pit.next();
				}
				while (!pit.isDone());

				// The end point is taken from coords 0 and 1 of the last path element.
				pathEndX = coords[0];
				pathEndY = coords[1];
			}
		}

		if (validPath)
		{
			flags |= PATH_VALID_FLAG;
		}
		else
		{
			// Without a usable path, start and end fall back to the absolute port positions on the
			// end node realizers, so getSourcePoint2 and getTargetPoint2 still return positions.
			flags &= ~PATH_VALID_FLAG;

			Port tgtPort = getTargetPort(); //tgt port 
			pathEndX = (float)tgtPort.getAbsoluteX(getTargetRealizer());
			pathEndY = (float)tgtPort.getAbsoluteY(getTargetRealizer());

			Port srcPort = getSourcePort(); //src port
			pathStartX = (float)srcPort.getAbsoluteX(getSourceRealizer());
			pathStartY = (float)srcPort.getAbsoluteY(getSourceRealizer());
		}
		// Cleared only after all cached end points are set, so later queries reuse them until the
		// next invalidate.
		pathDirty = false;
	}

	/** Return the start point of the path of this realizer. */
	public Point2D getSourcePoint2()
	{
		if (isPathDirty())
		{
			updatePathCache();
		}
		return new Point2D.Float(pathStartX, pathStartY);
	}

	/** Return the end point of the path of this realizer. */
	public Point2D getTargetPoint2()
	{
		if (isPathDirty())
		{
			updatePathCache();
		}
		return new Point2D.Float(pathEndX, pathEndY);
	}

	public boolean isSmoothed()
	{
		return smoothed;
	}

	public void setSmoothed(boolean smoothed)
	{
		if (smoothed != this.smoothed)
		{
			this.smoothed = smoothed;
		}
	}


	/**
	 * Returns the current color of this edge realizer.
	 * @return the current color of this edge realizer.
	 */
	public Color getLineColor()
	{
		return lineColor;
	}

	/**
	 * Sets the color of this edge realizer.
	 * @param lineColor the new color of this edge realizer.
	 */
	public void setLineColor(Color lineColor)
	{
		this.lineColor = lineColor;
	}

	/**
	 * Sets the default color for all edge realizers for rendering selected edge realizers.
	 * @param color default color for selected edge realizers.
	 */
	public static void setDefaultLineColor(Color color)
	{
		defaultLineColor = color;
	}

	/**
	 * Sets the rendering color for drawing edge bends.
	 * @param color rendering color for drawing edge bends.
	 */
	public static void setBendColor(Color color)
	{
		bendColor = color;
	}

	/**
	 * Return the color in which bends are painted.
	 * @return the color in which bends are painted.
	 * @see #setBendColor
	 */
	public static Color getBendColor()
	{
		return bendColor;
	}

	/**
	 * Return the color in which selected edges are painted.
	 * @return the color in which selected edges are painted.
	 * @see #setDefaultLineColor
	 */
	public static Color getDefaultLineColor()
	{
		return defaultLineColor;
	}


	/**
	 * Returns the current line style of this edge realizer.
	 * @return the current line style of this edge realizer.
	 */
	public LineStyle getLineStyle()
	{
		return lineStyle;
	}

	/**
	 * Sets the line style of this edge realizer.
	 * @param lineStyle the new line style of this edge realizer.
	 */
	public void setLineStyle(LineStyle lineStyle)
	{
		this.lineStyle = lineStyle;
	}

	/**
	 * Sets the default stroke that is used to render selected edge realizers.
	 * @param stroke default stroke for selected edge realizers.
	 */
	public static void setSelectionStroke(LineStyle stroke)
	{
		selectionStroke = stroke;
	}

	/**
	 * Return the stroke that is used to render selected edges.
	 * @return the stroke that is used to render selected edges.
	 * @see #setSelectionStroke
	 */
	public static Stroke getSelectionStroke()
	{
		return selectionStroke;
	}


	/**
	 * Returns the current target arrow of this edge realizer.
	 * @return the current target arrow of this edge realizer.
	 */
	public ArrowType getTargetArrow()
	{
		return targetArrow;
	}

	/**
	 * Sets the target arrow style of this edge realizer.
	 * @param targetArrow the new target arrow of this edge realizer.
	 */
	public void setTargetArrow(ArrowType targetArrow)
	{
		this.targetArrow = targetArrow;
	}

	public ArrowType getTargetArrowType()
	{
		return targetArrow;
	}

	public void setTargetArrowStyle(ArrowType targetArrow)
	{
		this.targetArrow = targetArrow;
	}


	/**
	 * Gets the current source arrow of this edge realizer.
	 * @return the current source arrow of this edge realizer.
	 */
	public ArrowType getSourceArrow()
	{
		return sourceArrow;
	}

	/**
	 * Sets the source arrow style of this edge realizer.
	 * @param sourceArrow the new source arrow of this edge realizer.
	 */
	public void setSourceArrow(ArrowType sourceArrow)
	{
		this.sourceArrow = sourceArrow;
	}


	public void setLineType(byte lineType)
	{
		this.lineType = lineType;
	}

	public byte getLineType()
	{
		return lineType;
	}


	/**
	 * Toggles the visible state of this edge realizer.
	 * @param visible If true, the realizer will be displayed.
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			flags |= VISIBLE_FLAG;
		}
		else
		{
			flags &= ~VISIBLE_FLAG;
		}
	}

	/**
	 * Determines whether this edge realizer is displayed.
	 * @return true if the edge realizer is currently visible,
	 * false otherwise.
	 */
	public boolean isVisible()
	{
		return ((flags & VISIBLE_FLAG) == VISIBLE_FLAG);
	}

	/**
	 * Toggles the selected state of this edge realizer.
	 * Selected edges are rendered using the color that is set by
	 * {@link #setDefaultLineColor(Color)}.
	 * @param selected If true, the realizer will be displayed
	 * as a selected edge.
	 */
	public void setSelected(boolean selected)
	{
		if (selected != this.selected)
		{
			this.selected = selected;
			graph.view.Graph2D gv = getGraph();
			// The graph is notified only on a real change, and only while the realizer is attached
			// to one.
			if(gv != null)
				gv.selectionChanged((Object)getEdge());
		}
	}

	/**
	 * Determines whether this edge realizer is displayed as as selected edge.
	 * @return true if the edge realizer is currently selected,
	 * false otherwise.
	 */
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Invalidates the path of this edge realizer.
	 * All labels are invalidated as well.
	 */
	public void invalidate()
	{
		for (int i = labels.size() - 1; i >= 0; i--)
		{
			getLabel(i).invalidate();
		}
		// Bounds are dropped together with the path, so the next query rebuilds both.
		pathDirty = true;
		bounds = null;
	}

	/**
	 * Returns whether the path of this edge realizer is in an invalid
	 * state.
	 */
	protected boolean isPathDirty()
	{
		return pathDirty;
	}

	public GeneralPath getPath()
	{
		if (isPathDirty())
		{
			updatePathCache();
		}
		return path;
	}

	/**
	 * Adds a label to this edge realizer.
	 */
	public void addLabel(EdgeLabel label)
	{
		label.setRealizer(this); //tell label who his realizer is
		labels.add(label);
	}

	/**
	 * Removes the label of this edge realizer.
	 */
	public void removeLabel(EdgeLabel label)
	{
		labels.remove(label);
		pathDirty = true;
	}

	/**
	 * Returns the first label of this edge realizer. If no label has been
	 * added, a new, empty label is created.
	 * @return the first label of this edge realizer.
	 */
	public EdgeLabel getFirstLabel()
	{
		// Asking for the first label creates and attaches one when none exists, so getLabelText
		// and setLabelText always add a label to an empty realizer.
		if (getLabelCount() == 0)
		{
			addLabel(createLabel());
		}
		return getLabel(0);
	}

	/**
	 * Returns the number of labels of this edge realizer.
	 * @return the number of labels of this edge realizer.
	 */
	public int getLabelCount()
	{
		return labels.size();
	}

	/**
	 * Returns the label for the specified index.
	 * @return the label for the specified index.
	 */
	public EdgeLabel getLabel(int i)
	{
		return ((EdgeLabel)labels.get(i));
	}

	/**
	* Updates the text string of the first label of this edge realizer.
	* If no label has been added, a new empty label is created and its
	* text is set as specified.
	* @param text The new label text.
	*/
	public void setLabelText(String text)
	{
		getFirstLabel().setText(text);
	}

	/**
	 * Returns the text string of the first label of this edge realizer.
	 * @return the current label string.
	 */
	public String getLabelText()
	{
		return getFirstLabel().getText();
	}

	/**
	 * Creates a new default label for this edge realizer.
	 */
	public EdgeLabel createLabel()
	{
		return new EdgeLabel();
	}


	/**
	 * Returns whether the specified point will hit the edge realizer.
	 * @param x the x-coordinate of the test point.
	 * @param y the y-coordinate of the test point.
	 * @return true if the edge realizer will be hit, false otherwise.
	 */
	public boolean hitTest(double x, double y)
	{
		if (isPathDirty() || this.bounds == null)
		{
			updateBounds();
		}

		// The bounds are widened by 5 on every side, matching the 5 unit tolerance (squared
		// distance 25) of getSegmentIndexAt. Bounds at x 10 with width 20 accept x strictly
		// between 5 and 35.
		double x1 = this.bounds.x - 5.0f;
		double y1 = this.bounds.y - 5.0f;
		double x2 = x1 + this.bounds.width + 10.0;
		double y2 = y1 + this.bounds.height + 10.0;
		if (x > x1 && x < x2 && y > y1 && y < y2)
		{
			boolean value = (getSegmentIndexAt(x, y) > 0);
			if (value)
			{
				// A point within 5 units (squared distance under 25) of either path end does not
				// count as a hit on the edge.
				if (getSourcePoint2().distanceSq(x, y) < 25.0)
				{
					return false;
				}
				else if (getTargetPoint2().distanceSq(x, y) < 25.0)
				{
					return false;
				}

			}
			return value;
		}
		return false;
	}

	/**
	 * Returns the segment index of the segment to hit the specified point.
	 * Segments are counted from 1; 0 is returned if no segment is hit.
	 * @return the segment index of the segment to hit the specified point.
	 */
	public int getSegmentIndexAt(double x, double y)
	{
		final float[] coords = RenderHintManager.scratchFloats;

		if (isPathDirty())
		{
			updatePathCache();
		}

		PathIterator pit = path.getPathIterator(null);
		if (pit.isDone())
		{
			return 0;
		}

		pit.currentSegment(coords);
		pit.next();

		float cp1 = coords[0];
		float cp2 = coords[1];

		// Segment k joins the k-th and (k+1)-th path points, counted from 1. 0 means no hit, and
		// the first segment within 5 units wins.
		int segmentIndex = 1;
		while (!pit.isDone())
		{
			pit.currentSegment(coords);
			if (Line2D.ptSegDistSq(cp1, cp2, coords[0], coords[1], x, y) < 25.0)
			{
				return segmentIndex;
			}
			segmentIndex++;
			pit.next();
			cp1 = coords[0];
			cp2 = coords[1];
		}
		return 0;
	}

	/**
	 * Unions the bounding rectangle of this edge realizer with the specified rectangle.
	 * @param r the bounding rectangle to union with.
	 */
	public void unionBounds(Rectangle2D r)
	{
		if (isPathDirty() || this.bounds == null)
		{
			updateBounds();
		}

		Rectangle2D.union(r, this.bounds, r);
	}

	public boolean intersects(final Rectangle2D selectionRect, boolean includeLabels)
	{
		// The cached bounds reject early only while they match the current path. A stale or
		// missing cache falls through to the exact segment test.
		if (!isPathDirty() && this.bounds != null)
		{
			if (!this.bounds.intersects(selectionRect))
			{
				return false;
			}
		}
		if (isPathDirty())
		{
			updatePathCache();
		}

		PathIterator pit = path.getPathIterator(null);
		if (pit.isDone())
		{
			return false;
		}

		float[] coords = RenderHintManager.scratchFloats;
		pit.currentSegment(coords);
		pit.next();

		float cp1 = coords[0];
		float cp2 = coords[1];

		while (!pit.isDone())
		{
			pit.currentSegment(coords);
			if (selectionRect.intersectsLine(cp1, cp2, coords[0], coords[1]))
			{
				return true;
			}
			pit.next();
			cp1 = coords[0];
			cp2 = coords[1];
		}
		// Labels count only when visible and carrying text or an icon, the same rule paintLabels
		// and updateBounds use. getText must not return null here.
		if (includeLabels)
		{
			for (int i = getLabelCount() - 1; i >= 0; i--)
			{
				final EdgeLabel label = getLabel(i);
				if (label.isVisible()
						&& (label.getText().length() != 0
							|| label.getIcon() != null))
				{
					final LabelInfo info = label.getBox();
					if(selectionRect.intersects(info.x,
											 info.y, 
											info.width,
											info.height))
					{
						return true;
					}
				}
			}
		 }
		 return false;
	}

	/**
	 * Returns true if the edge realizer hits the rectangle r.
	 * While the path is dirty or no bounds are cached, the bends and the
	 * end points are tested first before the bounds are recomputed.
	 */
	public boolean intersectsRect(final Rectangle2D r)
	{
		// While the cache is stale, a bend or path end inside r returns true before the bounds are
		// rebuilt. getTargetPoint2 and getSourcePoint2 rebuild the path cache as a side effect.
		if (isPathDirty() || this.bounds == null)
		{
			if (bends.size() > 0)
			{
				Bend b = null;
				ListCell lc = null;
		
				for (lc = bends.firstCell(); lc != null; lc = lc.getNext())
				{
					b = (Bend)lc.getValue();
					if (r.contains(b.getX(), b.getY()))
					{
						return true;
					}
				}
			}
			if (r.contains(getTargetPoint2()))
			{
				return true;
			}
			if (r.contains(getSourcePoint2()))
			{
				return true;
			}
			updateBounds();
		}
		return this.bounds.intersects(r);
	}

	void updateBounds()
	{
		Point2D point = getTargetPoint2();

		// Seeding with a 1 by 1 rectangle at the target point keeps the bounds non-empty even when
		// the path has no extent.
		this.bounds = new Rectangle2D.Float(
			(float)point.getX(), (float)point.getY(), 1.0f, 1.0f);

		if (isPathDirty())
		{
			updatePathCache();
		}
		this.bounds.add(path.getBounds2D());

		double minX = this.bounds.getX();
		double maxX = minX + this.bounds.getWidth();
		double minY = this.bounds.getY();
		double maxY = minY + this.bounds.getHeight();

		// Label boxes widen the bounds, so hit tests and unions cover the labels too.
		for (int i = getLabelCount() - 1; i >= 0; i--)
		{
			final EdgeLabel label = getLabel(i);
			if (label.isVisible()
					&& (label.getText().length() != 0
						|| label.getIcon() != null))
			{
				final LabelInfo info = label.getBox();
				maxX = Math.max(info.x + info.width, maxX);
				minX = Math.min(info.x, minX);
				maxY = Math.max(info.y + info.height, maxY);
				minY = Math.min(info.y, minY);
			}
		}
		this.bounds.setFrame(minX, minY, maxX - minX, maxY - minY);
	}

	public void write(ObjectOutputStream out) throws IOException
	{

		int i;
		// Format version 6. The order of the fields below must match readStandardFormat, followed
		// by the visible and smoothed flags that read expects for version 6.
		out.writeByte(6);
		out.writeInt(bends.size());

		// bends
		BendCursor bc = bendCursor();
		while (bc.ok())
		{
			// Bend coordinates are narrowed to float, so read gets them back at float precision.
			out.writeFloat((float)bc.bend().getX());
			out.writeFloat((float)bc.bend().getY());
			bc.next();
		}

		// line properties
		out.writeObject(getLineColor());
		// Arrow type 0 marks an arrow stored by name. The name follows the type byte, and the
		// readers resolve it with forName.
		out.writeByte(getTargetArrow().getType());
		if (getTargetArrow().getType() == 0)
		{
			out.writeObject(getTargetArrow().getName());
		}
		out.writeByte(getSourceArrow().getType());
		if (getSourceArrow().getType() == 0)
		{
			out.writeObject(getSourceArrow().getName());
		}
		LineStyle.writeStyle(out, lineStyle);

		// Port classes are stored under a persistent name and recreated through newPort on read.
		// Each Port subclass therefore needs an accessible no-argument constructor.
		out.writeObject(ClassNames.toPersistentName(sourcePort.getClass().getName()));
		sourcePort.writeData(out);
		out.writeObject(ClassNames.toPersistentName(targetPort.getClass().getName()));
		targetPort.writeData(out);

		// labels
		out.writeInt(labels.size());
		for (i = 0; i < labels.size(); i++)
		{
			EdgeLabel label = getLabel(i);
			label.write(out);
		}
		out.writeBoolean(isVisible());
		out.writeBoolean(smoothed);
	}

	public void read(final ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		byte version = in.readByte();

		// Each version byte selects its own layout. Versions 5 and 6 extend version 4 with
		// trailing visible and smoothed flags, and any other value throws GraphException.
		switch (version)
		{
			case 0:
				readBaseFormat(in);
				break;
			case 1:
				readLegacyFormat(in);
				break;
			case 2:
				readPortFormat(in);
				break;
			case 3:
				readAltFormat(in);
				break;
			case 4:
				readStandardFormat(in);
				break;
			case 5:
				readStandardFormat(in);
				setVisible(in.readBoolean());
				break;
			case 6:
				readStandardFormat(in);
				setVisible(in.readBoolean());
				smoothed = in.readBoolean();
				break;
			default:
				throw new GraphException(version);
		}
	}

	private static Port newPort(String className)
		throws IOException, ClassNotFoundException, IllegalAccessException,
			InstantiationException
	{
		// The class is loaded without running its static initializers and is checked against Port
		// before any instance is made. A name for another type fails without being constructed.
		Class portClass = Class.forName(className, false,
			EdgeRealizer.class.getClassLoader());
		if (!Port.class.isAssignableFrom(portClass))
		{
			throw new GraphException("Could not construct Port!");
		}
		// An abstract class or a missing accessible no-argument constructor raises an exception
		// here, which the callers turn into GraphException.
		return (Port)portClass.newInstance();
	}

//internal binary formats

	void readStandardFormat(final ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// bends
		int i, n;
		// Bends are appended after any bends the realizer already has.
		n = in.readInt();
		for (i = 0; i < n; i++)
		{
			addBend(in.readFloat(), in.readFloat());
		}

		// line
		setLineColor((Color)in.readObject());

		byte arrowType;
		arrowType = in.readByte();
		if (arrowType != 0)
		{
			setTargetArrow(ArrowType.forType(arrowType));
		}
		else
		{
			setTargetArrow(ArrowType.forName((String)in.readObject()));
		}

		arrowType = in.readByte();
		if (arrowType != 0)
		{
			setSourceArrow(ArrowType.forType(arrowType));
		}
		else
		{
			setSourceArrow(ArrowType.forName((String)in.readObject()));
		}

		lineStyle = LineStyle.readStyle(in);

    //read ports for edge
    try
    {
    	// The fields are assigned first and then passed to setSourcePort and setTargetPort, which
    	// set the owner and invalidate the path.
    	sourcePort = newPort(ClassNames.fromPersistentName((String)in.readObject()));
			sourcePort.readData(in);
			setSourcePort(sourcePort);
			targetPort = newPort(ClassNames.fromPersistentName((String)in.readObject()));
			targetPort.readData(in);
			setTargetPort(targetPort);
    }
    catch(IllegalAccessException ex)
    {
      throw new GraphException("Could not construct Port!");
    }
    catch(InstantiationException ex)
    {
      throw new GraphException("Could not instantiate Port!");
    }

		// labels
    n = in.readInt();
    for (i = 0; i < n; i++)
    {
      // The label is attached to this realizer before its data is read.
      EdgeLabel lbl = createLabel();
      addLabel(lbl);
      lbl.read(in);
    }
	}

	void readAltFormat(final ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// bends
		int i, n;
    n = in.readInt();
		for (i = 0; i < n; i++)
		{
			addBend(in.readFloat(), in.readFloat());
		}

		// line
		setLineColor((Color)in.readObject());

		byte arrowType;
		arrowType = in.readByte();
		if (arrowType != 0)
		{
			setTargetArrow(ArrowType.forType(arrowType));
		}
		else
		{
			setTargetArrow(ArrowType.forName((String)in.readObject()));
		}

		arrowType = in.readByte();
		if (arrowType != 0)
		{
			setSourceArrow(ArrowType.forType(arrowType));
		}
		else
		{
			setSourceArrow(ArrowType.forName((String)in.readObject()));
		}

		// Version 3 and older store the line style as two bytes passed to LineStyle.getPreset
		// instead of readStyle.
		lineStyle = LineStyle.getPreset(in.readByte(), in.readByte());
    //read ports for edge
    try
    {
      sourcePort = newPort(ClassNames.fromPersistentName((String)in.readObject()));
	    sourcePort.readData(in);
			setSourcePort(sourcePort);
			targetPort = newPort(ClassNames.fromPersistentName((String)in.readObject()));
    	targetPort.readData(in);
			setTargetPort(targetPort);
    }
    catch(IllegalAccessException ex)
    {
      throw new GraphException("Could not construct Port!");
    }
    catch(InstantiationException ex)
    {
      throw new GraphException("Could not instantiate Port!");
    }

		// labels
    n = in.readInt();
    for (i = 0; i < n; i++)
    {
      EdgeLabel lbl = createLabel();
      addLabel(lbl);
      lbl.read(in);
    }
	}

	void readPortFormat(final ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// bends
		int i, n;
    
    n = in.readInt();
		for (i = 0; i < n; i++)
		{
			addBend(in.readFloat(), in.readFloat());
		}

		// labels
    n = in.readInt();
    for (i = 0; i < n; i++)
    {
      EdgeLabel lbl = createLabel();
      addLabel(lbl);
      lbl.read(in);
    }

		// line
		setLineColor((Color)in.readObject());

    byte arrowType;
    
    arrowType = in.readByte();
		if (arrowType != 0)
    {
			setTargetArrow(ArrowType.forType(arrowType));
    }
    else
    {
			setTargetArrow(ArrowType.forName((String)in.readObject()));
    }

    arrowType = in.readByte();
		if (arrowType != 0)
    {
			setSourceArrow(ArrowType.forType(arrowType));
    }
    else
    {
			setSourceArrow(ArrowType.forName((String)in.readObject()));
    }

    lineStyle = LineStyle.getPreset(in.readByte(), in.readByte());

    //read ports for edge
    try
    {
      sourcePort = newPort(ClassNames.fromPersistentName((String)in.readObject()));
	    sourcePort.readData(in);
			setSourcePort(sourcePort);
			targetPort = newPort(ClassNames.fromPersistentName((String)in.readObject()));
    	targetPort.readData(in);
			setTargetPort(targetPort);
    }
    catch(IllegalAccessException ex)
    {
      throw new GraphException("Could not construct Port!");
    }
    catch(InstantiationException ex)
    {
      throw new GraphException("Could not instantiate Port!");
    }
	}

	void readLegacyFormat(final ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// bends
		int i, n;
    
    n = in.readInt();
		for (i = 0; i < n; i++)
		{
			addBend(in.readFloat(), in.readFloat());
		}

		// labels
    n = in.readInt();
    for (i = 0; i < n; i++)
    {
      // Unlike the newer formats, the label is read before it is attached to this realizer.
      EdgeLabel lbl = createLabel();
			lbl.read(in);
      addLabel(lbl);
    }

		// line
		setLineColor((Color)in.readObject());

    byte arrowType;
    
    arrowType = in.readByte();
		if (arrowType != 0)
    {
			setTargetArrow(ArrowType.forType(arrowType));
    }
    else
    {
			setTargetArrow(ArrowType.forName((String)in.readObject()));
    }

    arrowType = in.readByte();
		if (arrowType != 0)
    {
			setSourceArrow(ArrowType.forType(arrowType));
    }
    else
    {
			setSourceArrow(ArrowType.forName((String)in.readObject()));
    }

    lineStyle = LineStyle.getPreset(in.readByte(), in.readByte());

    //read ports for edge
    try
    {
			// Versions 0 and 1 put a flag before each port. True means a plain Port is created and
			// no port data follows.
			if(in.readBoolean()) //source port is fix
			{
				sourcePort = new Port();
			}
			else
			{
				String classname = (String)in.readObject();
				// Class names under y.graph are mapped to graph.view.Port.
				if(classname.startsWith("y.graph"))
				{
					classname = "graph.view.Port";
				}
	      sourcePort = newPort(classname);
		    sourcePort.readData(in);
			}

			if(in.readBoolean()) //target port is fix
			{
				targetPort = new Port();
			}
			else
			{
				String classname = (String)in.readObject();
				if(classname.startsWith("y.graph"))
				{
					classname = "graph.view.Port";
				}
	      targetPort = newPort(classname);
	    	targetPort.readData(in);
			}
			setPorts(sourcePort, targetPort);
    }
    catch(IllegalAccessException ex)
    {
      throw new GraphException("Could not construct Port!");
    }
    catch(InstantiationException ex)
    {
      throw new GraphException("Could not instantiate Port!");
    }
	}

	void readBaseFormat(final ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// bends
		int i, n;
    
    n = in.readInt();
		for (i = 0; i < n; i++)
		{
			addBend(in.readFloat(), in.readFloat());
		}

		// labels
    EdgeLabel lbl = createLabel();
    lbl.read(in);
    addLabel(lbl);

		// line
		setLineColor((Color)in.readObject());

    byte arrowType;
    
    arrowType = in.readByte();
		if (arrowType != 0)
    {
			setTargetArrow(ArrowType.forType(arrowType));
    }
    else
    {
			setTargetArrow(ArrowType.forName((String)in.readObject()));
    }

    lineStyle = LineStyle.getPreset(in.readByte(), in.readByte());

    //read ports for edge
    try
    {
			if(in.readBoolean()) //source port is fix
			{
				sourcePort = new Port();
			}
			else
			{
				String classname = (String)in.readObject();
				if(classname.startsWith("y.graph"))
				{
					classname = "graph.view.Port";
				}
	      sourcePort = newPort(classname);
		    sourcePort.readData(in);
			}

			if(in.readBoolean()) //target port is fix
			{
				targetPort = new Port();
			}
			else
			{
				String classname = (String)in.readObject();
				if(classname.startsWith("y.graph"))
				{
					classname = "graph.view.Port";
				}
	      targetPort = newPort(classname);
	    	targetPort.readData(in);
			}
			setPorts(sourcePort, targetPort);
    }
    catch(IllegalAccessException ex)
    {
      throw new GraphException("Could not construct Port!");
    }
    catch(InstantiationException ex)
    {
      throw new GraphException("Could not instantiate Port!");
    }
	}

	// ---- edge graphics of the graph file formats: whether the path is rendered from the target
	// to the source

	private boolean reversedPathRendering;

	public boolean isReversedPathRendering()
	{
		return reversedPathRendering;
	}

	public void setReversedPathRendering(boolean reversed)
	{
		this.reversedPathRendering = reversed;
	}

	/**
	 * Whether the edge carries an arrow at both ends.
	 */
	public boolean isBidirectional()
	{
		// True only when both ends carry an arrow.
		return sourceArrow != ArrowType.NONE && targetArrow != ArrowType.NONE;
	}
}
