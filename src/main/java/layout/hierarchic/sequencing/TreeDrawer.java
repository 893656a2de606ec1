/*
 * Lays out a layered graph as a tree when its first layer holds one node and no node has more than
 * one in-edge; otherwise it hands the job to a Layerer, which is a CoordinateAssigner unless
 * setDrawer replaces it. For a tree, computeSubtreeWidth measures subtrees bottom-up,
 * assignLayerPositions packs children left to right under their parent top-down, and positionNodes
 * then centers each parent over the median of its children. The distance setters update both this
 * drawer and the delegate.
 */
package layout.hierarchic.sequencing;

import app.layout.LayoutGraphAdapter;
import app.path.Point2;
import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.Log;

public class TreeDrawer extends AbstractDrawer {
   private Layerer drawer = new CoordinateAssigner();

   public void setLayerDistance(double distance) {
      super.setLayerDistance(distance);
      this.drawer.setLayerDistance(distance);
   }

   public void setNodeDistance(double distance) {
      super.setNodeDistance(distance);
      this.drawer.setNodeDistance(distance);
   }

   public void setBorderTop(double top) {
      super.minDistance = top;
      this.drawer.setBorderTop(top);
   }

   public void setBorderBottom(double bottom) {
      super.maxSpacing = bottom;
      this.drawer.setBorderBottom(bottom);
   }

   public void setDrawer(Layerer drawer) {
      this.drawer = drawer;
   }

   protected void drawLayers(NodeList2[] layers, DataMap data) {
      LayoutGraphAdapter graph = this.graphData;
      // The node map is forwarded on every call so that the delegate sees the current map.
      if (this.drawer != null && this.nodeMap != null) {
         this.drawer.setNodeMap(this.nodeMap);
      }

      // anything but a tree with a single root is handed to the general drawer
      if (layers[0].size() != 1) {
         Log.debug(this, "Treedrawer: Not a tree !");
         this.drawer.doLayout(graph, layers, data);
      } else {
         NodeCursor cursor = graph.nodes();

         while(cursor.ok()) {
            // A node with several in-edges rules out a tree even when there is a single root.
            if (cursor.node().inDegree() > 1) {
               Log.debug(this, "Treedrawer: Not a tree !");
               this.drawer.doLayout(graph, layers, data);
               return;
            }

            cursor.next();
         }

         Log.debug(this, "Treedrawer: It's a tree !");
         // These cursors are taken before prepareLayers runs and are handed to positionNodes,
         // which moves each one to its layer's last node.
         NodeCursor[] cursors = new NodeCursor[layers.length];

         for(int layer = 0; layer < layers.length; ++layer) {
            cursors[layer] = layers[layer].nodes();
         }

         this.prepareLayers(graph, layers);
         Node rootNode = layers[0].firstNode();
         // Holds each subtree width until positionNodes is done.
         NodeMap widths = graph.createNodeMap();
         this.computeSubtreeWidth(graph, widths, rootNode);
         this.assignLayerPositions(graph, widths, layers);
         this.positionNodes(graph, cursors);
         graph.disposeNodeMap(widths);
      }
   }

   /**
    * Returns the larger of the node's own width and its children's widths laid side by side with
    * getMinDistance between them. Example: children 40 and 60, distance 10, node width 30 gives
    * 110. For a leaf the children term is minus the distance.
    */
   private double computeSubtreeWidth(LayoutGraphAdapter graph, NodeMap widths, Node node) {
      double width = graph.getWidth(node);
      double childrenWidth = 0.0D;

      for(NodeCursor children = node.successors(); children.ok(); children.next()) {
         childrenWidth += this.computeSubtreeWidth(graph, widths, children.node());
      }

      double childCount = (double)node.outDegree();
      childrenWidth += (childCount - 1.0D) * this.getMinDistance();
      double size = Math.max(width, childrenWidth);
      widths.setDouble(node, size);
      Log.debug(this, (new StringBuffer()).append("Calculated size for: ").append(node).append(" -> ").append(size).toString());
      return size;
   }

   /**
    * Top-down, each node hands consecutive offsets to its children, starting from its own, and its
    * left x is set to the offset it received. A child must lie in a later layer than its parent so
    * that its offset is written before it is read. Example: parent 0, children 40 and 60 wide,
    * distance 10 gives offsets 0 and 50.
    */
   private void assignLayerPositions(LayoutGraphAdapter graph, NodeMap widths, NodeList2[] layers) {
      NodeMap offsets = graph.createNodeMap();
      NodeCursor cursor = graph.nodes();

      while(cursor.ok()) {
         offsets.setDouble(cursor.node(), 0.0D);
         cursor.next();
      }

      offsets.setDouble(layers[0].firstNode(), 0.0D);

      for(int layer = 0; layer < layers.length; ++layer) {
         Log.debug(this, (new StringBuffer()).append("Layer: ").append(layer).toString());
         double layerOffset = 0.0D;
         NodeCursor nodes = layers[layer].nodes();

         while(nodes.ok()) {
            Node node = nodes.node();
            Log.debug(this, (new StringBuffer()).append("Node: ").append(node).toString());
            double offset = offsets.getDouble(node);
            NodeCursor children = node.successors();

            while(children.ok()) {
               Node child = children.node();
               offsets.setDouble(child, offset);
               offset += widths.getDouble(child) + this.getMinDistance();
               children.next();
            }

            Log.debug(this, (new StringBuffer()).append("OffsetX: ").append(offsets.getDouble(node)).toString());
            double x = offsets.getDouble(node);
            graph.setLocation(node, new Point2(x, graph.getY(node)));
            Log.debug(this, (new StringBuffer()).append("Pos: ").append(x).toString());
            nodes.next();
         }
      }

      graph.disposeNodeMap(offsets);
   }

   /**
    * Consumes the cursor. Example: four children skip one step to the second and average it with
    * the third, while three children skip one step to the second. Without children it returns the
    * node's own center x.
    */
   double medianOf(LayoutGraphAdapter graph, Node node, NodeCursor children) {
      double median;
      if (!children.ok()) {
         median = graph.getCenterPoint(node).getXCoord();
      } else {
         for(int steps = (children.size() - 1) / 2; steps > 0; --steps) {
            children.next();
         }

         median = graph.getCenterPoint(children.node()).getXCoord();
         if (children.size() % 2 == 0) {
            children.next();
            median = (median + graph.getCenterPoint(children.node()).getXCoord()) / 2.0D;
         }
      }

      return median;
   }

   /**
    * Bottom layer first, each layer from its last node back, so children are final before their
    * parent is centered over them; leaves keep their own center.
    */
   void positionNodes(LayoutGraphAdapter graph, NodeCursor[] cursors) {
      for(int layer = cursors.length - 1; layer >= 0; --layer) {
         double limit = Double.MAX_VALUE;
         NodeCursor cursor = cursors[layer];
         cursor.toLast();

         while(cursor.ok()) {
            Node node = cursor.node();
            double median = this.medianOf(graph, node, node.successors());
            double x = median - graph.getWidth(node) / 2.0D;
            graph.setLocation(node, new Point2(x, graph.getY(node)));
            double nextLimit = graph.getX(node) - this.getMinDistance();
            cursor.prev();
         }
      }

   }
}
