/*
 * Assigns coordinates to the nodes of a layered grid. The three-argument layoutEdges stacks layers
 * as bands and places each node's y centre inside its band. The four-argument layoutEdges computes
 * x centres: it builds an auxiliary network in which grid nodes, lane boundaries and per-edge
 * gadgets become network nodes, with integer weights and with lengths scaled by SCALE. It ranks
 * that network with QualeVioSolver and reads the ranks back as x coordinates and lane bounds.
 * context and costStrategy are held in fields only for the duration of that call so strategyCost
 * can reach them, and network, weights and lengths are rebuilt on every call.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.List;

import qualevio.QualeVioSolver;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.graph.util.DataMaps;

public class SequenceLayouter implements EdgeLayoutStage {
    /**
     * Weight of an edge between two fixed nodes when the grid has lanes; without lanes maxWeight
     * is used instead.
     */
    private int rankWeight = 1600;

    private int maxWeight = 32000;

    /**
     * Base cost of an ordinary edge; the middle edge of a node with odd degree gets four times
     * this added.
     */
    private int penalty = 40;

    /**
     * Multiplied by a lane's largest weight to give the weight of that lane's boundary edge in the
     * network.
     */
    private int defaultWeight = 32000;

    // fixed-point scale used for the integer lengths of the flow network
    private static final int SCALE = 7 * 8 * 9 * 5;

    private boolean balanced = true;

    /**
     * Valid only during the four-argument layoutEdges, which sets both fields and clears them to
     * null on return.
     */
    private LayoutDataProvider context;
    private boolean reversed = false;
    /**
     * Fraction of a band's spare height placed above a node that has no PortSettings; 0.5 centres
     * the node.
     */
    private double defaultDistance = .5;
    /**
     * Band height used for a layer in which no node has PortSettings.
     */
    private double minCost = 0;
    private Router costStrategy;
    /**
     * Multiplier in 0..1 for the cost of edges whose endpoints lie in two different lanes; at the
     * default 0 such edges get no gadget at all.
     */
    private double ratio = 0;

    /**
     * Auxiliary network and its edge maps; addEdge writes both maps, and the fields are replaced
     * on each call of the four-argument layoutEdges.
     */
    private Graph2 network;
    private EdgeMap weights;
    private EdgeMap lengths;

    public SequenceLayouter() {
    }

    /**
     * The closed range 0 to 1 is accepted; anything else is rejected.
     */
    public void setRatio(double ratio) {
        if (ratio < 0 || ratio > 1.0) {
            throw new IllegalArgumentException();
        }
        this.ratio = ratio;
    }

    public double getRatio() {
        return ratio;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    private final static void addFlow(Node v, NodeMap supply, int delta) {
        supply.setInt(v, supply.getInt(v) + delta);
    }

    /**
     * A node counts as fixed when its info kind is 1; markEdges and the edge costs treat pairs of
     * fixed nodes specially.
     */
    private static boolean isFixed(LayoutDataProvider context, Node n) {
        return context.getNodeInfo(n).kind() == 1;
    }

    // marks in-edges whose source lies outside the range bounded by fixed chains
    private void markEdges(LayerGrid grid, LayoutDataProvider context, EdgeMap crossable, int[] indizes) {
        int layerCount = grid.layerCount();
        // Starts at layer 1, so in-edges of the first layer are never marked.
        for (int i = 1; i < layerCount; ++i) {
            // currentMax is the source position of the last barrier seen, starting at -1 so
            // nothing is out of range on the left in the first segment; currentMin counts the
            // nodes already processed.
            int currentMax = -1;
            int currentMin = 0;
            int currentIndex = 0;

            ListCell pending = grid.getLayer(i).getNodes().firstCell();
            for (ListCell v = pending; v != null; v = v.getNext(), ++currentIndex) {

                Node node = (Node) v.getValue();
                Node topNode = null;

                boolean barrier = false;

                // A fixed node whose single in-edge comes from a fixed node is a barrier that
                // closes the current segment.
                if (node.inDegree() == 1) {
                    topNode = node.firstInEdge().source();

                    if (isFixed(context, topNode) && isFixed(context, node)) {
                        barrier = true;
                    }
                }

                if (currentIndex == grid.getLayer(i).getNodes().size() - 1
                        || barrier) {
                    // The right bound is the barrier's source position, or the size of the
                    // previous layer at the last node, which lets every source index through on
                    // the right.
                    int targetMax = barrier ? indizes[topNode.index()] : grid
                            .getLayer(i - 1).getNodes().size();

                    // Processes each node from the segment start up to the current one. Example:
                    // previous layer of 5 nodes, current layer A, B, C with B a barrier fed from
                    // position 2. At B, A's in-edges from positions 3 or 4 are marked; at C, with
                    // currentMax 2, C's in-edges from positions 0 or 1 are marked.
                    while (currentMin <= currentIndex) {
                        Node w = (Node) pending.getValue();

                        for (Edge e = w.firstInEdge(); e != null; e = e.nextInEdge()) {
                            int index = indizes[e.source().index()];
                            if (index < currentMax || index > targetMax) {
                                crossable.setBoolean(e, true);
                            }
                        }
                        pending = pending.getNext();
                        ++currentMin;
                    }

                    // currentMax never decreases, so a later segment's left bound is the
                    // right-most barrier source seen so far in this layer.
                    currentMax = Math.max(currentMax, targetMax);
                }
            }
        }
    }

    /**
     * Vertical pass: layers are stacked in grid order, each as a band as tall as the larger of its
     * tallest node and computeLayerCost; currentPos is the top of the current band.
     */
    public void layoutEdges(LayoutGraphAdapter aga, LayoutDataProvider context, LayerGrid grid) {
        int rank = -1;
        double currentPos = 0;
        for (int i = 0; i < grid.layerCount(); ++i) {
            byte type = grid.getLayer(i).getKey();
            if (type != 2 && type != 3) {
                ++rank;
            }

            double distance = 0;

            Layer layer = grid.getLayer(i);
            ListCell c = layer.getNodes().firstCell();
            double width = computeLayerCost(aga, context, layer);
            for (ListCell ce = c; ce != null; ce = ce.getNext()) {
                width = Math.max(width, aga.getHeight((Node) ce.getValue()));
            }

            for (ListCell ce = c; ce != null; ce = ce.getNext()) {
                Node n = (Node) ce.getValue();
                double xw = aga.getHeight((Node) ce.getValue());
                // The node's top sits at the band top plus a fraction of the spare height.
                // Example: band 40, node height 20, fraction 0.5 puts the top at currentPos + 10
                // and the centre at currentPos + 20; the x centre is kept.
                distance =
                        currentPos
                                + computeEdgeCost(aga, context, n, i, width)
                                * (width - xw);
                aga.setCenterAt(n, aga.getCenterX(n), distance + xw * 0.5);
            }

            currentPos += width;
        }
    }

    /**
     * Returns the largest port distance among nodes that carry PortSettings, or minCost if none
     * does.
     */
    protected double computeLayerCost(LayoutGraphAdapter aga, LayoutDataProvider context,
                                      Layer layer) {
        double d = 0;
        boolean hasBend = false;
        for (ListCell c = layer.getNodes().firstCell(); c != null; c = c.getNext()) {
            PortSettings info =
                    context.getNodeInfo((Node) c.getValue())
                            .getInfo();
            if (info != null) {
                hasBend = true;
                d = Math.max(d, info.getPortDistance());
            }
        }

        return hasBend ? d : minCost;
    }

    /**
     * Returns the fraction of spare band height used above the node: its port spacing, or
     * defaultDistance when it has no settings.
     */
    protected double computeEdgeCost(LayoutGraphAdapter aga, LayoutDataProvider context,
                                     Node node, int rank, double width) {
        PortSettings info =
                context.getNodeInfo(node).getInfo();
        return info != null ? info.getPortSpacing() : defaultDistance;
    }

    /**
     * Horizontal pass; with a null costs argument every strategyCost is 0. Separation edges always
     * run from an earlier cell of a layer to a later one, so each layer's cell order is what the
     * network keeps.
     */
    public void layoutEdges(LayoutGraphAdapter graph, LayoutDataProvider context,
                       LayerGrid grid, Router costs) {
        this.context = context;
        this.costStrategy = costs;

        // positions holds each node's index within its layer, which markEdges uses; ranks holds
        // its lane index or -1 when it has no lane; minRank ends as the largest lane index.
        int[] positions = new int[graph.nodeCount()];
        int[] ranks = new int[graph.nodeCount()];
        int minRank = -1;

        for (int i = 0; i < grid.layerCount(); ++i) {
            int currentPos = 0;
            for (ListCell c = grid.getLayer(i).getNodes().firstCell(); c != null; c = c.getNext()) {
                Node node = (Node) c.getValue();
                int index = node.index();
                positions[index] = currentPos++;
                Head head =
                        this.context.getNodeInfo(node).getLane();
                if (head != null) {
                    int rank = head.layer();
                    ranks[index] = rank;
                    minRank = Math.max(minRank, rank);
                } else {
                    ranks[index] = -1;
                }
            }
        }

        // One flag per graph edge, by edge index. A set flag halves the edge's cost, skips the
        // fixed-pair weight and stops a fixed node from sharing its source's network node.
        EdgeMap cEdges = DataMaps.edgeBooleans(new boolean[graph.edgeCount()]);
        markEdges(grid, context, cEdges, positions);
        network = new Graph2();
        weights = network.createEdgeMap();
        lengths = network.createEdgeMap();
        Node[] gadgets = new Node[graph.edgeCount()];
        Node[] of = new Node[graph.nodeCount()];
        Node source = network.createNode();
        Node supersink = network.createNode();
        // Number of lanes, 0 when no node has a lane; lane i lies between dummies[i-1] and
        // dummies[i], with source and supersink standing in at the two ends.
        int layerCount = minRank + 1;
        double[] L = null;
        double[] R = null;
        Node[] dummies = null;

        if (layerCount > 0) {

            dummies = new Node[layerCount - 1];
            L = new double[layerCount];
            R = new double[layerCount];
            double[] heights = new double[layerCount];
            double[] width = new double[layerCount];

            // For each lane, collects the largest left offset, right offset, spacing and weight
            // over all of its head nodes; positions is refilled with the same values.
            for (int i = 0; i < grid.layerCount(); ++i) {
                int currentPos = 0;
                for (ListCell c = grid.getLayer(i).getNodes().firstCell(); c != null; c = c.getNext()) {
                    Node node = (Node) c.getValue();
                    positions[node.index()] = currentPos++;
                    Head head =
                            this.context.getNodeInfo(node).getLane();
                    if (head != null) {
                        int layerIndex = head.layer();
                        L[layerIndex] = Math.max(L[layerIndex], head.leftOffset());
                        R[layerIndex] = Math.max(R[layerIndex], head.rightOffset());
                        width[layerIndex] =
                                Math.max(width[layerIndex], head.spacing());
                        heights[layerIndex] =
                                Math.max(heights[layerIndex], head.weight());
                    }
                }
            }

            // Chains the lane boundaries. Each edge's length is the lane's widest spacing and its
            // weight is defaultWeight times the lane's largest weight, e.g. a weight of 1.5 gives
            // 48000. With one lane the chain is a single edge from source to supersink.
            for (int i = 0; i < layerCount - 1; ++i) {
                dummies[i] = network.createNode();
                if (i > 0) {
                    addScaledEdge(dummies[i - 1], dummies[i], width[i], defaultWeight
                            * heights[i]);
                }
            }

            if (layerCount > 1) {
                addScaledEdge(source, dummies[0], width[0], defaultWeight * heights[0]);
                addScaledEdge(dummies[layerCount - 2], supersink, width[layerCount - 1],
                        defaultWeight * heights[layerCount - 1]);
            } else {
                addScaledEdge(source, supersink, width[0], defaultWeight * heights[0]);
            }

            // Edges between nodes of different lanes, including edges to or from a node with no
            // lane, are flagged like crossing edges.
            if (dummies != null) {
                for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    int src = e.source().index();
                    int trg = e.target().index();
                    if (ranks[src] != ranks[trg]) {
                        cEdges.setBoolean(e, true);
                    }
                }
            }
        }

        // Direct source-to-supersink edge. In reversed mode with no lanes it gets length 100000000
        // and no weight is set here; otherwise its weight is 1.
        if (!reversed) {
            Edge e = network.createEdge(source, supersink);
            weights.setInt(e, 1);
        } else {
            Edge e = network.createEdge(source, supersink);
            if (layerCount == 0) {
                lengths.setInt(e, 100000000);
            } else {
                weights.setInt(e, 1);
            }
        }

        // With the defaults, edges between two fixed nodes get 32000 without lanes and 1600 with
        // lanes.
        int fixedWeight = layerCount == 0 ? maxWeight : rankWeight;

        for (int layer = 0; layer < grid.layerCount(); layer++) {
            Layer l = grid.getLayer(layer);

            Node leftNode = null, leftGadget = null;
            Node rightNode = null, rightGadget = null;

            EdgeInfo leftInfo = null, rightInfo = null;

            Node blockEndNode = null, blockBeginNode = null;

            Node blockStartNode = null, blockFirstNode = null;

            for (ListCell c = l.getNodes().firstCell(); c != null; c = c.getNext()) {
                Node node = (Node) c.getValue();
                int index = node.index();

                EdgeInfo nodeInfo = context.getNodeInfo(node);

                // A fixed node fed by an unflagged edge from a fixed node reuses the network node
                // already created for that source, so the whole fixed chain receives one x
                // coordinate.
                if (isFixed(context, node) && isFixed(context, node.firstInEdge().source())
                        && !cEdges.getBoolean(node.firstInEdge())) {

                    of[index] = of[node.firstInEdge().source().index()];
                } else {
                    of[index] = network.createNode();
                }

                // The first cell of a layer gets a weight-0 edge from source whose length is half
                // its width plus the strategy cost with no left neighbour. In a lane above 0 it
                // also gets an edge from the lane's left boundary with L of that lane added.
                if (c.getPrev() == null) {
                    addEdge(source, of[index],
                            strategyCost(graph, l, null, node) + graph.getWidth(node)
                            * 0.5, 0);
                    if (ranks[index] > 0) {
                        addEdge(dummies[ranks[index] - 1], of[index],
                                strategyCost(graph, l, null, node)
                                + graph.getWidth(node) * 0.5
                                + L[ranks[index]], 0);
                    }

                } else {

                    // Where the left neighbour lies in another lane, the node also gets an edge
                    // from its lane's left boundary of length L of that lane plus half its width
                    // plus the strategy cost.
                    ListCell neighbour = c.getPrev();
                    int r1 = ranks[((Node) neighbour.getValue()).index()];
                    int r2 = ranks[node.index()];
                    if (r1 != r2 && r2 > 0 && r2 <= dummies.length) {
                        addEdge(dummies[r2 - 1], of[index],
                                strategyCost(graph, l, null, node)
                                + L[r2] + graph.getWidth(node) * 0.5, 0);
                    }
                }

                // Mirror of the left side: the last cell links to supersink, and a node at a lane
                // change links to its lane's right boundary with R of that lane added. The last
                // lane has no boundary dummy on its right, so only supersink bounds it.
                if (c.getNext() == null) {
                    addEdge(of[index], supersink,
                            strategyCost(graph, l, node, null) +
                            graph.getWidth(node) * 0.5, 0);
                    if (ranks[index] >= 0 && ranks[index] < dummies.length) {
                        addEdge(of[index], dummies[ranks[index]],
                                strategyCost(graph, l, node, null) +
                                R[ranks[index]] + graph.getWidth(node) * 0.5, 0);
                    }

                } else {
                    ListCell neighbour = c.getNext();
                    int r1 = ranks[((Node) neighbour.getValue()).index()];
                    int r2 = ranks[node.index()];
                    if (r1 != r2 && r2 >= 0 && r2 < dummies.length) {
                        addEdge(of[index], dummies[r2],
                                strategyCost(graph, l, node, null) +
                                R[r2] + graph.getWidth(node) * 0.5, 0);
                    }
                }

                // Kinds 2 and 3 are split into two sides: kind 2 by having in-edges, kind 3 by the
                // reversed flag of its edge's port info. Each side forms its own chain after the
                // last ordinary node, with no separation edge between the two sides.
                if (nodeInfo.kind() == 2
                        || nodeInfo.kind() == 3) {

                    boolean isLeft;
                    if (nodeInfo.kind() == 2) {
                        isLeft = node.inDegree() > 0;
                    } else {

                        isLeft =
                                context.getPortInfo(nodeInfo.getEdge()).isReversed();
                    }

                    if (isLeft) {

                        // Consecutive same-side nodes are linked with weight 1 when their infos
                        // return the same getNode(), else 0. The first node of a run links to the
                        // last ordinary node, with half that node's width added.
                        if (rightGadget != null) {
                            addEdge(rightGadget, of[index],
                                    strategyCost(graph, l, rightNode, node),
                                    rightInfo.getNode() == nodeInfo.getNode() ? 1 : 0);

                        } else if (blockEndNode != null) {
                            addEdge(blockEndNode, of[index],
                                    graph.getWidth(blockBeginNode) * 0.5
                                    + strategyCost(graph, l, blockBeginNode,
                                            node),
                                    blockBeginNode == nodeInfo.getNode() ? 1 : 0);
                        }

                        rightNode = node;
                        rightInfo = nodeInfo;
                        rightGadget = of[index];

                    } else {

                        if (leftGadget != null) {
                            addEdge(leftGadget, of[index],
                                    strategyCost(graph, l, leftNode, node),
                                    leftInfo.getNode() == nodeInfo.getNode() ? 1 : 0);

                        } else if (blockEndNode != null) {
                            addEdge(blockEndNode, of[index],
                                    graph.getWidth(blockBeginNode) * 0.5
                                    + strategyCost(graph, l, blockBeginNode,
                                            node),
                                    blockBeginNode == nodeInfo.getNode() ? 1 : 0);
                        }

                        leftNode = node;
                        leftGadget = of[index];
                        leftInfo = nodeInfo;
                    }
                } else {

                    // An ordinary node closes both side chains; a chain's edge gets weight 1 when
                    // the chain's last info returns this node from getNode(). The node is then
                    // separated from the previous ordinary node by half of both widths plus the
                    // strategy cost.
                    if (leftGadget != null) {
                        addEdge(leftGadget, of[index],
                                graph.getWidth(node) * 0.5
                                + strategyCost(graph, l, leftNode, node),
                                leftInfo.getNode() == node ? 1 : 0);
                        leftGadget = null;
                        leftInfo = null;
                        leftNode = null;
                    }

                    if (rightGadget != null) {
                        addEdge(rightGadget, of[index],
                                graph.getWidth(node) * 0.5
                                + strategyCost(graph, l, rightNode, node),
                                rightInfo.getNode() == node ? 1 : 0);
                        rightGadget = null;
                        rightInfo = null;
                        rightNode = null;
                    }

                    if (blockEndNode != null) {
                        addEdge(blockEndNode, of[index],
                                0.5
                                * (graph.getWidth(blockBeginNode) + graph
                                .getWidth(node))
                                + strategyCost(graph, l, blockBeginNode, node),
                                0);
                    }

                    // A kind-0 node is also linked to the previous kind-0 node when an ordinary
                    // node of another kind lies between them.
                    if (nodeInfo.kind() == 0) {

                        if (blockStartNode != null
                                && blockStartNode != blockEndNode) {
                            addEdge(blockStartNode, of[index],
                                    0.5
                                    * (graph.getWidth(blockFirstNode) + graph
                                    .getWidth(node))
                                    + strategyCost(graph, l, blockFirstNode, node),
                                    0);
                        }

                        blockStartNode = of[index];
                        blockFirstNode = node;
                    }

                    blockEndNode = of[index];
                    blockBeginNode = node;
                }
            }
        }

        int[] edgeCosts = new int[graph.edgeCount()];

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            // For a node with odd out-degree the middle out-edge gets 4 * penalty extra. Positions
            // start at -outDegree/2 with Java's truncating division, e.g. out-degree 3 gives -1,
            // 0, 1, and by default the edge at 0 gets 40 + 160 = 200. Edges whose ends share a
            // network node keep cost 0.
            boolean startMode = ((nc.node().outDegree() & 1) == 1);
            int currentPos = -nc.node().outDegree() / 2;
            for (Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge(), ++currentPos) {
                int ei = e.index();
                if (of[e.source().index()] != of[e.target().index()]) {
                    int w = penalty;
                    if (!cEdges.getBoolean(e)) {
                        boolean sourceFixed = isFixed(context, e.source());
                        boolean targetFixed = isFixed(context, e.target());
                        // For unflagged edges, fixed-to-fixed takes fixedWeight, and a fixed
                        // source alone adds 1.
                        if (sourceFixed && targetFixed) {
                            w = fixedWeight;
                        } else if (sourceFixed) {
                            ++w;
                        }
                    }

                    if (startMode && currentPos == 0) {
                        w += penalty * 4;
                    }

                    edgeCosts[ei] = w;
                }
            }
        }

        // Same bonus for the middle in-edge of a node with odd in-degree; it adds to whatever the
        // out-edge pass gave.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            boolean endMode = ((nc.node().inDegree() & 1) == 1);
            if (endMode) {
                int currentPos =
                        -nc.node().inDegree() / 2;
                for (Edge e =
                        nc.node().firstInEdge(); e != null; e =
                        e.nextInEdge(), ++currentPos) {
                    if (of[e.source().index()] != of[e.target().index()] && currentPos == 0) {
                        edgeCosts[e.index()] += penalty * 4;
                    }
                }
            }
        }

        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            int ei = e.index();
            // The cost shrinks by a tenth for each unit by which the source's out-degree plus the
            // target's in-degree exceeds 2, down to a factor of 0.2 once that sum reaches 10; the
            // compound assignment truncates to int.
            edgeCosts[ei] *= (1 - 0.1 * Math.min(8,
                    e.source().outDegree() + e.target().inDegree() - 2));

            // Flagged edges are halved, again truncated; then a fixed source with remaining
            // positive cost adds 2.
            if (cEdges.getBoolean(e)) {
                edgeCosts[ei] *= 0.5;
            }

            if (isFixed(this.context, e.source()) && edgeCosts[ei] > 0) {
                edgeCosts[ei] += 2;
            }
        }

        // Edges joining two different lanes are scaled by ratio; at the default ratio 0 they drop
        // to 0 and are skipped below. Edges where either end has no lane are left alone.
        if (dummies != null) {
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                int src = e.source().index();
                int trg = e.target().index();
                if (ranks[src] != ranks[trg]
                        && ranks[src] >= 0 && ranks[trg] >= 0) {
                    int ei = e.index();
                    edgeCosts[ei] *= ratio;
                }
            }
        }

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            for (Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
                int ei = e.index();
                int cost = edgeCosts[ei];
                // Only positive costs between distinct network nodes get a gadget.
                if (cost <= 0) {

                    continue;
                }
                Node sourceGadget = of[e.source().index()];
                Node targetGadget = of[e.target().index()];
                if (sourceGadget == targetGadget) {
                    continue;
                }

                // Gadget: a new node with an edge to each endpoint's network node, both weighted
                // by the edge cost. The scaled, rounded port offset difference goes on the edge to
                // the endpoint with the smaller offset. Example: source port x 2.0 and target port
                // x -1.0 give d1 = 5040 and d2 = -2520, so f1 gets length 0 and f2 gets length
                // 7560.
                Node eu = network.createNode();
                gadgets[ei] = eu;
                Edge f1 = network.createEdge(eu, sourceGadget);
                Edge f2 = network.createEdge(eu, targetGadget);
                weights.setInt(f1, cost);
                weights.setInt(f2, cost);

                double d1 = SCALE
                        * graph.getRelativeSourcePort(e).getXCoord();
                double d2 = SCALE
                        * graph.getRelativeTargetPort(e).getXCoord();

                if (d1 > d2) {
                    int length = (int) Math.rint(d1 - d2);
                    lengths.setInt(f1, 0);
                    lengths.setInt(f2, length);
                } else {
                    int length = (int) Math.rint(d2 - d1);
                    lengths.setInt(f1, length);
                    lengths.setInt(f2, 0);
                }
            }
        }

        // Reversed mode solves twice and averages the results. Weights are doubled first, so the
        // weight-1 star edges added afterwards count half as much relative to the rest.
        if (reversed) {
            for (EdgeCursor ec = network.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                weights.setInt(e, weights.getInt(e) * 2);
            }

            // Adds one weight-1 edge from source to every other network node present at this
            // point, including gadgets and boundary dummies.
            List starEdges = new ArrayList(network.nodeCount());
            for (NodeCursor nc = network.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                if (n != source && n != supersink) {
                    Edge e = network.createEdge(source, n);
                    weights.setInt(e, 1);
                    starEdges.add(e);
                }
            }

            int[] dists1 = new int[network.nodeCount()];
            QualeVioSolver.rank(network, DataMaps
                    .fromInts(dists1), weights, lengths);

            // Each star edge is re-pointed to run from its node to supersink for the second solve,
            // which leaves the source's earlier out-edges as the ones used for the minima.
            for (int i = 0; i < starEdges.size(); ++i) {
                Edge e = (Edge) starEdges.get(i);
                network.changeEdge(e, e.target(), supersink);
            }

            int[] dists2 = new int[network.nodeCount()];
            QualeVioSolver.rank(network, DataMaps
                    .fromInts(dists2), weights, lengths);

            int c1 = Integer.MAX_VALUE;
            int c2 = Integer.MAX_VALUE;

            for (Edge e = source.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                int index = e.target().index();
                c1 = Math.min(c1, dists1[index]);
                c2 = Math.min(c2, dists2[index]);
            }

            // The sum of the two minima is subtracted before halving; 0.5 / SCALE both averages
            // the two runs and undoes the scaling. Example: dists 5040 and 7560 with minima 2520
            // and 2520 give (12600 - 5040) * 0.5 / 2520 = 1.5.
            int shift2 = -(c1 + c2);

            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node u = nc.node();
                int index = of[u.index()].index();
                graph.setCenterAt(u, (dists1[index] + dists2[index] + shift2) * (0.5 / SCALE), graph.getCenterY(u));
            }
            // Lane bounds become absolute. L[0] is source's coordinate minus its collected left
            // offset. Each boundary dummy's coordinate is the right edge of its lane and the left
            // edge of the next. The last lane's R adds supersink's coordinate to its collected
            // right offset.
            if (dummies != null) {
                L[0] =
                        (dists1[source.index()] + dists2[source
                                .index()] + shift2)
                                * (0.5 / SCALE) - L[0];
                for (int i = 0; i < dummies.length; ++i) {
                    int index = dummies[i].index();
                    R[i] =
                            (dists1[index] + dists2[index] + shift2) * (0.5 / SCALE);
                    if (i > 0) {
                        L[i] = R[i - 1];
                    }
                }
                if (dummies.length != 0) {
                    L[dummies.length] = R[dummies.length - 1];
                }

                R[dummies.length] +=
                        (dists1[supersink.index()] + dists2[supersink
                                .index()] + shift2)
                                * (0.5 / SCALE);
            }
        } else {

            // Single solve; shift makes the smallest coordinate among source's out-neighbours 0.
            // Example: a minimum of 5040 and a node at 12600 give x = 7560 / 2520 = 3.0.
            int[] dists = new int[network.nodeCount()];
            QualeVioSolver.rank(network, DataMaps.fromInts(dists), weights, lengths);

            int cmin = Integer.MAX_VALUE;
            for (Edge e = source.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                int index = e.target().index();
                cmin = Math.min(cmin, dists[index]);
            }

            int shift = -cmin;

            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node u = nc.node();
                int index = of[u.index()].index();
                graph.setCenterAt(u, (shift + dists[index]) * (1.0 / SCALE), graph.getCenterY(u));
            }
            if (dummies != null) {
                L[0] =
                        (dists[source.index()] + shift) * (1.0 / SCALE) - L[0];
                for (int i = 0; i < dummies.length; ++i) {
                    R[i] = (dists[dummies[i].index()] + shift) * (1.0 / SCALE);
                    if (i > 0) {
                        L[i] = R[i - 1];
                    }
                }
                if (dummies.length != 0) {
                    L[dummies.length] = R[dummies.length - 1];
                }

                R[dummies.length] +=
                        (dists[supersink.index()] + shift) * (1.0 / SCALE);
            }
        }

        // Each lane head gets its lane's left bound and the width R - L; positions is refilled
        // again along the way.
        if (dummies != null) {

            for (int layer = 0; layer < grid.layerCount(); ++layer) {
                int currentPos = 0;
                for (ListCell c = grid.getLayer(layer).getNodes().firstCell(); c != null; c =
                        c.getNext()) {
                    Node node = (Node) c.getValue();
                    positions[node.index()] = currentPos++;
                    Head head =
                            this.context.getNodeInfo(node)
                                    .getLane();
                    if (head != null) {
                        int r = head.layer();

                        head.setLeftOffset(L[r]);
                        head.setWidth(R[r] - L[r]);
                    }
                }
            }
        }

        // Clearing the fields makes strategyCost return 0 once the call is over.
        this.context = null;
        this.costStrategy = null;
    }

    /**
     * Rounds the capacity to the nearest int and uses it as the edge weight; w is the unscaled
     * length.
     */
    private final void addScaledEdge(Node a, Node b, double w, double cap) {
        addEdge(a, b, w, (int) Math.rint(cap));
    }

    /**
     * The length is the separation in units of 1/SCALE, rounded up; e.g. 1.25 becomes 3150.
     */
    private final void addEdge(Node a, Node b, double s, int weight) {
        Edge e = network.createEdge(a, b);
        weights.setInt(e, weight);
        int memo = (int) Math.ceil(s * SCALE);
        lengths.setInt(e, memo);
    }

    /**
     * Falls back to 0 when there is no strategy or it reports a negative cost; n is null for a
     * layer's first node and m is null for its last.
     */
    protected double strategyCost(LayoutGraphAdapter agl, Layer nl, Node n, Node m) {
        if (costStrategy != null) {
            double c = costStrategy.costOf(agl, nl, context, n, m);
            if (c >= 0) {
                return c;
            }
        }
        return 0;
    }
}
