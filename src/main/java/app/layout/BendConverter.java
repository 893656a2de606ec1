/*
 * Lets a wrapped layouter treat edge bends as real nodes: before the delegate runs, each bend
 * point of an in-scope edge becomes a small square node, and the edge is replaced by a chain of
 * edges through those nodes. Port, label and selected-edge data providers are swapped for wrappers
 * that answer for chain edges with the values of their original edge. After the delegate returns,
 * the original edges are reinserted, each bend node's center becomes a bend point, and the old
 * providers are put back. The fields map and originalEdges carry state from prepareBends to
 * restoreBends, so the two must run as a pair around one delegate call.
 */
package app.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.graph.util.AbstractMapper;

public class BendConverter implements ChainableLayouter {
   /**
    * When the graph has a provider under this key, only edges for which it returns true are
    * converted; without one, every edge with bends is converted.
    */
   public static final Object SCOPE_KEY;
   private Layouter delegate;
   private double bendSize;
   private y.slotmap.DataMap sourcePorts;
   private y.slotmap.DataMap targetPorts;
   private y.slotmap.DataMap targetLabels;
   private y.slotmap.DataMap sourceLabels;
   private y.slotmap.DataMap edgeFilter;
   private Map originalEdges;
   private Map map;
   private boolean filterEnabled;
   private boolean portsEnabled;
   private boolean labelsEnabled;

   public BendConverter() {
      this(1.0);
   }

   /**
    * Zero is accepted and gives zero-sized bend nodes; port, label and filter wrapping all start
    * enabled.
    */
   public BendConverter(double bendSize) {
      if (bendSize < 0.0) {
         throw new IllegalArgumentException("Size must be non-negative");
      }
      this.bendSize = bendSize;
      this.filterEnabled = true;
      this.portsEnabled = true;
      this.labelsEnabled = true;
   }

   /**
    * With no delegate, any graph is accepted, because doLayout then leaves the graph unchanged.
    */
   public boolean canLayout(LayoutGraphAdapter graph) {
      return this.delegate == null || this.delegate.canLayout(graph);
   }

   /**
    * No finally block surrounds the delegate call, so an exception from it skips restoreBends and
    * leaves the bend nodes, chain edges and wrapper providers in the graph.
    */
   public void doLayout(LayoutGraphAdapter graph) {
      if (this.delegate != null) {
         this.prepareBends(graph);
         this.delegate.doLayout(graph);
         this.restoreBends(graph);
      }
   }

   protected void prepareBends(LayoutGraphAdapter graph) {
      // map goes from each converted original edge to its bend nodes in path order; originalEdges
      // goes from each new chain edge back to its original edge.
      this.map = new HashMap();
      this.originalEdges = new HashMap();
      y.slotmap.DataMap scopeMap = graph.getDataProvider(SCOPE_KEY);
      // Each bend of an edge in scope becomes a small node; the edge is replaced by a chain of new edges.
      for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
         Edge edge = edges.edge();
         if (scopeMap == null || scopeMap.getBoolean(edge)) {
            PathLayoutData bends = graph.edgePathOf(edge);
            // Edges without bend points are left in place and never enter map, so restoreBends
            // ignores them.
            if (bends.getPointCount() > 0) {
               y.slotmap.NodeList2 bendNodes = new y.slotmap.NodeList2();
               this.map.put(edge, bendNodes);
               // The chain starts at the original source; with two bends it yields nodes b1 and b2
               // and edges source-b1, b1-b2 and b2-target, all three mapped to the original edge.
               y.slotmap.Node previous = edge.source();
               for (int index = 0; index < bends.getPointCount(); index++) {
                  Point2 point = bends.getPoint(index);
                  y.slotmap.Node bendNode = graph.createNode();
                  NodeGeometry bendBox = graph.nodeLayoutOf(bendNode);
                  bendNodes.add(bendNode);
                  // Each bend node is a bendSize by bendSize square.
                  bendBox.setSize(this.bendSize, this.bendSize);
                  bendBox.setCenter(point.xCoord - this.bendSize * 0.5, point.yCoord - this.bendSize * 0.5);
                  Edge newEdge = graph.createEdge(previous, bendNode);
                  this.originalEdges.put(newEdge, edge);
                  previous = bendNode;
               }
               Edge lastEdge = graph.createEdge(previous, edge.target());
               this.originalEdges.put(lastEdge, edge);
               // The original end points are moved to the outer chain edges; the first edge is
               // found as the first in-edge of the first bend node, which is its only in-edge
               // because the node was just created.
               graph.edgePathOf(lastEdge).setTargetPoint(bends.getTargetPoint());
               graph.edgePathOf(bendNodes.firstNode().firstInEdge()).setSourcePoint(bends.getSourcePoint());
               // The hook runs while the original edge is still in the graph, with its bend nodes
               // already created.
               this.onBendsCreated(graph, edge, bendNodes);
               // The removed edge object is kept as a key in map so restoreBends can bring it back
               // with reInsertEdge.
               graph.removeEdge(edge);
            }
         }
      }
      // Replacement edges take the values of their original edge.
      this.sourcePorts = graph.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
      // The previous provider stays in the field so the wrapper can delegate to it and
      // restoreBends can put it back; with ports disabled, the old provider is left installed and
      // is queried directly for chain edges.
      if (this.sourcePorts != null && this.isPortsEnabled()) {
         AbstractMapper mapper = new AbstractMapper() {
            // Keys that are not chain edges are passed straight through; a chain edge gets its
            // original edge's source port only at an end that starts at a real node, and null
            // where it starts at a bend node, so the delegate sees no fixed port at a bend.
            public Object getObject(Object key) {
               Object owner = BendConverter.this.originalEdges.get(key);
               if (owner == null) {
                  return BendConverter.this.sourcePorts.getObject(key);
               } else {
                  Edge edge = (Edge)key;
                  if (BendConverter.this.isSourceFree(edge, BendConverter.this.originalEdges)) {
                     return BendConverter.this.sourcePorts.getObject(owner);
                  }
               }
               return null;
            }
         };
         graph.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, mapper);
      }
      // Mirrors the source-port wrapper, using isTargetFree so only the chain edge that ends at
      // the real target gets the port.
      this.targetPorts = graph.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
      if (this.targetPorts != null && this.isPortsEnabled()) {
         AbstractMapper mapper = new AbstractMapper() {
            public Object getObject(Object key) {
               Object owner = BendConverter.this.originalEdges.get(key);
               if (owner == null) {
                  return BendConverter.this.targetPorts.getObject(key);
               } else {
                  Edge edge = (Edge)key;
                  if (BendConverter.this.isTargetFree(edge, BendConverter.this.originalEdges)) {
                     return BendConverter.this.targetPorts.getObject(owner);
                  }
               }
               return null;
            }
         };
         graph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, mapper);
      }
      // Source and target labels use the same end-freedom test as ports, so a chain edge carries a
      // label only at the end where the original edge had it.
      this.sourceLabels = graph.getDataProvider(PortDataKeys.SOURCE_LABEL_KEY);
      if (this.sourceLabels != null && this.isLabelsEnabled()) {
         AbstractMapper mapper = new AbstractMapper() {
            public Object getObject(Object key) {
               Object owner = BendConverter.this.originalEdges.get(key);
               if (owner == null) {
                  return BendConverter.this.sourceLabels.getObject(key);
               } else {
                  Edge edge = (Edge)key;
                  if (BendConverter.this.isSourceFree(edge, BendConverter.this.originalEdges)) {
                     return BendConverter.this.sourceLabels.getObject(owner);
                  }
               }
               return null;
            }
         };
         graph.addDataProvider(PortDataKeys.SOURCE_LABEL_KEY, mapper);
      }
      this.targetLabels = graph.getDataProvider(PortDataKeys.TARGET_LABEL_KEY);
      if (this.targetLabels != null && this.isLabelsEnabled()) {
         AbstractMapper mapper = new AbstractMapper() {
            public Object getObject(Object key) {
               Object owner = BendConverter.this.originalEdges.get(key);
               if (owner == null) {
                  return BendConverter.this.targetLabels.getObject(key);
               } else {
                  Edge edge = (Edge)key;
                  if (BendConverter.this.isTargetFree(edge, BendConverter.this.originalEdges)) {
                     return BendConverter.this.targetLabels.getObject(owner);
                  }
               }
               return null;
            }
         };
         graph.addDataProvider(PortDataKeys.TARGET_LABEL_KEY, mapper);
      }
      this.edgeFilter = graph.getDataProvider(Layouter.SELECTED_EDGES);
      // A chain edge counts as selected exactly when its original edge does; for other edges the
      // old filter is asked directly.
      if (this.edgeFilter != null && this.isFilterEnabled()) {
         AbstractMapper mapper = new AbstractMapper() {
            public boolean getBoolean(Object key) {
               Object owner = BendConverter.this.originalEdges.get(key);
               return owner != null ? BendConverter.this.edgeFilter.getBoolean(owner) : BendConverter.this.edgeFilter.getBoolean(key);
            }
         };
         graph.addDataProvider(Layouter.SELECTED_EDGES, mapper);
      }
   }

   protected void restoreBends(LayoutGraphAdapter graph) {
      // Turns the bend nodes back into bend points of the original edges.
      Iterator iter = this.map.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry currentEntry = (Map.Entry)iter.next();
         Edge currentEdge = (Edge)currentEntry.getKey();
         // The original edge is reinserted before its path is read and rewritten, so it is back in
         // the graph between its original ends.
         graph.reInsertEdge(currentEdge);
         PathLayoutData bends = graph.edgePathOf(currentEntry.getKey());
         y.slotmap.NodeList2 nodes = (y.slotmap.NodeList2)currentEntry.getValue();
         CandidateList bendPath = new CandidateList();
         Node firstBend = nodes.firstNode();
         Node lastBend = nodes.lastNode();
         Edge firstEdge = firstBend.firstInEdge();
         // Both end points are read before the loop because removing a bend node also removes the
         // chain edges attached to it.
         Point2 targetPoint = graph.edgePathOf(lastBend.firstOutEdge()).getTargetPoint();
         Point2 sourcePoint = graph.edgePathOf(firstBend.firstInEdge()).getSourcePoint();
         // The new path is the points of the first chain edge, then for each bend node its center
         // followed by the points of its out-edge; with bends b1 and b2 and one point p on b1-b2,
         // this gives the first edge's points, c1, p, c2, then the last edge's points.
         bendPath.addAll(graph.getEdgePathAsCollection(firstEdge));
         NodeCursor nc = nodes.nodes();

         while (nc.ok()) {
            Node node = nc.node();
            NodeGeometry nb = graph.nodeLayoutOf(node);
            // The center is taken as the node's x and y plus half its width and height.
            bendPath.add(new Point2(nb.getX() + 0.5 * nb.getWidth(), nb.getY() + 0.5 * nb.getHeight()));
            bendPath.addAll(graph.getEdgePathAsCollection(node.firstOutEdge()));
            graph.removeNode(node);
            nc.next();
         }

         // End points are set on the reinserted edge before its bend points are replaced from the
         // collected list.
         bends.setSourcePoint(sourcePoint);
         bends.setTargetPoint(targetPoint);
         graph.setPathPointsFromCollection(currentEdge, bendPath);
      }

      // For each key, the wrapper is removed and the earlier provider is restored only if one
      // existed; this runs even when that kind of wrapping was disabled, and then it reinstalls
      // the same provider.
      graph.removeDataProvider(Layouter.SELECTED_EDGES);
      if (this.edgeFilter != null) {
         graph.addDataProvider(Layouter.SELECTED_EDGES, this.edgeFilter);
      }

      this.edgeFilter = null;
      graph.removeDataProvider(PortDataKeys.SOURCE_PORT_KEY);
      if (this.sourcePorts != null) {
         graph.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, this.sourcePorts);
      }

      this.sourcePorts = null;
      graph.removeDataProvider(PortDataKeys.TARGET_PORT_KEY);
      if (this.targetPorts != null) {
         graph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, this.targetPorts);
      }

      this.targetPorts = null;
      graph.removeDataProvider(PortDataKeys.SOURCE_LABEL_KEY);
      if (this.sourceLabels != null) {
         graph.addDataProvider(PortDataKeys.SOURCE_LABEL_KEY, this.sourceLabels);
      }

      this.sourceLabels = null;
      graph.removeDataProvider(PortDataKeys.TARGET_LABEL_KEY);
      if (this.targetLabels != null) {
         graph.addDataProvider(PortDataKeys.TARGET_LABEL_KEY, this.targetLabels);
      }

      this.targetLabels = null;
      // Clearing the shared maps ends the run; calling restoreBends again without a new
      // prepareBends throws NullPointerException on map.
      this.originalEdges = null;
      this.map = null;
   }

   // True unless the edge starts at an inserted bend node.
   private boolean isSourceFree(Edge e, Map orig2bend) {
      // An edge starts at a bend node when its source has exactly one in-edge and that edge
      // replaces the same original edge; a real node may hold a chain edge of another edge.
      return e.source().inDegree() != 1 || orig2bend.get(e.source().firstInEdge()) != orig2bend.get(e);
   }

   // True unless the edge ends at an inserted bend node, whose only out-edge replaces the same
   // original edge.
   private boolean isTargetFree(Edge e, Map orig2bend) {
      return e.target().outDegree() != 1 || orig2bend.get(e.target().firstOutEdge()) != orig2bend.get(e);
   }

   @Override
	public Layouter getNext() {
      return this.delegate;
   }

   @Override
	public void setNext(Layouter layouter) {
      this.delegate = layouter;
   }

   public boolean isLabelsEnabled() {
      return this.labelsEnabled;
   }

   /**
    * The three flags are read only inside prepareBends, so a change takes effect on the next
    * layout run.
    */
   public void setLabelsEnabled(boolean labelsEnabled) {
      this.labelsEnabled = labelsEnabled;
   }

   public boolean isPortsEnabled() {
      return this.portsEnabled;
   }

   public void setPortsEnabled(boolean portsEnabled) {
      this.portsEnabled = portsEnabled;
   }

   public boolean isFilterEnabled() {
      return this.filterEnabled;
   }

   public void setFilterEnabled(boolean filterEnabled) {
      this.filterEnabled = filterEnabled;
   }

   static {
      SCOPE_KEY = "y.layout.BendConverter#SCOPE_DPKEY";
   }

   /**
    * Empty by default; it is called once per converted edge, with the bend nodes in path order,
    * while the original edge is still present.
    */
   protected void onBendsCreated(LayoutGraphAdapter graph, Edge edge, y.slotmap.NodeList2 bends) {
   }
}
