package layout.hierarchic.sequencing;

import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import app.path.Point2;

/**
 * Comparator for edge positions based on the positions of the edges' source and target nodes.
 * The comparator can operate in different modes.
 */
class EdgeOrderComparator implements Comparator {
    /**
     * Sort <em>first</em> by source port positions
     * <em>then</em> by target port positions.
     */
    public static final byte MODE_SOURCE_PORT_FIRST = 0;
    /**
     * Sort <em>first</em> by target port positions
     * <em>then</em> by source port positions.
     */
    public static final byte MODE_TARGET_PORT_FIRST = 1;
    /**
     * Sort by nodes only.
     */
    public static final byte MODE_NODE_ONLY = 2;
    /**
     * Sort by target port positions only.
     */
    public static final byte MODE_PORT_DISTANCE_ONLY = 3;
    /**
     * Sort by source port positions only.
     */
    public static final byte MODE_TARGET_DISTANCE_ONLY = 4;
    /**
     * Sort by source nodes, then by the x-coordinates of the source and target points.
     */
    public static final byte MODE_SOURCE_DISTANCE_ONLY = 5;

    /**
     * Sort by target nodes, then by the x-coordinates of the target and source points.
     */
    public static final byte MODE_MIXED_DISTANCE = 6;

    /**
     * Indexed by Node.index(), so it must hold an entry for every node of the graph whose edges or
     * nodes are compared; its values are read at compare time, not at construction.
     */
    protected int[] orderIndex;
    protected byte mode;

    /**
     * Primary constructor
     * @param orderIndex the mapping of nodes to their position in their layer.
     * The array is not copied, so take care of changes later on!
     * @param mode the comparison mode.
     */
    public EdgeOrderComparator(int[] orderIndex, byte mode) {
        // Kept by reference: later writes to the array change the order this comparator reports,
        // even within a sort in progress.
        this.orderIndex = orderIndex;
        this.mode = mode;
    }

    /**
     * Every mode but MODE_NODE_ONLY expects two edges of the same LayoutGraph; the graph is taken
     * from the first argument only. MODE_NODE_ONLY expects two nodes. An unknown mode fails on the
     * first comparison, not at construction.
     */
    public int compare(Object arg0, Object arg1) {
        switch (this.mode) {
            case MODE_MIXED_DISTANCE:
            {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();
                Node tgt0 = e0.target();
                Node tgt1 = e1.target();

                //first compare target nodes
                int sortrc = orderIndex[tgt0.index()] - orderIndex[tgt1.index()];
                // Index differences are returned as they are, so the result carries the size of
                // the gap (e.g. positions 2 and 5 give -3), not just its sign.
                if (sortrc != 0) {
                    return sortrc;
                }
                //then compare x-coordinates of the target points
                double lexi = graph.getRelativeTargetPort(e0).xCoord - graph.getRelativeTargetPort(e1).xCoord;
                // Only an exact tie on the target x-coordinate falls back to the source
                // x-coordinate; any difference, however small, decides the order.
                if (lexi == 0) {
                    // then compare x-coordinates of the source points
                    lexi = graph.getRelativeSourcePort(e0).xCoord - graph.getRelativeSourcePort(e1).xCoord;
                }

                // The double difference is reduced to its sign here, because casting a fraction to
                // int would turn a difference such as 0.4 into 0.
                if (lexi < 0) {
                    return -1;
                } else if (lexi > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }

            // Ties are broken in the order source node, source port, target node, target port. A
            // result of 0 means all four keys are equal.
            case MODE_SOURCE_PORT_FIRST: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();
                Node src0 = e0.source();
                Node tgt0 = e0.target();
                Node src1 = e1.source();
                Node tgt1 = e1.target();

                //primarily compare source nodes
                int sortrc = orderIndex[src0.index()] - orderIndex[src1.index()];
                if (sortrc != 0)
                    return sortrc;
                //then compare source ports
                sortrc = sortKeyAfter(NumericValue.sourceConstraint(graph, e0), graph.getRelativeSourcePort(e0)) -
                         sortKeyAfter(NumericValue.sourceConstraint(graph, e1), graph.getRelativeSourcePort(e1));
                if (sortrc != 0)
                    return sortrc;
                //then compare target nodes
                sortrc = orderIndex[tgt0.index()] - orderIndex[tgt1.index()];
                if (sortrc != 0)
                    return sortrc;
                //then compare target ports
                sortrc = sortKeyBefore(NumericValue.targetConstraint(graph, e0), graph.getRelativeTargetPort(e0)) -
                         sortKeyBefore(NumericValue.targetConstraint(graph, e1), graph.getRelativeTargetPort(e1));
                return sortrc;
            }

            // The same four keys as MODE_SOURCE_PORT_FIRST, but the target end comes first.
            case MODE_TARGET_PORT_FIRST: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();
                Node src0 = e0.source();
                Node tgt0 = e0.target();
                Node src1 = e1.source();
                Node tgt1 = e1.target();

                //primarily compare target nodes
                int sortrc = orderIndex[tgt0.index()] - orderIndex[tgt1.index()];
                if (sortrc != 0)
                    return sortrc;
                //then compare target ports
                sortrc = sortKeyBefore(NumericValue.targetConstraint(graph, e0), graph.getRelativeTargetPort(e0)) -
                         sortKeyBefore(NumericValue.targetConstraint(graph, e1), graph.getRelativeTargetPort(e1));
                if (sortrc != 0)
                    return sortrc;
                //then compare source nodes
                sortrc = orderIndex[src0.index()] - orderIndex[src1.index()];
                if (sortrc != 0)
                    return sortrc;
                //then compare source ports
                sortrc = sortKeyAfter(NumericValue.sourceConstraint(graph, e0), graph.getRelativeSourcePort(e0)) -
                         sortKeyAfter(NumericValue.sourceConstraint(graph, e1), graph.getRelativeSourcePort(e1));
                return sortrc;
            }

            // Compares only the target port keys. Edges to different target nodes can compare
            // equal here.
            case MODE_PORT_DISTANCE_ONLY: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();

                // compare ports near target node
                return sortKeyBefore(NumericValue.targetConstraint(graph, e0), graph.getRelativeTargetPort(e0)) -
                       sortKeyBefore(NumericValue.targetConstraint(graph, e1), graph.getRelativeTargetPort(e1));
            }

            // Compares only the source port keys, even though the constant's name speaks of the
            // target.
            case MODE_TARGET_DISTANCE_ONLY: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();

                // compare ports near source node
                return sortKeyAfter(NumericValue.sourceConstraint(graph, e0), graph.getRelativeSourcePort(e0)) -
                       sortKeyAfter(NumericValue.sourceConstraint(graph, e1), graph.getRelativeSourcePort(e1));
            }

            case MODE_SOURCE_DISTANCE_ONLY: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();
                Node src0 = e0.source();
                Node src1 = e1.source();

                // compare source nodes
                int sortrc = orderIndex[src0.index()] - orderIndex[src1.index()];
                if (sortrc != 0) {
                    return sortrc;
                }
                // Compares raw source port x-offsets instead of the side-based sort keys, so port
                // constraints are ignored in this mode.
                double lexi = graph.getRelativeSourcePort(e0).xCoord - graph.getRelativeSourcePort(e1).xCoord;
                if (lexi == 0) {
                    // then compare x-coordinates of the target points
                    lexi = graph.getRelativeTargetPort(e0).xCoord - graph.getRelativeTargetPort(e1).xCoord;
                }

                if (lexi < 0) {
                    return -1;
                } else if (lexi > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }

            // The arguments are nodes here, not edges; passing edges throws a ClassCastException.
            case MODE_NODE_ONLY: {
                Node n0 = (Node) arg0;
                Node n1 = (Node) arg1;

                //primarily compare nodes
                return orderIndex[n0.index()] - orderIndex[n1.index()];
            }

            default:
                throw new IllegalStateException("Unknown mode " + this.mode);
        }
    }

    /**
     * Computes the sort key of the port of an edge at its target node.
     * Ports on the east side follow the ports ordered by x-coordinate, ports on the west side
     * precede them, and ports on the south side come first.
     * @param portCase the port constraint at the target node, may be null.
     * @param portOffset the offset of the target port; only used for strong constraints.
     * @return the sort key of the port.
     * @see #sortKeyAfter(NumericValue,Point2)
     */
    public static final int sortKeyBefore(NumericValue portCase, Point2 portOffset) {
        // With no constraint, every port gets the key 0, so it ties with any unconstrained port
        // and with a strong north port at offset 0.
        if (portCase == null) {
            // was not configured - ordering is arbitrary
            return 0;
        }

        // Only strong constraints contribute their offset, truncated toward zero; 3.9 becomes 3.
        // Weak constraints fall back to the side's base key alone.
        int offsetX = portCase.isStrong() ? ((int) portOffset.xCoord) : 0;
        int offsetY = portCase.isStrong() ? ((int) portOffset.yCoord) : 0;
        // The ranges stay apart only while |offset| < 10000. For example, south at x=5 gives
        // -20005, west at y=5 gives -9995, top side at x=5 gives 5, and east at y=5 gives 9995.
        if (portCase.isEast()) {
            // East ports at the target are keyed by descending y, because the offset is
            // subtracted.
            return 10000 - offsetY;
        } else if (portCase.isWest()) {
            return -10000 + offsetY;
        } else if (portCase.isSouth()) {
            // Any side that is not east, west or south lands in the last branch, keyed by the
            // x-offset.
            return -20000 - offsetX;
        } else
        {
            return offsetX;
        }
    }

    /**
     * Computes the sort key of the port of an edge at its source node.
     * @param portCase the port constraint at the source node, may be null.
     * @param portOffset the offset of the source port; only used for strong constraints.
     * @return the sort key of the port.
     * @see #sortKeyBefore(NumericValue,Point2)
     */
    public static final int sortKeyAfter(NumericValue portCase, Point2 portOffset) {
        if (portCase == null) {
            // was not configured - ordering is arbitrary
            return 0;
        }

        int offsetX = portCase.isStrong() ? ((int) portOffset.xCoord) : 0;
        int offsetY = portCase.isStrong() ? ((int) portOffset.yCoord) : 0;
        // The mirror of sortKeyBefore: east is keyed by ascending y, west by descending y, and
        // north comes first instead of south.
        if (portCase.isEast()) {
            return 10000 + offsetY;
        } else if (portCase.isWest()) {
            return -10000 - offsetY;
        } else if (portCase.isNorth()) {
            return -20000 - offsetX;
        } else
        {
            return offsetX;
        }
    }

    /**
     * @param obj the Object to consider
     * @return true iff the other is identical in all attributes.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof EdgeOrderComparator))
            return false;

        // Equality requires the very same array instance, not equal contents. The class overrides
        // equals but not hashCode.
        return (this == obj) || (this.orderIndex == ((EdgeOrderComparator) obj).orderIndex && this.mode == ((EdgeOrderComparator) obj).mode);
    }
}
