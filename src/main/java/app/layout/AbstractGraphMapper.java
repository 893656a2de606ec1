package app.layout;

import java.util.Hashtable;

import y.graph.BendCursor;
import y.graph.Edge;
import y.graph.Graph;
import y.graph.Node;

/**
 * Layout graph that keeps node boxes, edge paths and labels in its own maps, creating defaults on
 * first access.
 */
public class AbstractGraphMapper extends LayoutGraphAdapter {
   private y.graph.NodeMap nodeLayouts;
   private y.graph.EdgeMap edgeLayouts;
   protected y.graph.NodeMap nodePorts;
   protected y.graph.EdgeMap edgePorts;
   protected Hashtable portToNode;
   protected Hashtable portToEdge;
   private y.graph.NodeMap nodeTags;
   private y.graph.EdgeMap edgeTags;
   private Graph graph;
   private GraphLayoutInterface targetView;
   private boolean dirty;

   public AbstractGraphMapper() {
      this.portToNode = new Hashtable();
      this.portToEdge = new Hashtable();
      this.nodeLayouts = this.createNodeMap();
      this.nodePorts = this.createNodeMap();
      this.edgeLayouts = this.createEdgeMap();
      this.edgePorts = this.createEdgeMap();
   }

   public AbstractGraphMapper(LayoutGraphAdapter mapper, BendCursor containingNode) {
      super(mapper, containingNode);
      this.portToNode = new Hashtable();
      this.portToEdge = new Hashtable();
      this.nodeLayouts = this.createNodeMap();
      this.edgeLayouts = this.createEdgeMap();
      this.nodePorts = this.createNodeMap();
      this.edgePorts = this.createEdgeMap();
   }

   public AbstractGraphMapper(AbstractGraphMapper source, BendCursor cursor) {
      this((LayoutGraphAdapter)source, cursor);
   }

   public NodeGeometry getNodeLayout(Node node) {
      NodeGeometry layout = (NodeGeometry)this.nodeLayouts.get(node);
      if (layout == null) {
         // Subclasses choose the default box type by overriding createNodeLayout.
         layout = this.createNodeLayout();
         this.nodeLayouts.set(node, layout);
      }

      return layout;
   }

   public void setNodeLayout(Node node, NodeGeometry nodeGeometry) {
      this.nodeLayouts.set(node, nodeGeometry);
   }

   public void setEdgeLayout(Edge edge, PathLayoutData bends) {
      this.edgeLayouts.set(edge, bends);
   }

   @Override
public PathLayoutData getEdgePath(Edge edge) {
      PathLayoutData path = (PathLayoutData)this.edgeLayouts.get(edge);
      if (path == null) {
         path = this.createEdgeLayout();
         this.edgeLayouts.set(edge, path);
      }

      return path;
   }

   @Override
public NodeLabelLayout[] getNodeLabels(Node node) {
      NodeLabelLayout[] ports = (NodeLabelLayout[])this.nodePorts.get(node);
      if (ports == null) {
         ports = new NodeLabelLayout[0];
         this.nodePorts.set(node, ports);
      }

      return ports;
   }

   /**
    * Replaces all labels of the node with this single label and records the node as its owner.
    */
   public void setNodePort(Node node, NodeLabelLayout port) {
      NodeLabelLayout[] ports = new NodeLabelLayout[]{port};
      this.nodePorts.set(node, ports);
      this.portToNode.put(port, node);
   }

   public void setEdgePorts(Edge edge, EdgeLabelItem[] ports) {
      // Owners of labels set earlier for this edge stay in portToEdge.
      this.edgePorts.set(edge, ports);

      for(int i = 0; i < ports.length; ++i) {
         this.portToEdge.put(ports[i], edge);
      }

   }

   public EdgeLabelItem[] getEdgeLabels(Edge edge) {
      EdgeLabelItem[] ports = (EdgeLabelItem[])this.edgePorts.get(edge);
      if (ports == null) {
         ports = new EdgeLabelItem[0];
         this.edgePorts.set(edge, ports);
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
    * Default path for edges that have none yet; subclasses may override.
    */
   protected PathLayoutData createEdgeLayout() {
      return new DrawingNode();
   }

   protected NodeGeometry createNodeLayout() {
      return new MutableRect();
   }
}
