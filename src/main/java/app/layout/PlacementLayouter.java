package app.layout;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.path.LabelInfo;
import app.path.Point2;

/**
 * Remembers the positions of edge and node labels relative to their nodes
 * before the next layouter runs and restores them afterwards.
 *
 * @see LabelPlacement
 */
public class PlacementLayouter implements ChainableLayouter {
    private Layouter nextLayouter;
    private DataMap edgeDataMap;
    private EdgeMap edgePortCache;
    private DataMap portDataMap;
    private NodeMap nodeLabelCache;
    private boolean nodeLabelsEnabled = false;
    private boolean edgePortsEnabled = true;
    private boolean nodeLabelPlacingEnabled = false;
    private boolean edgePortPlacingEnabled = true;

    /**
     * Creates an instance of this class.
     */
    public PlacementLayouter() {
    }

    /*
     * @see app.layout.ChainableLayouter#setNext(app.layout.Layouter)
     */
    public void setNext(Layouter l) {
        this.nextLayouter = l;
    }

    /*
     * @see app.layout.ChainableLayouter#getNext()
     */
    public Layouter getNext() {
        return this.nextLayouter;
    }

    /*
     * @see app.layout.Layouter#doLayout(app.layout.LayoutGraphAdapter)
     */
    public void doLayout(final LayoutGraphAdapter graph) {
        if (nextLayouter != null) {
            // Label positions are cached only when at least one of the two features is switched
            // on.
            if (isEdgePortsEnabled() || isNodeLabelsEnabled()) {
                applyDataMappings(graph);
            }

            nextLayouter.doLayout(graph);

            // Placements are applied after the next layouter has moved the nodes, so labels keep
            // their offsets from the node centers.
            applyPlacements(graph);
            // The caches are removed last, because applyPlacements reads them back through the
            // graph's data maps.
            releaseCaches(graph);
        }
    }

    /*
     * @see app.layout.Layouter#canLayout(app.layout.LayoutGraphAdapter)
     */
    public boolean canLayout(final LayoutGraphAdapter graph) {
        // With no next layouter this answers false, unlike DelegatingLayouter, which answers true.
        return (nextLayouter != null) ? nextLayouter.canLayout(graph) : false;
    }

    /**
     * Determines if the edge data map is set.
     */
    private boolean hasEdgeDataMap() {
        return edgeDataMap != null;
    }

    private void applyDataMappings(final LayoutGraphAdapter graph) {
        // A data map already registered under this key is left as it is. No cache is created, so
        // releaseCaches will not remove a map this instance did not add.
        if (graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) == null) {
            if (isEdgePortsEnabled()) {
                edgePortCache = graph.createEdgeMap();
                graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, edgePortCache);

                for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();

                    NodeGeometry sourceLayout = graph.nodeLayoutOf(e.source());
                    NodeGeometry targetLayout = graph.nodeLayoutOf(e.target());

                    PathLayoutData path = graph.edgePathOf((Object) e);
                    EdgeLabelItem[] elitems = graph.edgeLabelsOf(e);
                    LabelPlacement[] placements = new LabelPlacement[elitems.length];

                    double xs;
                    double ys;

                    for (int i = 0; i < elitems.length; i++) {
                        LabelInfo bounds = elitems[i].getLabelInfo();
                        placements[i] = new LabelPlacement(bounds.getWidth(), bounds.getHeight(), elitems[i].getPosition());

                        // position of the label in absolute coordinates
                        Point2 lc = elitems[i].getLabelModel().getLabelPosition(bounds, path, sourceLayout, targetLayout, elitems[i].getValue());

                        // store it relative to the center of the source node
                        xs = lc.xCoord - (sourceLayout.getX() + (sourceLayout.getWidth() * 0.5));
                        // The offset is taken from the source node's center. For example, a label
                        // at (110,50) on a source at x=80, y=40 with w=40, h=20 is stored as
                        // (10,0).
                        ys = lc.yCoord - (sourceLayout.getY() + (sourceLayout.getHeight() * 0.5));

                        placements[i].setLocation((xs), (ys));
                    }

                    // One entry per edge, and the array length matches the edge's label count.
                    // applyPlacements skips any edge where the two lengths differ.
                    edgePortCache.setObject(e, placements);
                }
            }
        }

        if (graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY) == null) {
            if (isNodeLabelsEnabled()) {
                nodeLabelCache = graph.createNodeMap();
                graph.addDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY, nodeLabelCache);

                for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    Node v = nc.node();

                    NodeGeometry nodeLayout = graph.nodeLayoutOf(v);
                    NodeLabelLayout[] labels = graph.nodeLabelsOf(v);
                    LabelPlacement[] placements = new LabelPlacement[labels.length];

                    for (int i = 0; i < labels.length; i++) {
                        LabelInfo bounds = labels[i].getLabelInfo();
                        placements[i] = new LabelPlacement(bounds.getWidth(), bounds.getHeight());

                        // position of the label in absolute coordinates
                        Point2 lc = labels[i].getLabelModel().placeLabel(bounds, nodeLayout, labels[i].getValue());

                        // store it relative to the center of the node
                        double xs = lc.xCoord - (nodeLayout.getX() + (nodeLayout.getWidth() * 0.5));
                        double ys = lc.yCoord - (nodeLayout.getY() + (nodeLayout.getHeight() * 0.5));

                        placements[i].setLocation((xs), (ys));
                    }

                    nodeLabelCache.setObject(v, placements);
                }
            }
        }
    }

    private void releaseCaches(final LayoutGraphAdapter graph) {
        if (edgePortCache != null) {
            graph.removeDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
            graph.disposeEdgeMap(edgePortCache);
            edgePortCache = null;
        }

        if (nodeLabelCache != null) {
            graph.removeDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
            graph.disposeNodeMap(nodeLabelCache);
            nodeLabelCache = null;
        }
    }

    private void applyPlacements(final LayoutGraphAdapter graph) {
        DataMap edgeMap = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
        DataMap nodeMap = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);

        // Placement still runs when a map was supplied from outside this instance, because maps
        // are looked up by key rather than taken from the cache fields.
        if ((edgeMap == null) && (nodeMap == null)) {
            return;
        }

        if ((!edgePortPlacingEnabled) && (!nodeLabelPlacingEnabled)) {
            return;
        }

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();

            if ((nodeMap != null) && (nodeLabelPlacingEnabled)) {
                LabelPlacement[] placements = (LabelPlacement[]) nodeMap.getObject(v);
                NodeLabelLayout[] labels = graph.nodeLabelsOf(v);

                // A label count that has changed since caching makes the stored array unusable, so
                // the node is skipped.
                if ((placements != null) && (labels != null) && (placements.length == labels.length)) {
                    for (int i = 0; i < labels.length; i++) {
                        applyNodeLabelPlacement(graph, v, labels[i], placements[i]);
                    }
                }
            }

            if ((edgeMap != null) && edgePortPlacingEnabled) {
                // Only out-edges are visited, so every edge is handled exactly once, at its
                // source.
                for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    LabelPlacement[] placements = (LabelPlacement[]) edgeMap.getObject(e);
                    EdgeLabelItem[] labels = graph.edgeLabelsOf(e);

                    if ((placements != null) && (labels != null) && (placements.length == labels.length)) {
                        for (int i = 0; i < labels.length; i++) {
                            applyEdgePortPlacement(graph, e, labels[i], placements[i]);
                        }
                    }
                }
            }
        }
    }

    private void applyEdgePortPlacement(
        final LayoutGraphAdapter graph,
        final Edge e,
        final EdgeLabelItem elitem,
        final LabelPlacement placement) {
        // The stored relative bounds are turned back into a model parameter against the edge path
        // and node geometry as they are after layout.
        elitem.setValue(elitem.getLabelModel().createLabelParameter(placement.getBounds(), graph.edgePathOf((Object) e), graph.nodeLayoutOf(e.source()), graph.nodeLayoutOf(e.target())));
    }

    private void applyNodeLabelPlacement(
        final LayoutGraphAdapter graph,
        final Node v,
        final NodeLabelLayout nlitem,
        final LabelPlacement placement) {
        nlitem.setValue(nlitem.getLabelModel().layoutLabel(placement.getBounds(), graph.nodeLayoutOf(v)));
    }

    /**
     * Specifies whether label placement information should be applied to edges.
     */
    public boolean isEdgePortPlacingEnabled() {
        return edgePortPlacingEnabled;
    }

    /**
     * Specifies whether to apply label placement information to edges.
     */
    public void setEdgePortPlacingEnabled(boolean b) {
        this.edgePortPlacingEnabled = b;
    }

    /**
     * Specifies whether label placement information should be applied to nodes.
     */
    public boolean isNodeLabelPlacingEnabled() {
        return nodeLabelPlacingEnabled;
    }

    /**
     * Specifies whether to apply label placement information to nodes.
     */
    public void setNodeLabelPlacingEnabled(boolean b) {
        this.nodeLabelPlacingEnabled = b;
    }

    /**
     * Specifies whether information stored at the labels of nodes should be
     * provided to the next layout algorithm.
     */
    public boolean isNodeLabelsEnabled() {
        return nodeLabelsEnabled;
    }

    /**
     * Specifies whether to provide information stored at the labels of nodes to
     * the next layout algorithm.
     */
    public void setNodeLabelsEnabled(boolean b) {
        this.nodeLabelsEnabled = b;
    }

    /**
     * Specifies whether information stored at the labels of edges should be
     * provided to the next layout algorithm.
     */
    public boolean isEdgePortsEnabled() {
        return edgePortsEnabled;
    }

    /**
     * Sets whether to provide information stored at the labels of edges to
     * the next layout algorithm.
     */
    public void setEdgePortsEnabled(boolean b) {
        this.edgePortsEnabled = b;
    }
}
