package y.slotmap;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A node of a Graph2. It keeps its outgoing and its incoming edges in two ordered lists; its index
 * is its position among the nodes of its graph. A removed node has no graph.
 */
public class Node extends Block {
    /**
     * Null once the node is removed; index and the four list ends are kept only while this is set.
     */
    Graph2 graph;
    int index;
    /**
     * Ends of the outgoing list; outDegree always equals its length, because only linkOut and
     * unlinkOut change either.
     */
    Edge firstOut;
    Edge lastOut;
    /**
     * Ends of the incoming list, kept in step with inDegree by linkIn and unlinkIn.
     */
    Edge firstIn;
    Edge lastIn;
    int outDegree;
    int inDegree;

    /**
     * Creates the node at the end of the node list of g.
     */
    protected Node(Graph2 g) {
        // Registration runs inside this constructor, so a subclass's own fields are still unset
        // when g sees the node.
        g.insertNode(this);
    }

    public int index() {
        return this.index;
    }

    public Graph2 getGraph() {
        return this.graph;
    }

    public int degree() {
        // A self-loop sits in both lists and is counted once in each degree, so it adds 2 here.
        return this.inDegree + this.outDegree;
    }

    public int inDegree() {
        return this.inDegree;
    }

    public int outDegree() {
        return this.outDegree;
    }

    public Edge firstInEdge() {
        return this.firstIn;
    }

    public Edge firstOutEdge() {
        return this.firstOut;
    }

    public Edge lastInEdge() {
        return this.lastIn;
    }

    public Edge lastOutEdge() {
        return this.lastOut;
    }

    /**
     * All edges at this node: the outgoing ones first, then the incoming ones; a self-loop comes
     * twice.
     */
    public EdgeCursor edges() {
        return new AdjacencyCursor(true, true);
    }

    public EdgeCursor inEdges() {
        return new AdjacencyCursor(false, true);
    }

    public EdgeCursor outEdges() {
        return new AdjacencyCursor(true, false);
    }

    public NodeCursor successors() {
        return new OppositeCursor(outEdges());
    }

    public NodeCursor predecessors() {
        return new OppositeCursor(inEdges());
    }

    public NodeCursor neighbors() {
        return new OppositeCursor(edges());
    }

    /**
     * Returns an edge between this node and v in either direction, or null.
     */
    public Edge getEdge(Node v) {
        // An edge to v wins over one from v; both searches are linear in the degree.
        Edge e = getEdgeTo(v);
        return e != null ? e : getEdgeFrom(v);
    }

    public Edge getEdgeTo(Node v) {
        for (Edge e = this.firstOut; e != null; e = e.nextOut) {
            if (e.target == v) {
                return e;
            }
        }
        return null;
    }

    public Edge getEdgeFrom(Node v) {
        for (Edge e = this.firstIn; e != null; e = e.nextIn) {
            if (e.source == v) {
                return e;
            }
        }
        return null;
    }

    public void sortInEdges(Comparator c) {
        // Sized from inDegree, so the count must match the list or the copy overruns or leaves
        // nulls.
        Edge[] edges = new Edge[this.inDegree];
        int i = 0;
        for (Edge e = this.firstIn; e != null; e = e.nextIn) {
            edges[i++] = e;
        }
        // Arrays.sort on objects is stable, so edges the comparator finds equal keep their former
        // order.
        Arrays.sort(edges, c);
        // The list is emptied before relinking; each linkIn with a null ref appends and counts the
        // edge again, restoring inDegree.
        this.firstIn = null;
        this.lastIn = null;
        this.inDegree = 0;
        for (i = 0; i < edges.length; ++i) {
            linkIn(edges[i], null, Graph2.AFTER);
        }
    }

    public void sortOutEdges(Comparator c) {
        Edge[] edges = new Edge[this.outDegree];
        int i = 0;
        for (Edge e = this.firstOut; e != null; e = e.nextOut) {
            edges[i++] = e;
        }
        Arrays.sort(edges, c);
        this.firstOut = null;
        this.lastOut = null;
        this.outDegree = 0;
        for (i = 0; i < edges.length; ++i) {
            linkOut(edges[i], null, Graph2.AFTER);
        }
    }

    public void sortEdges(Comparator c) {
        // A self-loop is sorted in both lists.
        sortInEdges(c);
        sortOutEdges(c);
    }

    /**
     * Creates a node like this one in graph g; subclasses copy their own data.
     */
    public Node copyTo(Graph2 g) {
        // The base node carries no data; overriding methods must create their node in g the same
        // way.
        return new Node(g);
    }

    public String toString() {
        return "#" + this.index;
    }

    /**
     * Links e into the outgoing list after or before ref; a ref that is null or not in the list
     * puts e at the end.
     */
    void linkOut(Edge e, Edge ref, int dir) {
        // A ref from another node's list is treated as absent, so e goes to the end.
        if (ref != null && ref.source != this) {
            ref = null;
        }
        Edge prev;
        if (ref == null) {
            prev = this.lastOut;
        } else {
            // Any dir other than BEFORE means after ref; BEFORE on the first edge gives prev null
            // and puts e at the front.
            prev = dir == Graph2.BEFORE ? ref.prevOut : ref;
        }
        Edge next = prev == null ? this.firstOut : prev.nextOut;
        e.prevOut = prev;
        e.nextOut = next;
        if (prev == null) {
            this.firstOut = e;
        } else {
            prev.nextOut = e;
        }
        if (next == null) {
            this.lastOut = e;
        } else {
            next.prevOut = e;
        }
        // e must not already be in this list, or the links and the degree go wrong.
        ++this.outDegree;
    }

    void linkIn(Edge e, Edge ref, int dir) {
        if (ref != null && ref.target != this) {
            ref = null;
        }
        Edge prev;
        if (ref == null) {
            prev = this.lastIn;
        } else {
            prev = dir == Graph2.BEFORE ? ref.prevIn : ref;
        }
        Edge next = prev == null ? this.firstIn : prev.nextIn;
        e.prevIn = prev;
        e.nextIn = next;
        if (prev == null) {
            this.firstIn = e;
        } else {
            prev.nextIn = e;
        }
        if (next == null) {
            this.lastIn = e;
        } else {
            next.prevIn = e;
        }
        ++this.inDegree;
    }

    /**
     * Unlinks e from the outgoing list; e keeps its own links, so a cursor on it can move on.
     */
    void unlinkOut(Edge e) {
        // e must be in this list; the degree drops whether or not it was.
        if (e.prevOut == null) {
            this.firstOut = e.nextOut;
        } else {
            e.prevOut.nextOut = e.nextOut;
        }
        if (e.nextOut == null) {
            this.lastOut = e.prevOut;
        } else {
            e.nextOut.prevOut = e.prevOut;
        }
        --this.outDegree;
    }

    void unlinkIn(Edge e) {
        if (e.prevIn == null) {
            this.firstIn = e.nextIn;
        } else {
            e.prevIn.nextIn = e.nextIn;
        }
        if (e.nextIn == null) {
            this.lastIn = e.prevIn;
        } else {
            e.nextIn.prevIn = e.prevIn;
        }
        --this.inDegree;
    }

    /**
     * Walks the outgoing list, the incoming list, or the first and then the second.
     */
    class AdjacencyCursor implements EdgeCursor {
        final boolean out;
        final boolean in;
        /**
         * Null once the cursor has moved past either end.
         */
        Edge edge;
        // true while the cursor is in the incoming list
        boolean inPart;

        AdjacencyCursor(boolean out, boolean in) {
            this.out = out;
            this.in = in;
            toFirst();
        }

        public boolean ok() {
            return this.edge != null;
        }

        public void next() {
            // next and prev must only be called while ok(); on a null edge they throw
            // NullPointerException.
            if (this.inPart) {
                this.edge = this.edge.nextIn;
            } else {
                this.edge = this.edge.nextOut;
                // From the last outgoing edge the walk goes on with the first incoming one when
                // both lists are walked.
                if (this.edge == null && this.in) {
                    this.inPart = true;
                    this.edge = firstIn;
                }
            }
        }

        public void prev() {
            if (!this.inPart) {
                this.edge = this.edge.prevOut;
            } else {
                this.edge = this.edge.prevIn;
                if (this.edge == null && this.out) {
                    this.inPart = false;
                    this.edge = lastOut;
                }
            }
        }

        public void toFirst() {
            // Starts in the incoming list when outgoing edges are not walked or there are none;
            // with neither list walked the edge is null.
            this.inPart = !this.out || firstOut == null;
            this.edge = this.inPart ? (this.in ? firstIn : null) : firstOut;
        }

        public void toLast() {
            // Ends in the outgoing list only when the incoming list is not walked or is empty
            // while outgoing edges are.
            this.inPart = this.in && (lastIn != null || !this.out);
            this.edge = this.inPart ? lastIn : (this.out ? lastOut : null);
        }

        public int size() {
            return (this.out ? outDegree : 0) + (this.in ? inDegree : 0);
        }

        public Edge current() {
            return this.edge;
        }

        public Edge edge() {
            return this.edge;
        }

        public Edge getData() {
            return this.edge;
        }

        /**
         * A cyclic step forward: past the last edge it wraps to the first.
         */
        public void begin() {
            next();
            if (this.edge == null) {
                toFirst();
            }
        }

        /**
         * A cyclic step back: before the first edge it wraps to the last.
         */
        public void commit() {
            prev();
            if (this.edge == null) {
                toLast();
            }
        }
    }

    /**
     * Gives, for each edge of an edge cursor, its end opposite this node.
     */
    class OppositeCursor implements NodeCursor {
        final EdgeCursor edges;

        OppositeCursor(EdgeCursor edges) {
            this.edges = edges;
        }

        public boolean ok() {
            return this.edges.ok();
        }

        public void next() {
            this.edges.next();
        }

        public void prev() {
            this.edges.prev();
        }

        public void toFirst() {
            this.edges.toFirst();
        }

        public void toLast() {
            this.edges.toLast();
        }

        public int size() {
            return this.edges.size();
        }

        public Node current() {
            return this.edges.edge().opposite(Node.this);
        }

        public Node node() {
            return current();
        }

        public void cyclicNext() {
            this.edges.begin();
        }

        public void cyclicPrev() {
            this.edges.commit();
        }
    }
}
