/*
 * Builds a separate layout graph that mirrors a source graph: one new node and edge for each
 * original, new geometry and path objects built from the source layout, and new edge-label
 * objects. A layouter can then work on the copy, and applyToTarget writes sizes, positions, paths
 * and label values back into the source layout objects. Every data provider of the source is
 * wrapped so that lookups by copied node or edge resolve to the original key. createTargetView
 * exposes the copy's data under the original objects. Use it in this order: construct, lay out the
 * copy, then call applyToTarget.
 */
package app.layout;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Iterator;

import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.b;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class GraphMapper extends LayoutGraphAdapter {
   private y.slotmap.NodeMap nodeLayouts;
   private y.slotmap.EdgeMap edgeLayouts;
   private y.slotmap.NodeMap nodePorts;
   private y.slotmap.EdgeMap edgePorts;
   private Hashtable portToNode;
   private Hashtable portToEdge;
   private y.slotmap.NodeMap nodeOrigin;
   private y.slotmap.EdgeMap edgeOrigin;
   /**
    * Maps both original nodes and original edges to their copies in one table; nodeOrigin and
    * edgeOrigin hold the reverse direction.
    */
   private Hashtable originToCopy;
   private GraphLayoutInterface targetGraph;

   /**
    * Uses the same object as both the graph structure and the layout source.
    */
   public GraphMapper(LayoutGraphAdapter graph) {
      this(graph, graph);
   }

   public GraphMapper(b graph, GraphLayoutInterface layout) {
      this.portToNode = new Hashtable();
      this.portToEdge = new Hashtable();
      this.targetGraph = layout;
      this.nodeLayouts = this.createNodeMap();
      this.nodePorts = this.createNodeMap();
      this.edgeLayouts = this.createEdgeMap();
      this.edgePorts = this.createEdgeMap();
      this.nodeOrigin = this.createNodeMap();
      this.edgeOrigin = this.createEdgeMap();
      this.originToCopy = new Hashtable();
      // Nodes are copied first so that each edge copy can find the copies of its endpoints in
      // originToCopy.
      Iterator nodeIterator = graph.nodeObjects();

      while(nodeIterator.hasNext()) {
         Object node = nodeIterator.next();
         Node copy = this.createNode();
         this.originToCopy.put(node, copy);
         this.nodeOrigin.setObject(copy, node);
         // The copy gets its own MutableRect built from the original geometry, so moving the copy
         // does not go through the original's geometry object.
         this.nodeLayouts.setObject(copy, new MutableRect(layout.nodeLayoutOf(node)));
         NodeLabelLayout[] ports = layout.nodeLabelsOf(node);
         NodeLabelLayout[] pc = new NodeLabelLayout[ports.length];

         // The array is new but its elements are the original node label objects, so copy and
         // original share the same node labels.
         for(int i = 0; i < pc.length; ++i) {
            pc[i] = ports[i];
            this.portToNode.put(pc[i], copy);
         }

         this.nodePorts.setObject(copy, pc);
      }

      Iterator edgeIterator = graph.edgeObjects();

      while(edgeIterator.hasNext()) {
         Object edge = edgeIterator.next();
         Edge edge1 = this.createEdge((Node)this.originToCopy.get(graph.getSource(edge)), (Node)this.originToCopy.get(graph.getTarget(edge)));
         this.edgeOrigin.setObject(edge1, edge);
         this.originToCopy.put(edge, edge1);
         this.edgeLayouts.setObject(edge1, new DrawingNode(layout.edgePathOf(edge)));
         EdgeLabelItem[] ports = layout.edgeLabelsOf(edge);
         EdgeLabelItem[] pc = new EdgeLabelItem[ports.length];

         for(int i = 0; i < pc.length; ++i) {
            // Edge labels, unlike node labels, are rebuilt as LabelLayoutInput objects from the
            // original's model, value, position and bounds.
            LabelLayoutInput li = new LabelLayoutInput();
            li.setPlacementStrategy(ports[i].getLabelModel());
            li.setValue(ports[i].getValue());
            li.setPosition(ports[i].getPosition());
            li.setBounds(ports[i].getLabelInfo());
            pc[i] = li;
            this.portToEdge.put(pc[i], edge1);
         }

         this.edgePorts.setObject(edge1, pc);
      }

      // The provider keys are read once here; providers registered on the source graph later are
      // not mirrored.
      Object[] dps = graph.getDataProviderKeys();

      for(int i = 0; i < dps.length; ++i) {
         y.slotmap.DataMap p = graph.getDataProvider(dps[i]);
         this.addDataProvider(dps[i], new MappedDataProvider(p));
      }

   }

   /**
    * Same lazy default pattern as the other getters: a missing entry is created, stored and
    * returned, so these getters never return null.
    */
   public NodeGeometry getNodeLayout(Node node) {
      NodeGeometry layout = (NodeGeometry)this.nodeLayouts.getObject(node);
      if (layout == null) {
         layout = new MutableRect();
         this.nodeLayouts.setObject(node, layout);
      }

      return layout;
   }

   public PathLayoutData getEdgePath(Edge edge) {
      PathLayoutData path = (PathLayoutData)this.edgeLayouts.getObject(edge);
      if (path == null) {
         path = new DrawingNode();
         this.edgeLayouts.setObject(edge, path);
      }

      return path;
   }

   public NodeLabelLayout[] getNodeLabels(Node node) {
      NodeLabelLayout[] ports = (NodeLabelLayout[])this.nodePorts.getObject(node);
      if (ports == null) {
         ports = new NodeLabelLayout[0];
         this.nodePorts.setObject(node, ports);
      }

      return ports;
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
    * Each call maps the original object to its copy, then returns the copy's current data; the
    * bounding box is that of the copy.
    */
   public GraphLayoutInterface createTargetView() {
      return new GraphLayoutInterface() {
         public NodeGeometry nodeLayoutOf(Object node) {
            return GraphMapper.this.getNodeLayout((Node)GraphMapper.this.originToCopy.get(node));
         }

         public PathLayoutData edgePathOf(Object edge) {
            return GraphMapper.this.getEdgePath((Edge)GraphMapper.this.originToCopy.get(edge));
         }

         public NodeLabelLayout[] nodeLabelsOf(Object node) {
            return GraphMapper.this.getNodeLabels((Node)GraphMapper.this.originToCopy.get(node));
         }

         public EdgeLabelItem[] edgeLabelsOf(Object edge) {
            return GraphMapper.this.getEdgeLabels((Edge)GraphMapper.this.originToCopy.get(edge));
         }

         public Rectangle getBoundingBox() {
            return GraphMapper.this.getBoundingBox();
         }
      };
   }

   /**
    * Writes the copy's results into the target's existing layout objects instead of replacing
    * them, so holders of those objects see the new values.
    */
   public void applyToTarget() {
      NodeCursor nodeIterator = this.nodes();

      while(nodeIterator.ok()) {
         Node node = nodeIterator.node();
         Object origin = this.nodeOrigin.getObject(node);
         NodeGeometry l = this.getNodeLayout(node);
         if (l != null) {
            NodeGeometry ol = this.targetGraph.nodeLayoutOf(origin);
            ol.setSize(l.getWidth(), l.getHeight());
            ol.setCenter(l.getX(), l.getY());
         }

         NodeLabelLayout[] ports = this.getNodeLabels(node);
         if (ports != null) {
            NodeLabelLayout[] oports = this.targetGraph.nodeLabelsOf(origin);

            // The loop runs over the target's labels and reads the copy's array at the same index;
            // both arrays were built with the same length at construction, and only the value is
            // written back.
            for(int i = 0; i < oports.length; ++i) {
               oports[i].setValue(ports[i].getValue());
            }
         }

         nodeIterator.next();
      }

      EdgeCursor edgeIterator = this.edges();

      while(edgeIterator.ok()) {
         Edge edge = edgeIterator.edge();
         Object origin = this.edgeOrigin.getObject(edge);
         PathLayoutData layout = this.getEdgePath(edge);
         if (layout != null) {
            PathLayoutData ol = this.targetGraph.edgePathOf(origin);
            ol.setSourcePoint(layout.getSourcePoint());
            ol.setTargetPoint(layout.getTargetPoint());
            // If the bend counts differ, the target path is cleared and rebuilt, for example 3 old
            // points and 2 new ones give a cleared path with 2 added; with equal counts each point
            // is overwritten in place.
            if (ol.getPointCount() != layout.getPointCount()) {
               ol.clearPoints();

               for(int i = 0; i < layout.getPointCount(); ++i) {
                  Point2 p = layout.getPoint(i);
                  ol.addPoint(p.getXCoord(), p.getYCoord());
               }
            } else {
               for(int i = 0; i < layout.getPointCount(); ++i) {
                  Point2 p = layout.getPoint(i);
                  ol.setPoint(i, p.getXCoord(), p.getYCoord());
               }
            }
         }

         EdgeLabelItem[] elli = this.getEdgeLabels(edge);
         if (elli != null) {
            EdgeLabelItem[] oelli = this.targetGraph.edgeLabelsOf(origin);

            // Edge labels match by index, as node labels do; only the value is copied back, not
            // the position or bounds.
            for(int i = 0; i < oelli.length; ++i) {
               oelli[i].setValue(elli[i].getValue());
            }
         }

         edgeIterator.next();
      }

   }

   /**
    * These four lookups use the tables filled in the constructor; elements created on the copy
    * afterwards have no entry.
    */
   public Node getCopiedNode(Object node) {
      return (Node)this.originToCopy.get(node);
   }

   public Edge getCopiedEdge(Object edge) {
      return (Edge)this.originToCopy.get(edge);
   }

   public Object getOriginalNode(Node node) {
      return this.nodeOrigin.getObject(node);
   }

   public Object getOriginalEdge(Edge edge) {
      return this.edgeOrigin.getObject(edge);
   }

   /**
    * Lets a provider keyed by original objects answer queries made with copied nodes and edges.
    */
   class MappedDataProvider implements y.slotmap.DataMap {
      y.slotmap.DataMap provider;

      MappedDataProvider(y.slotmap.DataMap p) {
         this.provider = p;
      }

      @Override
	public Object getObject(Object key) {
         // When a copied node or edge has no recorded original, the provider is not asked and the
         // type's default is returned: null here, 0 and 0.0 for numbers, false for booleans.
         Object okey = this.resolve(key);
         return okey != null ? this.provider.getObject(okey) : null;
      }

      @Override
	public int getInt(Object key) {
         Object okey = this.resolve(key);
         return okey != null ? this.provider.getInt(okey) : 0;
      }

      @Override
	public double getDouble(Object key) {
         Object okey = this.resolve(key);
         return okey != null ? this.provider.getDouble(okey) : 0.0;
      }

      @Override
	public boolean getBoolean(Object key) {
         Object okey = this.resolve(key);
         return okey != null ? this.provider.getBoolean(okey) : false;
      }

      // Copied nodes and edges are looked up under their originals.
      Object resolve(Object key) {
         return key instanceof Node ? GraphMapper.this.nodeOrigin.getObject((Node)key) : (key instanceof Edge ? GraphMapper.this.edgeOrigin.getObject((Edge)key) : key);
      }
   }
}
