package app.layout;

/**
 * A common interface for Layout algorithms.
 *
 * It declares methods to determine whether the algorithm is able to deal
 * with a given graph and to actually perform the layout of the graph.
 */
public interface Layouter {
    /** Key for accessing Node IDs during Layout */
    public static final Object NODE_ID_DPKEY = Layouter.initNodeIdKey();

    /** Key for accessing Edge IDs during Layout */
    public static final Object EDGE_ID_DPKEY = Layouter.initEdgeIdKey();

    /**
     * Key for accessing selected Nodes during Layout.
     */
    public static final Object SELECTED_NODES = Layouter.initSelectedNodesKey();

    /**
     * Key for accessing selected Edges during Layout.
     */
    public static final Object SELECTED_EDGES = Layouter.initSelectedEdgesKey();

    /*
     * Returns the value of NODE_ID_DPKEY.
     */
    static Object initNodeIdKey() {
        return "y.layout.Layouter.NODE_ID_DPKEY";
    }

    /*
     * Returns the value of EDGE_ID_DPKEY.
     */
    static Object initEdgeIdKey() {
        return "y.layout.Layouter.EDGE_ID_DPKEY";
    }

    /*
     * Returns the value of SELECTED_NODES.
     */
    static Object initSelectedNodesKey() {
        return "y.layout.Layouter.SELECTED_NODES";
    }

    /*
     * Returns the value of SELECTED_EDGES.
     */
    static Object initSelectedEdgesKey() {
        return "y.layout.Layouter.SELECTED_EDGES";
    }

    /**
     * Determines if the layout algorithm is able to perform on the underlying
     * graph.
     *
     * @param graph
     *            The Graph to be tested.
     * @return true if the graph can be laid out, false otherwise.
     */
    public abstract boolean canLayout(LayoutGraphAdapter graph);

    /**
     * Invokes this (or those, if this is a composite algorithm) Layout
     * algorithm.
     *
     * @param graph the Graph to be laid out along with the neccessary Layout
     *        data.
     */
    public abstract void doLayout(LayoutGraphAdapter graph);
}
