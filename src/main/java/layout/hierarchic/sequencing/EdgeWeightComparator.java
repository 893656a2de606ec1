package layout.hierarchic.sequencing;

import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import app.path.Point2;

/**
 * Comparator for edge positions based on the weights of the edges' source and target nodes.
 * The comparator can operate in different modes.
 */
class EdgeWeightComparator implements Comparator {
    /**
     * Sort <i>first</i> by source port positions
     * and <i>after that</i> by target port positions.
     */
    public static final byte MODE_SOURCE_FIRST = 0;
    /**
     * Sort <i>first</i> by target port positions
     * and <i>after that</i> by source port positions.
     */
    public static final byte MODE_TARGET_FIRST = 1;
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
    public static final byte MODE_DISTANCE_ONLY = 4;

    /**
     * Holds the node weights passed to the constructor, read with getDouble.
     */
    protected NodeMap nodeCoords;
    protected byte mode;

    /**
     * Primary constructor.
     * @param nodeWeights the weights of the nodes.
     * @param mode the sorting mode
     */
    public EdgeWeightComparator(NodeMap nodeWeights, byte mode) {
        this.nodeCoords = nodeWeights;
        this.mode = mode;
    }

    /**
     * Each key difference is a double reduced to its sign. The edge modes read the graph from the
     * first edge; MODE_NODE_ONLY reads node weights straight from the arguments.
     */
    public int compare(Object arg0, Object arg1) {
        switch (this.mode) {
            case MODE_SOURCE_FIRST: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();
                Node src0 = e0.source();
                Node src1 = e1.source();
                Node tgt0 = e0.target();
                Node tgt1 = e1.target();

                //compare by weight of source node
                double sortrc = this.nodeCoords.getDouble(src0) - this.nodeCoords.getDouble(src1);
                // The inner check for 0 is unreachable after the outer test, but it keeps the
                // returned value within -1, 0 and 1.
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                //then compare by weight of source port
                sortrc = portOffsetWeight(NumericValue.sourceConstraint(graph, e0), graph.getRelativeSourcePort(e0)) -
                         portOffsetWeight(NumericValue.sourceConstraint(graph, e1), graph.getRelativeSourcePort(e1));
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                //then compare by weight of target node
                sortrc = this.nodeCoords.getDouble(tgt0) - this.nodeCoords.getDouble(tgt1);
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                //then compare by weight of target port
                sortrc = portOffsetPriorityWeight(NumericValue.targetConstraint(graph, e0), graph.getRelativeTargetPort(e0)) -
                         portOffsetPriorityWeight(NumericValue.targetConstraint(graph, e1), graph.getRelativeTargetPort(e1));
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                return 0;
            }

            case MODE_TARGET_FIRST: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();
                Node src0 = e0.source();
                Node src1 = e1.source();
                Node tgt0 = e0.target();
                Node tgt1 = e1.target();

                //compare by weight of target node
                double sortrc = this.nodeCoords.getDouble(tgt0) - this.nodeCoords.getDouble(tgt1);
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                //then compare by weight of target port
                sortrc = portOffsetPriorityWeight(NumericValue.targetConstraint(graph, e0), graph.getRelativeTargetPort(e0)) -
                         portOffsetPriorityWeight(NumericValue.targetConstraint(graph, e1), graph.getRelativeTargetPort(e1));
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                //then compare by weight of source node
                sortrc = this.nodeCoords.getDouble(src0) - this.nodeCoords.getDouble(src1);
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                //then compare by weight of source port
                sortrc = portOffsetWeight(NumericValue.sourceConstraint(graph, e0), graph.getRelativeSourcePort(e0)) -
                         portOffsetWeight(NumericValue.sourceConstraint(graph, e1), graph.getRelativeSourcePort(e1));
                if (sortrc != 0)
                    return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
                return 0;
            }

            case MODE_PORT_DISTANCE_ONLY: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();

                //compare by weight of target port
                double sortrc = portOffsetPriorityWeight(NumericValue.targetConstraint(graph, e0), graph.getRelativeTargetPort(e0)) -
                         portOffsetPriorityWeight(NumericValue.targetConstraint(graph, e1), graph.getRelativeTargetPort(e1));
                return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
            }

            case MODE_DISTANCE_ONLY: {
                Edge e0 = (Edge) arg0;
                Edge e1 = (Edge) arg1;
                LayoutGraphAdapter graph = (LayoutGraphAdapter) e0.getGraph();

                //compare by weight of source port
                double sortrc = portOffsetWeight(NumericValue.sourceConstraint(graph, e0), graph.getRelativeSourcePort(e0)) -
                         portOffsetWeight(NumericValue.sourceConstraint(graph, e1), graph.getRelativeSourcePort(e1));
                return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
            }

            case MODE_NODE_ONLY: {
                //compare by weight of node
                double sortrc = this.nodeCoords.getDouble(arg0) - this.nodeCoords.getDouble(arg1);
                return sortrc > 0 ? 1 : sortrc < 0 ? -1 : 0;
            }

            default:
                throw new IllegalStateException("Unknown mode " + this.mode);
        }
    }

    /**
     * Computes the relative weight of a port for use with sorting by targets before sources.
     * @param portCase the port case
     * @param portOffset the position of the port.
     * @return the relative weight of the port within the node
     * @see #portOffsetWeight
     */
    public static final double portOffsetPriorityWeight(NumericValue portCase, Point2 portOffset) {
        // Unconfigured ports weigh 0, the same as a top-side port at x=0.
        if (portCase == null) {
            // was not configured
            return 0;
        }

        // Unlike EdgeOrderComparator, the offsets are used even for weak constraints, without
        // truncation.
        double offsetX = portOffset.xCoord;
        double offsetY = portOffset.yCoord;
        if (portCase.isEast()) {
            // Dividing by 10000 keeps the side bands apart while |offset| < 1000. For example,
            // east at y=500 gives 0.05, and south at x=500 gives -0.35.
            return 0.1 - offsetY / 10000;
        } else if (portCase.isWest()) {
            return -0.1 + offsetY / 10000;
        } else
        {
            if (portCase.isSouth()) {
                return -0.3 - offsetX / 10000;
            } else {
                return offsetX / 10000;
            }
        }
    }

    /**
     * Computes the relative weight of a port for use with sorting by sources before targets.
     * @param portCase the port case
     * @param portOffset the position of the port.
     * @return the relative weight of the port within the node
     * @see #portOffsetPriorityWeight
     */
    public static final double portOffsetWeight(NumericValue portCase, Point2 portOffset) {
        if (portCase == null) {
            // was not configured
            return 0;
        }

        double offsetX = portOffset.xCoord;
        double offsetY = portOffset.yCoord;
        if (portCase.isEast()) {
            return 0.1 + offsetY / 10000;
        } else if (portCase.isWest()) {
            return -0.1 - offsetY / 10000;
        } else
        {
            // North ports rank first at the source end, while portOffsetPriorityWeight puts south
            // first at the target end.
            if (portCase.isNorth()) {
                return -0.3 - offsetX / 10000;
            } else {
                return offsetX / 10000;
            }
        }
    }

    /**
     * @param obj the Object to consider
     * @return true iff the other is identical in all attributes.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof EdgeWeightComparator))
            return false;

        // Requires the identical NodeMap instance. The class overrides equals but not hashCode.
        return (this == obj) || (this.nodeCoords == ((EdgeWeightComparator) obj).nodeCoords && this.mode == ((EdgeWeightComparator) obj).mode);
    }
}
