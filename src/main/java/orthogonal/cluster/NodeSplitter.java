/*
 * Taldelin stage that turns each cluster node into a ring. splitNodes orients the edges, then
 * walks the cluster tree. Each cluster with inner edges is replaced by one new node per inner
 * edge; the new nodes are linked in a cycle by outer-marked edges, and the cluster node is
 * removed. It then builds a LayoutContext without the outer edges, marks bend and done nodes,
 * embeds it, and sets the outer node from the first top-level cluster. cleanup releases the
 * context and runs ClusterGeometryUpdater.
 */
package orthogonal.cluster;

import java.awt.Insets;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.layout.grouping.GroupingKeys;
import app.dual.EdgeOrienter;
import app.dual.RoutingContext;
import tree.GraphTree;
import tree.MappedNode;
import tree.NodeVisitor;
import tree.Traversal;
import tree.TreeNode;
import y.layout.orthogonal.ports.TaldelinStage;
import taldelin.LayoutContext;
import taldelin.NodeRef;
import y.layout.planar.Port;

/**
 * A taldelin stage that replaces each cluster node with a ring of new nodes, one for each
 * inner edge, joined by outer-marked edges that form the cluster border.
 */
public class NodeSplitter implements TaldelinStage {

    /**
     * ClusterInsetsApplier reads the same string to find the insets edge map.
     */
    public static final String INSETS_KEY =
            "y.layout.orthogonal.cluster.NodeSplitter.INSETS_KEY";
    
    private RoutingContext routingContext;
    private Graph2 graph;
    private GraphTree tree;
    private EdgeList edgeSet;
    private LayoutContext splitter;
    private DataMap insetsMap;
    /**
     * Created only when the graph has group node insets; maps each ring edge to its cluster's
     * Insets.
     */
    private EdgeMap boxes;
    private Port listener;

    public NodeSplitter(RoutingContext routingContext, EdgeList edgeSet) {
        this.routingContext = routingContext;
        this.edgeSet = edgeSet;

        graph = routingContext.getGraph();
        insetsMap = graph.
            getDataProvider(GroupingKeys.groupNodeInsetsKey);
        // Both the boxes map and the INSETS_KEY provider exist only when group insets were given;
        // otherwise later stages find no insets map.
        if (insetsMap != null) {
            boxes = graph.createEdgeMap();
            graph.addDataProvider(INSETS_KEY, boxes);
        }

        tree = routingContext.getSettings();
    }

    /**
     * Has no effect; splitNodes builds its own LayoutContext.
     */
    public void setLayoutContext(final LayoutContext g) {
    }

    public void setMultiplicity(final int multiplicity) {
    }

    public void splitNodes() {
        EdgeOrienter.orientEdges(routingContext, edgeSet);

    	routingContext.newFilledNodeMap();

        Traversal.traverse(new SplitNodeAssembler(), tree);
        // Runs after every cluster has been replaced, so it works on the final ring structure.
        routingContext.finishFaces();
        
        splitter = new LayoutContext(routingContext.getGraph());

        EdgeCursor edges0 = routingContext.getGraph().edges();
        while (edges0.valid()) {
            Edge edge = edges0.current();

            // Each edge is paired with its opposite in the context, and outer ring edges are
            // removed from the LayoutContext, so they remain only in the graph.
            Edge temp = routingContext.getOpposite(edge);
            splitter.setReverse(edge, temp);

            if (routingContext.isOuter(edge)) {
                splitter.removeEdge(edge);
            }
            edges0.next();
        }

        NodeCursor nodes = graph.nodes();
        while (nodes.valid()) {
            Node n = nodes.current();
            if (routingContext.isBendNode(n) || routingContext.isStateDone(n)) {
                splitter.markNode(n);
            }
            nodes.next();
        }

        // The listener is attached only after embed, so insets are copied only for splits and
        // merges made after embedding.
        splitter.embed();
        if (boxes != null) {
            listener = new NodeSplitListener(boxes);
            splitter.addListener(listener);
        }

		// Expects the root to have at least one child whose node has an edge; the target of that
		// edge in the context becomes the outer node.
		MappedNode cluster = (MappedNode) tree.getRoot().getChildren().getFirst();
		Edge e = (routingContext.getNodeEdges(cluster.getKey())).edges().current();
    	splitter.setOuterNode(splitter.getTargetNode(e));
    }

    /**
     * Returns the layout context.
     * @return The layout context.
     */
    public LayoutContext getSplitter() {
        return splitter;
    }

    /**
     * Disposes the insets map and removes the listener, releases the context, and then writes
     * geometry back using the edge list given to the constructor.
     */
    public void cleanup() { 
        if(boxes != null){
            graph.disposeEdgeMap(boxes);
            }
          if(listener != null){
            splitter.removeListener(listener);
            }
          splitter.release();
    
    	ClusterGeometryUpdater.apply(routingContext, edgeSet);
    }
    

    /**
     * Debug output: prints each cluster node and its border to standard out.
     */
    private void printNodeBorders() {
    	Traversal.traverse(new DebugPrinter(), tree);
    }

    private class DebugPrinter implements NodeVisitor {

        public void visit(TreeNode node) {
            if (node.isRoot()) {
    		return;
            }
                
            if (node.isLeaf()) {
                return;
            }
                
            Node n = ((MappedNode) node).getKey();
            System.out.println("Node: "+n);
            System.out.println("Border: "+routingContext.getBorder(n));
        }
    }
    
    /**
     * Keeps the insets map in step with edge changes: each part of a split edge inherits the
     * original's insets, and a merged edge takes the insets of its first part.
     */
    class NodeSplitListener implements Port {
        EdgeMap labelMap;
        
        NodeSplitListener(EdgeMap labelMap) {
            this.labelMap = labelMap;
        }
        public void splitEdgeTo(Edge e, Edge[] parts) {
            for (int i=0; i < parts.length; i++) {
                labelMap.set(parts[i], labelMap.get(e));
            }
        }

        public void mergeEdges(Edge[] parts, Edge e) {
            // Expects at least one part, since parts[0] is read.
            labelMap.set(e, labelMap.get(parts[0]));
        }

        public void beforeRoute(Edge e, NodeRef[] parts, NodeRef[] segments) {
        }

        public void afterRoute(Edge e, NodeRef[] parts, NodeRef[] segments) {
        }
    }
    

    
    /**
     * For each cluster v, every inner edge pair is cut at a new node, the new nodes are joined
     * into a cycle, and v is removed.
     */
    private class SplitNodeAssembler implements NodeVisitor {

        public void visit(TreeNode node) {
            if (node.isRoot()) {
                return;
            }
    
            if (node.isLeaf()) {
    	    return;
            }
    
            Node v = ((MappedNode) node).getKey();
    
            EdgeList edgesToSplit = routingContext.getInnerEdges(v);
    
    	    // A cluster with no inner edges is left unchanged and keeps its node.
    	    if (edgesToSplit.size() == 0) {
    	    	return;
            }
    
            EdgeList edgePair;
            NodeList2 pathNodes = new NodeList2();
    
            EdgeCursor ec = edgesToSplit.edges();
            // Inner edges are walked from last to first, and pathNodes is filled in that same
            // order, which fixes the order of the ring.
            ec.toLast();
            while (ec.valid()) {
                Edge e0 = ec.current();
                Edge e1 = routingContext.getOpposite(e0), e1r;
                Edge e0r = routingContext.getDual( e0 );

                // Afterwards, e1r is the dual direction that ended at v and e0r the one that left
                // it, so both pairs can be moved to nNew in the same way.
                if (e0r.target() == v) {
                    e1r = e0r;
                    e0r = routingContext.getOpposite(e0r);
                } else {
                    e1r = routingContext.getOpposite(e0r);
                }

                // create new node
                Node nNew = graph.createNode();
    
                routingContext.registerNode(nNew);
    
                // split original edge in two parts
                graph.setEdgeEndpoints(e0, nNew, e0.target());
                graph.setEdgeEndpoints(e0r, nNew, e0r.target());
    
                graph.setEdgeEndpoints(e1, e1.source(), nNew);
                graph.setEdgeEndpoints(e1r, e1r.source(), nNew);
    
                edgePair = routingContext.getNodeEdges(nNew);
    
                // fill in new edges
                edgePair.addLast(e0);
                edgePair.addLast(e0r);
    
                pathNodes.addLast(nNew);
                ec.prev();
            }
    
            Insets insets = null;
            if (insetsMap != null) {
                insets = (Insets) insetsMap.get(v);
            }

            EdgeList internalEdges = new EdgeList();
    
            // traverse the nodes that were created for node v
            Node node0 = pathNodes.lastNode();
            for (NodeCursor nc = pathNodes.nodes(); nc.valid(); nc.next()) {
    
                Node node1 = nc.current();
    
                // create new edge between the new nodes
                Edge edge0 = graph.createEdge(node0, node1);
                if (insetsMap != null) {
                    boxes.set(edge0, insets);
                }
    
                routingContext.markOuter(edge0);
    
                // split this edge
                Edge edge1 = routingContext.splitEdge(edge0);
                routingContext.markOuter(edge1);
    
                routingContext.getState().detachNode(edge1);
    
                internalEdges.addLast(edge0);
    
                // fill in face information
                EdgeList node0Edges = routingContext.getNodeEdges(node0);
                // node0's face is bounded by its last node edge and the new ring edge; node1's
                // face by its first node edge and the second half.
                routingContext.setFaceEdges(node0, node0Edges.lastEdge(), edge0);
    
                EdgeList node1Edges = routingContext.getNodeEdges(node1);
                routingContext.setFaceEdges(node1, node1Edges.firstEdge(), edge1);
    
                node0 = node1;
            }
    
            routingContext.setFaceEdges(v, internalEdges);
            // v is removed only after all its edges have moved to new nodes and its face edges
            // have been recorded.
            graph.removeNode(v);
        }
    }
}
