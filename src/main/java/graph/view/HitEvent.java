package graph.view;

import java.util.EventObject;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * An event that represents a hit on a {@link y.slotmap.Node},
 * {@link y.slotmap.Edge} or {@link Bend}.
 */
public class HitEvent extends EventObject {
  // the hit element may be Edge, Node or Bend
  private Object item;

  /**
   * Creates a new <code>HitEvent</code> instance.
   *
   * @param view the view on which the event occurred
   * @param item the element that was hit
   */
  public HitEvent(final Graph2D view, final Object item) {
    super(view);
    // item is not checked. If it is null, isNode, isEdge and isBend all return false.
    this.item = item;
  }

  /**
   * Returns whether the hit item actually is a node.
   */
  public boolean isNode() {
    return item instanceof Node;
  }

  /**
   * Returns whether the hit item actually is an edge.
   */
  public boolean isEdge() {
    return item instanceof Edge;
  }

  /**
   * Returns whether the hit item actually is a bendpoint.
   */
  public boolean isBend() {
    return item instanceof Bend;
  }

  /**
   * Returns the hit item.
   *
   * @see #isNode()
   * @see #isEdge()
   * @see #isBend()
   */
  public Object getItem() {
    return item;
  }

  /**
   * Returns the view on which the event was fired.
   */
  public Graph2D getView() {
    // The cast holds because the constructor only accepts a GraphView as the source.
    return (Graph2D) getSource();
  }
}
