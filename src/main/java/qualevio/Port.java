package qualevio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Depth-first search over a graph. Subclasses override the hooks they need.
 * Every edge is traversed once; undirected searches follow edges in both directions.
 */
public class Port {
    /**
     * Both number arrays use -1 for "not yet". A node is unreached while its dfsNumber is below 0,
     * and unfinished while its completionNumber is below 0.
     */
    private boolean directed = false;
    private boolean visitAll = false;
    private int[] dfsNumber;
    /**
     * Each edge is taken once, so an undirected search does not walk back over the tree edge from
     * its other end.
     */
    private boolean[] edgeSeen;
    private int count;
    private int[] completionNumber;
    private int completed;

    public void setDirected(boolean directed) {
        this.directed = directed;
    }

    public void setVisitAll(boolean visitAll) {
        this.visitAll = visitAll;
    }

    /**
     * Searches from the first node and then from every node not reached yet.
     */
    public void start(Graph2 graph) {
        boolean old = visitAll;
        // Visit-all is forced for this call only; the caller's setting comes back after the
        // search.
        visitAll = true;
        // On an empty graph firstNode() is null, which the root overload accepts.
        start(graph, graph.firstNode());
        visitAll = old;
    }

    /**
     * Searches from root; with visit-all set, also from every node not reached yet.
     */
    public void start(Graph2 graph, Node root) {
        // The arrays are rebuilt on every call, so the same instance can search again, and a
        // changed graph gets arrays of the new size.
        dfsNumber = new int[graph.nodeCount()];
        Arrays.fill(dfsNumber, -1);
        edgeSeen = new boolean[graph.edgeCount()];
        count = 0;
        completionNumber = new int[graph.nodeCount()];
        Arrays.fill(completionNumber, -1);
        completed = 0;
        if (root != null) {
            search(root);
        }
        if (visitAll) {
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node v = nc.node();
                if (dfsNumber[v.index()] < 0) {
                    // The hook sees v before v's own visitNode call.
                    searchFurther(v);
                    search(v);
                }
            }
        }
    }

    /**
     * An explicit stack replaces recursion so that long paths cannot overflow the call stack. The
     * three lists run in step: a node, its edge cursor, and the edge that reached it.
     */
    private void search(Node root) {
        ArrayList nodes = new ArrayList();
        ArrayList cursors = new ArrayList();
        ArrayList inEdges = new ArrayList();
        enter(root, null, nodes, cursors, inEdges);
        while (!nodes.isEmpty()) {
            int top = nodes.size() - 1;
            Node v = (Node) nodes.get(top);
            EdgeCursor ec = (EdgeCursor) cursors.get(top);
            if (ec.ok()) {
                Edge e = ec.edge();
                // The cursor moves on before w may be pushed, so when v is on top again it resumes
                // with its next edge.
                ec.next();
                if (edgeSeen[e.index()]) {
                    continue;
                }
                edgeSeen[e.index()] = true;
                Node w = e.opposite(v);
                // An already numbered w makes a non-tree edge: back, forward or cross.
                if (dfsNumber[w.index()] < 0) {
                    traverseEdge(e, w, true);
                    enter(w, e, nodes, cursors, inEdges);
                } else {
                    traverseEdge(e, w, false);
                }
            } else {
                nodes.remove(top);
                cursors.remove(top);
                // The completion number is set before finishNode, so isActive(v) is already false
                // inside that hook.
                completionNumber[v.index()] = completed;
                finishNode(v, dfsNumber[v.index()], completed++);
                Edge in = (Edge) inEdges.remove(top);
                // A root has no in-edge, so postTraverse is never called for it.
                if (in != null) {
                    postTraverse(in, v);
                }
            }
        }
    }

    private void enter(Node v, Edge in, List nodes, List cursors, List inEdges) {
        dfsNumber[v.index()] = count;
        visitNode(v, count++);
        nodes.add(v);
        // A directed search follows only outgoing edges; an undirected one follows edges in both
        // directions.
        cursors.add(directed ? v.outEdges() : v.edges());
        inEdges.add(in);
    }

    /** Called when v is reached, with its depth-first number (0, 1, ...). */
    protected void visitNode(Node v, int dfsNumber) {}

    /** Called once per edge; node is the end the search reaches over it, treeEdge tells whether it was new. */
    protected void traverseEdge(Edge edge, Node node, boolean treeEdge) {}

    /** Called when the search returns over the tree edge that reached node. */
    protected void postTraverse(Edge edge, Node node) {}

    /** Called before the search restarts from a node the earlier searches did not reach. */
    protected void searchFurther(Node node) {}

    /** Called when the search leaves v for good, with its depth-first and completion numbers. */
    protected void finishNode(Node v, int dfsNumber, int completionNumber) {}

    /** Whether the search has reached v and not yet left it, so v lies on the current path. */
    protected boolean isActive(Node v) {
        // True exactly for nodes reached but not finished, which are the nodes on the current
        // stack.
        return dfsNumber[v.index()] >= 0 && completionNumber[v.index()] < 0;
    }
}
