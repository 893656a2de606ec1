package graph.view;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import app.layout.EdgeLabelItem;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.NodeLabelLayout;
import app.layout.PathLayoutData;
import y.slotmap.ChangeEvent2;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
 * A graph whose nodes and edges carry realizers (their drawing), with a selection of nodes, edges
 * and bends, and the views that show it. As a LayoutGraphAdapter it hands its realizers to the
 * layouters: node realizers as node layouts, edge realizers as edge paths, their labels as label
 * layouts.
 */
public class Graph2D extends LayoutGraphAdapter {

    /**
     * Told before realizers change, so that their former state can be kept (for undo).
     */
    public interface BackupRealizersHandler {
        public void recordNodes(Graph2D graph, NodeCursor nc);

        public void recordEdges(Graph2D graph, EdgeCursor ec);
    }

    private AbstractNodeView defaultNodeRealizer;
    private EdgeRealizer defaultEdgeRealizer;
    private final ArrayList views = new ArrayList();
    private View currentView;
    private final ArrayList selectionListeners = new ArrayList();
    private final ArrayList graph2DListeners = new ArrayList();
    private BackupRealizersHandler backupHandler;

    public Graph2D() {
        defaultNodeRealizer = new ShapeNodeRealizer();
        defaultEdgeRealizer = new PolyLineEdgeRealizer();
    }

    /**
     * Creates an empty graph with the default realizers of <code>g</code>.
     */
    public Graph2D(Graph2D g) {
        // Uses copy() of g's defaults rather than g's own default realizers.
        defaultNodeRealizer = g.getDefaultNodeRealizer().copy();
        defaultEdgeRealizer = g.getDefaultEdgeRealizer().copy();
    }

    // ---- creation and realizers

    public Node createNode() {
        // Each node gets defaultNodeRealizer.copy(), never the default realizer itself.
        return createNode(defaultNodeRealizer.copy());
    }

    public Node createNode(AbstractNodeView r) {
        Node v = new LabelledNode(this, r);
        // The event fires only after the node holds its realizer.
        fireGraphEvent(ChangeEvent2.NODE_CREATION, v);
        return v;
    }

    public Node createNode(double x, double y) {
        AbstractNodeView r = defaultNodeRealizer.copy();
        r.setCenter(x, y);
        return createNode(r);
    }

    public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
        return createEdge(v, e1, w, e2, d1, d2, defaultEdgeRealizer.copy());
    }

    public Edge createEdge(Node v, Node w, EdgeRealizer r) {
        return createEdge(v, null, w, null, AFTER, AFTER, r);
    }

    private Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2, EdgeRealizer r) {
        Edge e = new NodeDataHolder(this, v, e1, w, e2, d1, d2, r);
        fireGraphEvent(ChangeEvent2.EDGE_CREATION, e);
        return e;
    }

    public AbstractNodeView getRealizer(Node v) {
        // Every node must have been made by createNode (a LabelledNode); any other node throws
        // ClassCastException. Edges must likewise be NodeDataHolder.
        return ((LabelledNode) v).label;
    }

    public EdgeRealizer getRealizer(Edge e) {
        return ((NodeDataHolder) e).labels;
    }

    public void setRealizer(Node v, AbstractNodeView r) {
        LabelledNode n = (LabelledNode) v;
        AbstractNodeView old = n.label;
        // The old realizer is detached before the new one is attached. r must not be null. The
        // event carries both, and old may be null.
        if (old != null) {
            old.setNode(null);
        }
        n.label = r;
        r.setNode(v);
        fireGraph2DEvent(v, "realizer", old, r);
    }

    public void setRealizer(Edge e, EdgeRealizer r) {
        NodeDataHolder d = (NodeDataHolder) e;
        EdgeRealizer old = d.labels;
        if (old != null) {
            old.setEdge(null);
        }
        d.labels = r;
        r.setEdge(e);
        fireGraph2DEvent(e, "realizer", old, r);
    }

    public AbstractNodeView getDefaultNodeRealizer() {
        return defaultNodeRealizer;
    }

    public void setDefaultNodeRealizer(AbstractNodeView r) {
        // Affects only nodes created later; existing nodes keep their realizers.
        defaultNodeRealizer = r;
    }

    public EdgeRealizer getDefaultEdgeRealizer() {
        return defaultEdgeRealizer;
    }

    public void setDefaultEdgeRealizer(EdgeRealizer r) {
        defaultEdgeRealizer = r;
    }

    // ---- geometry (node positions and sizes: LayoutGraphAdapter, through getNodeLayout)

    /**
     * The node's realizer seen as a layout: position is the upper left corner, and setCenter
     * (the layout's name for it) moves that corner.
     */
    public NodeGeometry getNodeLayout(Node v) {
        final AbstractNodeView r = getRealizer(v);
        // Every read and write goes straight to the realizer; nothing is cached.
        return new NodeGeometry() {
            public double getX() { return r.getX(); }
            public double getY() { return r.getY(); }
            public double getWidth() { return r.getWidth(); }
            public double getHeight() { return r.getHeight(); }
            public void setCenter(double x, double y) { r.setLocation(x, y); }
            public void setSize(double w, double h) { r.setSize(w, h); }
        };
    }

    public PathLayoutData getEdgePath(Edge e) {
        return getRealizer(e);
    }

    public NodeLabelLayout[] getNodeLabels(Node v) {
        AbstractNodeView r = getRealizer(v);
        // A realizer without labels gives an empty array.
        NodeLabelLayout[] labels = new NodeLabelLayout[r.getLabelCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = r.getLabelAt(i);
        }
        return labels;
    }

    public EdgeLabelItem[] getEdgeLabels(Edge e) {
        EdgeRealizer r = getRealizer(e);
        EdgeLabelItem[] labels = new EdgeLabelItem[r.getLabelCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = r.getLabel(i);
        }
        return labels;
    }

    public Node getLabelOwner(NodeLabelLayout label) {
        // The label must be a Label (an EdgeLabel for getEdgeOwner), or the cast throws.
        return ((Label) label).getNode();
    }

    public Edge getEdgeOwner(EdgeLabelItem label) {
        return ((EdgeLabel) label).getEdge();
    }

    public void moveNodes(NodeCursor nc, double dx, double dy) {
        for (nc.toFirst(); nc.ok(); nc.next()) {
            moveBy(nc.node(), dx, dy);
        }
    }

    public void moveBends(BendCursor bc, double dx, double dy) {
        for (bc.toFirst(); bc.ok(); bc.next()) {
            bc.bend().moveBy(dx, dy);
        }
    }

    public String getLabelText(Node v) {
        return getRealizer(v).getLabelText();
    }

    public void setLabelText(Node v, String text) {
        getRealizer(v).setLabelText(text);
    }

    /**
     * The union of the bounds of all nodes and edges, labels included; empty for an empty graph.
     */
    public Rectangle getBoundingBox() {
        // Negative width and height mark the rectangle as empty until a realizer is added.
        Rectangle2D.Double r = new Rectangle2D.Double(0, 0, -1, -1);
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            getRealizer(nc.node()).unionBounds(r);
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            getRealizer(ec.edge()).unionBounds(r);
        }
        return r.getBounds();
    }

    /** The union of the bounds of the given nodes' realizers. */
    public Rectangle getBoundingBox(NodeCursor nc) {
        Rectangle2D.Double r = new Rectangle2D.Double(0, 0, -1, -1);
        for (nc.toFirst(); nc.ok(); nc.next()) {
            getRealizer(nc.node()).unionBounds(r);
        }
        return r.getBounds();
    }

    /** Moves the whole drawing so that the upper left corner of its bounding box is at (x,y). */
    public void moveTo(double x, double y) {
        // getBounds rounds the box outward to whole units, so the offset is taken from the rounded
        // corner. For example, a box at (12.4, 5) gives r.x=12, and moveTo(0,0) moves everything
        // by -12 and -5. Nodes and bends move by the same amount.
        Rectangle r = getBoundingBox();
        moveNodes(nodes(), x - r.x, y - r.y);
        moveBends(bends(), x - r.x, y - r.y);
    }

    /** All bends of all edges. */
    public BendCursor bends() {
        return new GraphBendCursor(this);
    }

    // ---- hit tests

    /**
     * Everything at the point: the modes pick among the hits themselves (a node before a bend or an
     * edge, the node under a dragged port).
     */
    public HitInfo getHitInfo(double x, double y) {
        return new HitInfo(this, x, y, false);
    }

    public HitInfo getHitInfo(double x, double y, boolean firstHitOnly) {
        return new HitInfo(this, x, y, firstHitOnly);
    }

    // ---- selection

    public void setSelected(Node v, boolean selected) {
        getRealizer(v).setSelected(selected);
    }

    public void setSelected(Edge e, boolean selected) {
        getRealizer(e).setSelected(selected);
    }

    public void setSelected(Bend b, boolean selected) {
        b.setSelected(selected);
    }

    public void setSelected(NodeCursor nc, boolean selected) {
        for (nc.toFirst(); nc.ok(); nc.next()) {
            setSelected(nc.node(), selected);
        }
    }

    public void setSelected(EdgeCursor ec, boolean selected) {
        for (ec.toFirst(); ec.ok(); ec.next()) {
            setSelected(ec.edge(), selected);
        }
    }

    public boolean isSelected(Node v) {
        return getRealizer(v).isSelected();
    }

    public boolean isSelected(Edge e) {
        return getRealizer(e).isSelected();
    }

    public NodeCursor selectedNodes() {
        NodeList2 l = new NodeList2();
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            // Collected into a separate list so that callers may unselect or remove these nodes
            // while walking the result.
            if (isSelected(nc.node())) l.addLast(nc.node());
        }
        return l.nodes();
    }

    public EdgeCursor selectedEdges() {
        EdgeList l = new EdgeList();
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            if (isSelected(ec.edge())) l.addLast(ec.edge());
        }
        return l.edges();
    }

    public BendCursor selectedBends() {
        BendList l = new BendList();
        for (BendCursor bc = bends(); bc.ok(); bc.next()) {
            if (bc.bend().isSelected()) l.add(bc.bend());
        }
        return l.bends();
    }

    public boolean isSelectionEmpty() {
        // Builds all three selection lists, so the cost grows with the size of the graph.
        return !selectedNodes().ok() && !selectedEdges().ok() && !selectedBends().ok();
    }

    public void unselectAll() {
        // The pre and post events bracket the changes so that they form one group.
        firePreEvent();
        setSelected(selectedNodes(), false);
        setSelected(selectedEdges(), false);
        for (BendCursor bc = selectedBends(); bc.ok(); bc.next()) {
            bc.bend().setSelected(false);
        }
        firePostEvent();
    }

    /**
     * Removes the selected nodes (with their edges), the selected edges and the selected bends,
     * as one group of changes.
     */
    public void deleteSelection() {
        firePreEvent();
        // Nodes go first, taking their edges with them. selectedEdges and selectedBends are read
        // only afterwards, so they hold just what is still in the graph.
        for (NodeCursor nc = selectedNodes(); nc.ok(); nc.next()) {
            removeNode(nc.node());
        }
        for (EdgeCursor ec = selectedEdges(); ec.ok(); ec.next()) {
            removeEdge(ec.edge());
        }
        for (BendCursor bc = selectedBends(); bc.ok(); bc.next()) {
            Bend b = bc.bend();
            b.getRealizer().removeBend(b);
        }
        firePostEvent();
        // The views repaint after the post event.
        updateViews();
    }

    /**
     * Bends are not selected.
     */
    public void selectAll() {
        firePreEvent();
        setSelected(nodes(), true);
        setSelected(edges(), true);
        firePostEvent();
    }

    public void addEditStateListener(EditStateListener l) {
        selectionListeners.add(l);
    }

    public void removeEditStateListener(EditStateListener l) {
        selectionListeners.remove(l);
    }

    public Iterator editStateListeners() {
        return selectionListeners.iterator();
    }

    /**
     * Tells the selection listeners that the selection state of <code>subject</code> (a node, edge
     * or bend) changed. Called by the realizers and bends.
     */
    public void selectionChanged(Object subject) {
        HitEvent ev = new HitEvent(this, subject);
        // Listeners are called from a copy of the list, so one may add or remove listeners during
        // the call without breaking the loop.
        Object[] ls = selectionListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((EditStateListener) ls[i]).stateChanged(ev);
        }
    }

    // ---- realizer change listeners and backup

    public void addGraph2DListener(Visitor l) {
        graph2DListeners.add(l);
    }

    public Iterator graph2DListeners() {
        return graph2DListeners.iterator();
    }

    public void fireGraph2DEvent(Object subject, String property, Object oldValue, Object newValue) {
        ViewChangeEvent ev = new ViewChangeEvent(this, subject, property, oldValue, newValue);
        // Walks a copy of the list, as selectionChanged does.
        Object[] ls = graph2DListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((Visitor) ls[i]).visitItem(ev);
        }
    }

    public void setBackupRealizersHandler(BackupRealizersHandler h) {
        backupHandler = h;
    }

    public void backupRealizers(NodeCursor nc) {
        // Without a handler nothing is recorded.
        if (backupHandler != null) backupHandler.recordNodes(this, nc);
    }

    public void backupRealizers(EdgeCursor ec) {
        if (backupHandler != null) backupHandler.recordEdges(this, ec);
    }

    // ---- views

    public void addView(View v) {
        views.add(v);
        // The first view added becomes the current view.
        if (currentView == null) currentView = v;
    }

    public void removeView(View v) {
        views.remove(v);
        // When the current view is removed, the first remaining view takes its place, or null if
        // none is left.
        if (currentView == v) currentView = views.isEmpty() ? null : (View) views.get(0);
    }

    public Iterator views() {
        return views.iterator();
    }

    public View getCurrentView() {
        return currentView;
    }

    public void setCurrentView(View v) {
        // A view made current is added first if missing.
        if (!views.contains(v)) views.add(v);
        currentView = v;
    }

    /** Repaints every view of this graph. */
    public void updateViews() {
        for (int i = 0; i < views.size(); i++) {
            ((View) views.get(i)).refresh();
        }
    }

    // ---- the file the graph was read from (graph file formats)

    private URL url;

    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }
}
