package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import app.layout.NodeGeometry;
import graph.view.GraphException;

public  abstract class AbstractNodeView  implements NodeGeometry{

  // offset of the selection handles
  private static final int HANDLE_INSET	= 2;

  // flags screen management .===========================
  private static final int FLAG_HIDDEN 	= 0x0004;

  // default colors
  private static final Color LIGHT_YELLOW	= new Color( 0xFF, 0xFF, 0xCC );
  private static final Color LIGHT_TEAL 	= new Color( 0xD4, 0xf1, 0xec );
  private static final Color LIGHT_GREEN	= new Color( 0xCC, 0xf0, 0xb4 );
  private static final Color LIGHT_LAVENDER	= new Color( 0xCC, 0xCC, 0xff );
  private static final Color LIGHT_BLUE		= new Color( 0xC7, 0xEC, 0xFC );

  // hit positions
  public static final byte NORTH_WEST  	= 0;
  public static final byte NORTH 	  	= 1;
  public static final byte NORTH_EAST  	= 2;
  public static final byte SOUTH_WEST  	= 3;
  public static final byte SOUTH 	  	= 4;
  public static final byte SOUTH_EAST  	= 5;
  public static final byte WEST 	  	= 6;
  public static final byte EAST 	  	= 7;
  public static final byte INSIDE    	= 8;


  // colors
  private Color fillColor;	// fill color of the interior
  private Color altColor;	// alternate color
  private Color outlineColor;	// outline color

  // current line style
  private LineStyle placement;

  // initial line style
  private Stroke initialPlacement;

  private boolean visible;
  // labels of this node
  private ArrayList labels;

  // flags screen management .===========================
  private int flags;

  private boolean selected; // false ou true si vue selectionnée ou pas

  // kind used to filter painting and bounds computation
  private byte kind;
  // selection handles color
  static private Color handleColor = Color.lightGray;
  static private Color selectionFillColor = Color.gray;

  //current x coordinate of the shape's bounds origin
  protected double originX;

  //current y coordinate of the shape's bounds origin
  protected double originY;

  //current width and height of the shape
  protected double width, height;

  Node node; // le noeud auquel cette vue est associée
  static private Rectangle2D.Double handleRect = new Rectangle2D.Double(0, 0, 5, 5);

  // default values
  public AbstractNodeView() {
    this (0,0,"");
  }
  public AbstractNodeView(double _x, double _y) {
    this (_x, _y, "");
  }
  public AbstractNodeView(double _x, double _y, String name) {
    this.fillColor 	= LIGHT_LAVENDER;
    this.visible   	= false;
    outlineColor 	= Color.black;
    placement    	= LineStyle.SOLID_WIDTH_1;
    width = 30;
    height = 30;
    // The given point is the center; origin is the upper left corner. With _x = 100 and width 30,
    // originX is 85.
    originX   		= _x - (width / 2);
    originY   		= _y - (height / 2);
    initialPlacement = LineStyle.SOLID_WIDTH_1;
    labels 			= new ArrayList(1);
    // Every view starts with one label, which getFirstLabel, setLabelText and getLabelText depend
    // on; those throw when the list is empty.
    Label l = createLabel();
    l.setText(name);
    setLabel(l);
    initDefaults();
  }

  public AbstractNodeView(AbstractNodeView that) {
    this.fillColor   = that.fillColor;
    this.altColor    = that.altColor;
    this.visible     = that.visible;
    this.outlineColor = that.outlineColor;
    this.width = that.width;
    this.height = that.height;
    this.originX = that.originX;
    this.originY = that.originY;
    this.placement = that.placement;
    this.initialPlacement = that.initialPlacement;
    setDrawable (that.isDrawable());

    // Each label is cloned and added through addLabel, which makes this view its owner. node is
    // not copied, so the copy starts detached.
    int n = that.getLabelCount();
    this.labels = new ArrayList(n);
    for (int i=0; i < n; i++) {
      this.addLabel ((Label) that.getLabelAt(i).clone());
    }
	this.selected = that.isSelected();
    initDefaults();
    // initDefaults() just above reset flags, so the drawable bit taken from the source is applied
    // again here; kind is copied after it for the same reason.
    setDrawable (that.isDrawable());
    this.kind = that.kind;
  }
  
  public AbstractNodeView copy() {
	return copyInto(this);
  }
  
  public abstract AbstractNodeView copyInto(AbstractNodeView node); 

    public Node getNode () { return node; }
	public void setFillColor (Color c) { this.fillColor = c; }
	public Color getFillColor () { return this.fillColor; }
	public void setAltColor (Color c) { this.altColor = c; }
	public Color getAltColor () { return this.altColor; }
	public void setOutlineColor (Color c) { this.outlineColor = c; }
	public Color getOutlineColor () { return this.outlineColor; }
	public void setPlacement (LineStyle p) { this.placement = p; }
	public LineStyle getPlacement () { return this.placement; }
	public void setVisible (boolean v) { this.visible = v; }
	public boolean isVisible () { return this.visible; }

  public void setLabelText (String text) {
    getFirstLabel().setText(text);
  }

  public String getLabelText () {
    return getFirstLabel().getText();
  }

  /**
   * Creates a label of the corresponding type for this subclass.
   * You may wish to override to return a suitable extended class.
   */
  public Label createLabel () {
    return new Label();
  }

  /**
   * Replaces the first label of this node.
   * If there are no labels, the given label is added.
   */
  public void setLabel (Label label) {
    if (labels.size() == 0) {
      labels.add (label);
    }
    else {
      labels.set (0, label);
    }

    label.setOwner (this);
  }

  /**
   * Adds a label to the list.
   * @param	label a Label to add
   */
  public void addLabel (Label label) {
    labels.add (label);
    label.setOwner (this);
  }


  public void removeLabel (Label label) {
    labels.remove (label);
  }

  /**
   * Get the first label in the list.
   */
  public Label getFirstLabel () {
    // Throws IndexOutOfBoundsException when the view has no labels, which can happen after reading
    // a stream whose label count is 0.
    return (Label) labels.get (0);
  }

  /**
   * Gets the label at the specified index.
   * @param	index	the index in the list.
   */
  public Label getLabelAt (int index) {
    return (Label) labels.get (index);
  }

  /**
   * Gets the number of labels.
   */
  public int getLabelCount () {
    return labels.size();
  }

  /**
   * x coordinate of the center of the shape
   */
  public double getCenterX() {
    return originX + (width / 2);
  }

  /**
   * y coordinate of the center of the shape
   */
  public double getCenterY() {
    return originY + (height / 2);
  }

  /**
   * updates the position of this view's center to the specified location.
   * the edges connected to the node are updated accordingly
   */
  public void setCenter (double cx, double cy) {
    originX = cx - (width / 2);
    originY = cy - (height / 2);
    updateEdges();
  }

  /**
   * updates the x coordinate of this view's center to the specified location.
   * the edges connected to the node are updated accordingly
   */
  public void setCenterX (double x) {
    setCenter (x, getCenterY());
  }

  /**
   * updates the y coordinate of this view's center to the specified location.
   * the edges connected to the node are updated accordingly
   */
  public void setCenterY (double y) {
    setCenter (getCenterX(), y);
  }

  /**
   * Gets the x coordinate of the upper left corner of this node view (ignoring the label)
   */
  public double getX() {
    return originX;
  }

  /**
   * Gets the y coordinate of the upper left corner of this node view (ignoring the label)
   */
  public double getY() {
    return originY;
  }

  /**
   * Update the position of this view to the specified location.
   * The edges connected to the node are updated accordingly.
   */
  public void setLocation (double x, double y) {
    // An unchanged location returns early, so edges are not invalidated needlessly.
    if (this.originX == x && this.originY == y) return;
    this.originX = x;
    this.originY = y;
    updateEdges();
  }

  /**
   * Update the x coordinate of this view to the specified location.
   * The edges connected to the node are updated accordingly.
   */
  public void setX (double x) {
    setLocation (x, originY);
  }

  /**
   * Update the y coordinate of this view to the specified location.
   * The edges connected to the node are updated accordingly.
   */
  public void setY (double y) {
    setLocation (originX, y);
  }

  /**
   * adds the specified deltas to this view's location.
   * the edges connected to the node are updated accordingly.
   */
  public void translate (double dx, double dy) {
    originX += dx;
    originY += dy;
    updateEdges();
  }

  /**
   * Gets the width of this node view bounds
   */
  public double getWidth() {
    return width;
  }

  /**
   * Gets the height of this node view bounds
   */
  public double getHeight() {
    return height;
  }

  /**
   * Sets the bounds of this node view
   */
  public void setBounds (double x, double y, double w, double h) {
    // Size must be set before location, because setSize shifts the origin to keep the center; the
    // later setLocation then puts the origin exactly at (x, y).
    setSize (w, h);
    setLocation (x, y);
  }

  public void setBounds (Rectangle2D rc) {
    setSize (rc.getWidth(), rc.getHeight());
    setLocation (rc.getX(), rc.getY());
  }
    /**
     * Set this node view dimensions to the specified dimensions, and set
     * the position so the center of the shape remains the same.
     * The labels associated to this node are also updated.
     */
    public void setSize(double _width, double _height)
    {
	// Half the size change moves the origin so the center stays put. Growing the width from 30 to
	// 50 gives dx = -10, so originX moves left by 10 and the center is unchanged.
	double dx = (width - _width) / 2;
	double dy = (height - _height) / 2;
	originX += dx;
	originY += dy;
	width = _width;
	height = _height;

	// update all the labels associated to this node (if any)
	for (int i=0; i < labels.size(); i++) {
	    getLabelAt(i).refresh();
	}
	updateEdges();
    }
    

  /**
   * update this node view width to the specified width,
   * keeping the height and the center constant.
   */
  public void setWidth (double width) {
    setSize (width, height);
  }

  /**
   * update this node view height to the specified height,
   * keeping the width and the center constant.
   */
  public void setHeight (double height) {
    setSize (width, height);
  }

  /**
   * set on or off the drawable status of this nodeView.
   * <br> if off, this nodeView won't be drawn.
   */
  public void setDrawable (boolean on) {
    if (!on) flags |= FLAG_HIDDEN;
    else flags &= ~FLAG_HIDDEN;
  }

  /**
   * returns true if this nodeView can be drawn on screen.
   */
  public boolean isDrawable () {
    return (flags & FLAG_HIDDEN) == 0;
  }

  /**
   * set the kind of this node
   */
  public void setKind(byte kind) {
    this.kind = kind;
  }

  /**
   * returns the kind of this node
   */
  public byte getKind() {
    return this.kind;
  }

  /**
   * sets the kind of this node and all the attached edges
   */
  public void setKindRecursive(byte kind, boolean kindrec) {
    // Attached edges get the same byte as their line type, and only when kindrec is set and the
    // view belongs to a node.
    if (kindrec && (getNode() != null)) {
      EdgeCursor ec;
      Graph2D gd = (Graph2D) getNode().getGraph();
      for (ec = getNode().edges(); ec.ok(); ec.next()) {
        EdgeRealizer path = gd.getRealizer(ec.edge());
        path.setLineType(kind);
      }
    }
    setKind(kind);
  }

  /**
   * set the selection status of this nodeView.
   */
  public void setSelected (boolean s) {
    // The graph is told only about a real change, and only when this view is attached to a node.
    if (s != selected) {
      this.selected = s;
      Graph2D gd = getGraphData();
      if (gd != null)
        gd.selectionChanged((Object) getNode());
    }
  }

  /**
   * returns true if this nodeView is selected.
   */
  public boolean isSelected () {
    return this.selected;
  }

  /**
   * set the color use to draw the selection handles
   */
  static public void setHandleColor (Color c) { handleColor = c; }
  static public Color getHandleColor () { return handleColor; }

  /**
   * set the color use to fill the selection extent
   */
  static public void setSelectionFillColor (Color c) { selectionFillColor = c; }
  static public Color getSelectionFillColor () { return selectionFillColor; }

  /**
   * returns the bounds of this noteView
   */
  public Rectangle2D.Double getBounds () {
    return new Rectangle2D.Double (originX, originY, width, height);
  }

  /**
   * returns a code indicating the mouse location according to the shape's handles, if any.
   * @param x the x coordinate of the point to test.
   * @param y the y coordinate of the point to test.
   */
  public byte getHitPosition(double x, double y) {
    // Handles exist only on a selected view, so an unselected view reports INSIDE for every point.
    if (!isSelected()) return INSIDE;

    // on ne cherche rien plus loin quelle que soit la position du click.
    if (x < originX - 6 || x > originX + width + 7)	return INSIDE;
    if (y < originY - 6 || y > originY + height + 7)	return INSIDE;

    // Points on or inside the box, edges included, always count as INSIDE, never as a handle.
    if (x>=originX && x<=originX+width && y>=originY && y<=originY+height)
      return INSIDE;

    if (x > originX+width) {
      if (y< originY) return NORTH_EAST;
      else if (y > originY+height) return SOUTH_EAST;
      else if (y >= originY+height/2-3 && y < originY+height/2+3) return EAST;
    }
    else if (x < originX) {
      if (y< originY) return NORTH_WEST;
      else if (y > originY+height) return SOUTH_WEST;
      else if (y >= originY+height/2-3 && y < originY+height/2+3) return WEST;
    }
    else {
      if (x>originX+width/2-3 && x< originX+width/2+3) {
        if (y>originY+height) return SOUTH;
        else if (y < originY) return NORTH;
      }
    }
    // Points in the outer band that are not over a handle are treated as INSIDE.
    return INSIDE;
  }

  /**
   * Find the point P on the boundary of this node that lies on the
   * line passing through the given points (x1, y1) and (x2, y2).
   * (x1, y1) has to be the center of this node.
   * @param	x1 the x coordinate of the first point
   * @param	y1 the y coordinate of the first point
   * @param	x2 the x coordinate of the second point
   * @param	y2 the y coordinate of the second point
   * @param	p a valid Point2D instance
   * @return	true if (x1, y1) is the center of this node, false otherwise
   */
  public boolean findBorderPoint (double x1,double y1,double x2,double y2, Point2D p) {
    // The center must match exactly as a double; any other start point returns false and leaves p
    // unchanged.
    if (getCenterX() != x1 || getCenterY() != y1) return false;

    double tx = x2 - getCenterX();
    double ty = y2 - getCenterY();

    // A node with zero or near-zero size has no usable border, so its center is used instead.
    if (height < 1e-6 || width < 1e-6) {
      p.setLocation (getCenterX(), getCenterY());
    }
    else {
      // yTest is |ty|. When ty is 0 and tx is not, xTest becomes infinite and the side-edge branch
      // is taken.
      double scaleY = (ty > 0 ? 1f : -1f);
      double yTest = ty * scaleY;

      // test for a hit at top or bottom edge
      double xTest = tx * (height/2) / yTest;	// distance from center in x

      if (Math.abs(xTest) < width/2)	// hit top or bottom edge
        p.setLocation (getCenterX() + xTest, getCenterY() + (scaleY*(height/2)));
      else {
        double scaleX = tx > 0 ? 1f : -1f;	// hit side edges
        yTest = ty * (width/2) / (scaleX*tx);
        p.setLocation (getCenterX() + (scaleX*(width/2)), getCenterY() + yTest);
      }
    }

    return true;
  }

  /**
   * Find the point P on the boundary of this node that lies on the
   * line passing through the given points (x1, y1) and (x2, y2).
   * If both points lie inside, the second point is returned;
   * if both lie outside, the first point is returned.
   *
   * @param	x1 the x coordinate of the first point
   * @param	y1 the y coordinate of the first point
   * @param	x2 the x coordinate of the second point
   * @param	y2 the y coordinate of the second point
   * @param	p a valid Point P instance
   * @return	always true
   */
  public boolean findBoundaryPoint (double x1,double y1,double x2,double y2, Point2D p)
  {
    // both points on the same side
    if (containsPoint (x1,y1)) {
      if (containsPoint (x2,y2)){
        p.setLocation (x2, y2);
        return true;
      }
    }
    else if (!containsPoint (x2,y2)) {
      p.setLocation (x1, y1);
      return true;
    }


    double len = Math.sqrt ( (x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));

    // Overflowing or NaN coordinates would keep the halving loop from ever ending, so the first
    // point is returned instead.
    if (Double.isNaN(len) || Double.isInfinite(len)) {
      p.setLocation (x1, y1);
      return true;
    }

    double xStep = (x2-x1) / 2;
    double yStep = (y2-y1) / 2;

    double cx = x1 + xStep;
    double cy = y1 + yStep;

    // Each pass halves the step and moves toward the second point while still on the first point's
    // side. A length of 100 takes 10 passes (100 / 2^10 ≈ 0.098), so the result lies within about
    // 0.1 of the border.
    while (len > 0.1) {
      len /= 2;
      xStep /= 2;
      yStep /= 2;

      if (containsPoint (cx, cy) == containsPoint (x1, y1)) {
        cx += xStep;
        cy += yStep;
      }
      else {
        cx -= xStep;
        cy -= yStep;
      }
    }
    p.setLocation (cx, cy);
    return true;
  }

  /**
   * Expand the specified rectangle to contain the bounds of this
   * view if the kind matches the kind of this node.
   *
   * @param	bounds	the rectangle to expand
   */
  public void unionBoundsOfKind (Rectangle2D bounds, byte kind) {
    if (kind == getKind()) unionBounds (bounds);
  }

  /**
   * Expand the specified rectangle to contain the bounds of this
   * view and of its labels.  If the width is not positive, the
   * rectangle is simply set to the bounds.
   *
   * @param	bounds	the rectangle to expand
   */
  public void unionBounds (Rectangle2D bounds) {
    // A rectangle with no positive width counts as empty and is replaced by this view's bounds;
    // labels are merged into it afterward.
    if (bounds.getWidth() <= 0) {
      bounds.setFrame (originX, originY, width, height);
    }
    else {
      double x1 = Math.min (originX, bounds.getX());
      double x2 = Math.max (originX + width, bounds.getX() + bounds.getWidth());

      double y1 = Math.min (originY, bounds.getY());
      double y2 = Math.max (originY + height, bounds.getY() + bounds.getHeight());

      bounds.setFrame (x1, y1, x2 - x1, y2 - y1);
    }

    for (int i=labels.size()-1; i >= 0; i--) {
      ((Label) labels.get(i)).unionBounds (bounds);
    }
  }

  /**
   * returns true if this view's shape intersects the
   * specified rectangle
   * @param	rx  x coordinate of the upper left corner of the rectangle
   * @param	ry  y coordinate of the upper left corner of the rectangle
   * @param	w   width of the rectangle
   * @param	h   height of the rectangle
   */
  public boolean intersects (double rx, double ry, double w, double h) {
    double x	= originX;
    double y	= originY;
    double ht	= y + height;
    double wd	= x + width;

    // Edges are inclusive, so a rectangle that only touches the border still intersects.
    return rx + w >= x && rx <= wd && ry + h >= y && ry <= ht;
  }

  /**
   * returns true if this view's shape contains the specified point
   * @param	px   x coordinate of the point to check
   * @param	py   y coordinate of the point to check
   */
  public boolean containsPoint (double px,double py) {
    double x	= originX;
    double y	= originY;
    double ht	= y + height;
    double wd	= x + width;

    return px >= x && px <= wd && py >= y && py <= ht;
  }

  /**
   * Returns true if the center of this node lies within the
   * supplied rectangle.
   *
   * @param	rx  x coordinate of the upper left corner of the rectangle
   * @param	ry  y coordinate of the upper left corner of the rectangle
   * @param	w   width of the rectangle
   * @param	h   height of the rectangle
   */
  public boolean overlapsRect (double rx, double ry, double w, double h) {
    // Only the center is tested, with inclusive edges, so a node partly inside the rectangle does
    // not count unless its center is.
    if (this.getCenterX() > rx + w || this.getCenterX() < rx) return false;
    if (this.getCenterY() > ry + h || this.getCenterY() < ry) return false;
    return true;
  }

  /**
   * Returns points on the border of this node sampled at the given
   * interval, followed by the center point.
   */
  public CandidateList getHatchPoints (double interval) {
    // Sampling starts at a whole multiple of interval from the center, so columns line up on the
    // center. For width 30 and interval 4, (int)(15 / 4) = 3 and the first column is at centerX -
    // 12. interval must be positive; with 0, x never advances.
    double startX = getCenterX() - ((int) (getWidth() / 2 / interval) * interval);
    double startY = getCenterY() - ((int) (getHeight() / 2 / interval) * interval);
    CandidateList list = new CandidateList();
    Point2D pt = new Point2D.Double();

    // Each column is scanned in tenths of the height, from 1 unit inside the top edge downward.
    // The first inside point is then refined against the point one step outside to give the top
    // border hit.
    double increment = getHeight() / 10;
    for (double x = startX; x < originX + width; x+= interval) {
      for (double y = getY() + 1; y < getY() + getHeight(); y += increment) {
        if (containsPoint (x, y)) {
          findBoundaryPoint (x, y, x, y - increment, pt);
          list.add (new Point2(pt.getX(), pt.getY()));
          break;
        }
      }
      // The same scan runs from the bottom, so each column adds at most two points, one top and
      // one bottom.
      for (double y = getY() + getHeight() - 1; y > getY(); y -= increment) {
        if (containsPoint (x, y)) {
          findBoundaryPoint (x, y, x, y + increment, pt);
          list.add (new Point2(pt.getX(), pt.getY()));
          break;
        }
      }
    }
    // Rows work like columns, with steps of a tenth of the width, giving at most a left and a
    // right point per row.
    increment = getWidth() / 10;
    for (double y = startY; y < originY + height; y+= interval) {
      for (double x = getX() + 1; x < getX() + getWidth(); x += increment) {
        if (containsPoint (x, y)) {
          findBoundaryPoint (x, y, x - increment, y, pt);
          list.add (new Point2(pt.getX(), pt.getY()));
          break;
        }
      }
      for (double x = getX() + getWidth() - 1; x > getX(); x -= increment) {
        if (containsPoint (x, y)) {
          findBoundaryPoint (x, y, x + 10, y, pt);
          list.add (new Point2(pt.getX(), pt.getY()));
          break;
        }
      }
    }

    // adds the centerpoint (in case everything else fails)
    list.add (new Point2(getCenterX(), getCenterY()));
    return list;
  }

  /**
   * Paints the shape of the view.
   * This method should be overriden in sub classes.
   */
  abstract protected void paintShape (Graphics2D g);

  /**
   * Paints the selection handles.
   */
  public void paintHandles (Graphics2D g) {
    g.setColor (handleColor);
    double hw=width/2;
    double hh=height/2;

    // handleRect is one static 5x5 rectangle shared by all views. Each fill uses whatever x and y
    // were assigned last, so the order of these assignments gives the eight positions: left column
    // top, middle, bottom, then middle column bottom and top, then right column top, middle,
    // bottom.
    handleRect.x = originX - 6;
    handleRect.y = originY - 6;
    g.fill (handleRect);

    handleRect.y = originY + hh - HANDLE_INSET;
    g.fill (handleRect);
    handleRect.y = originY + height + HANDLE_INSET;
    g.fill (handleRect);

    handleRect.x = originX + hw - HANDLE_INSET;
    g.fill (handleRect);
    handleRect.y = originY - 6;
    g.fill (handleRect);


    handleRect.x = originX + width + HANDLE_INSET;
    g.fill (handleRect);
    handleRect.y = originY + hh - HANDLE_INSET;
    g.fill (handleRect);
    handleRect.y = originY + height + HANDLE_INSET;
    g.fill (handleRect);

  }

  public void paintIfKind (Graphics2D g, byte kind) {
    if (kind == getKind()) paintShapeKeepingState(g);
  }

  public void paintBodyIfKind (Graphics2D g, byte kind) {
    if (kind == getKind()) paintBody (g);
  }

  public void paintBody (Graphics2D g) {
    if (width <= 0) return;

    if (!isDrawable()) return;

    // The selection fill replaces the fill color while selected; the outline is drawn either way.
    // Coordinates are truncated to int.
    if (isSelected()) {
      g.setColor (selectionFillColor);
      g.fillRect ((int)originX,(int)originY,(int)width,(int)height);
    }
    else if (fillColor != null) {
      g.setColor (fillColor);
      g.fillRect ((int)originX,(int)originY,(int)width,(int)height);
    }
    if (outlineColor != null) {
      g.setColor (outlineColor);
      g.drawRect ((int)originX,(int)originY,(int)width,(int)height);
    }
  }

  public void paintShapeKeepingState (Graphics2D g) {
	if (width <= 0) return;
    if (!isDrawable()) return;
    
	// Color and stroke are saved and restored so that changes made by a subclass's paintShape do
	// not carry over to the next drawing.
	Color c =g.getColor();
	Stroke stroke =g.getStroke();

    paintShape (g);
    
	g.setColor(c);
	g.setStroke(stroke);
  }

  public void paintLabels (Graphics2D g)  {
    for (int i=0; i < labels.size(); i++) {
      getLabelAt(i).paint(g);
    }
  }

    // update the edges connected to this node
  public void updateEdges() {
    // A view not yet attached to a node has no edges, so position changes then notify nothing.
    if (node == null) return;
    // Both outgoing and incoming edges are invalidated so their paths are recomputed against the
    // new bounds; edges with no realizer are skipped.
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      EdgeRealizer r = ((NodeDataHolder) e).labels;
      if (r != null) r.invalidate();
    }
    for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
      EdgeRealizer r = ((NodeDataHolder) e).labels;
      if (r != null) r.invalidate();
    }
  }


  /**
   * write this node to the specified stream.
   *
   * Format 4:
   * BYTE 4   				//format byte
   * int number of labels
   * labels
   * Color fillColor
   * Color outlineColor
   * Color altColor
   * float width
   * float height
   * float originX
   * float originY
   * boolean visible
   * LineStyle placement
   * boolean drawable
   */
  public void writeTo (ObjectOutputStream out) throws IOException {
    // Always writes format 4, which readFrom reads through setBoundsFromJava113Stream followed by
    // the drawable flag. Field order here must match that reader.
    final byte saveFormat = 4;

    // write the current format byte
    out.writeByte (saveFormat);

    // write every label
    out.writeInt (getLabelCount());
    for (int i=0; i < getLabelCount(); i++) {
      getLabelAt(i).write(out);
    }

    out.writeObject (fillColor);
    out.writeObject (outlineColor);
    out.writeObject (altColor);
    // Sizes and coordinates are narrowed to float, so values needing more than about 7 significant
    // digits do not come back exactly.
    out.writeFloat ((float) width);
    out.writeFloat ((float) height);
    out.writeFloat ((float) originX);
    out.writeFloat ((float) originY);
    out.writeBoolean (this.visible);
    LineStyle.writeStyle(out, this.placement);

    // drawable status
    out.writeBoolean (this.isDrawable());

  }

  public void readFrom (ObjectInputStream in) throws IOException, ClassNotFoundException {
    int format = in.readByte();
    boolean drawable = true;

    // Formats 0 and 1 store exactly one label without a count, while formats 2 to 4 store a label
    // count first. Only format 4 stores the drawable flag; older streams load as drawable.
    switch (format) {
      case 0:
        labels = new ArrayList(1);
        Label label = this.createLabel();
        label.read(in);
        this.setLabel (label);
        setBoundsFromJava10Stream(in);
        break;
      case 1:
        labels = new ArrayList(1);
        label = createLabel();
        label.read(in);
        setLabel (label);
        setBoundsFromJava11Stream(in);
        break;
      case 2:
        setBoundsFromStream(in);
        break;
      case 3:
        setBoundsFromJava102Stream(in);
        break;
      case 4:
        setBoundsFromJava113Stream(in);
        drawable = in.readBoolean();
        break;
      // An unknown format byte aborts the read after that byte has been consumed.
      default:
        throw new GraphException();
    }
	// initDefaults() overwrites flags, so the drawable state has to be applied after it.
	initDefaults();
    this.setDrawable (drawable);
  }

  private void setBoundsFromJava11Stream (ObjectInputStream in) throws IOException, ClassNotFoundException {
    fillColor   = (Color)in.readObject();
    outlineColor = (Color)in.readObject();
    altColor    = (Color)in.readObject();

    // Java evaluates arguments left to right, so the first float read is the width and the second
    // the height, matching writeTo. The location is set after the size so setSize's center-keeping
    // shift does not move it.
    setSize (in.readFloat(),  in.readFloat());
    setLocation (in.readFloat(), in.readFloat());

    visible	= in.readBoolean();
    placement = LineStyle.getPreset(in.readByte(),in.readByte());
  }

  private void setBoundsFromJava102Stream (ObjectInputStream in) throws IOException, ClassNotFoundException {
    // read every label
    int count = in.readInt();
    labels = new ArrayList (count);
    for (int i=0; i < count; i++) {
      Label label = this.createLabel();
      this.addLabel (label);
      label.read(in);
    }

    fillColor   = (Color)in.readObject();
    outlineColor = (Color)in.readObject();
    altColor    = (Color)in.readObject();

    setSize (in.readFloat(),  in.readFloat());
    setLocation (in.readFloat(), in.readFloat());

    visible	= in.readBoolean();
    placement = LineStyle.readStyle(in);

  }

  /**
   * Format 0 has no altColor in the stream, so altColor keeps its current value.
   */
  private void setBoundsFromJava10Stream (ObjectInputStream in) throws IOException, ClassNotFoundException {
    fillColor  	 = (Color) in.readObject();
    outlineColor = (Color) in.readObject();

    setSize (in.readFloat(),  in.readFloat());
    setLocation (in.readFloat(), in.readFloat());

    visible	= in.readBoolean();
    placement = LineStyle.getPreset(in.readByte(),in.readByte());
  }

  private void setBoundsFromJava113Stream (ObjectInputStream in) throws IOException, ClassNotFoundException {
    // read every label
    int count = in.readInt();
    labels = new ArrayList (count);
    // Each label is attached to this view through addLabel before it reads its own data.
    for (int i=0; i < count; i++) {
      Label label = this.createLabel();
      this.addLabel (label);
      label.read(in);
    }

    fillColor   = (Color) in.readObject();
    outlineColor = (Color) in.readObject();
    altColor    = (Color) in.readObject();

    setSize (in.readFloat(),  in.readFloat());
    setLocation (in.readFloat(), in.readFloat());

    visible	= in.readBoolean();
	placement = LineStyle.readStyle(in);
  }

  private void setBoundsFromStream (ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // read every label
    int count = in.readInt();
    labels = new ArrayList (count);
    for (int i=0; i < count; i++)
    {
      Label label = this.createLabel();
      this.addLabel (label);
      label.read(in);
    }

    fillColor   = (Color) in.readObject();
    outlineColor = (Color) in.readObject();
    altColor    = (Color) in.readObject();

    setSize (in.readFloat(),  in.readFloat());
    setLocation (in.readFloat(), in.readFloat());

    visible	= in.readBoolean();
	placement = LineStyle.getPreset(in.readByte(),in.readByte());
  }

  private void initDefaults() {
      // This leaves the FLAG_HIDDEN bit clear, so a newly initialized view is drawable until
      // setDrawable(false) is called.
      flags 	= 2;
  	  this.kind = 0;
	}

  void setNode(Node node) {
    this.node = node;
    updateEdges();
  }

  Graph2D getGraphData() {
    if (node != null) {
      return (Graph2D) node.getGraph();
    }
    return null;
  }

}
