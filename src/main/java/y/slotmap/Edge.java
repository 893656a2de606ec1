package y.slotmap;

/**
 * A directed edge of a Graph2, from its source to its target. It stands in the outgoing list of
 * its source and in the incoming list of its target; its index is its position among the edges of
 * its graph. A removed edge has no graph but keeps its ends.
 */
public class Edge extends Block {
    Graph2 graph;
    int index;
    Node source;
    Node target;
    Edge nextOut;
    Edge prevOut;
    Edge nextIn;
    Edge prevIn;

    /**
     * Creates the edge from v to w in g: it goes after or before (d1) the edge e1 in the outgoing
     * list of v, and after or before (d2) the edge e2 in the incoming list of w; d1 and d2 are
     * Graph2.AFTER or Graph2.BEFORE.
     */
    protected Edge(Graph2 g, Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
        // The ends must be set first, because insertEdge links this edge into the lists of its
        // source and target.
        this.source = v;
        this.target = w;
        g.insertEdge(this, e1, e2, d1, d2);
    }

    public Node source() {
        return this.source;
    }

    public Node target() {
        return this.target;
    }

    public Node opposite(Node v) {
        // Any node other than the source gives the source; a self-loop gives the same node.
        return v == this.source ? this.target : this.source;
    }

    /**
     * The index shifts when an earlier edge leaves the graph, so it is no lasting identity.
     */
    public int index() {
        return this.index;
    }

    public Graph2 getGraph() {
        return this.graph;
    }

    public Edge nextOutEdge() {
        return this.nextOut;
    }

    public Edge nextInEdge() {
        return this.nextIn;
    }

    public Edge prevOutEdge() {
        return this.prevOut;
    }

    public Edge prevInEdge() {
        return this.prevIn;
    }

    public boolean isSelfLoop() {
        return this.source == this.target;
    }

    /**
     * Creates an edge like this one from v to w in graph g; subclasses copy their own data.
     */
    public Edge copyTo(Graph2 g, Node v, Node w) {
        // Goes through the constructor, not Graph2.createEdge, so no EDGE_CREATION event is sent;
        // the edge is appended to both lists.
        return new Edge(g, v, null, w, null, Graph2.AFTER, Graph2.AFTER);
    }

    /**
     * Called when the edge has left its graph.
     */
    protected void onRemoved() {
    }

    public String toString() {
        return "[" + this.source + " -> " + this.target + "]";
    }
}
