/*
 * Routes edges whose two end nodes lie in the same layer. Such edges are taken out of the graph
 * and kept in a pending list by collectSameLayerEdges and addSameLayerEdge, and routePendingEdges
 * puts them back. assignPortSides sets port side values on PortInfo, and assignSideDirections sets
 * the flipped flag that decides the side an edge uses. computeSegmentBounds feeds one
 * IntervalSweep constraint per edge on a chosen side, and applyLayout writes bends from the
 * positions that sweep computed. layoutEdgeGroup runs its own sweep for a group of edges between
 * two nodes and returns the space they take.
 */
package app.layout.sequence;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.ListCell;
import y.slotmap.Node;
import app.path.Envelope;
import app.path.Point2;
import app.layout.PathLayoutData;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.NumericValue;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.layout.sequence.IntervalSweep.Constraint;

class SameLayerEdgeSupport {

    /**
     * Edges removed by addSameLayerEdge wait here until routePendingEdges reinserts them; an edge
     * added twice appears twice.
     */
    private EdgeList edgeList;

    private LayoutDataProvider context;

    private GraphOperations sideAssigner;

    private double minimumEdgeDistance;

    private double defaultThickness;

    /**
     * These are the gaps getEdgeGap falls back to when an edge has no RoutingCosts: 15 at one end
     * and 10 at the other, with the ends swapped for reversed edges.
     */
    private final double longSideSpacing = 15;

    private final double shortSideSpacing = 10;

    public SameLayerEdgeSupport(LayoutDataProvider context,
                                GraphOperations sideAssigner) {
        // The default of 10 is both the fallback edge thickness and the margin around a group in
        // layoutEdgeGroup; the default thickness of 0 is passed to every sweep constraint.
        this.minimumEdgeDistance = 10;
        this.defaultThickness = 0.0;
        this.edgeList = new EdgeList();
        this.context = context;
        this.sideAssigner = sideAssigner;
    }

    /**
     * A missing key or a value that is not a Number leaves the current setting unchanged; a Number
     * is converted with doubleValue, so an Integer 12 gives 12.0.
     */
    void applyProperties(Map properties) {
        Object value = properties.get("SameLayerEdgeSupport.minimumEdgeDistance");
        if (value instanceof Number) {
            setMinimumEdgeDistance(((Number)value).doubleValue());
        }

        value = properties.get("SameLayerEdgeSupport.defaultThickness");
        if (value instanceof Number) {
            defaultThickness = ((Number)value).doubleValue();
        }

    }

    /**
     * An edge counts as same-layer when its source and target node infos report the same depth, so
     * a self-loop always qualifies.
     */
    public void collectSameLayerEdges(final LayoutGraphAdapter graph) {
        Edge edge;
        for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
            edge = edges.current();
            int d1 = context.getNodeInfo(edge.source()).getDepth();
            int d2 = context.getNodeInfo(edge.target()).getDepth();
            if (d1 == d2) {
                addSameLayerEdge(graph, edge);
            }
        }
    }

    /**
     * Removing the edge and detaching it from the side assigner keeps it out of later phases until
     * it is reinserted. The contains check lets an edge that is already out of the graph be added
     * without a second removal.
     */
    public void addSameLayerEdge(final LayoutGraphAdapter graph,
                                 final Edge edge) {
        if (graph.contains(edge)) {
            graph.removeEdge(edge);
        }
        sideAssigner.detachEdge(edge);
        edgeList.add(edge);
    }

    /**
     * The edge is reinserted only when the graph does not already hold it, so a second call does
     * nothing.
     */
    public void routeEdge(LayoutGraphAdapter graph, Edge edge) {
        if (!graph.contains(edge)) {
            graph.reInsertEdge(edge);
        }
    }

    /**
     * Each cell is removed from the list before its edge is reinserted, so this pass consumes the
     * pending list.
     */
    public void routePendingEdges(final LayoutGraphAdapter graph) {
        ListCell cell;
        Edge edge;
        for (cell = edgeList.firstCell(); cell != null; cell = cell.getNext()) {
            edge = (Edge) cell.getValue();
            edgeList.removeCell(cell);
            routeEdge(graph, edge);
        }
    }


    public void adjustPortStubs(LayoutGraphAdapter graph, LayoutDataProvider context,
                                Envelope segment, Node node,
                                NodeGeometry geometry, EdgeInfo edgeInfo,
                                double offset, boolean sameDirection) {
        if (edgeInfo.count() > 0) {
            for (ListCell cell = edgeInfo.getEdgeList(); cell != null; cell = cell.getNext()) {
                Edge edge = (Edge)cell.getValue();
                boolean isStart = edge.source() == node;

                Point2 co;
                PortInfo pi = context.getPortInfo(edge);
                if (pi.getType() == 4) {
                    continue;
                }
                NumericValue sv = pi.getSourceValue();
                NumericValue tv = pi.getTargetValue();

                if (sv != null && (sv.getSide() == 4
                                   || sv.getSide() == 8)) {
                    co = graph.edgePathOf(edge).getPoint(0);
                } else {
                    co = graph.getSourcePort(edge);
                }

                if (tv != null && (tv.getSide() == 4
                                   || tv.getSide() == 8)) {
                    PathLayoutData pd = graph.edgePathOf(edge);
                    pd.getPoint(pd.getPointCount() - 1);
                } else {
                    co = graph.getTargetPort(edge);
                }
            }
        }
    }

    /**
     * Decides per edge, through PortInfo.setFlipped, the side on which an edge between two regular
     * nodes of one layer runs. Nodes are visited in list order, and segment collects the cell of
     * every visited node, whatever its kind. An edge is handled from a node only when the opposite
     * node's index is below segment.size(), and segment.get(other) then treats that index as the
     * opposite's position in the layer.
     */
    public void assignSideDirections(LayoutGraphAdapter graph, LayerGrid grid,
                                     LayoutDataProvider context,
                                     GraphOperations graphOps) {
        List segment = new ArrayList(120);
        for (int layerIndex = 0; layerIndex < grid.layerCount(); layerIndex++) {
            Layer layer = grid.getLayer(layerIndex);
            segment.clear();
            // iterate over all regular nodes of this layer
            for (ListCell cell = layer.getNodes().firstCell(); cell != null; cell = cell.getNext()) {
                Node node = (Node)cell.getValue();
                EdgeInfo ei = context.getNodeInfo(node);
                if (ei.kind() == 0 && ei.count() > 0) {
                    // iterate over all edges incident to this node
                    for (ListCell edgeCell = ei.getEdgeList();
                            edgeCell != null; edgeCell = edgeCell.getNext()) {
                        Edge edge = (Edge)edgeCell.getValue();
                        PortInfo portInfo = context.getPortInfo(edge);
                        if (portInfo.getType() == 4) {
                            continue;
                        }

                        Node opposite = edge.opposite(node);
                        // Edges to nodes not of kind 0 keep their current flag.
                        if (context.getNodeInfo(opposite).kind() != 0) {
                            continue;
                        }

                        int other = context.getNodeInfo(opposite).getIndex();
                        if (other < segment.size()) {
                            // An edge is considered only if each of its two port values is null,
                            // none, east or west; any other side value keeps the existing flag.
                            if ((portInfo.getSourceValue() == null
                                    || portInfo.getSourceValue().isNone()
                                    || portInfo.getSourceValue().isEast()
                                    || portInfo.getSourceValue().isWest())
                                        && (portInfo.getTargetValue() == null
                                    || portInfo.getTargetValue().isNone()
                                    || portInfo.getTargetValue().isEast()
                                    || portInfo.getTargetValue().isWest())) {

                                ListCell current = (ListCell)segment.get(other);
                                ListCell lowerBound = current;
                                ListCell upperBound = cell;
                                // The examined area runs from the opposite's cell to the current
                                // cell. The opposite node is excluded unless its end of the edge
                                // is west, and the current node is included only when its end is
                                // east. For example, a west source end at the opposite and an east
                                // target end here count both nodes.
                                if (edge.source() == opposite) {
                                    if (portInfo.getSourceValue() == null
                                            || !portInfo.getSourceValue().isWest()) {
                                        lowerBound = lowerBound.getNext();
                                    }
                                    if (portInfo.getTargetValue() != null
                                            && portInfo.getTargetValue().isEast()) {
                                        upperBound = upperBound.getNext();
                                    }
                                } else {
                                    if (portInfo.getTargetValue() == null
                                            || !portInfo.getTargetValue().isWest()) {
                                        lowerBound = lowerBound.getNext();
                                    }
                                    if (portInfo.getSourceValue() != null
                                            && portInfo.getSourceValue().isEast()) {
                                        upperBound = upperBound.getNext();
                                    }
                                }

                                // dep0 sums the in-degrees of the nodes in the area and dep1 their
                                // out-degrees. Each edge from those nodes to a node whose index is
                                // below other or above segment.size() adds one to dep0 if it is
                                // already flipped, and one to dep1 otherwise.
                                int dep0 = 0;
                                int dep1 = 0;
                                // examine area from 'current' to 'cell'
                                for (;lowerBound != upperBound; lowerBound = lowerBound.getNext()) {
                                    Node n = (Node)lowerBound.getValue();
                                    dep0 += n.inDegree();
                                    dep1 += n.outDegree();
                                    EdgeInfo ei1 = context.getNodeInfo(n);
                                    if (ei1.count() > 0) {
                                        for (ListCell cell2 = ei1.getEdgeList();
                                                cell2 != null; cell2 = cell2.getNext()) {
                                            Edge edge2 = (Edge)cell2.getValue();
                                            Node opposite2 = edge2.opposite(n);
                                            int other2 = context.getNodeInfo(opposite2).getIndex();
                                            if (other2 < other || other2 > segment.size()) {
                                                PortInfo pi2 = context.getPortInfo(edge2);
                                                // count edges leaving the examined area by their side
                                                if (pi2.isFlipped()) {
                                                    dep0++;
                                                } else {
                                                    dep1++;
                                                }
                                            }
                                        }
                                    }
                                }

                                // dep0 = 2 and dep1 = 5 set the flag to true, while dep0 = 5 and
                                // dep1 = 2 set it to false; a tie keeps the previous value.
                                if (dep0 != dep1) {
                                    portInfo.setFlipped(dep0 < dep1);
                                }
                            }
                        }
                    }
                }

                // add to partial result list
                segment.add(cell);
            }
        }
    }


    /**
     * Adds one range constraint for each outgoing edge of the layer's nodes whose flipped flag
     * equals isNorthSide, skipping port type 4. The constraint spans the x coordinates of both
     * ends. On the north side it gets a leftBound, and on the south side a rightBound, taken from
     * the y of each end that uses an ordinary port at a node of kind 0 or 5.
     */
    public void computeSegmentBounds(LayoutGraphAdapter graph,
                                     IntervalSweep sweep,
                                     Layer layer, LayoutDataProvider context,
                                     boolean isNorthSide, double offset) {
        for (ListCell cell = layer.getNodes().firstCell(); cell != null; cell = cell.getNext()) {
            Node node = (Node)cell.getValue();
            EdgeInfo edgeInfo = context.getNodeInfo(node);
            if (edgeInfo.count() > 0) {
                // only consider edges which are connected at the correct side
                for (ListCell edgeCell = edgeInfo.getEdgeList(); edgeCell != null; edgeCell = edgeCell.getNext()) {
                    Edge edge = (Edge)edgeCell.getValue();
                    if (edge.source() == node && (isNorthSide == isFlipped(graph, context, edge))) {
                        // If neither end yields a limit, the constraint keeps leftBound
                        // Double.MAX_VALUE or rightBound -Double.MAX_VALUE.
                        double leftBound = Double.MAX_VALUE;
                        double rightBound = - Double.MAX_VALUE;

                        PortInfo portInfo = context.getPortInfo(edge);
                        if (portInfo.getType() == 4) {
                            // nothing to do ..
                            continue;
                        }


                        Point2 source;
                        Point2 target;
                        NumericValue value = portInfo.getSourceValue();
                        // An end with port side 4 or 8 takes its coordinate from the first path
                        // point and adds no bound.
                        if (value != null && (value.getSide() == 4
                                              || value.getSide() == 8)) {
                            source = graph.edgePathOf(edge).getPoint(0);
                            // no constraints here ..
                        } else {
                            source = graph.getSourcePort(edge);
                            // On the north side the bound is port y plus offset minus the end's
                            // gap: y 40, offset 5 and gap 10 give 35, and the target end keeps the
                            // smaller value. On the south side the bound is port y plus the gap,
                            // with no offset, and the target end keeps the larger value.
                            if (isNorthSide) {
                                if( isPlaceable(context.getNodeInfo(edge.source())) ) {
                                    leftBound = source.yCoord + offset
                                        - getEdgeGap(context, edge, true);
                                }
                            } else {
                                if( isPlaceable(context.getNodeInfo(edge.source())) ) {
                                    rightBound = source.yCoord
                                        + getEdgeGap(context, edge, true);
                                }
                            }
                        }

                        value = portInfo.getTargetValue();
                        if (value != null && (value.getSide() == 4
                                              || value.getSide() == 8)) {
                            PathLayoutData pd = graph.edgePathOf(edge);
                            target = pd.getPoint(pd.getPointCount() - 1);
                            // no constraints here ..
                        } else {
                            target = graph.getTargetPort(edge);
                            if (isNorthSide) {
                                if( isPlaceable(context.getNodeInfo(edge.target())) ) {
                                    leftBound = Math.min(leftBound,
                                            target.yCoord + offset
                                            - getEdgeGap(context, edge, false));
                                }
                            } else {
                                if( isPlaceable(context.getNodeInfo(edge.target())) ) {
                                    rightBound = Math.max(rightBound,
                                            target.yCoord
                                            + getEdgeGap(context, edge, false));
                                }
                            }
                        }

                        double thickness = getEdgeThickness(graph, context, edge);
                        // The sweep receives the default thickness, this edge's own thickness and
                        // the x of both ends; each end's flag is the negation of isNorthSide.
                        Constraint constraint = sweep.addRangeConstraint(edge, defaultThickness, thickness,
                                                                         source.xCoord, ! isNorthSide,
                                                                         target.xCoord, ! isNorthSide);
                        if (isNorthSide) {
                            constraint.leftBound = leftBound;
                        } else {
                            constraint.rightBound = rightBound;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only node infos of kind 0 or 5 let an end limit the constraint.
     */
    private final static boolean isPlaceable(EdgeInfo info) {
        return (info.kind() == 0)
            || (info.kind() == 5);
    }

    /**
     * Computes and returns the edge gap for the specified edge
     * and its source or target at the respective side of the
     * activation.
     *
     * @param context the framework external data provider.
     * @param edge the edge that connects the port and its activation.
     * @param source whether to consider the source or target.
     */
    private final double getEdgeGap(LayoutDataProvider context,
                                    Edge edge, boolean source) {
        // With RoutingCosts, an unreversed edge uses the base cost at its source and the bend cost
        // at its target, and a reversed edge swaps them. Without costs the same pattern gives 10
        // at an unreversed source and 15 at its target, so a reversed edge gets 15 at its source.
        PortInfo portInfo = context.getPortInfo(edge);
        RoutingCosts costs = portInfo.getCosts();
        if (costs != null) {
            if (source) {
                return portInfo.isReversed() ? costs.getBendCost() : costs.getBaseCost();
            } else {
                return portInfo.isReversed() ? costs.getBaseCost() : costs.getBendCost();
            }
        } else {
            if (source) {
                return portInfo.isReversed() ? longSideSpacing : shortSideSpacing;
            } else {
                return portInfo.isReversed() ? shortSideSpacing : longSideSpacing;
            }
        }
    }

    /**
     * The thickness is the preferred cost from the edge's RoutingCosts, or minimumEdgeDistance (10
     * by default) when there are no costs.
     */
    protected double getEdgeThickness(LayoutGraphAdapter graph,
                                      LayoutDataProvider context,
                                      Edge edge) {
        RoutingCosts costs = context.getPortInfo(edge).getCosts();
        return costs != null ? costs.getPreferredCost() : minimumEdgeDistance;
    }

    /**
     * Returns null for an empty list. Otherwise each edge's points are cleared and replaced by two
     * bends at its sweep position, the first one at the y of the edge's own source end. The result
     * is the rectangle the group occupies.
     */
    public Rectangle2D.Double layoutEdgeGroup(LayoutGraphAdapter graph,
                                  LayoutDataProvider context,
                                  Node source, Node target,
                                  final List edges) {
        if (edges.size() > 0) {
            NodeGeometry sourceLayout = graph.nodeLayoutOf(source);
            NodeGeometry targetLayout = graph.nodeLayoutOf(target);

            IntervalSweep sweep = new IntervalSweep();
            double delta = 0;
            // Positions are kept at or above 0 and snapped; an edge whose position stays at the
            // NaN default gets no bends below.
            sweep.setLowerLimit(0);
            sweep.setSnapEnabled(true);
            sweep.setDefaultValue(Double.NaN);
            double minY = Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;

            double c1;
            double c2;
            for (int i = 0; i < edges.size(); i++) {
                Edge edge = (Edge)edges.get(i);

                PathLayoutData pathLayout = graph.edgePathOf(edge);
                // reset all control points
                pathLayout.clearPoints();

                double currentEdgeThickness = getEdgeThickness(graph, context, edge);
                double edgeThickness = defaultThickness;

                if (edge.source() == source) {
                    // c1 is the absolute port y at the source parameter node and c2 at the target
                    // node: the node's y plus half its height plus the port's relative y. For an
                    // edge running the other way the port ends are swapped, so c1 still belongs to
                    // the source parameter node.
                    c1 = sourceLayout.getY() + sourceLayout.getHeight() * 0.5
                            + pathLayout.getSourcePoint().yCoord;
                    c2 = targetLayout.getY() + targetLayout.getHeight() * 0.5
                            + pathLayout.getTargetPoint().yCoord;
                    minY = Math.min(minY, Math.min(c1, c2));
                    maxY = Math.max(maxY, Math.max(c1, c2));
                    sweep.addRangeConstraint(edge, edgeThickness, currentEdgeThickness, c1, true, c2, false);

                    // widen the gap for edges with crossing costs
                    RoutingCosts costs = context.getPortInfo(edge).getCosts();
                    if (costs != null) {
                        // delta becomes the largest amount by which an edge's crossing cost
                        // exceeds the vertical span of its ends. For example, crossing cost 30
                        // with ends at y 100 and 120 gives 10; a negative amount leaves delta at 0
                        // or its earlier value.
                        delta = Math.max(delta, costs.getCrossingCost() - Math.abs(c1 - c2));
                    }
                } else {
                    c1 = sourceLayout.getY() + sourceLayout.getHeight() * 0.5
                            + pathLayout.getTargetPoint().yCoord;
                    c2 = targetLayout.getY() + targetLayout.getHeight() * 0.5
                            + pathLayout.getSourcePoint().yCoord;
                    minY = Math.min(minY, Math.min(c2, c1));
                    maxY = Math.max(maxY, Math.max(c2, c1));
                    sweep.addRangeConstraint(edge, edgeThickness, currentEdgeThickness, c1, true, c2, false);

                    // widen the gap for edges with crossing costs
                    RoutingCosts costs = context.getPortInfo(edge).getCosts();
                    if (costs != null) {
                        delta = Math.max(delta, costs.getCrossingCost() - Math.abs(c2 - c1));
                    }
                }
            }

            sweep.compute();

            double minX = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            for (int i = 0; i < edges.size(); i++) {
                Edge edge = (Edge)edges.get(i);
                PathLayoutData pathLayout = graph.edgePathOf(edge);
                // minX and maxX record positions before the half-gap shift, so the returned
                // rectangle does not include that shift.
                double position = sweep.getPosition(edge);
                if (!Double.isNaN(position)) {
                    minX = Math.min(minX, position);
                    maxX = Math.max(maxX, position);

                    position +=  delta * 0.5; // shift by half of the gap

                    // Bends follow the edge's own direction, so for an edge leaving the target
                    // parameter node the first bend sits at the y of its source port on that node.
                    if (edge.source() == source) {
                        c1 = position;
                        c2 = sourceLayout.getY() + sourceLayout.getHeight() * 0.5
                                + pathLayout.getSourcePoint().yCoord;
                        pathLayout.addPoint(c1, c2);

                        c1 = position;
                        c2 = targetLayout.getY() + targetLayout.getHeight() * 0.5
                                + pathLayout.getTargetPoint().yCoord;
                        pathLayout.addPoint(c1, c2);
                    } else {
                        c1 = position;
                        c2 = targetLayout.getY() + targetLayout.getHeight() * 0.5
                                + pathLayout.getSourcePoint().yCoord;
                        pathLayout.addPoint(c1, c2);

                        c1 = position;
                        c2 = sourceLayout.getY() + sourceLayout.getHeight() * 0.5
                                + pathLayout.getTargetPoint().yCoord;
                        pathLayout.addPoint(c1, c2);
                    }
                }
            }

            // With no placed edge, minX stays above maxX and the rectangle has width delta at x 0.
            // Otherwise the range is padded by minimumEdgeDistance on both sides and widened to at
            // least delta: minX 20, maxX 50, distance 10 and delta 5 give x 10 and width 50.
            return minX > maxX
                    ? new Rectangle2D.Double(0, minY, delta, maxY - minY)
                    : new Rectangle2D.Double(minX - minimumEdgeDistance, minY, Math.max(delta, minimumEdgeDistance + minimumEdgeDistance + maxX - minX), maxY - minY);
        }
        return null;
    }

    /**
     * Handles each edge between kind-0 nodes of one layer whose end at this node is null, none or
     * east and whose far end is null, none or west. Such an edge gets fresh port values: side 4
     * for the end on this node and side 8 for the other end, chosen by whether this node is the
     * source.
     */
    public void assignPortSides(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider context, GraphOperations graphOps) {
        for (int layerIndex = 0; layerIndex < grid.layerCount(); layerIndex++) {
            Layer layer = grid.getLayer(layerIndex);
            // iterate over all regular nodes of this layer
            ListCell cell;
            int nodeIndex = 0;
            Node node;
            Node opposite;
            PortInfo pi;
            ListCell edgeCell;
            for (edgeCell = null, cell = layer.getNodes().firstCell(); cell != null; nodeIndex++, cell = cell.getNext()) {
                node = (Node)cell.getValue();
                EdgeInfo ei = context.getNodeInfo(node);
                if (ei.kind() == 0) {
                    // iterate over all edges incident to this node
                    for (ListCell edgeCell2 = ei.getEdgeList(); edgeCell2 != null; edgeCell2 = edgeCell2.getNext()) {
                        Edge edge = (Edge)edgeCell2.getValue();
                        opposite = edge.opposite(node);
                        pi = context.getPortInfo(edge);
                        PathLayoutData pathData = graph.edgePathOf(edge);
                        // An index difference other than 1, in either direction, skips the edge,
                        // so each qualifying pair is handled only from its lower-index node.
                        if (context.getNodeInfo(opposite).getIndex() - ei.getIndex() != 1) {
                            // only direct neighbours
                            continue;
                        }

                        boolean isSource = (edge.source() == node);
                        NumericValue nodeValue;
                        NumericValue nodeValue2;
                        if (isSource) {
                            nodeValue = pi.getSourceValue();
                            nodeValue2 = pi.getTargetValue();
                        } else {
                            nodeValue = pi.getTargetValue();
                            nodeValue2 = pi.getSourceValue();
                        }

                        if ((nodeValue == null
                             || nodeValue.isNone()
                             || nodeValue.isEast())
                                && (nodeValue2 == null
                                    || nodeValue2.isNone()
                                    || nodeValue2.isWest())) {
                            graphOps.clearPortValues(edge);
                            if (isSource) {
                                graphOps.setPortValue(edge, true, NumericValue.of((byte) 4));
                                graphOps.setPortValue(edge, false, NumericValue.of((byte) 8));
                            } else {
                                graphOps.setPortValue(edge, false, NumericValue.of((byte) 4));
                                graphOps.setPortValue(edge, true, NumericValue.of((byte) 8));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the sweep's bends for the outgoing edges on the given side. Each edge is reinserted
     * only while its path is updated and is removed again at the end. Edges of port type 4 are
     * removed again without changes.
     */
    public void applyLayout(LayoutGraphAdapter graph, IntervalSweep sweep, Layer layer, LayoutDataProvider context, boolean isNorth, double offset) {
        Node node;
        double yCoord;
        for (ListCell cell2 = layer.getNodes().firstCell(); cell2 != null; cell2 = cell2.getNext()) {
            node = (Node)cell2.getValue();
            EdgeInfo edgeInfo = context.getNodeInfo(node);
            if (edgeInfo.count() > 0) {
                for (ListCell edgeCell = edgeInfo.getEdgeList(); edgeCell != null; edgeCell = edgeCell.getNext()) {
                    Edge edge = (Edge)edgeCell.getValue();
                    if (edge.source() == node) {
                        if (isNorth == isFlipped(graph, context, edge)) {

                            graph.reInsertEdge(edge);

                            PathLayoutData pathLayout = graph.edgePathOf(edge);

                            PortInfo portInfo = context.getPortInfo(edge);
                            if (portInfo.getType() == 4) {
                                graph.removeEdge(edge);
                                continue;
                            }

                            Point2 source;
                            Point2 target;
                            yCoord = 0;
                            NumericValue value = portInfo.getSourceValue();
                            // A source end on side 4 or 8 keeps the x of its first path point, and
                            // that point moves to the source port's y plus offset.
                            if (value != null && (value.getSide() == 4
                                                  || value.getSide() == 8)) {
                                source = pathLayout.getPoint(0);
                                yCoord = graph.getSourcePort(edge).yCoord;
                                pathLayout.setPoint(0, source.xCoord, yCoord + offset);
                            } else {
                                source = graph.getSourcePort(edge);
                            }

                            value = portInfo.getTargetValue();
                            if (value != null && (value.getSide() == 4
                                                  || value.getSide() == 8)) {
                                // For a target end on side 4 or 8, the last point becomes (source
                                // x, position). It is followed by (target x, position) and (target
                                // x, target port y plus offset), so the path ends with a segment
                                // to the port's y plus offset.
                                target = pathLayout.getPoint(pathLayout.getPointCount() - 1);
                                pathLayout.setPoint(pathLayout.getPointCount() - 1,
                                        source.xCoord,
                                        sweep.getPosition(edge));
                                pathLayout.addPoint(target.xCoord, sweep.getPosition(edge));
                                pathLayout.addPoint(target.xCoord, graph.getTargetPort(edge).yCoord + offset);
                            } else {
                                target = graph.getTargetPort(edge);
                                // Ordinary ends get two bends at the sweep position, one at the
                                // source port x and one at the target port x.
                                pathLayout.addPoint(source.xCoord, sweep.getPosition(edge));
                                pathLayout.addPoint(target.xCoord, sweep.getPosition(edge));
                            }

                            graph.removeEdge(edge);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the flag that assignSideDirections may change, so computeSegmentBounds and applyLayout
     * select the same edges when given the same side.
     */
    public boolean isFlipped(LayoutGraphAdapter graph, LayoutDataProvider context,
                             Edge edge) {
        return context.getPortInfo(edge).isFlipped();
    }

    /**
     * Returns the pending list itself, so changes made through it affect what routePendingEdges
     * reinserts.
     */
    public EdgeList getEdgeList() {
        return edgeList;
    }

    public double getMinimumEdgeDistance() {
        return minimumEdgeDistance;
    }

    /**
     * The value serves as the fallback edge thickness and as the margin around groups in
     * layoutEdgeGroup.
     */
    public void setMinimumEdgeDistance(double value) {
        minimumEdgeDistance = value;
    }

}
