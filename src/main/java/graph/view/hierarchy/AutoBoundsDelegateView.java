package graph.view.hierarchy;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import graph.view.AbstractDelegateView;
import graph.view.AbstractNodeView;

/**
 * Forwards the auto-bounds calls to the wrapped view when it supports them; otherwise reads return
 * neutral values and writes are ignored.
 */
public class AutoBoundsDelegateView
    extends AbstractDelegateView
    implements AutoBoundsFeature
{
  public AutoBoundsDelegateView() {}

  public AutoBoundsDelegateView(AbstractNodeView node) {
    super(node);
  }

  public AbstractNodeView copy(AbstractNodeView node) {
    return new AutoBoundsDelegateView(node);
  }

  //AutoBoundsFeature methods ------------------------------------------------

  public Insets getAutoBoundsInsets() {
    if (getDelegate() instanceof AutoBoundsFeature) {
      return ((AutoBoundsFeature)getDelegate()).getAutoBoundsInsets();
    }
    return new Insets(0, 0, 0, 0);
  }

  public void setAutoBoundsInsets(Insets insets) {
    if (getDelegate() instanceof AutoBoundsFeature) {
      ((AutoBoundsFeature)getDelegate()).setAutoBoundsInsets(insets);
    }
  }

  public boolean isAutoBoundsEnabled() {
    if (getDelegate() instanceof AutoBoundsFeature) {
      return ((AutoBoundsFeature)getDelegate()).isAutoBoundsEnabled();
    }
    return false;
  }

  public void setAutoBoundsEnabled(boolean enabled) {
    if (getDelegate() instanceof AutoBoundsFeature) {
      ((AutoBoundsFeature)getDelegate()).setAutoBoundsEnabled(enabled);
    }
  }

  public Rectangle2D getMinimalAutoBounds() {
    if (getDelegate() instanceof AutoBoundsFeature) {
      return ((AutoBoundsFeature)getDelegate()).getMinimalAutoBounds();
    }
    // A negative width and height mark an empty rectangle, meaning no minimum bounds.
    return new Rectangle(0, 0, -1, -1);
  }
}
