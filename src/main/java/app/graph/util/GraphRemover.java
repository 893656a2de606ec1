package app.graph.util;

import y.slotmap.BendCursor;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Removes nodes and edges from a graph and keeps them as pending until they are flushed.
 */
public class GraphRemover {
    private Graph2 graph;
    protected EdgeList pendingEdges;
    protected NodeList2 pendingNodes;
    private boolean notRemoving = true;

    /**
     * Constructs a new GraphRemover for the given graph.
     */
    public GraphRemover(Graph2 graph) {
        this.graph = graph;
        pendingEdges = new EdgeList();
        pendingNodes = new NodeList2();
    }

    /**
     * Selects the graph operations used by {@link GraphRemover#removeNode removeNode},
     * {@link GraphRemover#removeEdge removeEdge}, <code>deleteNode</code> and <code>deleteEdge</code>.
     * <p>
     * Default: <code>false</code>.</p>
     *
     * @param value True to hide and unhide the objects, false to remove and reinsert them.
     */
    public void setNotRemoving(boolean value) {
        // The field holds the negation of the argument, so a true field selects
        // removeEdge/removeNode and reInsertEdge/reInsertNode, and a false field selects the
        // hide/unhide calls.
        notRemoving = !value;
    }

    /**
     * @return True if the objects are hidden and unhidden,
     * false if they are removed and reinserted.
     */
    public boolean getNotRemoving() {
        // Negated again, so this returns the value last passed to setNotRemoving.
        return !notRemoving;
    }

    /**
     * Removes all nodes in the graph.
     */
    public void removeAllNodes() {
        for (NodeCursor cur = graph.nodes(); cur.ok(); cur.next()) {
            removeNode(cur.node());
        }
    }

    /**
     * Removes all edges in the graph.
     */
    public void removeAllEdges() {
        for (EdgeCursor cur = graph.edges(); cur.ok(); cur.next()) {
            removeEdge(cur.edge());
        }
    }

    /**
     * Removes all edges for which {@link Edge#isSelfLoop()} holds.
     */
    public void removeMarkedEdges() {
        for (EdgeCursor cur = graph.edges(); cur.ok(); cur.next()) {
            if (cur.edge().isSelfLoop()) {
                removeEdge(cur.edge());
            }
        }
    }

    /**
     * Convenience method which calls {@link GraphRemover#removeMarkedEdges removeMarkedEdges}
     * and {@link GraphRemover#rebindEdgeEndpoints rebindEdgeEndpoints} in this order.
     */
    public void cleanup() {
        removeMarkedEdges();
        rebindEdgeEndpoints();
    }

    /**
     * Removes all but one edge between each pair of nodes that are connected
     * by more than one edge.
     */
    public void rebindEdgeEndpoints() {
        NodeMap tmp = graph.createNodeMap();
        for (NodeCursor nCur = graph.nodes(); nCur.ok(); nCur.next()) {
            Node sNode = nCur.node();
            Node tNode;

            //fill temporary map with the first edge found to each neighbour of sNode
            for (EdgeCursor ec = sNode.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                tNode = e.opposite(sNode);
                Edge cand = (Edge) tmp.getObject(tNode);
                // For a self-loop, sNode.edges() yields the edge twice and opposite(sNode) is
                // sNode itself. On the second visit cand == e, so the loop is kept and not treated
                // as a duplicate.
                if (cand != e) {
                    if (cand == null) {
                        // The first edge seen to tNode is recorded, and every later edge to the
                        // same neighbour is removed.
                        tmp.setObject(tNode, e);
                    } else {
                        //there is another edge connecting sNode and tNode
                        removeEdge(e);
                    }
                }
            }
            //delete links in temporary map
            for (EdgeCursor ec = sNode.edges(); ec.ok(); ec.next()) {
                tNode = ec.edge().opposite(sNode);
                tmp.setObject(tNode, null);
            }
        }
        // The map is taken from the graph and must be handed back once the pass ends.
        graph.disposeNodeMap(tmp);
    }

    /**
     * Calls {@link #flushPendingNodes()} and then {@link #flushPendingEdges()}.
     */
    public void flushPending() {
        // Nodes come first because an edge can only go back into the graph once both of its end
        // nodes are there.
        flushPendingNodes();
        flushPendingEdges();
    }

    /**
     * Empties the pending nodes and calls the <code>deleteNode</code> method
     * for each of them that is not in the graph.
     */
    public void flushPendingNodes() {
        while (!pendingNodes.isEmpty()) {
            Node v = pendingNodes.popNode();
            // Elements that are already back in the graph are popped without another call, so the
            // pending list is always empty afterwards.
            if (!graph.contains(v)) {
                deleteNode(v);
            }
        }
    }

    /**
     * Empties the pending edges and calls the <code>deleteEdge</code> method
     * for each of them that is not in the graph.
     */
    public void flushPendingEdges() {
        while (!pendingEdges.isEmpty()) {
            Edge e = pendingEdges.popEdge();
            if (!graph.contains(e)) {
                deleteEdge(e);
            }
        }
    }

    /**
     * Removes the given node and adjacent edges and records them as pending.
     * <p>
     * Depending on the state of <code>{@link #notRemoving}</code>, this method calls
     * either {@link Graph2#removeEdge(Edge)} and {@link Graph2#removeNode(Node)}
     * or {@link Graph2#hideEdge(Edge)} and {@link Graph2#hideNode(Node)}
     * on the corresponding graph.</p>
     *
     * @param node The node to be removed.
     */
    public void removeNode(Node node) {
        //remove incident edges
        Edge adj, tmp;
        // The next edge is read before tmp is removed or hidden, because tmp may then be unlinked
        // from the node's out-edge chain.
        for (adj = node.firstOutEdge(); adj != null;) {
            tmp = adj;
            adj = adj.nextOutEdge();
            // Each incident edge is recorded before the graph call, so it is pending alongside its
            // node.
            pendingEdges.addFirst(tmp);
            if (notRemoving) {
                graph.removeEdge(tmp);
            } else {
                graph.hideEdge(tmp);
            }
        }
        // Out-edges are already gone at this point, so a self-loop is not met a second time here.
        for (adj = node.firstInEdge(); adj != null;) {
            tmp = adj;
            adj = adj.nextInEdge();
            pendingEdges.addFirst(tmp);
            if (notRemoving) {
                graph.removeEdge(tmp);
            } else {
                graph.hideEdge(tmp);
            }
        }

        //remove node
        pendingNodes.addFirst(node);
        if (notRemoving) {
            graph.removeNode(node);
        } else {
            graph.hideNode(node);
        }
    }

    /**
     * Removes the given edge and records it as pending.
     * <p>
     * Depending on the state of <code>{@link #notRemoving}</code>, this method calls
     * either {@link Graph2#removeEdge(Edge)} or {@link Graph2#hideEdge(Edge)}
     * on the corresponding graph.</p>
     *
     * @param edge The edge to remove.
     */
    public void removeEdge(Edge edge) {
        pendingEdges.addFirst(edge);
        if (notRemoving) {
            graph.removeEdge(edge);
        } else {
            graph.hideEdge(edge);
        }
    }

    /**
     * Reinserts the edges returned by the given cursor, and their end nodes,
     * where they are not in the graph. The cursor is moved to its first
     * element before.
     *
     * @param graph The graph.
     * @param cur   The cursor.
     */
    static public void restoreEdges(Graph2 graph, EdgeCursor cur) {
        for (cur.toFirst(); cur.ok(); cur.next()) {
            Edge e = cur.edge();
            // Both end nodes are reinserted before the edge, since the edge needs its endpoints in
            // the graph.
            if (!graph.contains(e.target())) {
                graph.reInsertNode(e.target());
            }
            if (!graph.contains(e.source())) {
                graph.reInsertNode(e.source());
            }
            if (!graph.contains(e)) {
                graph.reInsertEdge(e);
            }
        }
    }

    /**
     * Removes the edges returned by the given cursor from the graph, and their
     * end nodes whose degree is zero. The cursor is moved to its first
     * element before.
     *
     * @param graph The graph.
     * @param cur   The cursor.
     */
    static public void pruneEdges(Graph2 graph, EdgeCursor cur) {
        for (cur.toFirst(); cur.ok(); cur.next()) {
            Edge e = cur.edge();
            // An edge that is already absent is skipped, but its end nodes are still checked.
            if (graph.contains(e)) {
                graph.removeEdge(e);
            }
            // The degree is checked after the edge is gone, so an endpoint with no other edges is
            // removed too. A self-loop's node reaches zero after this single removal.
            if (e.target().degree() == 0) {
                graph.removeNode(e.target());
            }
            if (e.source().degree() == 0) {
                graph.removeNode(e.source());
            }
        }
    }

    /**
     * @return The graph.
     */
    public Graph2 getGraph() {
        return graph;
    }

    /**
     * Called by {@link GraphRemover#flushPendingEdges flushPendingEdges}.
     */
    protected void deleteEdge(Edge e) {
        if (notRemoving) {
            graph.reInsertEdge(e);
        } else {
            graph.unhideEdge(e);
        }
    }

    /**
     * Called by {@link GraphRemover#flushPendingNodes flushPendingNodes}.
     */
    protected void deleteNode(Node v) {
        if (notRemoving) {
            graph.reInsertNode(v);
        } else {
            graph.unhideNode(v);
        }
    }

    public void removeEdges(EdgeList edges) {
        for (ListCell it = edges.firstCell(); it != null; it = it.getNext()) {
            removeEdge((Edge) it.getValue());
        }
    }

    public void removeNodes(NodeList2 nodes) {
        for (ListCell it = nodes.firstCell(); it != null; it = it.getNext()) {
            removeNode((Node) it.getValue());
        }
    }

    public void removeEdgeCursor(EdgeCursor cur) {
        for (; cur.ok(); cur.next()) {
            removeEdge(cur.edge());
        }
    }

    public void removeNodeCursor(NodeCursor cur) {
        for (; cur.ok(); cur.next()) {
            removeNode(cur.node());
        }
    }

    public void removeItems(BendCursor cur) {
        for (; cur.ok(); cur.next()) {
            Object obj = cur.current();
            if (obj instanceof Node) {
                removeNode((Node) obj);
            } else if (obj instanceof Edge) {
                removeEdge((Edge) obj);
            } else {
                // Any element that is neither a Node nor an Edge stops the loop. Items handled
                // before it stay removed.
                throw new ClassCastException("Node or Edge expected");
            }
        }
    }
}
