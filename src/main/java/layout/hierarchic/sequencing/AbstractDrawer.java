package layout.hierarchic.sequencing;

import app.layout.LayoutGraphAdapter;
import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Base of the drawers: the {@link Layerer}s that give the nodes of the ordered layers their
 * coordinates, the layers running from top to bottom. It keeps the graph being drawn, the dummy
 * node map, the layer map and the distances, places the layers one below the other and leaves the
 * coordinates within each layer to {@link #drawLayers}.
 */
public abstract class AbstractDrawer implements Layerer {
   /** The graph being drawn, set while doLayout runs. */
   protected LayoutGraphAdapter graphData;
   /** Maps each dummy node to the edge it stands for; real nodes map to null. */
   protected NodeMap nodeMap;
   /** The layer of each node, as handed to doLayout. */
   protected NodeMap nodeData;
   /** The smallest distance between a real node and the next node of its layer (setBorderTop). */
   protected double minDistance = 20.0D;
   /** The distance between two layers (setBorderBottom). */
   protected double maxSpacing = 20.0D;
   /** The smallest distance between dummy nodes of different edges (setNodeDistance). */
   protected double nodeSpacing = 10.0D;
   /** The smallest distance between dummy nodes of edges that share an end (setLayerDistance). */
   protected double edgeSpacing = 5.0D;

   /**
    * Gives the nodes of the layers their coordinates; most drawers place the layers with
    * prepareLayers first.
    */
   protected abstract void drawLayers(NodeList2[] layers, DataMap layerIds);

   /**
    * Sets graphData and nodeData for the run and clears them after drawLayers returns; nodeMap and
    * the distances stay set for the next run.
    */
   public void doLayout(LayoutGraphAdapter graph, NodeList2[] layers, DataMap layerIds) {
      this.graphData = graph;
      // The layer ids must be a NodeMap; any other DataMap fails this cast.
      this.nodeData = (NodeMap) layerIds;
      this.drawLayers(layers, layerIds);
      this.reset();
   }

   /**
    * Stacks the layers from y = 0 downwards, each as high as its highest node and maxSpacing apart,
    * and centers every node vertically in its layer.
    */
   protected void prepareLayers(LayoutGraphAdapter graph, NodeList2[] layers) {
      // Layer heights 30 and 40 with maxSpacing 20 put the centers at y = 15 and y = 70, the
      // second layer starting at 50.
      double top = 0.0D;
      for (int i = 0; i < layers.length; ++i) {
         // An empty layer stays at height 0 but still adds maxSpacing below it.
         double height = 0.0D;
         for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
            height = Math.max(height, graph.getHeight(nc.node()));
         }
         for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
            // Only y changes; the x of each node stays as it was.
            graph.setCenterAt(nc.node(), graph.getCenterX(nc.node()), top + height / 2.0D);
         }
         top += height + this.maxSpacing;
      }
   }

   /** Drops the state of the last drawing. */
   protected void reset() {
      this.graphData = null;
      this.nodeData = null;
   }

   public void setNodeMap(NodeMap nodeMap) {
      this.nodeMap = nodeMap;
   }

   public void setBorderTop(double distance) {
      this.minDistance = distance;
   }

   public void setBorderBottom(double distance) {
      this.maxSpacing = distance;
   }

   public void setNodeDistance(double distance) {
      this.nodeSpacing = distance;
   }

   public void setLayerDistance(double distance) {
      this.edgeSpacing = distance;
   }

   public double getMinDistance() {
      return this.minDistance;
   }

   public double getNodeSpacing() {
      return this.nodeSpacing;
   }

   public double getEdgeSpacing() {
      return this.edgeSpacing;
   }

   /** The smallest distance between the node and the next node of its layer. */
   protected double getNodeSpacing(Node node) {
      // Dummy nodes, which map to an edge, are spaced by nodeSpacing; real nodes, and all nodes
      // while no node map is set, by minDistance.
      return this.nodeMap != null && this.nodeMap.getObject(node) != null ? this.nodeSpacing : this.minDistance;
   }

   /** Extra space to the left of the node, from the data map under BORDER_LEFT_KEY. */
   protected double getLeftInset(Node node) {
      // Reads graphData, which is set only while doLayout runs. A missing map means no inset.
      DataMap insets = this.graphData.getDataProvider(BORDER_LEFT_KEY);
      return insets == null ? 0.0D : insets.getDouble(node);
   }

   /** Extra space to the right of the node, from the data map under BORDER_RIGHT_KEY. */
   protected double getRightInset(Node node) {
      DataMap insets = this.graphData.getDataProvider(BORDER_RIGHT_KEY);
      return insets == null ? 0.0D : insets.getDouble(node);
   }

   /** The distance from the node's center to the left end of the space it takes. */
   protected double getLeftExtent(Node node) {
      // A node 40 wide with a left inset of 5 reaches 25 to the left of its center.
      return this.graphData.getWidth(node) / 2.0D + this.getLeftInset(node);
   }

   /** The distance from the node's center to the right end of the space it takes. */
   protected double getRightExtent(Node node) {
      return this.graphData.getWidth(node) / 2.0D + this.getRightInset(node);
   }

   protected double getLeftBoundary(Node node) {
      return this.graphData.getCenterX(node) - this.getLeftExtent(node);
   }

   protected double getRightBoundary(Node node) {
      return this.graphData.getCenterX(node) + this.getRightExtent(node);
   }
}
