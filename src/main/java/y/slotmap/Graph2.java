package y.slotmap;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * A directed graph. Nodes and edges are kept in order, and the index of each is its position in
 * that order, so indices stay dense when nodes or edges are removed; a re-inserted node or edge
 * goes to the end. Maps from createNodeMap and createEdgeMap hold a value per node or edge.
 * Listeners hear of every change (ChangeEvent2); the hide and unhide methods remove and
 * re-insert without events. Removing what is not in the graph, or re-inserting what is in one,
 * does nothing.
 */
public class Graph2 implements b {
    /** Places a new edge before the reference edge. */
    public static final int BEFORE = 0;
    /** Places a new edge after the reference edge. */
    public static final int AFTER = 1;

    NodeList nodeList = new NodeList();
    /**
     * Edges are kept in a NodeList as well; both lists hold Blocks.
     */
    NodeList edgeList = new NodeList();
    SlotPool nodePool = new SlotPool(4);
    SlotPool edgePool = new SlotPool(4);
    private HashMap dataProviders = new HashMap();
    private Vector listeners = new Vector();

    public Graph2() {
    }

    public Node createNode() {
        Node v = new Node(this);
        fireGraphEvent(ChangeEvent2.NODE_CREATION, v);
        return v;
    }

    public Edge createEdge(Node v, Node w) {
        return createEdge(v, null, w, null, AFTER, AFTER);
    }

    /**
     * Creates an edge from v to w, after or before (d1) e1 among the outgoing edges of v and after
     * or before (d2) e2 among the incoming edges of w. A reference edge that is null, or not in
     * that list, puts the edge at the end.
     */
    public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
        Edge e = new Edge(this, v, e1, w, e2, d1, d2);
        fireGraphEvent(ChangeEvent2.EDGE_CREATION, e);
        return e;
    }

    void insertNode(Node v) {
        v.graph = this;
        // Taken before the append, so the index equals the node's position at the end: with 5
        // nodes the new one gets 4.
        v.index = this.nodeList.size;
        this.nodeList.append(v);
        fitValues(v, this.nodePool);
    }

    void insertEdge(Edge e, Edge e1, Edge e2, int d1, int d2) {
        e.graph = this;
        e.index = this.edgeList.size;
        this.edgeList.append(e);
        fitValues(e, this.edgePool);
        // Uses e.source and e.target, which the Edge constructor sets before calling here.
        e.source.linkOut(e, e1, d1);
        e.target.linkIn(e, e2, d2);
    }

    /**
     * A block that has been out of the graph may be shorter than the pool, which the pool's
     * resizing does not allow for.
     */
    private static void fitValues(Block block, SlotPool pool) {
        if (block.values == null) {
            block.allocate(pool.capacity);
        } else if (block.values.length < pool.capacity) {
            pool.resizeBlock(block, block.values.length, pool.capacity);
        }
    }

    /**
     * Removes v and, before it, its edges, telling the listeners of each.
     */
    public void removeNode(Node v) {
        if (v.graph != this) {
            return;
        }
        // Sent while v still has its edges; each edge removal then sends its own PRE and POST
        // events before POST_NODE_REMOVAL.
        fireGraphEvent(ChangeEvent2.PRE_NODE_REMOVAL, v);
        // removeEdge unlinks the edge from v's lists, so each pass sees a new first edge; a
        // self-loop leaves both lists at once.
        while (v.firstOut != null) {
            removeEdge(v.firstOut);
        }
        while (v.firstIn != null) {
            removeEdge(v.firstIn);
        }
        unlinkNode(v);
        fireGraphEvent(ChangeEvent2.POST_NODE_REMOVAL, v);
    }

    public void removeEdge(Edge e) {
        if (e.graph != this) {
            return;
        }
        // Listeners see e still in the graph at PRE and with no graph at POST.
        fireGraphEvent(ChangeEvent2.PRE_EDGE_REMOVAL, e);
        unlinkEdge(e);
        fireGraphEvent(ChangeEvent2.POST_EDGE_REMOVAL, e);
    }

    /**
     * Puts a removed node back at the end of the nodes; its edges stay out.
     */
    public void reInsertNode(Node v) {
        // A node still in any graph, this one or another, is left alone.
        if (v.graph != null) {
            return;
        }
        insertNode(v);
        fireGraphEvent(ChangeEvent2.NODE_REINSERTION, v);
    }

    /**
     * Puts a removed edge back at the ends of the lists; both its ends must be in this graph.
     */
    public void reInsertEdge(Edge e) {
        if (e.graph != null) {
            return;
        }
        insertEdge(e, null, null, AFTER, AFTER);
        fireGraphEvent(ChangeEvent2.EDGE_REINSERTION, e);
    }

    public void hideNode(Node v) {
        if (v.graph != this) {
            return;
        }
        // The hidden edges are not remembered; unhideNode brings back only the node, and each edge
        // needs its own unhideEdge.
        while (v.firstOut != null) {
            unlinkEdge(v.firstOut);
        }
        while (v.firstIn != null) {
            unlinkEdge(v.firstIn);
        }
        unlinkNode(v);
    }

    public void unhideNode(Node v) {
        if (v.graph != null) {
            return;
        }
        insertNode(v);
    }

    public void hideEdge(Edge e) {
        if (e.graph != this) {
            return;
        }
        unlinkEdge(e);
    }

    public void unhideEdge(Edge e) {
        if (e.graph != null) {
            return;
        }
        insertEdge(e, null, null, AFTER, AFTER);
    }

    private void unlinkNode(Node v) {
        // Every later node moves down by one, keeping index equal to position: removing index 2 of
        // 5 turns 3 and 4 into 2 and 3.
        for (Block b = v.next; b != null; b = b.next) {
            --((Node) b).index;
        }
        this.nodeList.remove(v);
        v.graph = null;
    }

    private void unlinkEdge(Edge e) {
        for (Block b = e.next; b != null; b = b.next) {
            --((Edge) b).index;
        }
        this.edgeList.remove(e);
        e.source.unlinkOut(e);
        e.target.unlinkIn(e);
        e.graph = null;
        // Runs last, so onRemoved sees the edge already out of its graph and out of its ends'
        // lists.
        e.onRemoved();
    }

    /**
     * Swaps the ends of e; it goes to the end of the lists of its new ends.
     */
    public void reverseEdge(Edge e) {
        changeEdge(e, e.target, null, AFTER, e.source, null, AFTER);
    }

    public void changeEdge(Edge e, Node newSource, Node newTarget) {
        changeEdge(e, newSource, null, AFTER, newTarget, null, AFTER);
    }

    /**
     * Moves e to the source of sourceRef and the target of targetRef, placed after or before
     * them; a null reference keeps that end and puts e at the end of its list there.
     */
    public void changeEdge(Edge e, Edge sourceRef, Edge targetRef, int d1, int d2) {
        changeEdge(e, sourceRef != null ? sourceRef.source : e.source, sourceRef, d1,
                targetRef != null ? targetRef.target : e.target, targetRef, d2);
    }

    /**
     * Makes v the source and w the target of e, placed after or before (d1, d2) the reference
     * edges. An edge that is not in a graph only gets its new ends.
     */
    public void changeEdge(Edge e, Node v, Edge sourceRef, int d1, Node w, Edge targetRef, int d2) {
        // An edge out of any graph sends no events and has no list links to update.
        if (e.graph == null) {
            e.source = v;
            e.target = w;
            return;
        }
        fireGraphEvent(ChangeEvent2.PRE_EDGE_CHANGE, e);
        // The edge is unlinked from the old ends before they are replaced, since unlinkOut and
        // unlinkIn are called on those nodes.
        e.source.unlinkOut(e);
        e.target.unlinkIn(e);
        // Only the ends change; the edge keeps its place and index in the edge order.
        e.source = v;
        e.target = w;
        v.linkOut(e, sourceRef, d1);
        w.linkIn(e, targetRef, d2);
        fireGraphEvent(ChangeEvent2.POST_EDGE_CHANGE, e);
    }

    /**
     * Moves the nodes, and the edges between them, into graph g. The edges between a moved node
     * and one left behind are taken out of this graph without events and returned, so that the
     * caller can give them new ends and re-insert them.
     */
    public EdgeList moveSubGraph(NodeList2 nodes, Graph2 g) {
        // A set gives quick membership checks; every node in nodes must be in this graph.
        Set moved = new HashSet(nodes);
        EdgeList inner = new EdgeList();
        EdgeList cut = new EdgeList();
        for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            // An edge with both ends moved is collected once, from its source's outgoing list; the
            // incoming pass takes only edges from outside.
            for (Edge e = v.firstOut; e != null; e = e.nextOut) {
                (moved.contains(e.target) ? inner : cut).add(e);
            }
            for (Edge e = v.firstIn; e != null; e = e.nextIn) {
                if (!moved.contains(e.source)) {
                    cut.add(e);
                }
            }
        }
        // Cut edges leave without events and keep their old ends, one of which is now in g.
        for (EdgeCursor ec = cut.edges(); ec.ok(); ec.next()) {
            unlinkEdge(ec.edge());
        }
        for (EdgeCursor ec = inner.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            this.edgeList.remove(e);
            e.graph = g;
            // Dropping the values makes fitValues call allocate with g's pool capacity instead of
            // resizing the old values.
            e.values = null;
            e.index = g.edgeList.size;
            g.edgeList.append(e);
            fitValues(e, g.edgePool);
        }
        for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            this.nodeList.remove(v);
            v.values = null;
            g.insertNode(v);
        }
        // Only this graph needs renumbering. Removals from its lists leave gaps, while g received
        // every moved node and edge at its end.
        renumber();
        // The removal event goes to this graph's listeners first, then the insertion event to g's;
        // both carry the nodes list.
        fireGraphEvent(ChangeEvent2.SUBGRAPH_REMOVAL, nodes);
        g.fireGraphEvent(ChangeEvent2.SUBGRAPH_INSERTION, nodes);
        return cut;
    }

    /**
     * Moves v to the end of the node order, which is drawn last (in front); indices follow.
     */
    public void moveToLast(Node v) {
        // Sends no event; renumber then resets every node and edge index.
        this.nodeList.remove(v);
        this.nodeList.append(v);
        renumber();
    }

    /**
     * Moves v to the front of the node order, which is drawn first (at the back); indices follow.
     */
    public void moveToFirst(Node v) {
        this.nodeList.remove(v);
        this.nodeList.prepend(v);
        renumber();
    }

    private void renumber() {
        int i = 0;
        for (Block b = this.nodeList.first; b != null; b = b.next) {
            ((Node) b).index = i++;
        }
        i = 0;
        for (Block b = this.edgeList.first; b != null; b = b.next) {
            ((Edge) b).index = i++;
        }
    }

    /**
     * Sorts the incoming and the outgoing edges of every node; a null comparator leaves those
     * lists as they are.
     */
    public void sortEdges(Comparator inComparator, Comparator outComparator) {
        for (Block b = this.nodeList.first; b != null; b = b.next) {
            if (inComparator != null) {
                ((Node) b).sortInEdges(inComparator);
            }
            if (outComparator != null) {
                ((Node) b).sortOutEdges(outComparator);
            }
        }
    }

    public int nodeCount() {
        return this.nodeList.size;
    }

    public int edgeCount() {
        return this.edgeList.size;
    }

    public boolean isEmpty() {
        return this.nodeList.size == 0;
    }

    /**
     * Removes all nodes and edges, telling the listeners.
     */
    public void clear() {
        while (this.nodeList.last != null) {
            // Removing from the end leaves unlinkNode no later nodes to renumber; each removal
            // still sends its events.
            removeNode((Node) this.nodeList.last);
        }
    }

    public boolean contains(Node v) {
        return v.graph == this;
    }

    public boolean contains(Edge e) {
        return e.graph == this;
    }

    public boolean containsEdge(Node v, Node w) {
        return v.getEdgeTo(w) != null;
    }

    public NodeCursor nodes() {
        return new NodeBlockCursor(nodeList);
    }

    public EdgeCursor edges() {
        return new EdgeBlockCursor(edgeList);
    }

    public Node firstNode() {
        return (Node) this.nodeList.first;
    }

    public Node lastNode() {
        return (Node) this.nodeList.last;
    }

    public Edge firstEdge() {
        return (Edge) this.edgeList.first;
    }

    public Edge lastEdge() {
        return (Edge) this.edgeList.last;
    }

    public Node[] getNodeArray() {
        Node[] result = new Node[this.nodeList.size];
        for (Block b = this.nodeList.first; b != null; b = b.next) {
            // Placement by index relies on each index matching the node's position in the node
            // order.
            result[((Node) b).index] = (Node) b;
        }
        return result;
    }

    public Edge[] getEdgeArray() {
        Edge[] result = new Edge[this.edgeList.size];
        for (Block b = this.edgeList.first; b != null; b = b.next) {
            result[((Edge) b).index] = (Edge) b;
        }
        return result;
    }

    public NodeMap createNodeMap() {
        return this.nodePool.createMap(this.nodeList, null);
    }

    public void disposeNodeMap(NodeMap map) {
        this.nodePool.releaseMap(map, this.nodeList);
    }

    public EdgeMap createEdgeMap() {
        return this.edgePool.createNodeMap(this.edgeList, null);
    }

    public void disposeEdgeMap(EdgeMap map) {
        this.edgePool.releaseNodeMap(map, this.edgeList);
    }

    public void addDataProvider(Object key, DataMap provider) {
        // A second provider under the same key replaces the first.
        this.dataProviders.put(key, provider);
    }

    public DataMap getDataProvider(Object key) {
        return (DataMap) this.dataProviders.get(key);
    }

    public void removeDataProvider(Object key) {
        this.dataProviders.remove(key);
    }

    public Object[] getDataProviderKeys() {
        return this.dataProviders.keySet().toArray();
    }

    public Iterator nodeObjects() {
        return new BlockIterator(this.nodeList.first);
    }

    public Iterator edgeObjects() {
        return new BlockIterator(this.edgeList.first);
    }

    public Object getSource(Object edge) {
        return ((Edge) edge).source;
    }

    public Object getTarget(Object edge) {
        return ((Edge) edge).target;
    }

    public void addGraphListener(ChangeListener2 listener) {
        this.listeners.addElement(listener);
    }

    public void removeGraphListener(ChangeListener2 listener) {
        this.listeners.removeElement(listener);
    }

    public Iterator getGraphListeners() {
        // Returns an iterator over a copy, so adding or removing listeners does not disturb it.
        return new Vector(this.listeners).iterator();
    }

    /**
     * Opens a group of changes; listeners get PRE_EVENT.
     */
    public void firePreEvent() {
        fireGraphEvent(ChangeEvent2.PRE_EVENT, null);
    }

    /**
     * Closes a group of changes opened by firePreEvent; listeners get POST_EVENT.
     */
    public void firePostEvent() {
        fireGraphEvent(ChangeEvent2.POST_EVENT, null);
    }

    /**
     * Sends an event of the given type to every listener; subclasses that create nodes or edges
     * themselves tell of them with this.
     */
    protected void fireGraphEvent(byte type, Object data) {
        // No event object is built when nobody listens.
        if (this.listeners.isEmpty()) {
            return;
        }
        ChangeEvent2 event = new ChangeEvent2(this, type, data);
        // Dispatch runs over a snapshot, so a listener added during it waits for the next event
        // and a removed one still gets this one.
        Object[] all = this.listeners.toArray();
        for (int i = 0; i < all.length; ++i) {
            ((ChangeListener2) all[i]).onEvent(event);
        }
    }

    public String toString() {
        return "nodes: " + nodeCount() + " edges: " + edgeCount();
    }

    /** Walks one of the graph's element lists; the subclasses give the typed access. */
    static class BlockCursor {
        final NodeList list;
        Block block;

        BlockCursor(NodeList list) {
            this.list = list;
            this.block = list.first;
        }

        public boolean ok() {
            return this.block != null;
        }

        public void next() {
            // Throws NullPointerException once the cursor is past either end, as does prev.
            this.block = this.block.next;
        }

        public void prev() {
            this.block = this.block.prev;
        }

        public void toFirst() {
            this.block = this.list.first;
        }

        public void toLast() {
            this.block = this.list.last;
        }

        public int size() {
            return this.list.size;
        }

        void moveCyclic(boolean forward) {
            // Wraps at either end. On a single element the cursor stays put, and on an empty list
            // it throws NullPointerException.
            Block other = forward ? this.block.next : this.block.prev;
            this.block = other != null ? other : (forward ? this.list.first : this.list.last);
        }
    }

    static class NodeBlockCursor extends BlockCursor implements NodeCursor {
        NodeBlockCursor(NodeList list) {
            super(list);
        }

        public Node current() {
            return (Node) this.block;
        }

        public Node node() {
            return (Node) this.block;
        }

        public void cyclicNext() {
            moveCyclic(true);
        }

        public void cyclicPrev() {
            moveCyclic(false);
        }
    }

    static class EdgeBlockCursor extends BlockCursor implements EdgeCursor {
        EdgeBlockCursor(NodeList list) {
            super(list);
        }

        public Edge current() {
            return (Edge) this.block;
        }

        public Edge edge() {
            return (Edge) this.block;
        }

        public Edge getData() {
            return (Edge) this.block;
        }

        public void begin() {
            moveCyclic(true);
        }

        public void commit() {
            moveCyclic(false);
        }
    }

    static class BlockIterator implements Iterator {
        Block block;

        BlockIterator(Block first) {
            this.block = first;
        }

        public boolean hasNext() {
            return this.block != null;
        }

        public Object next() {
            if (this.block == null) {
                throw new NoSuchElementException();
            }
            Block result = this.block;
            // Follows the live next links, so later changes to the list show in the iteration.
            this.block = result.next;
            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
