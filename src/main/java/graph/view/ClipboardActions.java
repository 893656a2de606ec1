/*
 * Keeps a clipboard graph and three Swing actions (cut, copy and paste) bound to the graph shown
 * by a view context. Copying builds a fresh clipboard graph through the copier and copies the
 * given nodes plus the edges between them; pasting moves the clipboard to a location and copies it
 * back into the current graph. Listeners on the graph, the view component and the view context
 * keep a selectionEmpty flag current. Changes fire "selectionEmpty" and "empty" property events,
 * which the lazily created actions listen to so they can enable or disable themselves.
 */
package graph.view;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

import app.path.Point2;
import y.slotmap.ChangeListener2;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.EdgeCursor;
import y.slotmap.Port;

public class ClipboardActions {
   /**
    * Null until the first copy; each copy replaces it with a new graph rather than adding to it.
    */
   private Graph2D clipboard;
   private Port copier;
   protected PropertyChangeSupport changeSupport;
   private ViewContext view;
   private CopyAction copyAction;
   private PasteAction pasteAction;
   private CutAction cutAction;
   private SelectionUtils.NestingListener graphChangeListener;
   private PropertyChangeListener graphPropertyListener;
   private Callback viewListener;
   /**
    * Starts true and changes only through updateSelectionState or setActive, which fire
    * "selectionEmpty" when it flips.
    */
   private boolean selectionEmpty;
   private boolean active;
   /**
    * The holder whose component and graph currently carry this object's listeners while active.
    */
   private View currentHolder;

   public ClipboardActions(ViewContext viewContext) {
      super();
      this.copier = new CopyingRealizerFactory();
      this.changeSupport = new PropertyChangeSupport(this);
      this.selectionEmpty = true;
      this.active = true;
      this.view = viewContext;
      // Both listeners must exist before registerGraph and registerView run below, because those
      // calls attach them.
      this.graphChangeListener = new SelectionUtils.NestingListener() {
         public void onNestingChanged(Graph2D graph) {
            ClipboardActions.this.updateSelectionState();
         }
      };
      this.registerGraph(this.getCurrentGraph());
      this.currentHolder = viewContext.createViewFactory();
      this.graphPropertyListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent event) {
            if ("Graph2D".equals(event.getPropertyName())) {
               Graph2D oldGraph = (Graph2D)event.getOldValue();
               Graph2D newGraph = (Graph2D)event.getNewValue();
               if (oldGraph != null) {
                  ClipboardActions.this.unregisterGraph(oldGraph);
               }

               ClipboardActions.this.registerGraph(newGraph);
               ClipboardActions.this.updateSelectionState();
            }

         }
      };
      this.registerView(this.currentHolder);
      this.viewListener = new Callback() {
         // Listeners move from the old holder to the new one only while active, but currentHolder
         // is updated in every case.
         public void visitEdge(View holder) {
            if (ClipboardActions.this.active) {
               ClipboardActions.this.unregisterView(ClipboardActions.this.currentHolder);
               ClipboardActions.this.registerView(holder);
            }

            ClipboardActions.this.currentHolder = holder;
         }
      };
      viewContext.addCallback(this.viewListener);
   }

   public void setCopier(Port copier) {
      this.copier = copier;
   }

   public Port getCopier() {
      return this.copier;
   }

   protected Graph2 getClipboard() {
      return this.clipboard;
   }

   public boolean isClipboardEmpty() {
      return this.clipboard == null || this.clipboard.isEmpty();
   }

   public boolean isSelectionEmpty() {
      return this.selectionEmpty;
   }

   /**
    * Fires "empty" only when emptiness changed. For example, a null clipboard plus two copied
    * nodes fires true to false, while copying zero nodes onto an empty clipboard fires nothing.
    */
   public void copyToClipboard(Graph2 source, NodeCursor nodes) {
      boolean wasEmpty = this.isClipboardEmpty();
      this.clipboard = (Graph2D)this.copier.createGraph(null);
      this.copyGraph(source, this.clipboard, nodes);
      if (wasEmpty != this.isClipboardEmpty()) {
         this.changeSupport.firePropertyChange("empty", wasEmpty, !wasEmpty);
      }

   }

   protected Graph2D getCurrentGraph() {
      return this.view.createViewFactory().getGraph2D();
   }

   /**
    * Advances the given cursor to its end, so callers that reuse it must rewind it first.
    */
   protected NodeList2 copyGraph(Graph2 source, Graph2 target, NodeCursor nodes) {
      target.firePreEvent();
      // Maps each original node to its copy so edges can be rewired onto the copies.
      HashMap nodeMap = new HashMap();
      NodeList2 copies = new NodeList2();

      Node node;
      Node copy;
      for(; nodes.ok(); nodes.next()) {
         node = nodes.node();
         copy = this.copier.createNode(target, node);
         nodeMap.put(node, copy);
         copies.add(copy);
      }

      EdgeCursor edges = source.edges();

      // only edges whose both end nodes were copied are copied as well
      while(edges.ok()) {
         y.slotmap.Edge edge = edges.getData();
         node = edge.source();
         Node targetNode = edge.target();
         Node sourceCopy = (Node)nodeMap.get(node);
         Node targetCopy = (Node)nodeMap.get(targetNode);
         if (sourceCopy != null && targetCopy != null) {
            this.copier.createEdge(target, sourceCopy, targetCopy, edge);
         }

         edges.next();
      }

      target.firePostEvent();
      // Holds the copies in the order the cursor gave the originals.
      return copies;
   }

   public NodeList2 copyFromClipboardAt(Graph2 target, double x, double y) {
      if (this.clipboard == null) {
         return new NodeList2();
      } else {
         // moveTo changes the clipboard itself, so a later copyFromClipboard pastes at this same
         // position.
         this.clipboard.moveTo(x, y);
         return this.copyFromClipboard(target);
      }
   }

   public NodeList2 copyFromClipboard(Graph2 target) {
      return this.clipboard == null ? new NodeList2() : this.copyGraph(this.clipboard, target, this.clipboard.nodes());
   }

   public Action getCutAction() {
      if (this.cutAction == null) {
         this.cutAction = new CutAction(this);
      }

      return this.cutAction;
   }

   public Action getCopyAction() {
      if (this.copyAction == null) {
         this.copyAction = new CopyAction(this);
      }

      return this.copyAction;
   }

   public Action getPasteAction() {
      if (this.pasteAction == null) {
         this.pasteAction = new PasteAction(this);
      }

      return this.pasteAction;
   }

   public void addPropertyChangeListener2(PropertyChangeListener listener) {
      this.changeSupport.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener2(PropertyChangeListener listener) {
      this.changeSupport.removePropertyChangeListener(listener);
   }

   public ViewContext getView() {
      return this.view;
   }

   /**
    * Offsets a point so the next paste lands beside the last one: by the grid size on a
    * Graph2DView, otherwise by 10, so (100, 50) becomes (110, 60).
    */
   Point2 toPasteLocation(double x, double y) {
      if (this.view.createViewFactory() instanceof Graph2DView) {
         Graph2DView graphView = (Graph2DView)this.view.createViewFactory();
         return new Point2(x + graphView.getGridSize(), y + graphView.getGridSize());
      } else {
         return new Point2(x + 10.0, y + 10.0);
      }
   }

   public void updateSelectionState() {
      // Fires only when the value flips, so repeated graph events with an unchanged selection stay
      // silent.
      boolean empty = SelectionUtils.noNodesSelected(this.getCurrentGraph());
      if (empty != this.selectionEmpty) {
         this.selectionEmpty = empty;
         this.changeSupport.firePropertyChange("selectionEmpty", !empty, empty);
      }

   }

   void unregisterGraph(Graph2D graph) {
      graph.removeGraphListener(this.graphChangeListener);
      graph.removeEditStateListener(this.graphChangeListener);
   }

   void registerGraph(Graph2D graph) {
      this.unregisterGraph(graph);
      graph.addGraphListener((ChangeListener2)this.graphChangeListener);
      graph.addEditStateListener((EditStateListener)this.graphChangeListener);
      this.updateSelectionState();
   }

   void unregisterView(View holder) {
      if (holder.getComponent() != null) {
         holder.getComponent().removePropertyChangeListener(this.graphPropertyListener);
      }

      this.unregisterGraph(holder.getGraph2D());
   }

   void registerView(View holder) {
      this.unregisterView(holder);
      if (holder.getComponent() != null) {
         holder.getComponent().addPropertyChangeListener(this.graphPropertyListener);
      }

      this.registerGraph(holder.getGraph2D());
   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * Only on deactivation is selectionEmpty forced to false and "selectionEmpty" fired with the
    * opposite value as the old one.
    */
   public void setActive(boolean active) {
      this.active = active;
      if (!active) {
         this.selectionEmpty = false;
         this.changeSupport.firePropertyChange("selectionEmpty", !this.selectionEmpty, this.selectionEmpty);
         // Acts on the holder the context returns now, which may differ from currentHolder.
         this.unregisterView(this.view.createViewFactory());
      } else {
         this.registerView(this.view.createViewFactory());
      }

   }

   private static final class CutAction extends AbstractAction implements PropertyChangeListener {
      private final ClipboardActions owner;

      CutAction(ClipboardActions owner) {
         super("Cut");
         this.owner = owner;
         this.setEnabled(!owner.isSelectionEmpty());
         owner.addPropertyChangeListener2(this);
      }

      /**
       * The selection is copied before any node is removed, since removed nodes could no longer be
       * copied.
       */
      public void actionPerformed(ActionEvent event) {
         Graph2D graph = this.owner.getCurrentGraph();
         graph.firePreEvent();
         this.owner.copyToClipboard(graph, graph.selectedNodes());

         // A new cursor is needed here because copyToClipboard advanced the first one to its end.
         for(NodeCursor selected = graph.selectedNodes(); selected.ok(); selected.next()) {
            graph.removeNode(selected.node());
         }

         graph.firePostEvent();
         graph.updateViews();
      }

      public void propertyChange(PropertyChangeEvent event) {
         if (event.getPropertyName().equals("selectionEmpty")) {
            // Enabled exactly when the new value is Boolean.FALSE, so cut is available only with a
            // non-empty selection.
            this.setEnabled(event.getNewValue().equals(Boolean.FALSE));
         }

      }
   }

   private static final class PasteAction extends AbstractAction implements PropertyChangeListener {
      private final ClipboardActions owner;

      PasteAction(ClipboardActions owner) {
         super("Paste");
         this.owner = owner;
         this.setEnabled(!owner.isClipboardEmpty());
         owner.addPropertyChangeListener2(this);
      }

      public void actionPerformed(ActionEvent event) {
         Graph2D graph = this.owner.getCurrentGraph();
         // Set by CopyAction and by each previous paste. Without a stored point, a
         // default-constructed Point2 is used.
         Point2 location = (Point2)this.getValue("PASTE_LOCATION");
         if (location == null) {
            location = new Point2();
         }

         if (this.owner.view.createViewFactory() instanceof Graph2DView) {
            Graph2DView graphView = (Graph2DView)this.owner.view.createViewFactory();
            // A stored point outside the visible area is replaced by the view point, so pasted
            // nodes appear on screen.
            if (!graphView.getVisibleRect().contains(location.xCoord, location.yCoord)) {
               location = new Point2(graphView.getViewPoint().getX(), graphView.getViewPoint().getY());
            }
         }

         // Depends on new nodes being appended at the end of the node sequence, so the count
         // before pasting marks where the pasted ones begin.
         int nodeCount = graph.nodeCount();
         this.owner.copyFromClipboardAt(graph, location.getXCoord(), location.getYCoord());
         graph.unselectAll();
         NodeCursor nodes = graph.nodes();
         nodes.toLast();

         // the pasted nodes are the last ones; walk back from the end and select them
         while(graph.nodeCount() > nodeCount) {
            graph.setSelected(nodes.node(), true);
            graph.setSelected(nodes.node().edges(), true);
            ++nodeCount;
            nodes.prev();
         }

         // Stores the offset point so repeated pastes step diagonally instead of stacking on one
         // spot.
         this.putValue("PASTE_LOCATION", this.owner.toPasteLocation(location.xCoord, location.yCoord));
         graph.updateViews();
      }

      public void propertyChange(PropertyChangeEvent event) {
         if (event.getPropertyName().equals("empty")) {
            // Re-reads the clipboard state instead of trusting the event value.
            this.setEnabled(!this.owner.isClipboardEmpty());
         }

      }
   }

   private static final class CopyAction extends AbstractAction implements PropertyChangeListener {
      private final ClipboardActions owner;

      CopyAction(ClipboardActions owner) {
         super("Copy");
         this.owner = owner;
         this.setEnabled(!owner.isSelectionEmpty());
         owner.addPropertyChangeListener2(this);
      }

      public void actionPerformed(ActionEvent event) {
         Graph2D graph = this.owner.getCurrentGraph();
         graph.firePreEvent();
         NodeCursor selected = graph.selectedNodes();
         this.owner.copyToClipboard(graph, selected);
         // copyToClipboard consumed the cursor, so it is rewound before the bounding box reads it
         // again.
         selected.toFirst();
         Rectangle2D bounds = graph.getBoundingBox(selected);
         // Seeds the next paste at the top-left of the copied selection plus the offset. This
         // creates the paste action if it does not exist yet.
         this.owner.getPasteAction().putValue("PASTE_LOCATION", this.owner.toPasteLocation(bounds.getX(), bounds.getY()));
         graph.firePostEvent();
         graph.updateViews();
      }

      public void propertyChange(PropertyChangeEvent event) {
         if (event.getPropertyName().equals("selectionEmpty")) {
            // Same rule as in CutAction: enabled only while the selection is non-empty.
            this.setEnabled(event.getNewValue().equals(Boolean.FALSE));
         }

      }
   }
}
