/*
 * Single-source, two-node and all-pairs shortest path routines over Graph2, sharing one
 * convention: a distance array and a predecessor-edge array indexed by node index, where a null
 * predecessor means the node is the source or was not reached. Most algorithms come as a get/has
 * form that allocates a throwaway predecessor array, a fill form that does the work, and a store
 * form that first copies a DataMap of edge costs into an array and afterwards writes the arrays
 * into NodeMaps. fillPathsAuto picks among the DAG, Dijkstra and label-correcting variants, and
 * computeAllPairsDistances chains the label-correcting and Dijkstra variants. Path helpers walk a
 * predecessor array back from the target, while computeLayers and markShortestPathEdges work on
 * breadth-first layers instead of costs.
 */
package qualevio;

import app.graph.queue.DoubleHeapQueue;
import app.graph.queue.NodeDoubleQueue;
import app.graph.util.DataMaps;
import app.graph.util.LayoutUtils;
import java.util.LinkedList;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

public class PathUtils {
    private PathUtils() {}

    /** Computes unit-length shortest distances from a source and stores them in an array. */
    public static void getUnitDistances(Graph2 g, Node s, boolean directed, double[] distance) {
        // The predecessor array exists only because fillUnitDistances needs one; its contents are
        // discarded. distance needs at least nodeCount slots.
        fillUnitDistances(g, s, directed, distance, new Edge[g.nodeCount()]);
    }

    /** Computes unit-length shortest distances from a source and fills the arrays provided. */
    public static void fillUnitDistances(Graph2 g, Node s, boolean directed, double[] distance, Edge[] predecessor) {
        // Breadth-first search from s: with every edge counting 1, the first discovery of a node
        // fixes its hop count. The predecessor array doubles as the discovered flag, a null entry
        // meaning not yet reached.
        int n = g.nodeCount();
        LinkedList q = new LinkedList();
        boolean[] visited = new boolean[n];
        for (int i = 0; i < n; i++) {
            predecessor[i] = null;
            distance[i] = Double.POSITIVE_INFINITY;
        }
        distance[s.index()] = 0;
        // The source gets a placeholder non-null predecessor so an edge leading back to it does
        // not rediscover it; it is cleared again after the search.
        predecessor[s.index()] = g.firstEdge();
        q.add(s);
        while (!q.isEmpty()) {
            Node v = (Node)q.poll();
            // Every neighbour discovered from v is one hop further, e.g. v at distance 2 puts its
            // undiscovered neighbours at 3.
            double arcDist = distance[v.index()] + 1;
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                int w = e.target().index();
                if (predecessor[w] == null) {
                    predecessor[w] = e;
                    distance[w] = arcDist;
                    q.add(e.target());
                }
            }
            // In undirected mode incoming edges are walked as well, reaching their source nodes,
            // so edge direction is ignored.
            if (!directed) {
                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    int w = e.source().index();
                    if (predecessor[w] == null) {
                        predecessor[w] = e;
                        distance[w] = arcDist;
                        q.add(e.source());
                    }
                }
            }
        }
        // Restores the rule that the source has no predecessor; unreached nodes keep a null
        // predecessor and an infinite distance.
        predecessor[s.index()] = null;
    }

    /** Computes unit-length distances and stores distances and predecessor edges into node maps. */
    public static void storeUnitDistances(Graph2 g, Node s, boolean directed, NodeMap distance, NodeMap predecessor) {
        // Distances go into the distance NodeMap as doubles and predecessor edges into the
        // predecessor NodeMap as objects, both keyed by node.
        double[] d = createNodeArray(g);
        Edge[] pred = createEdgeArray(g);
        fillUnitDistances(g, s, directed, d, pred);
        storeNodeValues(g, d, distance);
        storeEdgeValues(g, pred, predecessor);
    }

    /** Computes shortest distances in a DAG via topological sorting. */
    public static boolean hasWeightedPaths(Graph2 g, Node s, double[] cost, double[] distance) {
        return fillWeightedPaths(g, s, cost, distance, new Edge[g.nodeCount()]);
    }

    /** Computes shortest distances in a DAG via topological sorting and fills arrays. */
    public static boolean fillWeightedPaths(Graph2 g, Node s, double[] cost, double[] distance, Edge[] predecessor) {
        // Shortest paths in a directed acyclic graph: nodes are handled in topological order, so
        // every edge into a node has been relaxed before the node relaxes its own out-edges, which
        // also allows negative costs. When NodeOrderings.topologicalNumbering returns false the
        // method returns at once, before the output arrays are touched.
        int n = g.nodeCount();
        int[] idx = new int[n];
        if (!NodeOrderings.topologicalNumbering(g, idx)) {
            return false;
        }
        // Inverts the numbering so nodes[k] is the node numbered k; this needs the numbers to
        // cover 0..n-1 exactly once.
        Node[] nodes = new Node[n];
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            nodes[idx[v.index()]] = v;
        }
        for (int i = 0; i < n; i++) {
            predecessor[i] = null;
            distance[i] = Double.POSITIVE_INFINITY;
        }
        distance[s.index()] = 0.0;
        // As in fillUnitDistances, a placeholder predecessor marks s as reached; with no edges
        // there is nothing to relax, so none is needed.
        predecessor[s.index()] = g.edgeCount() == 0 ? null : g.firstEdge();
        for (int i = 0; i < n; i++) {
            Node v = nodes[i];
            int vi = v.index();
            // Only reached nodes relax their edges, so nodes ordered before s or not reachable
            // from it keep an infinite distance. Example: s→a cost 3, s→b cost 1, b→a cost 1 in
            // order s, b, a give a the distance 3 from s, then 2 via b.
            if (predecessor[vi] != null) {
                double arcDist = distance[vi];
                for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    int ei = e.index();
                    int wi = e.target().index();
                    // A null predecessor means w has no finite distance yet, so the first offer is
                    // taken unconditionally; later offers must be strictly smaller, so ties keep
                    // the earlier edge.
                    if (predecessor[wi] == null || arcDist + cost[ei] < distance[wi]) {
                        predecessor[wi] = e;
                        distance[wi] = arcDist + cost[ei];
                    }
                }
            }
        }
        // Clears the placeholder so s reports no predecessor.
        predecessor[s.index()] = null;
        return true;
    }

    /** Computes weighted DAG distances from an edge cost map and stores the result. */
    public static boolean storeWeightedPaths(Graph2 g, Node s, DataMap cost, NodeMap distance, NodeMap predecessor) {
        // Costs are copied into an array indexed by edge index before the array version runs; the
        // maps are written whether or not the DAG search succeeded.
        double[] c = computeEdgeCosts(g, cost);
        double[] d = createNodeArray(g);
        Edge[] pred = createEdgeArray(g);
        boolean ok = fillWeightedPaths(g, s, c, d, pred);
        storeNodeValues(g, d, distance);
        storeEdgeValues(g, pred, predecessor);
        return ok;
    }

    /** Computes shortest distances from a source using Dijkstra's algorithm. */
    public static void getDijkstraDistances(Graph2 g, Node s, boolean directed, double[] cost, double[] distance) {
        fillDijkstraDistances(g, s, directed, cost, distance, new Edge[g.nodeCount()]);
    }

    /** Computes shortest distances from a source using Dijkstra's algorithm and fills the arrays provided. */
    public static void fillDijkstraDistances(
        Graph2 g, Node s, boolean directed, double[] cost, double[] distance, Edge[] predecessor)
    {
        // Dijkstra search: the heap yields the node with the smallest tentative distance; a node
        // is inserted on first discovery and has its key lowered on each strict improvement. Like
        // any Dijkstra search it assumes non-negative costs, and fillPathsAuto calls it only after
        // checking for that.
        NodeDoubleQueue q = new DoubleHeapQueue(g);
        int n = g.nodeCount();
        for (int i = 0; i < n; i++) {
            predecessor[i] = null;
            distance[i] = Double.POSITIVE_INFINITY;
        }
        distance[s.index()] = 0.0;
        q.insert(s, 0.0);
        while (!q.isEmpty()) {
            Node v = q.poll();
            double vDist = distance[v.index()];
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Node w = e.target();
                int wi = w.index();
                double arcDist = vDist + cost[e.index()];
                // A null predecessor on a node other than s means w was never discovered, so it
                // enters the heap; s is excluded because its predecessor stays null although it
                // has already been inserted.
                if (predecessor[wi] == null && w != s) {
                    distance[wi] = arcDist;
                    q.insert(w, arcDist);
                } else if (arcDist < distance[wi]) {
                    distance[wi] = arcDist;
                    q.decreaseKey(w, arcDist);
                } else {
                    // No improvement, so the shared predecessor update below is skipped.
                    continue;
                }
                // Reached from both the insert and the decrease-key branch, so the predecessor
                // always names the edge behind the current distance.
                predecessor[wi] = e;
            }
            // Undirected mode repeats the relaxation over incoming edges, moving to their source
            // nodes.
            if (!directed) {
                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    Node w = e.source();
                    int wi = w.index();
                    double arcDist = vDist + cost[e.index()];
                    if (predecessor[wi] == null && w != s) {
                        distance[wi] = arcDist;
                        q.insert(w, arcDist);
                    } else if (arcDist < distance[wi]) {
                        distance[wi] = arcDist;
                        q.decreaseKey(w, arcDist);
                    } else {
                        continue;
                    }
                    predecessor[wi] = e;
                }
            }
        }
    }

    /** Computes Dijkstra distances from an edge cost map and stores them. */
    public static void storeDijkstraPaths(Graph2 g, Node s, boolean directed, DataMap cost, NodeMap distance, NodeMap predecessor) {
        double[] c = computeEdgeCosts(g, cost);
        double[] d = createNodeArray(g);
        Edge[] pred = createEdgeArray(g);
        fillDijkstraDistances(g, s, directed, c, d, pred);
        storeNodeValues(g, d, distance);
        storeEdgeValues(g, pred, predecessor);
    }

    /** Computes the shortest distance using bidirectional Dijkstra. */
    public static double getShortestDistance(Graph2 g, Node s, Node t, boolean directed, double[] cost, Edge[] predecessor) {
        // predecessor receives only the edges of the found path, arranged so a walk back from t
        // reaches s; other entries are left as they were.
        return bidirectionalDistance(g, s, t, directed, cost, predecessor);
    }

    /** Extracts a shortest path edge list using bidirectional Dijkstra. */
    public static EdgeList getShortestPath(Graph2 g, Node s, Node t, boolean directed, double[] cost) {
        // An infinite distance means t is unreachable; an empty list is then returned instead of
        // walking the predecessor array.
        Edge[] pred = new Edge[g.nodeCount()];
        double totalDist = getShortestDistance(g, s, t, directed, cost, pred);
        if (totalDist != Double.POSITIVE_INFINITY) {
            // The list runs from the edge entering t back to the edge leaving s.
            return getEdgePathFromEdges(s, t, pred);
        } else {
            return new EdgeList();
        }
    }

    /** Extracts a shortest path edge list using bidirectional Dijkstra and edge costs. */
    public static EdgeList getShortestPathByCost(Graph2 g, Node s, Node t, boolean directed, DataMap cost) {
        double[] c = computeEdgeCosts(g, cost);
        return getShortestPath(g, s, t, directed, c);
    }

    /** Computes the shortest distance using bidirectional Dijkstra and stores predecessors. */
    public static double storeShortestDistance(Graph2 g, Node s, Node t, boolean directed, DataMap cost, NodeMap predecessor) {
        // Only predecessors are stored and the distance is returned; nodes off the path get null
        // in the map because pred is freshly allocated.
        double[] c = computeEdgeCosts(g, cost);
        Edge[] pred = createEdgeArray(g);
        double distance = bidirectionalDistance(g, s, t, directed, c, pred);
        storeEdgeValues(g, pred, predecessor);
        return distance;
    }

    /** Bidirectional Dijkstra search between two nodes, returning the shortest distance. */
    private static double bidirectionalDistance(Graph2 g, Node s, Node t, boolean directed, double[] cost, Edge[] pred) {
        // Runs a forward search from s (side 0) and a backward search from t (side 1) in lockstep,
        // each with its own distances, predecessors and heap, polling one node per side each
        // round. totalDist holds the best sum of both distances at a node reached by both
        // searches, and visitedBoth stays true until the first such meeting. The search ends when
        // a polled node has been reached by the other side and has already left the other heap
        // with its sum equal to totalDist, or when both heaps are empty.
        Node[] source = {s, t};
        double[][] distance = new double[2][g.nodeCount()];
        Edge[][] predecessor = new Edge[2][g.nodeCount()];
        NodeDoubleQueue[] q = new NodeDoubleQueue[2];
        q[0] = new DoubleHeapQueue(g);
        q[1] = new DoubleHeapQueue(g);
        q[0].insert(source[0], 0.0);
        q[1].insert(source[1], 0.0);
        // With s equal to t, visitedBoth starts false so the initial totalDist of 0 counts as a
        // meeting; the backward search returns 0 on polling t once the forward search has removed
        // it from its heap.
        boolean visitedBoth = (s != t);
        double totalDist = 0.0;
        while (!q[0].isEmpty() || !q[1].isEmpty()) {
            for (int i = 0; i < 2; i++) {
                if (!q[i].isEmpty()) {
                    Node v = (Node)q[i].poll();
                    int vi = v.index();
                    // v was reached by the other search or is its source, the other search has
                    // already polled it, and the path through v matches the best meeting sum, so
                    // the search stops and assembles the path through v.
                    if ((v == source[1 - i] || predecessor[1 - i][vi] != null)
                        && !q[1 - i].contains(v) && distance[0][vi] + distance[1][vi] == totalDist)
                    {
                        Node vt = v;
                        int vti = vi;
                        // Copies forward predecessors from v back to s, so pred leads from v to s.
                        while (vt != s) {
                            pred[vti] = predecessor[0][vti];
                            vt = pred[vti].opposite(vt);
                            vti = vt.index();
                        }
                        vt = v;
                        vti = vi;
                        Edge e;
                        // Walks the backward tree from v toward t and stores each edge at its end
                        // nearer t, so pred also leads from t back to v and one walk from t
                        // reaches s.
                        for (e = predecessor[1][vti]; e != null; e = predecessor[1][vti]) {
                            vt = e.opposite(vt);
                            vti = vt.index();
                            pred[vti] = e;
                        }
                        return totalDist;
                    }

                    // initialize edge traversal for forward/backward direction
                    boolean backwards = false;
                    Edge e;
                    // Undirected mode walks out-edges first and switches to in-edges when they run
                    // out; directed mode walks out-edges forward and in-edges backward, so the
                    // backward search follows edges against their direction.
                    if (!directed) {
                        e = v.firstOutEdge();
                        if (e == null) {
                            e = v.firstInEdge();
                            backwards = true;
                        }
                    } else if (i == 0) {
                        e = v.firstOutEdge();
                    } else {
                        e = v.firstInEdge();
                        backwards = true;
                    }

                    // relax incident edges
                    while (e != null) {
                        int ei = e.index();
                        Node w = e.opposite(v);
                        int wi = w.index();
                        double arcDist = distance[i][vi] + cost[ei];
                        // Same first-discovery and improvement rules as fillDijkstraDistances,
                        // applied to the heap and arrays of side i.
                        if (predecessor[i][wi] == null && w != source[i]) {
                            distance[i][wi] = arcDist;
                            q[i].insert(w, arcDist);
                        } else if (arcDist < distance[i][wi]) {
                            q[i].decreaseKey(w, arcDist);
                            distance[i][wi] = arcDist;
                        } else {
                            // Without an improvement e still has to advance, including the switch
                            // from out-edges to in-edges, before continuing.
                            e = backwards ? e.nextInEdge() : e.nextOutEdge();
                            if (e == null && !directed && !backwards) {
                                e = v.firstInEdge();
                                backwards = true;
                            }
                            continue;
                        }
                        predecessor[i][wi] = e;

                        // check if the destination was visited by both searches
                        if ((w == source[1 - i] || predecessor[1 - i][wi] != null)
                            && (visitedBoth || distance[0][wi] + distance[1][wi] < totalDist))
                        {
                            // The first meeting is taken whatever its sum, later ones only if
                            // shorter. Example: meetings with sums 9 and then 7 leave totalDist at
                            // 7.
                            visitedBoth = false;
                            totalDist = distance[0][wi] + distance[1][wi];
                        }

                        // advance to next edge
                        e = backwards ? e.nextInEdge() : e.nextOutEdge();
                        if (e == null && !directed && !backwards) {
                            e = v.firstInEdge();
                            backwards = true;
                        }
                    }
                }
            }
        }
        // Both heaps emptied without the stop condition firing: t's entry is cleared and infinity
        // signals that there is no path.
        pred[t.index()] = null;
        return Double.POSITIVE_INFINITY;
    }

    /** Computes reachable shortest paths using a label-correcting algorithm. */
    public static boolean hasReachablePaths(Graph2 g, Node s, boolean directed, double[] cost, double[] distance) {
        return fillReachablePaths(g, s, directed, cost, distance, new Edge[g.nodeCount()]);
    }

    /** Computes reachable shortest paths using a label-correcting algorithm and fills arrays. */
    public static boolean fillReachablePaths(
        Graph2 g, Node s, boolean directed, double[] cost, double[] distance, Edge[] predecessor)
    {
        // Label-correcting search with a FIFO queue: a node is queued again whenever its distance
        // drops, and a null entry in the queue ends each pass. If the queue empties within n
        // passes the distances are final and true is returned; otherwise the method returns false
        // after the handling below.
        int n = g.nodeCount();
        int i = 0; // labeled passes
        LinkedList q = new LinkedList();
        // nodeEnqueued keeps a node from sitting in the queue twice; after the loop it also flags
        // the nodes still waiting, which seed the walks below.
        boolean[] nodeEnqueued = new boolean[n];
        for (int j = 0; j < n; j++) {
            predecessor[j] = null;
            distance[j] = Double.POSITIVE_INFINITY;
        }
        distance[s.index()] = 0.0;
        q.add(s);
        nodeEnqueued[s.index()] = true;
        // This null marker closes pass 0, which holds only s.
        q.add(null);
        while (i < n) {
            Node v = (Node)q.poll();
            // Reaching the marker ends a pass; an empty queue behind it means nothing changed, so
            // the search is done. Otherwise a new marker is appended for the next pass.
            if (v == null) {
                i++;
                if (q.isEmpty()) {
                    return true;
                } else {
                    q.add(null);
                    continue;
                }
            }
            int vi = v.index();
            nodeEnqueued[vi] = false;
            double vDist = distance[vi];
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Node w = e.target();
                int wi = w.index();
                double arcDist = vDist + cost[e.index()];
                // Unlike Dijkstra, a node may improve after it was processed and is then queued
                // again. Example: s→a cost 1, s→b cost 3, b→a cost −5 lowers a from 1 to −2 in the
                // next pass and queues a once more.
                if (predecessor[wi] == null && w != s || arcDist < distance[wi]) {
                    distance[wi] = arcDist;
                    predecessor[wi] = e;
                    if (!nodeEnqueued[wi]) {
                        q.add(w);
                        nodeEnqueued[wi] = true;
                    }
                }
            }
            if (!directed) {
                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    Node w = e.source();
                    int wi = w.index();
                    double arcDist = vDist + cost[e.index()];
                    if (predecessor[wi] == null && w != s || arcDist < distance[wi]) {
                        distance[wi] = arcDist;
                        predecessor[wi] = e;
                        if (!nodeEnqueued[wi]) {
                            q.add(w);
                            nodeEnqueued[wi] = true;
                        }
                    }
                }
            }
        }

        // the queue did not run empty within n passes, so a negative cycle is reachable
        if (predecessor[s.index()] != null) {
            return false;
        }
        // Only edges recorded as some node's predecessor stay usable;
        // NodePartitions.markReachableSkipping fills reachableNodes from s with every other edge
        // flagged as excluded.
        boolean[] reachableNodes = new boolean[g.nodeCount()];
        boolean[] excludedEdges = new boolean[g.edgeCount()];
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (e != predecessor[e.target().index()]) {
                excludedEdges[e.index()] = true;
            }
        }
        // In undirected mode an edge is also excluded when it is not the predecessor recorded at
        // its source.
        if (!directed) {
            for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                if (e != predecessor[e.source().index()]) {
                    excludedEdges[e.index()] = true;
                }
            }
        }
        NodePartitions.markReachableSkipping(g, s, directed, excludedEdges, reachableNodes);
        boolean[] nodeVisited = new boolean[g.nodeCount()];
        // Each node still queued when the passes ran out starts a depth-first walk that overwrites
        // the predecessors of flagged nodes it meets; the shared nodeVisited keeps later walks off
        // nodes already seen.
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            int vi = v.index();
            if (nodeEnqueued[vi] && !nodeVisited[vi]) {
                markPathEdges(g, v, directed, reachableNodes, nodeVisited, predecessor);
            }
        }
        return false;
    }

    /** Computes reachable shortest paths and stores the result. */
    public static boolean storeReachablePaths(Graph2 g, Node s, boolean directed, DataMap cost, NodeMap distance, NodeMap predecessor) {
        // The maps are written even when false is returned, so they then hold the partially
        // corrected arrays.
        double[] c = computeEdgeCosts(g, cost);
        double[] d = createNodeArray(g);
        Edge[] pred = createEdgeArray(g);
        boolean ok = fillReachablePaths(g, s, directed, c, d, pred);
        storeNodeValues(g, d, distance);
        storeEdgeValues(g, pred, predecessor);
        return ok;
    }

    /** Sets predecessor edges of the marked nodes met during a recursive DFS. */
    private static void markPathEdges(
        Graph2 g, Node v, boolean directed, boolean[] reachable, boolean[] visited, Edge[] predecessor)
    {
        // Recursive depth-first walk from v: each unvisited neighbour is visited, and when it is
        // flagged in reachable its predecessor becomes the edge the walk arrived by.
        visited[v.index()] = true;
        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            Node w = e.target();
            int wi = w.index();
            if (!visited[wi]) {
                if (reachable[wi]) {
                    predecessor[wi] = e;
                }
                markPathEdges(g, w, directed, reachable, visited, predecessor);
            }
        }
        if (!directed) {
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                Node w = e.source();
                int wi = w.index();
                if (!visited[wi]) {
                    if (reachable[wi]) {
                        predecessor[wi] = e;
                    }
                    markPathEdges(g, w, directed, reachable, visited, predecessor);
                }
            }
        }
    }

    /** Computes shortest paths with automatic method selection. */
    public static boolean hasPathsWithDistances(Graph2 g, Node s, boolean directed, double[] cost, double[] distance) {
        return fillPathsAuto(g, s, directed, cost, distance, new Edge[g.nodeCount()]);
    }

    /** Computes shortest paths with automatic method selection and fills arrays. */
    public static boolean fillPathsAuto(
        Graph2 g, Node s, boolean directed, double[] cost, double[] distance, Edge[] predecessor)
    {
        // The DAG method is tried only in directed mode; on a cyclic graph it returns false before
        // touching the arrays, leaving them to the fallbacks below.
        if (directed && fillWeightedPaths(g, s, cost, distance, predecessor)) {
            return true;
        }
        // Any negative cost rules out Dijkstra and selects the label-correcting search, whose
        // false result is the only way this method returns false.
        boolean nonNegative = true;
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            if (cost[ec.edge().index()] < 0) {
                nonNegative = false;
                break;
            }
        }
        if (nonNegative) {
            fillDijkstraDistances(g, s, directed, cost, distance, predecessor);
            return true;
        } else {
            return fillReachablePaths(g, s, directed, cost, distance, predecessor);
        }
    }

    /** Computes shortest paths with automatic method selection and stores them. */
    public static boolean storePathsAuto(Graph2 g, Node s, boolean directed, DataMap cost, NodeMap distance, NodeMap predecessor) {
        double[] c = computeEdgeCosts(g, cost);
        double[] d = createNodeArray(g);
        Edge[] pred = createEdgeArray(g);
        boolean ok = fillPathsAuto(g, s, directed, c, d, pred);
        storeNodeValues(g, d, distance);
        storeEdgeValues(g, pred, predecessor);
        return ok;
    }

    /** Computes all-pairs shortest paths using Johnson's algorithm. */
    public static boolean computeAllPairsDistances(Graph2 g, boolean directed, double[] cost, double[][] distance) {
        // Johnson's scheme: a temporary node joined by zero-cost edges to every node yields
        // potentials h from one label-correcting run, each cost c(u,v) becomes h(u)+c(u,v)−h(v),
        // then Dijkstra runs from every node and the potentials are taken out again. The graph is
        // modified during the call; distance needs one row per node index, each with at least
        // nodeCount slots.
        Node fakeSource = g.createNode();
        EdgeList fakeTargets = new EdgeList();
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            if (v != fakeSource) {
                fakeTargets.addLast(g.createEdge(fakeSource, v));
            }
        }
        double[] reweightedCost = new double[g.edgeCount()];
        double[] reweightedDist = new double[g.nodeCount()];
        Edge[] predecessor = new Edge[g.nodeCount()];
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Temporary edges cost 0, so every h value is at most 0; cost is read only for the
            // graph's own edges.
            reweightedCost[e.index()] = e.source() == fakeSource ? 0.0 : cost[e.index()];
        }
        boolean ok = fillReachablePaths(g, fakeSource, directed, reweightedCost, reweightedDist, predecessor);
        // The temporary edges and node are removed before the negative-cycle check, so both
        // outcomes remove them.
        while (!fakeTargets.isEmpty()) {
            g.removeEdge(fakeTargets.popEdge());
        }
        g.removeNode(fakeSource);
        if (!ok) {
            return false;
        }
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            int ei = e.index();
            // Example: edge u→v with cost −2, h(u)=0 and h(v)=−2 gets 0 + (−2) − (−2) = 0.
            reweightedCost[ei] = reweightedDist[e.source().index()] + cost[ei] - reweightedDist[e.target().index()];
        }
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            // One Dijkstra run per node writes straight into that node's row; the predecessor
            // array is shared and overwritten each time.
            fillDijkstraDistances(g, v, directed, reweightedCost, distance[v.index()], predecessor);
        }
        for (NodeCursor vi = g.nodes(); vi.ok(); vi.next()) {
            int sv = vi.node().index();
            double potS = reweightedDist[sv];
            for (NodeCursor ti = g.nodes(); ti.ok(); ti.next()) {
                int tw = ti.node().index();
                // Undoes the reweighting, since a reweighted path from s to t costs its true cost
                // plus h(s)−h(t). Continuing the example, a reweighted distance 0 from u to v
                // becomes 0 + (−2) − 0 = −2; unreached entries stay infinite.
                distance[sv][tw] += reweightedDist[tw] - potS;
            }
        }
        return true;
    }

    /** Marks all edges that lie on unit-length shortest paths from start to end (using BFS layers). */
    public static void markShortestPathEdges(Graph2 graph, Node start, Node end, boolean skipReverse, EdgeMap markedEdges) {
        // Marks every edge on some fewest-hop path from start to end: LayerAssigner gives each
        // node a layer, then the walk goes back from end, marking each edge that climbs exactly
        // one layer into a node already known to lie on such a path. With skipReverse false an
        // edge may also be used against its direction, marked when its target sits one layer below
        // its source.
        int n = graph.nodeCount();
        NodeMap layer = DataMaps.fromInts(new int[n]);
        NodeMap reachable = DataMaps.fromBooleans(new boolean[n]);
        NodeList2[] layerSets = LayerAssigner.layersFromSourcesDirected(graph, new NodeList2(start), skipReverse, layer);
        int endLayer = layer.getInt(end);

        // find edges leading to the end node
        for (Edge e = end.firstInEdge(); e != null; e = e.nextInEdge()) {
            if (layer.getInt(e.source()) + 1 == layer.getInt(e.target())) {
                markedEdges.setBoolean(e, true);
                reachable.setBoolean(e.source(), true);
            }
        }
        if (!skipReverse) {
            for (Edge e = end.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                if (layer.getInt(e.target()) + 1 == layer.getInt(e.source())) {
                    markedEdges.setBoolean(e, true);
                    reachable.setBoolean(e.target(), true);
                }
            }
        }

        // backtrack through previous layers
        for (int l = endLayer - 1; l > 0; l--) {
            for (NodeCursor nc = layerSets[l].nodes(); nc.ok(); nc.next()) {
                Node v = nc.node();
                if (reachable.getBoolean(v)) {
                    for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                        if (layer.getInt(e.source()) + 1 == layer.getInt(e.target())) {
                            markedEdges.setBoolean(e, true);
                            reachable.setBoolean(e.source(), true);
                        }
                    }
                    if (!skipReverse) {
                        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                            if (layer.getInt(e.target()) + 1 == layer.getInt(e.source())) {
                                markedEdges.setBoolean(e, true);
                                reachable.setBoolean(e.target(), true);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Runs a ranked shortest path search between two nodes. */
    public static CandidateList findKthPath(
        Graph2 graph, DataMap costs, Node start, Node end, int k)
    {
        // A new KShortestPath instance is built for each call and given the cost map as is.
        KShortestPath algorithm = new KShortestPath();
        return algorithm.kShortestPaths(graph, costs, start, end, k);
    }

    /** Creates an array of uniform-weight costs for all edges. */
    public static double[] createUnitWeights(Graph2 g) {
        // Edge indices are taken to run from 0 to edgeCount−1, matching how every routine here
        // indexes cost.
        double[] cost = new double[g.edgeCount()];
        for (int i = 0; i < g.edgeCount(); i++) {
            cost[i] = 1.0;
        }
        return cost;
    }

    /** Extracts the path from a predecessor edge array. */
    public static NodeList2 getPathFromEdges(Node start, Node end, Edge[] predecessor) {
        return getPathFromCosts(start, end, DataMaps.fromObjects(predecessor));
    }

    /** Extracts the path from a predecessor edge data map. */
    public static NodeList2 getPathFromCosts(Node start, Node end, DataMap predecessors) {
        // Walks predecessors from end until a node without one, so the list starts at end and
        // finishes at the search source. An end with no predecessor, whether unreached or the
        // source itself, gives an empty list rather than a one-node list.
        NodeList2 path = new NodeList2();
        Edge e = (Edge)predecessors.getObject(end);
        if (e != null) {
            Node v = end;
            path.addLast(end);
            while (e != null) {
                v = e.opposite(v);
                path.addLast(v);
                e = (Edge)predecessors.getObject(v);
            }
        }
        return path;
    }

    /** Extracts an edge path from a predecessor edge array. */
    public static EdgeList getEdgePathFromEdges(Node start, Node end, Edge[] predecessor) {
        return getEdgePathFromCosts(start, end, DataMaps.fromObjects(predecessor));
    }

    /** Extracts an edge path from a predecessor edge data map. */
    public static EdgeList getEdgePathFromCosts(Node start, Node end, DataMap predecessors) {
        // Same walk as getPathFromCosts but collecting edges, ordered from the edge at end back to
        // the edge at the source; empty when end has no predecessor.
        EdgeList path = new EdgeList();
        Edge e = (Edge)predecessors.getObject(end);
        Node v = end;
        while (e != null) {
            path.addLast(e);
            v = e.opposite(v);
            e = (Edge)predecessors.getObject(v);
        }
        return path;
    }

    /** Retrieves all edge costs into an array. */
    private static double[] computeEdgeCosts(Graph2 g, DataMap cost) {
        // The result is indexed by edge index, the layout every array-based routine here expects
        // for costs.
        double[] c = new double[g.edgeCount()];
        EdgeCursor ec = g.edges();
        while (ec.ok()) {
            Edge e = ec.edge();
            c[e.index()] = cost.getDouble(e);
            ec.next();
        }
        return c;
    }

    /** Retrieves all node values into an array. */
    private static double[] computeNodeCosts(Graph2 g, DataMap cost) {
        // Same copy as computeEdgeCosts, keyed by node index instead.
        double[] c = new double[g.nodeCount()];
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            Node v = nc.node();
            c[v.index()] = cost.getDouble(v);
            nc.next();
        }
        return c;
    }

    /** Creates an array indexed by node index. */
    private static double[] createNodeArray(Graph2 g) {
        return new double[g.nodeCount()];
    }

    /** Creates an Edge array indexed by node index. */
    private static Edge[] createEdgeArray(Graph2 g) {
        // Sized by node count, not edge count, because predecessor arrays hold one edge per node.
        return new Edge[g.nodeCount()];
    }

    /** Stores node values from an array into a node map. */
    private static void storeNodeValues(Graph2 g, double[] values, NodeMap map) {
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            Node v = nc.node();
            map.setDouble(v, values[v.index()]);
            nc.next();
        }
    }

    /** Stores edge values from an array into a node map. */
    private static void storeEdgeValues(Graph2 g, Edge[] values, NodeMap map) {
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            Node v = nc.node();
            // Null entries are written too, so a node without a predecessor overwrites any earlier
            // value in the map.
            map.setObject(v, values[v.index()]);
            nc.next();
        }
    }

    /** Computes BFS layers from a start node, optionally filtering by max distance. */
    public static void computeLayers(
            Graph2 graph,
            Node start,
            DataMap costs,
            boolean skipReverse,
            int maxDistance,
            EdgeList outEdges,
            NodeList2 outNodes) {
        // Breadth-first layering from start with layers numbered from 1, so 0 in layerMap means
        // unvisited. A sentinel in the queue separates layers; each time it reaches the front it
        // moves to the back and nextLayer advances, and the search stops once nextLayer would
        // exceed maxDistance. Example: maxDistance 2 labels start 1, its neighbours 2 and theirs
        // 3, so nodes up to two hops away are reported. outNodes gets nodes in discovery order,
        // outEdges the discovering edges plus other edges into the layer being built.
        NodeMap layerMap = DataMaps.fromInts(new int[graph.nodeCount()]);
        LinkedList queue = new LinkedList();
        Object sentinel = new Object();
        int nextLayer = 2;

        queue.add(start);
        queue.add(sentinel);
        layerMap.setInt(start, 1);
        outNodes.add(start);

        // The sentinel never leaves the queue, so a size of 1 means no nodes remain.
        while (queue.size() > 1) {
            if (queue.peek() == sentinel) {
                queue.add(queue.poll());
                if (nextLayer > maxDistance) {
                    break;
                }
                nextLayer++;
            }
            Node v = (Node) queue.poll();
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Node w = e.target();
                int k = layerMap.getInt(w);
                if (k == 0) {
                    queue.add(w);
                    layerMap.setInt(w, nextLayer);
                    if (outEdges != null) {
                        outEdges.add(e);
                    }
                    if (outNodes != null) {
                        outNodes.add(w);
                    }
                } else if (k == nextLayer && outEdges != null) {
                    outEdges.add(e);
                }
            }
            // Only with skipReverse false are incoming edges followed, reaching their source
            // nodes.
            if (skipReverse) {
                continue;
            }
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                Node w = e.source();
                int k = layerMap.getInt(w);
                if (k == 0) {
                    queue.add(w);
                    layerMap.setInt(w, nextLayer);
                    if (outEdges != null) {
                        outEdges.add(e);
                    }
                    if (outNodes != null) {
                        outNodes.add(w);
                    }
                } else if (k == nextLayer && outEdges != null) {
                    outEdges.add(e);
                }
            }
        }

        // Without a cost map the forward result stands; otherwise costs is read as a boolean per
        // node marking targets, and both lists are rebuilt by walking back from those targets into
        // lower layers.
        if (costs == null) {
            return;
        }
        // The backward pass starts from the targets alone: the sentinel and any forward-search
        // nodes left over after an early stop are dropped.
        queue.clear();
        for (NodeCursor cur = outNodes.nodes(); cur.ok(); cur.next()) {
            Node v = cur.node();
            if (costs.getBoolean(v)) {
                // A negated layer marks a node as queued for the backward pass; the positive value
                // is recovered when it is polled.
                layerMap.setInt(v, -layerMap.getInt(v));
                queue.add(v);
            }
        }
        outNodes.clear();
        outEdges.clear();

        while (!queue.isEmpty()) {
            Node v = (Node) queue.poll();
            int k = -layerMap.getInt(v);
            // Integer.MAX_VALUE marks a node as already emitted; edges reaching it later are kept,
            // and it never matches l + 1 == k.
            layerMap.setInt(v, Integer.MAX_VALUE);
            outNodes.add(v);
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                Node w = e.source();
                int l = layerMap.getInt(w);
                // A neighbour whose stored layer is one below v's is followed and queued; queued
                // nodes hold negative layers, so they never match. Example: v in layer 4 follows a
                // neighbour in layer 3 and stores −3 for it.
                if (l + 1 == k) {
                    outEdges.add(e);
                    queue.add(w);
                    layerMap.setInt(w, -l);
                } else if (l == Integer.MAX_VALUE) {
                    outEdges.add(e);
                }
            }
            if (skipReverse) {
                continue;
            }
            // With skipReverse false outgoing edges are checked the same way, moving to their
            // targets.
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Node w = e.target();
                int l = layerMap.getInt(w);
                if (l + 1 == k) {
                    outEdges.add(e);
                    queue.add(w);
                    layerMap.setInt(w, -l);
                } else if (l == Integer.MAX_VALUE) {
                    outEdges.add(e);
                }
            }
        }
    }
}
