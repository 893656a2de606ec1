package graph.view.hierarchy;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import y.slotmap.Graph2;
import y.slotmap.BendCursor;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import graph.view.AbstractNodeView;
import graph.view.BendList;
import graph.view.EdgeEditorBase;
import graph.view.Graph2D;
import graph.view.HitInfo;
import graph.view.SelectionUtils;

/**
 * An edit mode that keeps the auto bounds of group nodes in sync while
 * the selection is moved.
 */
public class AutoBoundsSelectionMode extends EdgeEditorBase {
  protected HierarchyManager hierarchy;
  private NodeList2 selectedNodes,selectedGroups,selectedEdges;
  private BendList selectedPorts;
  private boolean keepSelection;

  byte mode = MODE_NONE;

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
   * Creates a new instance of <code>graph.view.hierarchy.AutoBoundsSelectionMode</code> for use with the
   * specified hierarchy manager.
   */
  public AutoBoundsSelectionMode(HierarchyManager hierarchy) {
    this.hierarchy = hierarchy;
  }

  /**
   * Creates a new instance of <code>graph.view.hierarchy.AutoBoundsSelectionMode</code>.
   * The hierarchy to use will be detected by querying the hierarchy from the installed view.
   */
  public AutoBoundsSelectionMode() {}

  /**
   * Finds the drop target at a point. This is the first hit group node that is not selected, which
   * keeps a selected group from becoming its own parent. When no such group is hit, the view
   * itself is returned and stands for the root level.
   */
  private Object findHitItem(double dx, double dy) {
    Graph2D gv = getModel();
    final HitInfo hitInfo = gv.getHitInfo(dx, dy, false);
    if(!hitInfo.hasNodes()) {
      return gv;
    }
    final HierarchyManager hier = getHierarchy();
    final BendCursor sel = hitInfo.nodeCursor();
    for(BendCursor c = sel; c.ok(); c.next()) {
      Node v = (Node)c.current();
      //unselected group node
      if(!getModel().getRealizer(v).isSelected() && hier.isGrouped(v)) {
        return v;
      }
    }
    return gv;
  }

  protected NodeList2 collectSelectedEdges() {
    NodeList2 sel = new NodeList2();
    Graph2D graph = getModel();
    // The lists from the superclass are used for selectedGroups. The full selection is collected
    // only once per gesture and reused until clearState sets the lists back to null.
    selectedGroups = super.collectSelectedEdges();
    if(selectedEdges == null || selectedNodes == null) {
      selectedNodes = new NodeList2();
      selectedEdges = new NodeList2();
      selectedPorts = new BendList();
      SelectionUtils.collectNodesAndBends(graph, selectedEdges, selectedNodes, selectedPorts);
    }
    sel.addAll(selectedGroups);
    sel.addAll(selectedEdges);
    return sel;
  }

  protected BendList collectSelectedBends() {
    BendList sel = super.collectSelectedBends();
    Graph2D graph = getModel();
    // Checks only selectedPorts. If this runs first, it fills all three lists so that
    // collectSelectedEdges will reuse them.
    if(selectedPorts == null) {
      selectedEdges = new NodeList2();
      selectedNodes = new NodeList2();
      selectedPorts = new BendList();
      SelectionUtils.collectNodesAndBends(graph, selectedEdges, selectedNodes, selectedPorts);
    }
    sel.addAll(selectedPorts);
    return sel;
  }

  protected void onMoveEnded(double sourceX, double sourceY, double x, double y) {
    Graph2D gv = getModel();
    HierarchyManager manager = getHierarchy();
    // Reparenting happens only with Shift held or while keepSelection is set. keepSelection stays
    // true from onPress until onRelease or mouseReleased.
    if (dragEvent.isShiftDown() || keepSelection) {
      final Object hit = findHitItem(x,y);

      if(hit != null) {
        NodeList2 roots = new NodeList2(gv.selectedNodes());

        if(hit instanceof Node) {
          // After the selection moves under the hit group, that group and each of its ancestors
          // get new insets, since their contents have changed.
          manager.placeNodesUnder(roots, (Node)hit);
          //adjust the bounds of the target group and all of its ancestors
          NodeList2 nodes = new NodeList2();
          Node node = (Node) hit;
          nodes.add(hit);
          while ((node = manager.getParentNode(node)) != null) {
            nodes.add(node);
          }
          applyNodeBounds(nodes);
        }else if(hit instanceof Graph2D) {
          // Dropping on empty canvas moves the selection to the anchor node of the view's graph.
          manager.placeNodesUnder(roots, manager.getRootNodeOf((Graph2)hit));
        }
        gv.updateViews();
      }
    }
  }

  protected void onMoved(double sourceX, double sourceY, double x, double y) {
    Graph2D gv = getModel();
    applyNodeBounds(selectedNodes);
  }

  void applyNodeBounds(NodeList2 nodes) {
    Graph2D gv = getModel();
    if(mode == MODE_AUTO_BOUNDS) {
      ListCell c = nodes.firstCell();
      while(c != null) {
        Node node = (Node) c.getValue();
        final AbstractNodeView v = gv.getRealizer(node);
        if(v instanceof AutoBoundsFeature) {
          final AutoBoundsFeature af = (AutoBoundsFeature)v;
          // Expects restoreBounds to have recorded this node in savedBounds, so nodes has to hold
          // group nodes captured at press time. The insets keep each group at least as large as
          // its snapshot. Example: snapshot x 20, minimal x 35 gives a left inset of 15.
          Rectangle2D oldRect = (Rectangle2D) savedBounds.get(node);
          Rectangle2D rect = af.getMinimalAutoBounds();
          Insets oldInsets = new Insets(0,0,0,0);

          double left = Math.max(0,rect.getX() - oldRect.getX());
          double top = Math.max(0,rect.getY() - oldRect.getY());
          double right = Math.max(0, oldRect.getMaxX()-rect.getMaxX());
          double bottom = Math.max(0, oldRect.getMaxY()-rect.getMaxY());
          af.setAutoBoundsInsets(new Insets((int)Math.rint(top),
                  (int)Math.rint(left),(int)Math.rint(bottom),
                  (int)Math.rint(right)));
        }
        c = c.getNext();
      }
    }
  }

  protected HierarchyManager getHierarchy() {
    return hierarchy != null ? hierarchy : HierarchyManager.findManager(getModel());
  }

  public void onPress(double x, double y) {
    keepSelection = true;
    super.onPress(x,y);
    // The group bounds are recorded after the press is handled. Auto bounds are then switched off
    // for the selected nodes, so moving children does not resize them while dragging.
    restoreBounds(true);
  }

  public void onRelease(double x, double y) {
    keepSelection = false;
    super.onRelease(x,y);
    restoreBounds(false);
  }

  public void onLeftRelease(double x, double y) {
    super.onLeftRelease(x,y);
    clearState(true);
  }


  /**
   * Moves the selected nodes to layer 0, then records every group node's bounding box in
   * auto-bounds mode. With enabled set to true, auto bounds are also switched off for the selected
   * nodes.
   */
  private void restoreBounds(boolean enabled) {
    Graph2D gv = getModel();
    if(selectedNodes != null) {
      ListCell c = selectedNodes.firstCell();
      while(c!=null) {
        final AbstractNodeView r = gv.getRealizer((Node) c.getValue());
        r.setKindRecursive((byte)0,true);
        c = c.getNext();
      }
    }
    if(mode == MODE_AUTO_BOUNDS) {
      // remember the bounds of all group nodes before they change
      savedBounds = new HashMap();
      final HierarchyManager hm = getHierarchy();
      for (NodeCursor nc = gv.nodes(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        if(hm.isGrouped(node)) {
          final AbstractNodeView v = gv.getRealizer(node);
          savedBounds.put(node, v.getBounds());
        }
      }
    }
    if(enabled )applyAutoBoundsEnabled(false);
  }

  private void clearState(boolean disableAutobounds) {
    if(disableAutobounds) {
      // Turns auto bounds of the groups around the moved selection back on. The cached selection
      // is then dropped so the next gesture collects it again.
      applyAutoBoundsEnabled(true);
    }
    selectedNodes = null;
    selectedGroups = null;
    selectedPorts = null;
    selectedEdges = null;     
  }

  private void applyAutoBoundsEnabled(boolean enabled) {
    Graph2D gv = getModel();
    if(selectedNodes != null) {
      ListCell c = selectedNodes.firstCell();
      while(c!=null) {
        final AbstractNodeView r = gv.getRealizer((Node) c.getValue());
        if(r instanceof AutoBoundsFeature) {
          ((AutoBoundsFeature)r).setAutoBoundsEnabled(enabled);
        }
        c = c.getNext();
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    keepSelection = false;
    if(mode == MODE_AUTO_BOUNDS) {
      // The snapshot is released at the end of the gesture. applyNodeBounds must not run again
      // before the next press records new bounds.
      savedBounds = null;
    }
  }

  private Map savedBounds;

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
