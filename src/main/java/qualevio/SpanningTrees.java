package qualevio;

import app.graph.queue.DoubleHeapQueue;
import app.graph.queue.NodeDoubleQueue;
import y.util.DataComparators;
import java.util.Arrays;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class SpanningTrees
{

/**
 * Returns whatever dijkstra below builds; see the key rule there.
 */
public static EdgeList shortestPathTree(Graph2 G, DataMap weights)
{
    return dijkstra(G, weights);
}


/**
 @return a minimum-weight spanning tree or spanning forest for the
 given graph relative to the specified edge weights.
 */

public static EdgeList minimumSpanningTree(Graph2 G, DataMap weights)
{
    EdgeList result = new EdgeList();
    NodeClusters uf = new NodeClusters(G);
    int n = G.nodeCount();
    int m = G.edgeCount();
    EdgeList eList = new EdgeList(G.edges());
    addAcyclicEdges(eList, weights, uf, result);
    return result;
}

    /**
     * Given a list of edges and a weight datamap, add the edges to the output EdgeList that minimises
     * the total weight of the MinumumSpanningTree. This uses the Nodeclusters helper class to check if nodes
     * are in the same component.
     *
     * @param eList : list of edges
     * @param weights : weightings for the edges
     * @param uf : a NodeClusters to store the clusters
     * @param result : the output EdgeList for storing the MinSpanningTree
     */
    private static void addAcyclicEdges(EdgeList eList, DataMap weights, NodeClusters uf, EdgeList result) {
        //requirements - results, eList = edges of G, uf has the nodes of G.
        eList.sort(DataComparators.byValue(weights));
        // Edges are visited in ascending weight. An edge is kept only when its endpoints are still
        // in different clusters, so the kept edges never close a cycle. A disconnected graph
        // yields one tree per component.
        EdgeCursor eC = eList.edges();
        while(eC.ok()){
            Edge e = eC.getData();
            Node v_1 = e.source();
            Node v_2 = e.target();
            if(!uf.sameComponent(v_1, v_2)){
                result.add(e);
                uf.union(v_1, v_2);
            }
            eC.next();
        }
        return;
    }


/**
 Grows a tree from a priority queue of nodes keyed by the weight of the
 cheapest edge that connects them to the tree. Outgoing and incoming
 edges are both taken into account.
 @return list containing the selected edges.
 */
public static EdgeList dijkstra(Graph2 G, DataMap weights)
{
    EdgeList result = new EdgeList();
    // Every node is queued at infinity. Nodes not reachable from earlier trees are still polled
    // and start a new tree.
    NodeDoubleQueue priorityQ = new DoubleHeapQueue(G);
    double[] keys = new double[G.nodeCount()];
    Arrays.fill(keys, Double.POSITIVE_INFINITY);
    Edge[] lastEdgeTo = new Edge[G.nodeCount()];
    // stores edges that link to nodes.
    for(NodeCursor nc = G.nodes(); nc.ok();nc.next()) {
        // every node starts with an infinite key.
        priorityQ.insert(nc.current(),Double.POSITIVE_INFINITY);
    }

    while(!priorityQ.isEmpty()) {
        Node u = priorityQ.poll();
        //treat this node as completed and as to be connected to the tree.
        int u_index = u.index();
        // An infinite key means no edge reached this node, so it becomes the root of a new tree
        // and contributes no edge.
        if(keys[u_index] != Double.POSITIVE_INFINITY){ // false if its a source
            result.add(lastEdgeTo[u_index]);
        }
        // Negative infinity makes every later modcost < keys test fail, so a finished node is
        // never re-keyed or given a new lastEdgeTo.
        keys[u_index] = Double.NEGATIVE_INFINITY;// marks as visited.
        for (Edge e = u.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            Node v = e.target();
            int v_index = v.index();
            double cost= weights.getDouble(e);
            double modcost = cost;

            // The key is the single edge weight, not a path sum. In-edges are followed as well, so
            // edge direction does not matter.
            if(modcost < keys[v_index]) {
                priorityQ.decreaseKey(v, modcost);
                keys[v_index] = modcost;
                lastEdgeTo[v_index] = e;
            }
        }

        //same procedure for the incoming edges.
        for(Edge f = u.firstInEdge(); f != null; f = f.nextInEdge()){
            Node k = f.source();
            int k_index = k.index();
            double cost= weights.getDouble(f);
            double modcost = cost;
            if(modcost < keys[k_index]) {
                priorityQ.decreaseKey(k, modcost);
                keys[k_index] = modcost;
                lastEdgeTo[k_index] = f;
            }
        }

    }
    return result;
}






/**
 @return a spanning tree or spanning forest for the given graph.
 */
public static EdgeList spanningTree(Graph2 G)
{
    // Same cluster rule as minimumSpanningTree but without sorting, so the graph's edge order
    // decides which edges are kept.
    EdgeList result = new EdgeList();
    NodeClusters uf = new NodeClusters(G);
    for(EdgeCursor eC = G.edges(); eC.ok();eC.next()) {
        Edge e = eC.getData();
        Node v_1 = e.source();
        Node v_2 = e.target();
        if(!uf.sameComponent(v_1, v_2)){
            result.add(e);
            uf.union(v_1, v_2);
        }
    }
    return result;
}

/**
 @return the total weight of the edges contained in the given
 list. The weight of each edge is determined by means of
 the specified datamap.
 @see spanningTree
 @see minimumSpanningTree
 */
public static double totalWeight(EdgeList edges, DataMap weights)
{
    // An empty list yields 0.
    double result = 0;
    EdgeCursor eC = edges.edges();
    while(eC.ok()){
        Edge e = eC.getData();
        result += weights.getDouble(e);
        eC.next();
    }
    return result;
}

}
