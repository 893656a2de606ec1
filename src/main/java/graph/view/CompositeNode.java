/*
 * A node view that holds a list of alternative child views and forwards nearly every display,
 * label, geometry, hit-test and painting call to the one selected child. When no child is
 * selected, it falls back to its own inherited ShapeNodeRealizer state. The list accessors add,
 * replace and remove children, and setSelectedChild chooses the active one and attaches the
 * current Node to it through the setNode override. The copy constructor deep-copies the children
 * and carries the selection over by position. writeTo and readFrom persist, in this order, a
 * version byte, the base state, each child's class name and state, and the selected index.
 */
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import y.slotmap.CandidateList;
import y.slotmap.Node;
import graph.view.ClassNames;
import graph.view.GraphException;

/** A composite node contains multiple other nodes that can be displayed
 * exclusively.
 */
public class CompositeNode
    extends ShapeNodeRealizer
{
  /**
   * Holds AbstractNodeView entries in insertion order; getChild casts every element, so anything
   * else stored here fails only when it is read back.
   */
  private List children = new ArrayList();
  /**
   * When null, each forwarding method uses the inherited state of this node; otherwise it uses
   * this view's. setSelectedChild does not check that the view is in children, and writeTo records
   * it only by its index in that list.
   */
  private AbstractNodeView selectedChild;

  /**
   * With an empty list and no selection, every forwarding method takes its super branch, so the
   * node behaves as a plain ShapeNodeRealizer.
   */
  public CompositeNode() {
    super();
    this.children = new ArrayList();
    this.selectedChild = null;
  }

  /**
   * super(v) copies the base state from v. Children are copied only when v is itself a composite;
   * otherwise the new node starts with no children and no selection.
   */
  public CompositeNode(AbstractNodeView v) {
    super(v);
    this.children = new ArrayList();

    if (v instanceof CompositeNode) {
      CompositeNode cv = (CompositeNode) v;
      for (int i = 0; i < cv.getChildCount(); i++) {
        AbstractNodeView c1 = cv.getChild(i);
        // Each child is copied with copy() rather than shared, so edits to the new node's children
        // leave v untouched.
        AbstractNodeView c2 = c1.copy();
        this.children.add(c2);
        // The selection is matched by reference and moved to the copy at the same position. For
        // example, children [a, b] with b selected become [a', b'] with b' selected.
        if (c1 == cv.getSelectedChild()) {
          this.setSelectedChild(c2);
        }
      }
    }
  }

  /**
   * Appends copies of n's children without clearing the current list. Calling it on a node that
   * already has children leaves both sets in the list.
   */
  private void copyChildren(CompositeNode n) {
    for (int i = 0; i < n.getChildCount(); i++) {
      AbstractNodeView c1 = n.getChild(i);
      AbstractNodeView c2 = c1.copy();
      this.children.add(c2);
      if (c1 == n.getSelectedChild()) {
        this.setSelectedChild(c2);
      }
    }
  }

  /** Creates a composite view that copies the given view.
   * @param node The view to copy
   */
  public AbstractNodeView copyInto(AbstractNodeView node) {
    // Ignores this node's own children and builds a fresh composite from the argument, so a
    // non-composite argument yields a composite with no children.
    return new CompositeNode(node);
  }

  /** Adds a child to the list of alternative display components.
   * @param c A new display component
   **/
  public void addChild(AbstractNodeView c) {
    // No null or duplicate check is made; the same view can be added twice and will then be copied
    // and serialized twice.
    this.children.add(c);
  }

  /** Removes the specified child from the list of available children.
   * @param c A child
   **/
  public void removeChild(AbstractNodeView c) {
    // List.remove takes out only the first equal entry. selectedChild is not cleared, so a removed
    // selected child still receives all forwarded calls until the selection changes.
    this.children.remove(c);
  }

  /** Returns the number of available children.
   **/
  public int getChildCount() {
    return this.children.size();
  }

  /**
   * Returns an (alternative) child at a given index.
   * @param idx Must be a value in the range 0 &lt;= idx &lt; {@link #getChildCount()}.
   **/
  public AbstractNodeView getChild(int idx) {
    // An index outside the range throws IndexOutOfBoundsException from the list.
    return (AbstractNodeView) this.children.get(idx);
  }

  /**
   * Exchanges an (alternative) child at a given index.
   * @param idx Must be a value in the range 0 &lt;= idx &lt; {@link #getChildCount()}.
   **/
  public void setChild(int idx, AbstractNodeView child) {
    // Replaces the entry without touching selectedChild. If the replaced entry was selected, calls
    // keep going to the old view.
    this.children.set(idx, child);
  }

  public AbstractNodeView getSelectedChild() {
    return this.selectedChild;
  }

  /** Sets the current display child. Passing null or this composite
   * clears the selection.
   * @param child A child
   **/

  public void setSelectedChild(AbstractNodeView child) {
    // Refusing this as the selection matters: otherwise every forwarding method would call itself
    // on this object and recurse without end.
    if ((child == this) || (child == null)) {
      this.selectedChild = null;
    } else {
      this.selectedChild = child;
    }
    // Re-applying the current node runs the override below, which attaches the newly selected
    // child to the same node. The previously selected child is not detached here.
    this.setNode(this.getNode());
  }

  /**
   * Propagates the node only to the selected child. Unselected children keep whatever node they
   * had, or none.
   */
  void setNode(Node node) {
    super.setNode(node);
    if (this.selectedChild != null) {
      this.selectedChild.setNode(node);
    }
  }

  /**
   * Setters and getters share one pattern. While a child is selected, only the child changes, and
   * this node's own value stays as it was and returns once the selection is cleared.
   */
  public void setFillColor(Color color) {
    if (this.selectedChild == null) {
      super.setFillColor(color);
    } else {
      this.selectedChild.setFillColor(color);
    }
  }

  public Color getFillColor() {
    return this.selectedChild == null
      ? super.getFillColor() : this.selectedChild.getFillColor();
  }

  public void setOutlineColor(Color color) {
    if (this.selectedChild == null) {
      super.setOutlineColor(color);
    } else {
      this.selectedChild.setOutlineColor(color);
    }
  }

  public Color getOutlineColor() {
    return this.selectedChild == null
      ? super.getOutlineColor() : this.selectedChild.getOutlineColor();
  }

  public void setAltColor(Color color) {
    if (this.selectedChild == null) {
      super.setAltColor(color);
    } else {
      this.selectedChild.setAltColor(color);
    }
  }

  public Color getAltColor() {
    return this.selectedChild == null
      ? super.getAltColor() : this.selectedChild.getAltColor();
  }

  /** Sets the line style.
    * @param style A style specification
    */
  public void setPlacement(LineStyle style) {
    if (this.selectedChild == null) {
      super.setPlacement(style);
    } else {
      this.selectedChild.setPlacement(style);
    }
  }

  /** Returns the current line style.
    */
  public LineStyle getPlacement() {
    return this.selectedChild == null
      ? super.getPlacement() : this.selectedChild.getPlacement();
  }

  /** Sets the display status of this node, or of the selected child
    * if there is one.
    * @param value whether the node is visible
    * @see #isVisible()
    */
  public void setVisible(boolean value) {
    if (this.selectedChild == null) {
      super.setVisible(value);
    } else {
      this.selectedChild.setVisible(value);
    }
  }

  /** Returns whether or not the node is visible.
   * @return true Whether or not the node is visible.
   **/
  public boolean isVisible() {
    return this.selectedChild == null
      ? super.isVisible() : this.selectedChild.isVisible();
  }

  public void setShapeType(byte kind) {
    // Tests the type rather than null, because only ShapeNodeRealizer has a shape type. A selected
    // child of another type, or no selection, falls back to this node's own shape.
    if (this.selectedChild instanceof ShapeNodeRealizer) {
      ((ShapeNodeRealizer) this.selectedChild).setShapeType(kind);
    } else {
      super.setShapeType(kind);
    }
  }

  public byte getShapeType() {
    if (this.selectedChild instanceof ShapeNodeRealizer) {
      return ((ShapeNodeRealizer) this.selectedChild).getShapeType();
    } else {
      return super.getShapeType();
    }
  }

  // Node Label methods

  /** Sets the label text of the selected child, or of this node if there
    * is none.
    */
  public void setLabelText(String labelText) {
    // Label text goes to the same target as the other properties, so changing the selection
    // changes which text getLabelText reports.
    if (this.selectedChild == null) {
      super.setLabelText(labelText);
    } else {
      this.selectedChild.setLabelText(labelText);
    }
  }

  /** Returns currently visible label text.
    *
    * @return the label text.
    */
  public String getLabelText() {
    return this.selectedChild == null
      ? super.getLabelText() : this.selectedChild.getLabelText();
  }

  /**
   * Label creation is delegated, so the new label comes from whichever view is currently
   * displayed.
   */
  public Label createLabel() {
    return this.selectedChild == null
      ? super.createLabel() : this.selectedChild.createLabel();
  }

  public void setLabel(Label location) {
    if (this.selectedChild == null) {
      super.setLabel(location);
    } else {
      this.selectedChild.setLabel(location);
    }
  }

  public void addLabel(Label location) {
    if (this.selectedChild == null) {
      super.addLabel(location);
    } else {
      this.selectedChild.addLabel(location);
    }
  }

  public void removeLabel(Label location) {
    if (this.selectedChild == null) {
      super.removeLabel(location);
    } else {
      this.selectedChild.removeLabel(location);
    }
  }

  public Label getFirstLabel() {
    return this.selectedChild == null
      ? super.getFirstLabel() : this.selectedChild.getFirstLabel();
  }

  /**
   * pos is interpreted by the view that answers; with a child selected, its label count is the
   * bound, not this node's.
   */
  public Label getLabelAt(int pos) {
    return this.selectedChild == null
      ? super.getLabelAt(pos) : this.selectedChild.getLabelAt(pos);
  }

  public int getLabelCount() {
    return this.selectedChild == null
      ? super.getLabelCount() : this.selectedChild.getLabelCount();
  }

  // Geometry methods

  public double getCenterX() {
    // Geometry is read from and written to the displayed view only. Moving the node while a child
    // is selected leaves the composite's own bounds unchanged, and those bounds are reported again
    // once the selection is cleared.
    return this.selectedChild == null
      ? super.getCenterX() : this.selectedChild.getCenterX();
  }

  public double getCenterY() {
    return this.selectedChild == null
      ? super.getCenterY() : this.selectedChild.getCenterY();
  }

  public void setLocation(double x, double y) {
    if (this.selectedChild == null) {
      super.setLocation(x, y);
    } else {
      this.selectedChild.setLocation(x, y);
    }
  }

  public void setCenterX(double w) {
    if (this.selectedChild == null) {
      super.setCenterX(w);
    } else {
      this.selectedChild.setCenterX(w);
    }
  }

  public void setCenterY(double h) {
    if (this.selectedChild == null) {
      super.setCenterY(h);
    } else {
      this.selectedChild.setCenterY(h);
    }
  }

  public double getX() {
    return this.selectedChild == null
      ? super.getX() : this.selectedChild.getX();
  }

  public double getY() {
    return this.selectedChild == null
      ? super.getY() : this.selectedChild.getY();
  }

  public void setCenter(double x, double y) {
    if (this.selectedChild == null) {
      super.setCenter(x, y);
    } else {
      this.selectedChild.setCenter(x, y);
    }
  }

  public void setX(double w) {
    if (this.selectedChild == null) {
      super.setX(w);
    } else {
      this.selectedChild.setX(w);
    }
  }

  public void setY(double h) {
    if (this.selectedChild == null) {
      super.setY(h);
    } else {
      this.selectedChild.setY(h);
    }
  }

  /**
   * A translation is applied to the selected child alone, so other children keep their old
   * positions.
   */
  public void translate(double x, double y) {
    if (this.selectedChild == null) {
      super.translate(x, y);
    } else {
      this.selectedChild.translate(x, y);
    }
  }

  public double getWidth() {
    return this.selectedChild == null
      ? super.getWidth() : this.selectedChild.getWidth();
  }

  public double getHeight() {
    return this.selectedChild == null
      ? super.getHeight() : this.selectedChild.getHeight();
  }

  public void setBounds(double x, double y, double width, double height) {
    if (this.selectedChild == null) {
      super.setBounds(x, y, width, height);
    } else {
      this.selectedChild.setBounds(x, y, width, height);
    }
  }

  public void setBounds(Rectangle2D bounds) {
    if (this.selectedChild == null) {
      super.setBounds(bounds);
    } else {
      this.selectedChild.setBounds(bounds);
    }
  }

  public void setSize(double dx, double dy) {
    if (this.selectedChild == null) {
      super.setSize(dx, dy);
    } else {
      this.selectedChild.setSize(dx, dy);
    }
  }

  public void setWidth(double w) {
    if (this.selectedChild == null) {
      super.setWidth(w);
    } else {
      this.selectedChild.setWidth(w);
    }
  }

  public void setHeight(double h) {
    if (this.selectedChild == null) {
      super.setHeight(h);
    } else {
      this.selectedChild.setHeight(h);
    }
  }

  public void setDrawable(boolean value) {
    if (this.selectedChild == null) {
      super.setDrawable(value);
    } else {
      this.selectedChild.setDrawable(value);
    }
  }

  public boolean isDrawable() {
    return this.selectedChild == null
      ? super.isDrawable() : this.selectedChild.isDrawable();
  }

  public void setKind(byte bounds) {
    if (this.selectedChild == null) {
      super.setKind(bounds);
    } else {
      this.selectedChild.setKind(bounds);
    }
  }

  public byte getKind() {
    return this.selectedChild == null
      ? super.getKind() : this.selectedChild.getKind();
  }

  /**
   * Setting the kind recursively reaches only the selected child, not every entry in children.
   */
  public void setKindRecursive(byte kind, boolean visible) {
    if (this.selectedChild == null) {
      super.setKindRecursive(kind, visible);
    } else {
      this.selectedChild.setKindRecursive(kind, visible);
    }
  }

  public void setSelected(boolean value) {
    if (this.selectedChild == null) {
      super.setSelected(value);
    } else {
      this.selectedChild.setSelected(value);
    }
  }

  public boolean isSelected() {
    return this.selectedChild == null
      ? super.isSelected() : this.selectedChild.isSelected();
  }

  /**
   * Bounds come from the displayed view, so layout and hit-testing see the size of whichever
   * alternative is shown.
   */
  public Rectangle2D.Double getBounds() {
    return this.selectedChild == null
      ? super.getBounds() : this.selectedChild.getBounds();
  }

  /**
   * Hit-testing uses the displayed view's shape and handles, which keeps clicks consistent with
   * what paintShape draws.
   */
  public byte getHitPosition(double x, double y) {
    return this.selectedChild == null
      ? super.getHitPosition(x, y) : this.selectedChild.getHitPosition(x, y);
  }

  /**
   * The found point is written into target by whichever view answers; the return value reports
   * whether a point was found.
   */
  public boolean findBorderPoint(double x, double y, double w, double h,
      Point2D target)
  {
    return this.selectedChild == null
      ? super.findBorderPoint(x, y, w, h, target)
      : this.selectedChild.findBorderPoint(x, y, w, h, target);
  }

  public boolean findBoundaryPoint(double x, double y, double w, double h,
      Point2D target)
  {
    return this.selectedChild == null
      ? super.findBoundaryPoint(x, y, w, h, target)
      : this.selectedChild.findBoundaryPoint(x, y, w, h, target);
  }

  /**
   * The union grows target in place using only the displayed view's bounds, not those of every
   * child.
   */
  public void unionBoundsOfKind(Rectangle2D target, byte kind) {
    if (this.selectedChild == null) {
      super.unionBoundsOfKind(target, kind);
    } else {
      this.selectedChild.unionBoundsOfKind(target, kind);
    }
  }

  public void unionBounds(Rectangle2D target) {
    if (this.selectedChild == null) {
      super.unionBounds(target);
    } else {
      this.selectedChild.unionBounds(target);
    }
  }

  public boolean intersects(double x, double y, double w, double h) {
    return this.selectedChild == null
      ? super.intersects(x, y, w, h) : this.selectedChild.intersects(x, y, w, h);
  }

  public boolean containsPoint(double x, double y) {
    return this.selectedChild == null
      ? super.containsPoint(x, y) : this.selectedChild.containsPoint(x, y);
  }

  public boolean overlapsRect(double x, double y, double width, double height) {
    return this.selectedChild == null
      ? super.overlapsRect(x, y, width, height)
      : this.selectedChild.overlapsRect(x, y, width, height);
  }

  public CandidateList getHatchPoints(double position) {
    return this.selectedChild == null
      ? super.getHatchPoints(position)
      : this.selectedChild.getHatchPoints(position);
  }

  /**
   * Only the selected child's shape is drawn; unselected alternatives are never painted.
   */
  protected void paintShape(Graphics2D gfx) {
    if (this.selectedChild == null) {
      super.paintShape(gfx);
    } else {
      this.selectedChild.paintShape(gfx);
    }
  }

  public void paintShapeKeepingState(Graphics2D gfx) {
    if (this.selectedChild == null) {
      super.paintShapeKeepingState(gfx);
    } else {
      this.selectedChild.paintShapeKeepingState(gfx);
    }
  }

  public void paintIfKind(Graphics2D gfx, byte kind) {
    if (this.selectedChild == null) {
      super.paintIfKind(gfx, kind);
    } else {
      this.selectedChild.paintIfKind(gfx, kind);
    }
  }

  public void paintBodyIfKind(Graphics2D gfx, byte lod) {
    if (this.selectedChild == null) {
      super.paintBodyIfKind(gfx, lod);
    } else {
      this.selectedChild.paintBodyIfKind(gfx, lod);
    }
  }

  public void paintHandles(Graphics2D gfx) {
    if (this.selectedChild == null) {
      super.paintHandles(gfx);
    } else {
      this.selectedChild.paintHandles(gfx);
    }
  }

  public void paintLabels(Graphics2D gfx) {
    if (this.selectedChild == null) {
      super.paintLabels(gfx);
    } else {
      this.selectedChild.paintLabels(gfx);
    }
  }

  public void paintBody(Graphics2D gfx) {
    if (this.selectedChild == null) {
      super.paintBody(gfx);
    } else {
      this.selectedChild.paintBody(gfx);
    }
  }

  /**
   * Edge updates go to the displayed view, so edges attach to the geometry of the alternative
   * being shown.
   */
  public void updateEdges() {
    if (this.selectedChild == null) {
      super.updateEdges();
    } else {
      this.selectedChild.updateEdges();
    }
  }

  /** Serialize information that is used to recreate this composite. */

  public void writeTo(ObjectOutputStream out)
      throws IOException
  {
    // The leading byte is a format version; readFrom rejects any value other than 0.
    out.writeByte(0);
    super.writeTo(out);
    // Layout: version byte, base state, child count, then for each child its persistent class name
    // and state, and finally the selected index. readFrom must read in exactly this order.
    out.writeInt(this.children.size());

    int selected = -1;
    for (int i = 0; i < this.children.size(); i++) {
      AbstractNodeView child = (AbstractNodeView) this.children.get(i);
      // The class name is mapped through ClassNames, so the name in the stream can differ from the
      // runtime class name. readFrom reverses the mapping.
      out.writeObject(ClassNames.toPersistentName(child.getClass().getName()));
      child.writeTo(out);
      // The selection is found by identity. If selectedChild is not in the list, -1 is written and
      // no child is selected after reading.
      if (child == this.selectedChild) {
        selected = i;
      }
    }
    out.writeInt(selected);
  }

  /** Read information that is used to recreate this composite. */

  public void readFrom(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // The version is checked before anything else is read, so a stream in another format fails at
    // once with GraphException.
    byte version = in.readByte();
    if (version != 0) {
      throw new GraphException((byte) 0, version);
    }
    // The base state is read before the children, matching writeTo.
    super.readFrom(in);

    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      try {
        String className = ClassNames.fromPersistentName((String) in.readObject());
        // Loading with initialize=false and CompositeNode's own class loader resolves the class
        // without running its static initializers.
        Class childClass = Class.forName(className, false,
            CompositeNode.class.getClassLoader());
        // The type is checked before instantiation, so only node view classes are constructed; any
        // other class name ends reading with an IOException.
        if (!AbstractNodeView.class.isAssignableFrom(childClass)) {
          throw new IOException("Unexpected node view class: " + className);
        }
        // newInstance requires an accessible no-argument constructor. Reflection failures are
        // wrapped into IOException, keeping the method's declared exceptions.
        AbstractNodeView child = (AbstractNodeView) childClass.newInstance();

        // The child is attached to this node only while its own readFrom runs and is then
        // detached. The selected child is attached again through setSelectedChild at the end.
        child.setNode(this.getNode());
        child.readFrom(in);
        child.setNode(null);
        this.addChild(child);
      } catch (InstantiationException ie) {
        throw new IOException(ie.getMessage());
      } catch (IllegalAccessException iae) {
        throw new IOException(iae.getMessage());
      }
    }
    int selected = in.readInt();
    // A negative index means no selection. An index at or beyond the child count throws
    // IndexOutOfBoundsException from getChild.
    this.setSelectedChild(selected < 0 ? null : this.getChild(selected));
  }

}
