package app.layout;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

/**
 * A layouter that hides all but the first edge of every group of edges connecting
 * the same pair of nodes while the next layouter runs, and afterwards lays out the
 * hidden edges of each group along the first one.
 *
 */
public class EdgeLabelAligner extends DelegatingLayouter {
    /**
     * Edges detached by collectLabelGroups; each must be restored after the next layouter runs.
     */
    protected EdgeList deferredItems;
    /**
     * Maps the first edge of a group of parallel edges
     * to the list of the other edges in that group.
     */
    public EdgeMap labelMap;

    /**
     * The distance used when laying out the edges of a group.
     * The default is 10 units.
    */
    protected double distance;

    /**
     * Create a new instance of this layouter.
     * @param next the layouter implementation to delegate execution to
     */
    public EdgeLabelAligner(Layouter next) {
        this();
        setNext(next);
    }

    /**
     * Create a new instance of this layouter without a next layouter specified.
     */
    public EdgeLabelAligner() {
        deferredItems = new EdgeList();
        distance = 10;
    }

    // getter & setter

    /**
     * Specifies the distance used when laying out the edges of a group.
     * @param distance the distance in units
     * @see #getDistance()
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Returns the distance used when laying out the edges of a group.
     * @return the distance in units
     * @see #setDistance(double)
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Collects the groups of parallel edges, calls the next layouter
     * with all but the first edge of each group hidden, and then
     * lays out the hidden edges.
     *
     * @param graph the graph
     */
    public void doLayout(LayoutGraphAdapter graph) {
        // The edge map is created first and disposed last, because placeLabels reads it after the
        // hidden edges come back.
        labelMap = graph.createEdgeMap();
        collectLabelGroups(graph);
        layoutNext(graph);
        // Restoring comes before placeLabels, so the hidden edges are back in the graph before
        // they are routed.
        applyDeferredItems(graph);
        placeLabels(graph, labelMap);
        graph.disposeEdgeMap(labelMap);
    }

    /**
     * Tests whether the next layouter can lay out the graph
     * with all but the first edge of each group hidden.
     *
     * @param graph the graph
     * @return true if there is no next layouter or it can lay out the graph,
     * false otherwise
     */
    public boolean canLayout(LayoutGraphAdapter graph) {
        if(getNext() == null)
            return true;
        else {
            boolean result;

            // The same hiding as in doLayout, undone right after the query, with no routing.
            labelMap = graph.createEdgeMap();
            collectLabelGroups(graph);
            result = canLayoutNext(graph);
            applyDeferredItems(graph);
            graph.disposeEdgeMap(labelMap);
            return result;
        }
    }

    /**
     * Lays out the other edges of each group along the edge they are stored under.
     * @param graph the graph
     * @param labels an edge map that maps the first edge of a group
     * to the other edges of that group
    */
    protected void placeLabels(LayoutGraphAdapter graph,
                               EdgeMap labels) {
        EdgeCursor ec;
        Edge e;
        EdgeList list;

        ec = graph.edges();
        while(ec.ok()) {
            e = ec.getData();
            // Only the first edge of each group has a list; every other edge maps to null and is
            // skipped.
            if(labels.getObject(e) != null) {
                list = (EdgeList)labels.getObject(e);
                // Self-loops are never aligned to the edge, whatever the alignToEdge setting is.
                if(e.isSelfLoop()) {
            		EdgeLayoutUtils.routeParallelEdgesWithOffset(graph, e, list, distance, fitToPath, false, edgeGap, sideGap); 
                }
                else {
                	EdgeLayoutUtils.routeParallelEdgesWithOffset(graph, e, list, distance, fitToPath, alignToEdge, edgeGap, sideGap); 
                }
                

            }
            ec.next();
        }

    }


    /**
     * Collects groups of parallel edges and hides all but the first edge of each group.
     * @param graph the graph
     */
    protected void collectLabelGroups(Graph2 graph) {
        Node n, opposite;
        Edge e, o;
        NodeCursor nc;
        EdgeCursor ec;
        NodeMap backMap;
        EdgeList list;

        backMap = graph.createNodeMap();

        nc = graph.nodes();
        while(nc.ok()) {
            n = nc.node();
            ec = n.edges();
            while(ec.ok()) {
                e = ec.getData();
                opposite = e.opposite(n);
                o = (Edge)backMap.getObject(opposite);
                // An edge equal to the recorded one is skipped. This happens, for example, when a
                // self-loop shows up twice in n.edges().
                if(o != e) {
                    if(o == null)
                        backMap.setObject(opposite, e);
                    else {
                        if(labelMap.getObject(o) == null)
                            labelMap.setObject(o, new EdgeList());
                        list = (EdgeList)labelMap.getObject(o);
                        list.add(e);
                        deferredItems.add(e);
                        // Detaching here is safe because collection needs only the recorded first
                        // edge of each group.
                        graph.removeEdge(e);
                    }
                }
                ec.next();
            }

            // Clears backMap for the neighbours of n, so entries from one node do not leak into
            // the grouping at the next node.
            ec = n.edges();
            while(ec.ok()) {
                e = ec.getData();
                backMap.setObject(e.opposite(n), null);
                ec.next();
            }
            nc.next();
        }
        graph.disposeNodeMap(backMap);
    }

    /**
     * Restores the edges in the order they were detached.
     */
    private void applyDeferredItems(Graph2 graph) {
        while(!deferredItems.isEmpty())
            graph.reInsertEdge(deferredItems.popEdge());
    }

    // property
    private boolean alignToEdge = false;
    private double edgeGap = 20;
    private double sideGap = 0.1;
    private boolean fitToPath = true;

    /**
     * Returns whether or not the edges of a group should fit the path of the first edge.
     * @return whether or not the edges of a group should fit the path of the first edge
     */
    public boolean isFitToPath() {
        return fitToPath;
    }

    /**
     * Specifies whether or not the edges of a group should fit the path of the first edge.
     * @param  b whether or not the edges of a group should fit the path of the first edge
     */
    public void setFitToPath(boolean b) {
        this.fitToPath = b;
    }

    /**
     * Returns the edge gap used when laying out the edges of a group.
     *
     * @return the edge gap
     */
    public double getEdgeGap() {
        return edgeGap;
    }

    /**
     * Sets the edge gap used when laying out the edges of a group.
     *
     * @param gap the edge gap
     */
    public void setEdgeGap(double gap) {
        this.edgeGap = gap;
    }

    /**
     * Returns the side gap used when laying out the edges of a group.
     * @return the side gap
     *
     */
    public double getSideGap() {
        return sideGap;
    }

    /**
     * Sets the side gap used when laying out the edges of a group.
     *
     * @param gap the side gap
     */
    public void setSideGap(double gap) {
        this.sideGap = gap;
    }


    /**
     * Returns whether or not the edges of a group are aligned to the first edge.
     * Groups of self-loops are never aligned.
     * @return whether or not the edges of a group are aligned to the first edge
     *
     */
    public boolean isAlignedToEdge() {
        return alignToEdge;
    }

    /**
     * Sets whether or not the edges of a group should be aligned to the first edge.
     * @param alignToEdge whether or not the edges of a group should be aligned to the first edge
     *
     */
    public void setAlignedToEdge(boolean alignToEdge) {
        this.alignToEdge = alignToEdge;
    }

}
