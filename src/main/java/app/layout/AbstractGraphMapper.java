/*
 * Keeps per-node and per-edge layout data (geometry, edge paths and label arrays) in maps made by
 * the inherited createNodeMap and createEdgeMap. Each getter fills in a default on first read and
 * stores it, so later reads return the same object and changes to it persist. The label setters
 * also fill two hashtables that map each label back to the node or edge that owns it, and
 * getLabelOwner and getEdgeOwner read those tables. Subclasses can change the default geometry and
 * path objects by overriding the two protected factory methods.
 */
package app.layout;

import java.util.Hashtable;

import y.slotmap.BendCursor;
import y.slotmap.Edge;
import y.slotmap.b;
import y.slotmap.Node;

public class AbstractGraphMapper extends LayoutGraphAdapter {
   private y.slotmap.NodeMap nodeLayouts;
   private y.slotmap.EdgeMap edgeLayouts;
   protected y.slotmap.NodeMap nodePorts;
   protected y.slotmap.EdgeMap edgePorts;
   /**
    * Reverse index from a node label to its node, filled only by setNodePort; getLabelOwner
    * returns null for any label not registered there.
    */
   protected Hashtable portToNode;
   /**
    * Reverse index from an edge label to its edge, filled by setEdgePorts for every element of the
    * given array.
    */
   protected Hashtable portToEdge;
   private y.slotmap.NodeMap nodeTags;
   private y.slotmap.EdgeMap edgeTags;
   private b graph;
   private GraphLayoutInterface targetView;
   private boolean dirty;

   /**
    * The data maps come from createNodeMap and createEdgeMap, which must be usable at construction
    * time because no other initialisation precedes these calls.
    */
   public AbstractGraphMapper() {
      this.portToNode = new Hashtable();
      this.portToEdge = new Hashtable();
      this.nodeLayouts = this.createNodeMap();
      this.nodePorts = this.createNodeMap();
      this.edgeLayouts = this.createEdgeMap();
      this.edgePorts = this.createEdgeMap();
   }

   /**
    * Creates the default through createNodeLayout on the first read and stores it, so the caller
    * can mutate the returned geometry and a later call sees the change.
    */
   public NodeGeometry getNodeLayout(Node node) {
      NodeGeometry layout = (NodeGeometry)this.nodeLayouts.getObject(node);
      if (layout == null) {
         layout = this.createNodeLayout();
         this.nodeLayouts.setObject(node, layout);
      }

      return layout;
   }

   public void setNodeLayout(Node node, NodeGeometry nodeGeometry) {
      this.nodeLayouts.setObject(node, nodeGeometry);
   }

   public void setEdgeLayout(Edge edge, PathLayoutData bends) {
      this.edgeLayouts.setObject(edge, bends);
   }

   /**
    * The first read for an edge stores a path from createEdgeLayout, so edges never given a path
    * still return a non-null, editable object.
    */
   @Override
public PathLayoutData getEdgePath(Edge edge) {
      PathLayoutData path = (PathLayoutData)this.edgeLayouts.getObject(edge);
      if (path == null) {
         path = this.createEdgeLayout();
         this.edgeLayouts.setObject(edge, path);
      }

      return path;
   }

   /**
    * An edge with no labels set gets an empty array, which is stored so repeated reads return the
    * same instance rather than null.
    */
   @Override
public NodeLabelLayout[] getNodeLabels(Node node) {
      NodeLabelLayout[] ports = (NodeLabelLayout[])this.nodePorts.getObject(node);
      if (ports == null) {
         ports = new NodeLabelLayout[0];
         this.nodePorts.setObject(node, ports);
      }

      return ports;
   }

   /**
    * Replaces whatever label array the node had with a one-element array and records the node as
    * that label's owner for getLabelOwner.
    */
   public void setNodePort(Node node, NodeLabelLayout port) {
      NodeLabelLayout[] ports = new NodeLabelLayout[]{port};
      this.nodePorts.setObject(node, ports);
      this.portToNode.put(port, node);
   }

   /**
    * The given array is stored as is, and each element is mapped to this edge; a null array throws
    * NullPointerException in the loop after the map entry has already been written.
    */
   public void setEdgePorts(Edge edge, EdgeLabelItem[] ports) {
      this.edgePorts.setObject(edge, ports);

      for(int i = 0; i < ports.length; ++i) {
         this.portToEdge.put(ports[i], edge);
      }

   }

   public EdgeLabelItem[] getEdgeLabels(Edge edge) {
      EdgeLabelItem[] ports = (EdgeLabelItem[])this.edgePorts.getObject(edge);
      if (ports == null) {
         ports = new EdgeLabelItem[0];
         this.edgePorts.setObject(edge, ports);
      }

      return ports;
   }

   public Node getLabelOwner(NodeLabelLayout port) {
      return (Node)this.portToNode.get(port);
   }

   public Edge getEdgeOwner(EdgeLabelItem port) {
      return (Edge)this.portToEdge.get(port);
   }

   /**
    * Factory for default edge paths used by getEdgePath; override to supply another PathLayoutData
    * type.
    */
   protected PathLayoutData createEdgeLayout() {
      return new DrawingNode();
   }

   /**
    * Factory for default node geometry used by getNodeLayout.
    */
   protected NodeGeometry createNodeLayout() {
      return new MutableRect();
   }
}
