package graph.view.hierarchy;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import graph.view.AbstractNodeView;
import graph.view.Graph2D;
import graph.view.NodeResizer;
import graph.view.SelectionUtils;
import graph.view.ViewContext;

/**
 * Viewmode that ensures the size of the parent nodes enclose their children.
 */
public class AutoBoundsMode extends NodeResizer {
  Graph2D graph;

  double marginLeft;
  double marginTop;
  byte flags;

  double marginRight;
  double marginBottom;
  boolean enabled;
  boolean active;

  Node edgeContext;

  byte mode = MODE_AUTO_BOUNDS;
  private Map cachedBounds;

  /**
   * Indicates that no special handling of group node bounds
   * will be performed.
   */
  public static final byte MODE_NONE = 0;

  /**
   * Indicates that the bounds of folder nodes will be adjusted to
   * fit the new bounds.
   */
  public static final byte MODE_AUTO_BOUNDS = 1;

  /**
   * Creates a new instance of <code>AutoBoundsMode</code> for the
   * specified view.
   */
  public AutoBoundsMode(ViewContext graph) {
    super(graph);
  }

  /**
   * Creates a new instance of <code>AutoBoundsMode</code>.
   */
  public AutoBoundsMode() {
  }

  /**
   * Called when a resize begins. Selected nodes go back to layer 0, and in auto-bounds mode every
   * group node's bounding box is recorded so the ancestors can later be measured against their
   * size before the drag.
   */
  public void onPress(double x, double y) {
    super.onPress(x, y);

    Graph2D view = getModel();
    NodeList2 nl = new NodeList2();
    SelectionUtils.collectNodesAndBends(getModel(), nl, nl, null);
    for (NodeCursor nc = nl.nodes(); nc.ok(); nc.next()) {
      final AbstractNodeView r = view.getRealizer(nc.node());
      r.setKind((byte)0);
    }
    if(mode == MODE_AUTO_BOUNDS) {
      // remember the bounds of all group nodes before they change
      cachedBounds = new HashMap();
      final HierarchyManager hm = HierarchyManager.findManager(view);
      for (NodeCursor nc = view.nodes(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        if(hm.isGrouped(node)) {
          final AbstractNodeView v = view.getRealizer(node);
          // Keyed by node, and read back in applyBounds. Only group nodes are stored, so only a
          // group node can be looked up there.
          cachedBounds.put(node, v.getBounds());
        }
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    // Drops the snapshot so the next resize has to record fresh bounds. Until onPress runs
    // again, applyBounds in auto-bounds mode would find no map.
    cachedBounds = null;
  }

  /**
   * Applies the given bounds to the node realizer, as auto bounds insets
   * if auto bounds are enabled for it.
   */
  protected void applyBounds(AbstractNodeView v, double oldX, double oldY, double oldWidth, double oldHeight) {
    // For an auto-bounds node the requested box goes into insets around its minimal auto bounds,
    // not straight into the bounds. Example: minimal x 50, requested x 40 gives a left inset of
    // 10. A requested x of 60 is clamped to 0, so the node never shrinks below its contents.
    if(v instanceof AutoBoundsFeature) {
      final AutoBoundsFeature af = (AutoBoundsFeature)v;
      if(af.isAutoBoundsEnabled()) {
        //set insets so the bounds contain the minimal bounds if necessary
        final Rectangle2D rect = af.getMinimalAutoBounds();
        final double left = Math.max(0, rect.getX() - oldX);
        final double top = Math.max(0, rect.getY() - oldY);
        final double right = Math.max(0, oldX + oldWidth - rect.getMaxX());
        final double bottom = Math.max(0, oldY + oldHeight - rect.getMaxY());
        // Insets takes top, left, bottom, right. Each value is rounded to the nearest int because
        // Insets holds ints.
        af.setAutoBoundsInsets(new Insets((int)Math.rint(top), (int)Math.rint(left), (int)Math.rint(bottom), (int)Math.rint(right)));
      } else {
        super.applyBounds(v, oldX, oldY, oldWidth, oldHeight);
      }
    } else {
      super.applyBounds(v, oldX, oldY, oldWidth, oldHeight);

    }
    // Walks up from the resized node through every ancestor. Each auto-bounds parent gets insets
    // so that it keeps at least the bounds cached at drag start, even when its minimal bounds
    // change.
    if(mode == MODE_AUTO_BOUNDS) {
      Node parent = v.getNode();
      final Graph2D view = getModel();
      final HierarchyManager hm = HierarchyManager.findManager(view);

      //we also change bounds of the parent folder nodes
      //so that they contain this folder node...

      while ((parent = hm.getParentNode(parent)) != null) {
        final AbstractNodeView v2 = view.getRealizer(parent);

        if (v2 instanceof AutoBoundsFeature) {
          final AutoBoundsFeature af = (AutoBoundsFeature) v2;
          // Expects onPress to have filled cachedBounds in this same mode, and expects every
          // parent to be a cached group node. Otherwise oldRect is null and the next lines fail.
          final Rectangle2D oldRect = (Rectangle2D) cachedBounds.get(parent);
          final Rectangle2D rect = af.getMinimalAutoBounds();
          final Insets oldInsets = new Insets(0, 0, 0, 0);

          final double left = Math.max(0, rect.getX() - oldRect.getX());
          final double top = Math.max(0, rect.getY() - oldRect.getY());
          final double right = Math.max(0, oldRect.getMaxX() - rect.getMaxX());
          final double bottom = Math.max(0, oldRect.getMaxY() - rect.getMaxY());
          af.setAutoBoundsInsets(new Insets((int) Math.rint(top), (int) Math.rint(left), (int) Math.rint(bottom), (int) Math.rint(right)));
        }
      }
    }

  }

  /**
   * Get the mode of this instance.
   *
   * @see #MODE_AUTO_BOUNDS
   * @see #MODE_NONE
   * @return the mode.
   */
  public byte getMode() {
    return mode;
  }

  /**
   * Sets the mode of this instance.
   *
   * @param mode	one of {@link #MODE_AUTO_BOUNDS} or {@link #MODE_NONE}
   * @see #getMode()
   * @see #MODE_AUTO_BOUNDS
   * @see #MODE_NONE
   */
  public void setMode(final byte mode) {
    this.mode = mode;
  }
}
