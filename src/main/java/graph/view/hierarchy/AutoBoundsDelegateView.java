/*
 * Wraps a node view as a composite and forwards every auto-bounds query and setting to the
 * currently selected child when that child supports the feature. Otherwise the getters return
 * neutral defaults (zero insets, disabled, an empty rectangle) and the setters do nothing.
 */
package graph.view.hierarchy;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import graph.view.CompositeNode;
import graph.view.AbstractNodeView;

public class AutoBoundsDelegateView
    extends CompositeNode
    implements AutoBoundsFeature
{
  public AutoBoundsDelegateView() {}

  public AutoBoundsDelegateView(AbstractNodeView node) {
    super(node);
  }

  /**
   * The copy wraps the given view in a new delegate rather than copying this one.
   */
  public AbstractNodeView copyInto(AbstractNodeView node) {
    return new AutoBoundsDelegateView(node);
  }

  //AutoBoundsFeature methods ------------------------------------------------

  public Insets getAutoBoundsInsets() {
    if (getSelectedChild() instanceof AutoBoundsFeature) {
      return ((AutoBoundsFeature)getSelectedChild()).getAutoBoundsInsets();
    }
    return new Insets(0, 0, 0, 0);
  }

  public void setAutoBoundsInsets(Insets insets) {
    if (getSelectedChild() instanceof AutoBoundsFeature) {
      ((AutoBoundsFeature)getSelectedChild()).setAutoBoundsInsets(insets);
    }
  }

  public boolean isAutoBoundsEnabled() {
    if (getSelectedChild() instanceof AutoBoundsFeature) {
      return ((AutoBoundsFeature)getSelectedChild()).isAutoBoundsEnabled();
    }
    return false;
  }

  public void setAutoBoundsEnabled(boolean enabled) {
    if (getSelectedChild() instanceof AutoBoundsFeature) {
      ((AutoBoundsFeature)getSelectedChild()).setAutoBoundsEnabled(enabled);
    }
  }

  public Rectangle2D getMinimalAutoBounds() {
    if (getSelectedChild() instanceof AutoBoundsFeature) {
      return ((AutoBoundsFeature)getSelectedChild()).getMinimalAutoBounds();
    }
    // A negative width and height make the rectangle empty, so isEmpty() is true for it.
    return new Rectangle(0, 0, -1, -1);
  }
}
