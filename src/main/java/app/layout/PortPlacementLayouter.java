package app.layout;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.path.Point2;

/**
 * Delegating layout algorithm that hides self-loops from the next layouter
 * and afterwards routes them around a corner of their node.
 */
public class PortPlacementLayouter extends DelegatingLayouter {
    private EdgeList pendingEdges;

    /**
     * Creates an instance of this class.
     */
    public PortPlacementLayouter() {
        pendingEdges = new EdgeList();
    }

    /**
     * Creates an instance of this class.
     */
    public PortPlacementLayouter(final Layouter next) {
        this();
        setNext(next);
    }

    public void doLayout(final LayoutGraphAdapter graph) {
        // Self loops are hidden while the next layouter runs, so it only sees the other edges.
        // They are unhidden before being routed.
        if (getNext() != null) {
            collectEdges(graph);
            layoutNext(graph);
            restoreEdges(graph);
            placePorts(graph);
        } else {
            // Without a next layouter, self loops are routed using the geometry already in place.
            placePorts(graph);
        }
    }

    public boolean canLayout(final LayoutGraphAdapter graph) {
        if (getNext() == null) {
            // no delegation exists, we can do the work ourself
            return true;
        }

        // Hiding self loops during the check keeps it consistent with what doLayout hands to the
        // next layouter. The edges are restored before returning.
        collectEdges(graph);

        boolean result = canLayoutNext(graph);

        restoreEdges(graph);

        return result;
    }

    /**
     * Routes the self-loops of each node around the corner with the fewest
     * other edges.
     *
     * @param graph Input graph.
     */
    protected void placePorts(final LayoutGraphAdapter graph) {
        final int[][] sideSpread = new int[2][2];
        final int[] orientation = new int[2];

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();

            countPortSides(graph, node, sideSpread);

            // The quadrant with the lowest count wins. Because the comparison is strict, ties go
            // to the first quadrant scanned: (-1,-1), then (-1,1), then (1,-1), then (1,1).
            int minorSide = Integer.MAX_VALUE;
            orientation[0] = orientation[1] = 0;

            for (int i = 0; i < 2; i++) {
                for (int k = 0; k < 2; k++) {
                    if (sideSpread[i][k] < minorSide) {
                        orientation[0] = (i == 0) ? (-1) : (1);
                        orientation[1] = (k == 0) ? (-1) : (1);

                        minorSide = sideSpread[i][k];
                    }
                }
            }

            for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();

                if (e.isSelfLoop()) {
                    PathLayoutData cls = graph.getEdgePath(e);
                    NodeGeometry nl = graph.getNodeLayout(e.source());

                    double x = nl.getX();
                    double y = nl.getY();
                    double w = nl.getWidth();
                    double h = nl.getHeight();
                    Point2 pt = null;

                    // Any old bends are dropped, so every self loop is rebuilt from scratch around
                    // the chosen corner.
                    cls.clearPoints();

                    if ((orientation[0] == -1) && (orientation[1] == -1)) {

                        // Top-left corner. The loop leaves the top edge a quarter of the width in,
                        // goes 20 units out past the corner, and returns a quarter of the height
                        // down the left side. For a node at x=0, y=0 with w=40, h=40, the anchors
                        // are (10,-20), (-20,-20), (-20,10).
                        pt = new Point2(-w / 4.0, -h / 4.0);
                        cls.addPoint((x + (w / 4.0)), (y - 20));
                        cls.addPoint((x - 20), (y - 20));
                        cls.addPoint((x - 20), (y + (h / 4.0)));
                    } else if ((orientation[0] == -1) && (orientation[1] == 1)) {

                        pt = new Point2(-w / 4.0, (h / 4.0));
                        cls.addPoint((x + (w / 4.0)), ((y + h) + 20));
                        cls.addPoint((x - 20), ((y + h) + 20));
                        cls.addPoint((x - 20), ((y + h) - (h / 4.0)));
                    } else if ((orientation[0] == 1) && (orientation[1] == -1)) {

                        pt = new Point2((w / 4.0), -h / 4.0);
                        cls.addPoint(((x + w) - (w / 4.0)), (y - 20));
                        cls.addPoint(((x + w) + 20), (y - 20));
                        cls.addPoint(((x + w) + 20), (y + (h / 4.0)));
                    } else if ((orientation[0] == 1) && (orientation[1] == 1)) {

                        pt = new Point2((w / 4.0), (h / 4.0));
                        cls.addPoint(((x + w) - (w / 4.0)), ((y + h) + 20));
                        cls.addPoint(((x + w) + 20), ((y + h) + 20));
                        cls.addPoint(((x + w) + 20), ((y + h) - (h / 4.0)));
                    }

                    // The same offset point is added to both ends of the path.
                    cls.setSourcePoint(pt);
                    cls.setTargetPoint(pt);
                }
            }
        }
    }

    /**
     * Restore all previously collected edges to the graph.
     *
     * @param graph Input graph.
     */
    private void restoreEdges(final LayoutGraphAdapter graph) {
        // pendingEdges is emptied here, so the next collect pass starts from an empty list.
        while (!pendingEdges.isEmpty()) {
            Edge e = pendingEdges.popEdge();
            graph.unhideEdge(e);
        }
    }

    /**
     * Temporarly collect all self loop edges in the graph and store them in an
     * internal list.
     *
     * @param graph Input graph.
     */
    private void collectEdges(final LayoutGraphAdapter graph) {
        for (EdgeCursor ecn = graph.edges(); ecn.ok(); ecn.next())
            if (ecn.edge().isSelfLoop()) {
                pendingEdges.addLast(ecn.edge());
                // The edge is recorded before it is hidden, so restoreEdges can bring it back.
                graph.hideEdge(ecn.edge());
            }
    }

    /**
     * Count the number of edges at the node per quadrant around its center.
     *
     * @param graph Input graph.
     * @param start Node to count ports at.
     * @param ports counters per quadrant.
     */
    private void countPortSides(
        final LayoutGraphAdapter graph,
        final Node start,
        final int[][] ports) {
        // only the differences between the counters matter, so they start from a common value
        ports[0][0] = ports[0][1] = ports[1][0] = ports[1][1];

        for (EdgeCursor ec = start.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();

            if (!e.isSelfLoop()) {
                Point2 cp = graph.getCenterPoint(start);
                PathLayoutData cls = graph.getEdgePath(e);
                Point2 port = null;

                // An edge with no bends is measured by the port at its far end. Otherwise the bend
                // nearest this node is used.
                if (cls.getPointCount() == 0) {
                    if (e.source() == start) {
                        port = graph.getTargetPort(e);
                    } else {
                        port = graph.getSourcePort(e);
                    }
                } else {
                    if (e.source() == start) {
                        port = cls.getPoint(0);
                    } else {
                        port = cls.getPoint(cls.getPointCount() - 1);
                    }
                }

                // A coordinate equal to the center's counts toward the right or lower half (index
                // 1).
                int side0 = ((port.getXCoord() - cp.getXCoord()) < 0.0) ? (0) : (1);
                int side1 = ((port.getYCoord() - cp.getYCoord()) < 0.0) ? (0) : (1);

                ports[side0][side1]++;
            }
        }
    }
}
