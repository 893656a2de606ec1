package graph.view;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * This class is basically a state machine that provides an easy way to process user events
 * like mouse down, mouse up, drag on a view.
 */
public class InteractiveMouseHandler implements MouseInputListener {
  /**
   * The view that is associated with this handler.
   */
  protected Graph2DView view;
  /**
   * Two coordinate values that always represent the last observed mouse position in the view
   * in view coordinates.
   */
  protected int lastX, lastY;
  /** A value that determines the modifier that selects the modified press and release callbacks. */
  private int modifierMask = InputEvent.SHIFT_MASK;
  private int pressX;
  private int pressY;
  private boolean clickPending;

  protected MouseEvent pressEvent;
  protected MouseEvent dragEvent;
  protected MouseEvent releaseEvent;
  protected MouseEvent clickEvent;

  private HitInfo hitNode;
  private String info;

  /**
   * Holds a reference to another handler if the operation from this handler
   * is delegated to another.
   */
  private InteractiveMouseHandler child = null;
  /** Back reference to find a parent who may have delegated control to this instance. */
  private InteractiveMouseHandler parent = null;
  /**
   * When set, finish() resets this flag and notifies the view's handler owner
   * instead of returning control to the parent.
   */
  private boolean consumed;

  private ViewContext host;

  private boolean focusOnPress = true;

  /**
   * Default constructor.
   */
  public InteractiveMouseHandler() {
    child = null;
    consumed = false;
  }

  /**
   * Creates a new handler for the specified ViewContext.
   * The view is taken from the context if it is a Graph.
   */
  public InteractiveMouseHandler(ViewContext host) {
    // The view stays null when the context's factory yields no Graph; setView must then be called
    // before events arrive.
    this();
    this.host = host;
    View tmp = host.createViewFactory();
    view = null;
    if (tmp != null && tmp instanceof Graph2DView) {
      view = (Graph2DView) tmp;
    }

  }

  /**
   * Sets Graph.
   */
  public void setView(Graph2DView view) {
    this.view = view;
  }

  /**
   * Hook for subclasses. This implementation does nothing.
   */
  public void onEditingChanged(boolean editingMode) {
  }

  /**
   * Sets enabled/disabled snapping.
   */
  public void setSnapping(boolean enabled) {
    getCoordinates().setGridEnabled(enabled);
  }

  /**
   * Returns enabled/disabled snapping.
   * @return {@code true} if snapping is enabled, {@code false} otherwise.
   */
  public boolean isSnapping() {
    return getCoordinates().isGridEnabled();
  }

  /**
   * Specifies whether a click on the graph component shall give it the mouse input focus.
   * @param focusOnPress The new value of the property.
   * The default value is {@code true}.
   */
  public void setFocusOnPress(boolean focusOnPress) {
    this.focusOnPress = focusOnPress;
  }

  /**
   * Determines whether a click on the graph component shall give it the mouse input focus.
   * @return {@code true} if the graph component is given the mouse input focus when the user
   * clicks into it; {@code false} otherwise.
   */
  public boolean isFocusOnPress() {
    return focusOnPress;
  }

  public void delegateTo(InteractiveMouseHandler otherRealizer,
                         MouseEvent me, MouseEvent startEvent) {
    delegateWithEvents(otherRealizer, me, startEvent, null);
  }

  /**
   * Delegates event handling to another handler and passes the given press, drag and
   * release events on to it.
   */
  public void delegateWithEvents(InteractiveMouseHandler otherRealizer,
                                 MouseEvent me, MouseEvent startEvent, MouseEvent stopEvent) {
    // The child gets this handler's view, parent link and last hit before onActivate, so it can
    // use them there and in the replayed events.
    if (otherRealizer != null) {
      otherRealizer.setView(view);
      otherRealizer.setParent(this);
      otherRealizer.setHitNode(getHitNode());
      this.child = otherRealizer;
      this.child.onActivate();

      // The given events are replayed in press, drag, release order so the child sees a consistent
      // gesture even when it takes over mid-drag.
      if (me != null) this.child.mousePressed(me);
      if (startEvent != null) this.child.mouseDragged(startEvent);
      if (stopEvent != null) this.child.mouseReleased(stopEvent);
    } else {
      // Passing null only drops the current child; it is how finish() returns control to this
      // handler.
      this.child = otherRealizer;
    }
  }

  /**
   * Callback invoked when this handler has become the child of another handler.
   * Sub-classes may override this according to their needs; this implementation does nothing.
   */
  public void onActivate() {
  }

  /**
   * A consumed handler only clears the flag, so the next finish() takes the normal path; with no
   * parent and not consumed this does nothing.
   */
  public void finish() {
    if (isConsumed()) {
      setConsumed(false);
      return;
    }
    if (this.parent == null) return;
    // Clearing the parent's child makes the parent handle the following events itself again.
    this.parent.delegateTo(null, null, null);
  }

  /**
   * Specifies the parent of this handler.
   */
  public void setParent(InteractiveMouseHandler parent) {
    this.parent = parent;
  }

  public void mousePressed(MouseEvent e) {
    // Focus is requested before any forwarding, so it also happens while a child handles the
    // event.
    if (focusOnPress) {
      view.requestFocus();
    }
    // The press is recorded even when forwarded, so this handler still knows the gesture start
    // when control comes back.
    pressEvent = e;
    if (child != null) {
      child.mousePressed(e);
      return;
    }
    pressX = lastX = e.getX();
    pressY = lastY = e.getY();
    clickPending = true;
    Graph2DView c = getCoordinates();
    double x = c.toWorldX(e.getX());
    double y = c.toWorldY((double) e.getY());
    // Popup trigger or right button is checked first, since on some platforms the popup trigger
    // arrives on a press that is not the right button.
    if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
      if (hasModifier(e)) onPopupPress(x, y);
      else onRightPress(x, y);
    } else if (SwingUtilities.isLeftMouseButton(e)) {
      if (this.hasModifier(e)) this.onLeftPress(x, y);
      else this.onPress(x, y);
    } else if (SwingUtilities.isMiddleMouseButton(e)) {
      if (hasModifier(e)) this.onMiddlePressModified(x, y);
      else this.onMiddlePress(x, y);
    }
  }

  public void mouseReleased(MouseEvent e) {
    releaseEvent = e;
    if (child != null) {
      child.mouseReleased(e);
      return;
    }
    lastX = e.getX();
    lastY = e.getY();
    Graph2DView c = getCoordinates();
    double x = c.toWorldX(e.getX());
    double y = c.toWorldY((double) e.getY());

    // onRelease runs for every button, before the button-specific callback.
    this.onRelease(x, y);
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (this.hasModifier(e)) this.onModifiedLeftRelease(x, y);
      else this.onLeftRelease(x, y);
    } else if (SwingUtilities.isMiddleMouseButton(e)) {
      if (this.hasModifier(e)) this.onModifiedMiddleRelease(x, y);
      else this.onMiddleRelease(x, y);
    } else {
      if (hasModifier(e)) this.onPopupRelease(x, y);
      else this.onRightRelease(x, y);
    }
  }

  public void mouseClicked(MouseEvent e) {
    if (child != null) {
      child.mouseClicked(e);
      return;
    }
    lastX = e.getX();
    lastY = e.getY();
    Graph2DView c = getCoordinates();
    double x = c.toWorldX(e.getX());
    double y = c.toWorldY((double) e.getY());
    clickEvent = e;
    this.onClick(x, y);
  }

  public void mouseDragged(MouseEvent e) {
    // Drag and release events are stored before forwarding, like the press event.
    dragEvent = e;
    if (child != null) {
      child.mouseDragged(e);
      return;
    }
    // A drag stays a click candidate while it remains within 3 pixels of the press point; once it
    // leaves, clickPending is cleared for good and every later drag event is reported, even back
    // near the press point.
    if (!isWithinClickDistance(e.getX(), e.getY())) {
      clickPending = false;
      lastX = e.getX();
      lastY = e.getY();
      Graph2DView c = getCoordinates();
      double x = c.toWorldX(e.getX());
      double y = c.toWorldY((double) e.getY());
      if (SwingUtilities.isLeftMouseButton(e)) {
        this.onLeftDrag(x, y);
      } else if (SwingUtilities.isMiddleMouseButton(e)) {
        onMiddleDrag(x, y);
      } else {
        onRightDrag(x, y);
      }
    }
  }

  public void mouseMoved(MouseEvent e) {
    if (child != null) {
      child.mouseMoved(e);
      return;
    }
    lastX = e.getX();
    lastY = e.getY();
    Graph2DView c = getCoordinates();
    double x = c.toWorldX(e.getX());
    double y = c.toWorldY((double) e.getY());
    this.onMove(x, y);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Returns either a specified coordinate or the snapping grid coordinate (if applicable).
   * @return a specified coordinate or the snapping grid coordinate
   */
  protected double snapToGrid(double world) {
    if (!getCoordinates().isGridEnabled())
      return world;
    double c = getCoordinates().getGridSize();
    // Rounds to the nearest grid line, halves rounding up: with grid size 10, 14.9 gives 10, 15
    // gives 20 and -15 gives -10.
    return Math.floor(world / c + 0.5) * c;
  }

  /**
   * Returns the snapping coordinate or a rounded value of it if snapping is enabled.
   * @return  the snapping coordinate or a rounded value of it
   */
  protected double snapToGridRounded(double world) {
    if (!getCoordinates().isGridEnabled())
      return world;
    double c = getCoordinates().getGridSize();
    // Same rounding as snapToGrid.
    return Math.floor(world / c + .5) * c;
  }

  /**
   * Gets the coordinate transformation of the view.
   * @return the coordinate transformation of the view
   */
  Graph2DView getCoordinates() {
    return view;
  }

  /**
   * Gets the graph model.
   * @see Graph2DView#getGraph2D()
   */
  protected Graph2D getModel() {
    return view.getGraph2D();
  }

  protected double toWorldX(int value) {
    return getCoordinates().toWorldX(value);
  }

  protected double toWorldY(int value) {
    return getCoordinates().toWorldY((double) value);
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public String getInfo() {
    return info;
  }

  protected HitInfo hitTestAt(MouseEvent event) {
    return hitTest(toWorldX(event.getX()), toWorldY(event.getY()));
  }

  protected HitInfo hitTest(double x, double y) {
    // The result is cached so getHitNode can pass it on to a delegated child.
    hitNode = getModel().getHitInfo(x, y);
    return hitNode;
  }

  protected HitInfo getHitNode() {
    return hitNode;
  }

  public void setHitNode(HitInfo hitNode) {
    this.hitNode = hitNode;
  }

  public void onPress(double x, double y) {
  }

  /**
   * The modified variants fall back to their plain callback, so subclasses that ignore the
   * modifier need to override only the plain one.
   */
  public void onLeftPress(double x, double y) {
    onPress(x, y);
  }

  public void onPopupPress(double x, double y) {
    onRightPress(x, y);
  }

  public void onMiddlePressModified(double x, double y) {
    onMiddlePress(x, y);
  }

  public void onMiddlePress(double x, double y) {
  }

  public void onRightPress(double x, double y) {
  }

  public void onRelease(double x, double y) {
  }

  public void onLeftRelease(double x, double y) {
  }

  public void onModifiedLeftRelease(double x, double y) {
    onLeftRelease(x, y);
  }

  public void onPopupRelease(double x, double y) {
    onRightRelease(x, y);
  }

  public void onMiddleRelease(double x, double y) {
  }

  public void onModifiedMiddleRelease(double x, double y) {
    onMiddleRelease(x, y);
  }

  public void onRightRelease(double x, double y) {
  }

  public void onLeftDrag(double x, double y) {
  }

  public void onMiddleDrag(double x, double y) {
  }

  public void onRightDrag(double x, double y) {
  }

  public void onClick(double x, double y) {
  }

  public void onMove(double x, double y) {
  }

  private boolean isWithinClickDistance(int endX, int endY) {
    int dx = endX - pressX;
    int dy = endY - pressY;
    // Squared distance against 9 avoids a square root: a move of (2, 2) gives 8 and is still a
    // click, (3, 0) gives 9 and is a drag.
    return clickPending && dx * dx + dy * dy < 9;
  }

  protected boolean hasModifier(MouseEvent e) {
    // True if any bit of the mask is set in the event modifiers.
    return (e.getModifiers() & modifierMask) != 0;
  }

  void setConsumed(boolean consumed) {
    this.consumed = consumed;
  }

  boolean isConsumed() {
    return consumed;
  }

  public int getModifierMask() {
    return modifierMask;
  }

  public void setModifierMask(int modifierMask) {
    this.modifierMask = modifierMask;
  }
}
