package graph.view.hierarchy;

import y.slotmap.Node;
import graph.view.AbstractNodeView;
import graph.view.Label;
import graph.view.ViewChangeEvent;
import graph.view.Visitor;

/**
 * This listener informs the <code>HierarchyManager</code> about changes in node
 * label text and node realizers.
 * 
 */
public class HierarchyPropertyListener implements Visitor{
  public void visitItem(ViewChangeEvent e) {
    Node n = null;
    HierarchyManager hm = HierarchyManager.findManager(e.getView());
    if(hm != null) {
      String name = e.getPropertyName();
      // A node is reported when one of its labels changes text, or when its realizer is replaced.
      if (e.getPayload() instanceof Label && "text".equals(name)) {
        n = ((Label)e.getPayload()).getNode();
      } else if(e.getPayload() instanceof Node && "realizer".equals(name)) {
        n = (Node)e.getPayload();
        AbstractNodeView r1 = (AbstractNodeView)e.getOldValue();
        AbstractNodeView r2 = (AbstractNodeView)e.getNewValue();
        // A new group realizer set on a node that already has children is put around them.
        if (r2 instanceof GroupNodeRealizer) {
          ((GroupNodeRealizer)r2).encloseChildren();
        }
        // A realizer swap that keeps the same label text causes no event. When either realizer is
        // null, the event is always fired.
        if(r1 != null && r2 != null) {
          if(r1.getLabelText().equals(r2.getLabelText())) {
            return;
          }
        }
      }
      if(n != null) {
        // Event type 2 is sent for the node that was affected, in that node's own graph.
        hm.fireEvent(new HierarchyEvent(hm, (byte) 2, n.getGraph(), n));
      }
    }
  }

}
