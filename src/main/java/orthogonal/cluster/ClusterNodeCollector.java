/*
 * Flow compactor that keeps cluster borders short. Before the base compaction runs, every network
 * edge gets cost 1, and the network edges of all cluster border edges get cost 50000. The
 * compactor therefore stretches other edges rather than border edges. Border edges come from
 * walking the cluster tree and reading each cluster's border from the routing context. setGraph
 * and setNodeInfo must both be called before compute.
 */
package orthogonal.cluster;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import app.dual.RoutingContext;
import tree.GraphTree;
import tree.MappedNode;
import tree.NodeVisitor;
import tree.Traversal;
import tree.TreeNode;
import y.layout.orthogonal.compaction.FlowCompactor;

public class ClusterNodeCollector extends FlowCompactor {

    private RoutingContext graphWrapper;
    private GraphTree nodeInfo;

    /**
     * Sets the graph.
     * @param graphWrapper The graph to set.
     */
    public void setGraph(RoutingContext graphWrapper) {
        this.graphWrapper = graphWrapper;
    }

    public void setNodeInfo(GraphTree nodeInfo) {
        this.nodeInfo = nodeInfo;
    }


    /**
     * Weights the border edges of cluster nodes far higher than all other edges.
     */
    public void compute() {
        // The map is created on each call and disposed only after super.compute, so the costs stay
        // in place for the whole compaction.
        EdgeMap weights = network.getGraph().createEdgeMap();
        EdgeCursor edges = network.getGraph().edges();
        while (edges.valid()) {
            weights.setInt(edges.current(), 1);
            edges.next();
        }
        EdgeCursor borderEdges = collectClusterNodes().edges();
        while (borderEdges.valid()) {
            Edge edge = borderEdges.current();
            // Border edges are graph edges, so each is mapped to its network edge before its cost
            // is raised; an edge listed twice just gets 50000 again.
            weights.setInt(network.getNetworkEdge(edge), 50000);
            borderEdges.next();
        }
        setEdgeCosts(weights);
        super.compute();
        network.getGraph().disposeEdgeMap(weights);
    }


    /**
     * Collects the border edges of all cluster nodes.
     */
    private EdgeList collectClusterNodes() {
        NodeCollector collector = new NodeCollector();
        Traversal.traverse(collector, nodeInfo);
        return collector.nodes;
    }


    /**
     * Skips the root and every leaf, so only clusters add edges; all border edges collect in one
     * list over the whole traversal.
     */
    private class NodeCollector implements NodeVisitor {

        EdgeList nodes = new EdgeList();
                
        public void visit(TreeNode node) {
            if (node.isRoot()) {
                return;
            }

            if (node.isLeaf()) {
                return;
            }

            Node n = ((MappedNode) node).getKey();
            EdgeCursor ec = graphWrapper.getBorder(n).edges();
            while (ec.valid()) {
                Edge e = ec.current();
                nodes.add(e);
                ec.next();
            }
        }
    }
}
