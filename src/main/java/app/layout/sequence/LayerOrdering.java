/*
 * Builds comparators that order the edges and nodes of a layered graph, from per-node layer and
 * position arrays and per-edge-end state and rank arrays. createFromGraph fills those arrays by
 * walking each layer's nodes in list order, classifying every in-edge and out-edge by its port
 * value and ranking strongly directed edges by the coordinate of their first or last bend. create
 * then picks the state and rank comparators from the orientation and referenceBasis codes and
 * hands everything to the private constructor. The factory methods nodeComparator, edgeComparator
 * and sourceComparator combine the stored comparators into the chain comparators below, each of
 * which looks through an end node with a negative layer entry to a neighbouring edge. The
 * remaining nested comparators weigh edges by bend coordinates and port sides.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.ListCell;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import app.path.Point2;

/**
 * Holds the node layer array and six comparators: a layer and a position comparator for nodes, and
 * a state and a rank comparator for each end of an edge. All fields are final, but the arrays
 * behind them are shared with the caller, so later writes to those arrays change the results of
 * every comparator built from them.
 */
final class LayerOrdering {
    // edge states
    public static final byte UNSET = -2;
    /**
     * Given to an edge end whose port value reports west; the code comments call these
     * counter-clockwise.
     */
    public static final byte LOWER = -1;
    /**
     * Given to an edge end whose port value is neither east nor west; NodeStateComparator also
     * compares UNSET ends as if they had this state.
     */
    public static final byte NONE = 0;
    /**
     * Given to an edge end whose port value reports east; it is the largest state, so it sorts
     * last under plain differences.
     */
    public static final byte SELF = 1;

    // how UNSET states are ordered, see create
    public static final byte FORWARD = 0;
    /**
     * Selects NodeStateLastComparator; any orientation code other than the four listed here gets
     * the same comparator.
     */
    public static final byte UPWARD = 1;
    /**
     * Selects NodeStateReverseComparator, which keeps known states ascending and puts UNSET ends
     * after all of them.
     */
    public static final byte BACKWARD = 2;
    /**
     * Selects NodeStateOnlyComparator, under which an UNSET end compares equal to any other end.
     */
    public static final byte DOWNWARD = 3;

    // how edges without a positive rank are ordered, see create
    public static final byte RANK_UNRANKED_FIRST = 0;
    /**
     * Selects NodeRankComparator, which places ends of rank zero or below after ranked ends.
     */
    public static final byte RANK_UNRANKED_LAST = 1;
    /**
     * Selects PositiveRankComparator, which orders two ends only when both ranks are positive and
     * otherwise reports them equal.
     */
    public static final byte RANK_UNRANKED_EQUAL = 3;

    /**
     * Creates a <code>LayerOrdering</code> instance based on the given information.
     * <code>orientation</code> selects how <code>UNSET</code> states are ordered,
     * <code>referenceBasis</code> selects how edges without a positive rank are ordered.
     */
    public static LayerOrdering create(int[] nodeLayer, int[] nodePosition, byte[] sourceState, int[] sourceRank,
                byte[] targetState, int[] targetRank, byte orientation, byte referenceBasis) {
        // The same comparator class is used for both edge ends and only the array it reads
        // differs, so source and target states always follow the same rule.
        final Comparator sourceStateEdgeComparator;
        final Comparator targetStateEdgeComparator;
        // Example: with BACKWARD an end in state SELF and one in UNSET compare as -1, so the SELF
        // end comes first; with UPWARD the same pair gives 1 and the UNSET end comes first.
        switch (orientation) {
            case FORWARD:
                sourceStateEdgeComparator = new NodeStateComparator(sourceState);
                targetStateEdgeComparator = new NodeStateComparator(targetState);
                break;
            case BACKWARD:
                sourceStateEdgeComparator = new NodeStateReverseComparator(sourceState);
                targetStateEdgeComparator = new NodeStateReverseComparator(targetState);
                break;
            case DOWNWARD:
                sourceStateEdgeComparator = new NodeStateOnlyComparator(sourceState);
                targetStateEdgeComparator = new NodeStateOnlyComparator(targetState);
                break;
            default:
            case UPWARD:
                sourceStateEdgeComparator = new NodeStateLastComparator(sourceState);
                targetStateEdgeComparator = new NodeStateLastComparator(targetState);
                break;
        }

        final Comparator sourcePositionEdgeComparator;
        final Comparator targetPositionEdgeComparator;
        // Example: for ranks 0 and 4, RANK_UNRANKED_FIRST returns -1 so the unranked end leads,
        // RANK_UNRANKED_LAST returns 1, and RANK_UNRANKED_EQUAL returns 0.
        switch (referenceBasis) {
            case RANK_UNRANKED_LAST:
                sourcePositionEdgeComparator = new NodeRankComparator(sourceRank);
                targetPositionEdgeComparator = new NodeRankComparator(targetRank);
                break;
            case RANK_UNRANKED_EQUAL:
                sourcePositionEdgeComparator = new PositiveRankComparator(sourceRank);
                targetPositionEdgeComparator = new PositiveRankComparator(targetRank);
                break;
            default:
            case RANK_UNRANKED_FIRST:
                sourcePositionEdgeComparator = new NodeRankReverseComparator(sourceRank);
                targetPositionEdgeComparator = new NodeRankReverseComparator(targetRank);
                break;
        }

        // Both node comparators read arrays indexed by Node.index(): the layer comparator maps
        // negative entries back to a layer number before subtracting, the position comparator
        // returns the raw difference of positions.
        final Comparator nodeLayerComparator = new EdgeLayerComparator(nodeLayer);
        final Comparator nodePositionComparator = new EdgeRankComparator(nodePosition);

        // Argument order matters: the constructor takes the source state and rank comparators
        // before the target ones, and the instance keeps the source rank comparator in
        // rankComparator and the target rank comparator in stateComparator.
        return new LayerOrdering(nodeLayer, nodeLayerComparator, nodePositionComparator,
            sourceStateEdgeComparator, sourcePositionEdgeComparator,
            targetStateEdgeComparator, targetPositionEdgeComparator);
    }

    /**
     * Fills the layer and position of each node and the state and rank of each edge end from the given
     * layering, then creates a <code>LayerOrdering</code> from them. State and rank arrays that are
     * <code>null</code> are allocated.
     * @param g a graph
     * @param layering a layering of the graph <code>g</code>
     * @param info a data provider for the graph <code>g</code>
     * @param nodeLayer receives the layer of each node
     * @param nodePosition receives the position of each node within its layer
     */
    public static LayerOrdering createFromGraph(LayoutGraphAdapter g, LayerGrid layering, LayoutDataProvider info, int[] nodeLayer, int[] nodePosition,
                byte[] sourceState, int[] sourceRank, byte[] targetState, int[] targetRank, byte orientation, byte referenceBasis) {
        // Scratch buffer reused to sort each node's collected edges; because it is as long as the
        // edge count, a group never holds more edges than fit, so toArray copies into it instead
        // of allocating.
        final Edge[] induced = new Edge[g.edgeCount()];

        // Per-node groups of strongly directed edges, cleared before each pass; 31 is only an
        // initial capacity.
        final ArrayList nodesClockwise = new ArrayList(31);
        final ArrayList nodesCounterClockwise = new ArrayList(31);
        final ArrayList nodesUnknown = new ArrayList(31);

        // EdgeSlopeComparator takes (graph, forward, sourceSide): forward reads the first bend
        // instead of the last and sourceSide reads x instead of y, so clockwiseSourceComparator
        // sorts by first-bend x and counterClockwiseSourceComparator by first-bend y, both
        // descending.
        Comparator clockwiseSourceComparator = new EdgeSlopeComparator(g, true, true);
        Comparator counterClockwiseSourceComparator = new EdgeSlopeComparator(g, true, false);
        // The target variants read the last bend: clockwiseTargetComparator sorts by its y and
        // counterClockwiseTargetComparator by its x, again descending.
        Comparator clockwiseTargetComparator = new EdgeSlopeComparator(g, false, false);
        Comparator counterClockwiseTargetComparator = new EdgeSlopeComparator(g, false, true);

        // States are reset to UNSET even in arrays the caller passes in, so every edge that is not
        // visited below, or whose port value is null or none, ends up UNSET.
        if(sourceState == null) {
            sourceState = new byte[g.edgeCount()];
        }
        Arrays.fill(sourceState, UNSET);

        // Rank arrays are allocated when null but never cleared: an array passed in keeps its old
        // entries for edges not ranked below, while a new array starts at zero, which the rank
        // comparators treat as unranked.
        if(sourceRank == null) {
            sourceRank = new int[g.edgeCount()];
        }
        if(targetState == null) {
            targetState = new byte[g.edgeCount()];
        }
        Arrays.fill(targetState, UNSET);
        if(targetRank == null) {
            targetRank = new int[g.edgeCount()];
        }

        // Layers are visited in index order and nodes in each layer's list order; only nodes
        // listed in the layering get entries in nodeLayer and nodePosition, the rest keep what the
        // arrays held.
        for(int layer = 0; layer < layering.layerCount(); layer++) {
            Layer l = layering.getLayer(layer);
            // Declared per layer, so positions restart at 0 in every layer and run from 0 to the
            // layer size minus one.
            int positionOfNodeInLayer = 0;

            for(ListCell cell = l.getNodes().firstCell(); cell != null; cell = cell.getNext()) {
                final Node n = (Node) cell.getValue();
                final int index = n.index();

                // Unlike the edge arrays, nodeLayer and nodePosition are not allocated here, so
                // the caller must pass arrays long enough for every node index.
                nodeLayer[index] = layer;
                nodePosition[index] = positionOfNodeInLayer;

                // The lists still hold the previous node's out-edges, so they are emptied before
                // this node's in-edges are classified.
                nodesClockwise.clear();
                nodesCounterClockwise.clear();
                nodesUnknown.clear();

                // Step added to the rank each time the bend coordinate changes, so ranks within a
                // group are positive multiples of degree + 1; for a node of degree 3 the distinct
                // coordinates get 4, 8, 12 and so on, and edges sharing a coordinate share a rank.
                final int bwdDelta = n.degree() + 1;
                Edge e;

                // classify each in-edge of n; only edges with a strong value are ranked below
                for(e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                    final int eIndex = e.index();
                    // In-edges take their state and rank from the target value of the edge's port
                    // info and write into sourceState and sourceRank.
                    NumericValue direction = info.getPortInfo(e).getTargetValue();

                    // A null or none value leaves the end UNSET and unranked, so its rank entry
                    // keeps whatever it held.
                    if(direction == null || direction.isNone()) {
                        sourceState[eIndex] = UNSET;

                    } else {
                        if(direction != null) {
                            // A value that is not strong sets the state only; the edge is not
                            // added to a group and gets no rank here.
                            if(!direction.isStrong()) {
                                if (direction.isEast()) {
                                    // clockwise
                                    sourceState[eIndex] = SELF;
                                } else if (direction.isWest()) {
                                    // counter-clockwise
                                    sourceState[eIndex] = LOWER;
                                } else {
                                    // unknown
                                    sourceState[eIndex] = NONE;
                                }
                            } else {
                                // A strong value sets the same state and also queues the edge for
                                // ranking within its group.
                                if(direction.isEast()) {
                                    // clockwise
                                    sourceState[eIndex] = SELF;
                                    nodesClockwise.add(e);
                                } else if(direction.isWest()) {
                                    // counter-clockwise
                                    sourceState[eIndex] = LOWER;
                                    nodesCounterClockwise.add(e);
                                } else {
                                    // unknown
                                    sourceState[eIndex] = NONE;
                                    nodesUnknown.add(e);
                                }
                            }
                        }
                    }
                }

                // assign ranks in clockwise order
                if(nodesClockwise.size() > 0) {

                    // toArray fills the front of the edge-sized array because it is big enough.
                    // The sort is then limited to the collected count.
                    nodesClockwise.toArray(induced);
                    // Sorted by descending first-bend y and ranked from the front, so the highest
                    // bend gets the smallest rank; with degree 2 (step 3) and bend y values 2, 5,
                    // 5 the sorted order 5, 5, 2 gives ranks 3, 3, 6.
                    Arrays.sort(induced, 0, nodesClockwise.size(), counterClockwiseSourceComparator);
                    int rank = 0;
                    // Starting at -Double.MAX_VALUE makes the first edge in the sorted run differ
                    // for any ordinary coordinate, so it receives rank bwdDelta and no strongly
                    // directed end gets rank 0.
                    double yPos = -Double.MAX_VALUE;

                    for(int i = 0; i < nodesClockwise.size(); i++) {
                        e = induced[i];
                        final double newYPos = g.getFirstBend(e).yCoord;
                        // Exact double equality groups edges whose bends share a coordinate; any
                        // tiny difference already starts a new rank.
                        if(newYPos != yPos) {
                            yPos = newYPos;
                            rank += bwdDelta;
                        }
                        sourceRank[e.index()] = rank;
                    }
                }

                // assign ranks in counter-clockwise order
                if(nodesCounterClockwise.size() > 0) {

                    nodesCounterClockwise.toArray(induced);
                    // Same descending y sort as the clockwise group but walked from the back, so
                    // the lowest bend gets the smallest rank: y values 2, 5, 5 with step 3 give
                    // the 2 rank 3 and both 5s rank 6.
                    Arrays.sort(induced, 0, nodesCounterClockwise.size(), counterClockwiseSourceComparator);
                    int rank = 0;
                    double yPos = -Double.MAX_VALUE;

                    for(int i = nodesCounterClockwise.size() - 1; i >= 0; i--) {
                        e = induced[i];
                        final double newYPos = g.getFirstBend(e).yCoord;
                        if(newYPos != yPos) {
                            yPos = newYPos;
                            rank += bwdDelta;
                        }
                        sourceRank[e.index()] = rank;
                    }
                }

                // assign ranks for unknown edges. This just assigns a rank bigger than 0 to every
                // unknown edge.
                if(nodesUnknown.size() > 0) {
                    nodesUnknown.toArray(induced);
                    // Sorted by descending first-bend x and walked from the back, so the smallest
                    // x gets the smallest rank; x values 10 and 40 with step 4 give 4 and 8.
                    Arrays.sort(induced, 0, nodesUnknown.size(), clockwiseSourceComparator);
                    int rank = 0;
                    double xPos = -Double.MAX_VALUE;

                    for(int i = nodesUnknown.size() - 1; i >= 0; i--) {
                        e = induced[i];
                        final double newXPos = g.getFirstBend(e).xCoord;
                        if(newXPos != xPos) {
                            xPos = newXPos;
                            rank += bwdDelta;
                        }
                        sourceRank[e.index()] = rank;
                    }
                }


                ////////////////////////////////////
                // repeat everything for out-edges

                nodesClockwise.clear();
                nodesCounterClockwise.clear();
                nodesUnknown.clear();

                // classify each out-edge of n
                for(e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    final int eIndex = e.index();
                    // Out-edges take their state from the source value of the port info and their
                    // rank from the last bend, and write into targetState and targetRank; the
                    // ranking directions below mirror those of the in-edges.
                    NumericValue direction = info.getPortInfo(e).getSourceValue();

                    if(direction == null || direction.isNone()) {
                        targetState[eIndex] = UNSET;
                    } else {
                        if(direction != null) {
                            if(!direction.isStrong()) {
                                if (direction.isEast()) {
                                    // clockwise
                                    targetState[eIndex] = SELF;
                                } else if(direction.isWest()) {
                                    // counter-clockwise
                                    targetState[eIndex] = LOWER;
                                } else {
                                    // unknown
                                    targetState[eIndex] = NONE;
                                }
                            } else {
                                if(direction.isEast()) {
                                    // clockwise
                                    targetState[eIndex] = SELF;
                                    nodesClockwise.add(e);
                                } else if(direction.isWest()) {
                                    // counter-clockwise
                                    targetState[eIndex] = LOWER;
                                    nodesCounterClockwise.add(e);
                                } else {
                                    // unknown
                                    targetState[eIndex] = NONE;
                                    nodesUnknown.add(e);
                                }
                            }
                        }
                    }
                }

                // assign ranks in counter-clockwise order
                if(nodesCounterClockwise.size() > 0) {

                    nodesCounterClockwise.toArray(induced);
                    // Sorted by descending last-bend y and walked from the front, so the highest
                    // last bend gets the smallest rank, mirroring the clockwise in-edges.
                    Arrays.sort(induced, 0, nodesCounterClockwise.size(), clockwiseTargetComparator);
                    int rank = 0;
                    double yPos = -Double.MAX_VALUE;

                    for(int i = 0; i < nodesCounterClockwise.size(); i++) {
                        e = induced[i];
                        final double newYPos = g.getLastBend(e).yCoord;
                        if(newYPos != yPos) {
                            yPos = newYPos;
                            rank += bwdDelta;
                        }
                        targetRank[e.index()] = rank;
                    }
                }

                // assign ranks in clockwise order
                if(nodesClockwise.size() > 0) {

                    nodesClockwise.toArray(induced);
                    // Same sort as the group above but walked from the back, so the lowest last
                    // bend gets the smallest rank.
                    Arrays.sort(induced, 0, nodesClockwise.size(), clockwiseTargetComparator);
                    int rank = 0;
                    double yPos = -Double.MAX_VALUE;

                    for(int i = nodesClockwise.size() - 1; i >= 0; i--) {
                        e = induced[i];
                        final double newYPos = g.getLastBend(e).yCoord;
                        if(newYPos != yPos) {
                            yPos = newYPos;
                            rank += bwdDelta;
                        }
                        targetRank[e.index()] = rank;
                    }
                }

                // assign ranks for unknown edges (cf. in-edges above).
                if(nodesUnknown.size() > 0) {

                    nodesUnknown.toArray(induced);
                    // Sorted by descending last-bend x and walked from the back, so the smallest x
                    // gets the smallest rank.
                    Arrays.sort(induced, 0, nodesUnknown.size(), counterClockwiseTargetComparator);
                    int rank = 0;
                    double xPos = -Double.MAX_VALUE;

                    for(int i = nodesUnknown.size() - 1; i >= 0; i--) {
                        e = induced[i];
                        final double newXPos = g.getLastBend(e).xCoord;
                        if(newXPos != xPos) {
                            xPos = newXPos;
                            rank += bwdDelta;
                        }
                        targetRank[e.index()] = rank;
                    }
                }
                // Advanced once per node, after both edge passes, so the position matches the
                // node's place in the layer list.
                positionOfNodeInLayer++;
            }
        }

        // The arrays handed on are the ones filled above, including any allocated here, so the
        // returned comparators read exactly these values; a caller that passed null reaches the
        // new arrays only through those comparators.
        return create(nodeLayer, nodePosition, sourceState, sourceRank, targetState, targetRank, orientation, referenceBasis);
    }

    /**
     * Returns a new <code>LayerOrdering</code> based on the given comparators.
     */
    public static LayerOrdering of(int[] nodeLayers, Comparator nodeComparator, Comparator edgeComparator, Comparator edgeStateSourceComparator,
                Comparator edgeStateTargetComparator, Comparator edgeRankSourceComparator, Comparator edgeRankTargetComparator) {
        // The parameters list both state comparators before both rank comparators, but the
        // constructor expects source state, source rank, target state, target rank, so the
        // arguments are reordered here; passing them in parameter order would swap the rank and
        // state roles.
        return new LayerOrdering(nodeLayers, nodeComparator, edgeComparator, edgeStateSourceComparator, edgeRankSourceComparator,
            edgeStateTargetComparator, edgeRankTargetComparator);
    }

    /**
     * Compares nodes by layer (EdgeLayerComparator when built by create) and is passed on to the
     * chain comparators.
     */
    private final Comparator nodeComparator;

    /**
     * Compares nodes by position within their layer (EdgeRankComparator when built by create);
     * every chain comparator uses it to order end nodes.
     */
    private final Comparator edgeComparator;
    /**
     * Orders edges by the state of their source end.
     */
    private final Comparator sourceComparator;
    /**
     * Orders edges by the state of their target end.
     */
    private final Comparator targetComparator;

    /**
     * Orders edges by the rank of their source end.
     */
    private final Comparator rankComparator;
    /**
     * Orders edges by the rank of their target end.
     */
    private final Comparator stateComparator;
    /**
     * Layer entry of every node, indexed by Node.index(); a negative entry makes the chain
     * comparators look through that node to a neighbouring edge.
     */
    private final int[] ranks;

    /**
     * Creates a <code>LayerOrdering</code> from the given information.
     * @param nodeLayers number of the layer of each node of a graph
     * @param nodeComparator a comparator that compares two nodes by their layers
     * @param edgeComparator a comparator that compares two nodes by their positions within their layers
     * @param sourceComparator a comparator that compares two edges by their source-side states
     * @param rankComparator a comparator that compares two edges by their source-side ranks
     * @param targetComparator a comparator that compares two edges by their target-side states
     * @param stateComparator a comparator that compares two edges by their target-side ranks
     */
    private LayerOrdering(int[] nodeLayers, Comparator nodeComparator, Comparator edgeComparator,
                Comparator sourceComparator, Comparator rankComparator,
                Comparator targetComparator, Comparator stateComparator) {
        // Only references are stored, so the array and comparators stay shared with whoever built
        // them.
        this.nodeComparator = nodeComparator;
        this.ranks = nodeLayers;
        this.edgeComparator = edgeComparator;

        this.sourceComparator = sourceComparator;
        this.targetComparator = targetComparator;

        this.rankComparator = rankComparator;
        this.stateComparator = stateComparator;
    }

    /**
     * Returns a comparator for edges that compares the positions of their target nodes if
     * <code>forward</code> is <code>true</code>, else the positions of their source nodes.
     */
    public Comparator nodeComparator(boolean forward) {
        // forward orders edges that share a target by source-end state then rank, otherwise edges
        // that share a source by target-end state then rank; neither variant receives the layer
        // comparator.
        if(forward) {
            return new BackwardChainComparator(ranks, edgeComparator, sourceComparator, rankComparator);
        } else {
            return new ForwardChainComparator(ranks, edgeComparator, targetComparator, stateComparator);
        }
    }

    /**
     * Returns a comparator for edges that first compares the source-side states and ranks
     * (<code>forward=true</code>) or the target-side states and ranks (<code>forward=false</code>)
     * and then the end nodes of the edges.
     */
    public Comparator edgeComparator(boolean forward) {
        // Example: for forward=true two edges are split by source state, then source rank, then
        // source positions, then target state, target rank and finally edge index, so with no
        // negative layer entries the result is 0 only for equal edge indices.
        if(forward) {
            return new TargetChainReverseComparator(ranks, nodeComparator, edgeComparator, sourceComparator, rankComparator, targetComparator, stateComparator);
        } else {
            // forward=false checks target state, target rank, target positions, then source state,
            // source rank and edge index; this call's argument order matches the ChainComparator
            // constructor's parameter order.
            return new ChainComparator(ranks, nodeComparator, edgeComparator, targetComparator, stateComparator, sourceComparator, rankComparator);
        }
    }

    /**
     * Returns a comparator for edges that first compares the positions of their sources (<code>forward=true</code>)
     * or of their targets (<code>forward=false</code>) and then the states and ranks at the other end.
     */
    public Comparator sourceComparator(boolean forward) {
        // forward=true orders by source positions, then target state, target rank and edge index;
        // the source state and rank comparators only come in when both sources have negative layer
        // entries.
        if(forward) {
            return new TargetChainComparator(ranks, nodeComparator, edgeComparator, sourceComparator, rankComparator, targetComparator, stateComparator);
        } else {
            // forward=false orders by target positions, then source state, source rank and edge
            // index; the target state and rank comparators only come in when both targets have
            // negative layer entries.
            return new ReversedChainComparator(ranks, nodeComparator, edgeComparator, targetComparator, stateComparator, sourceComparator, rankComparator);
        }
    }

    /**
     * Orders edges by a float weight: the source node's index from the node info plus a fraction
     * taken from the edge's last bend and the side of the source port value.
     */
    static final class NodeWeightComparator implements Comparator {
        private final LayoutDataProvider info;
        private final LayoutGraphAdapter graph;
        private final LayerGrid layering;

        public NodeWeightComparator(LayoutGraphAdapter graph, LayerGrid layering, LayoutDataProvider info) {
            super();
            this.graph = graph;
            this.info = info;
            this.layering = layering;
        }

        /**
         * Example: node index 2, side 4 and bend y 500 give 2 + 0.3 + 0.05 = 2.35; side 8 gives 2
         * - 0.35 = 1.65; no direction with bend x 1200 gives 2.12.
         */
        private final float weight(Edge e) {
            NumericValue direction = info.getPortInfo(e).getSourceValue();
            Point2 p = graph.getLastBend(e);
            float w;
            if(direction == null || direction.isNone()) {
                w = (float) (p.xCoord / 10000.0d);
            } else {
                // With coordinates in [0, 3000) the side-4 fractions fall in [0.3, 0.6), the plain
                // ones in [0, 0.3) and the side-8 ones in (-0.6, -0.3], so the three groups stay
                // apart and within one unit of the node index.
                switch(direction.getSide()) {
                    case 4:
                        w = 0.3f + (float) (p.yCoord / 10000.0d);
                        break;
                    case 8:
                        w = -0.3f - (float) (p.yCoord / 10000.0d);
                        break;
                    default:
                        w = (float) (p.xCoord / 10000.0d);
                }
            }
            // The node index dominates: edges of source nodes with indices 2 and 3 keep that order
            // as long as their fractions differ by less than one.
            return w + info.getNodeInfo(e.source()).getIndex();
        }

        public int compare(Object o1, Object o2) {
            // Only the sign of the float difference is returned, so no cast to int is needed; a
            // NaN difference counts as equal.
            final float diff = weight((Edge) o1) - weight((Edge) o2);
            return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
        }
    }

    /**
     * Precomputes the same kind of weight as NodeWeightComparator for every out-edge of a node in
     * the layering, but with the node's position in its layer as the integer part.
     */
    static final class LayerPositionComparator implements Comparator {
        private final float[] values;

        public LayerPositionComparator(LayoutGraphAdapter graph, LayerGrid layering, LayoutDataProvider info) {

            // Indexed by edge index; an edge that is not an out-edge of a node in the layering
            // keeps weight 0.
            values = new float[graph.edgeCount()];
            for(int i = 0; i < layering.layerCount(); i++) {
                Layer l = layering.getLayer(i);
                // Restarts at 0 in every layer, so out-edges of nodes at the same position in
                // different layers share an integer part and are told apart only by their
                // fractions.
                int rank = 0;
                for(ListCell cell = l.getNodes().firstCell(); cell != null; cell = cell.getNext()) {
                    Node n = (Node) cell.getValue();
                    for(Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {

                        NumericValue direction = info.getPortInfo(e).getSourceValue();
                        Point2 p = graph.getLastBend(e);
                        float w;
                        if(direction == null || direction.isNone()) {
                            w = (float) (p.xCoord / 10000.0d);
                        } else {
                            switch(direction.getSide()) {
                                case 4:
                                    w = 0.3f + (float) (p.yCoord / 10000.0d);
                                    break;
                                case 8:
                                    w = -0.3f - (float) (p.yCoord / 10000.0d);
                                    break;
                                default:
                                    w = (float) (p.xCoord / 10000.0d);
                            }
                        }
                        // Example: the third node of a layer (rank 2) with side 8 and bend y 1000
                        // stores 2 - 0.3 - 0.1 = 1.6.
                        values[e.index()] = rank + w;
                    }
                    rank++;
                }
            }
        }

        public int compare(Object o1, Object o2) {
            final float diff = values[((Edge) o1).index()] - values[((Edge) o2).index()];
            return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
        }
    }

    /**
     * Counterpart of NodeWeightComparator for the target end: reads the target value and the first
     * bend, subtracts y for side 4 and adds it for side 8, and adds the target node's index.
     */
    static final class ReverseNodeWeightComparator implements Comparator {
        private final LayoutDataProvider info;
        private final LayoutGraphAdapter graph;
        private final LayerGrid layering;

        public ReverseNodeWeightComparator(LayoutGraphAdapter graph, LayerGrid layering, LayoutDataProvider info) {
            super();
            this.graph = graph;
            this.info = info;
            this.layering = layering;
        }

        private final float weight(Edge e) {
            NumericValue direction = info.getPortInfo(e).getTargetValue();
            Point2 p = graph.getFirstBend(e);
            float w;
            if(direction == null || direction.isNone()) {
                w = (float) (p.xCoord / 10000.0d);
            } else {
                // Example: target index 1, side 4 and bend y 500 give 1 + 0.3 - 0.05 = 1.25; side
                // 8 gives 1 - 0.3 + 0.05 = 0.75.
                switch(direction.getSide()) {
                    case 4:
                        w = 0.3f - (float) (p.yCoord / 10000.0d);
                        break;
                    case 8:
                        w = -0.3f + (float) (p.yCoord / 10000.0d);
                        break;
                    default:
                        w = (float) (p.xCoord / 10000.0d);
                }
            }
            return w + info.getNodeInfo(e.target()).getIndex();
        }

        public int compare(Object o1, Object o2) {
            final float diff = weight((Edge) o1) - weight((Edge) o2);
            return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
        }
    }

    /**
     * Precomputed counterpart of ReverseNodeWeightComparator over the in-edges of nodes in the
     * layering, using the target's position in its layer as the integer part.
     */
    static final class ReverseLayerPositionComparator implements Comparator {
        private final float[] values;

        public ReverseLayerPositionComparator(LayoutGraphAdapter graph, LayerGrid layering, LayoutDataProvider info) {

            values =  new float[graph.edgeCount()];
            for(int i = 0; i < layering.layerCount(); i++) {
                Layer l = layering.getLayer(i);
                int rank = 0;
                for(ListCell cell = l.getNodes().firstCell(); cell != null; cell = cell.getNext()) {
                    Node n = (Node) cell.getValue();
                    for(Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {

                        NumericValue direction = info.getPortInfo(e).getTargetValue();
                        Point2 p = graph.getFirstBend(e);
                        float w;
                        if(direction == null || direction.isNone()) {
                            w = (float) (p.xCoord / 10000.0d);
                        } else {
                            switch(direction.getSide()) {
                                case 4:
                                    w = 0.3f - (float) (p.yCoord / 10000.0d);
                                    break;
                                case 8:
                                    w = -0.3f + (float) (p.yCoord / 10000.0d);
                                    break;
                                default:
                                    w = (float) (p.xCoord / 10000.0d);
                            }
                        }
                        // Edges never visited keep weight 0 and so tie with an edge at position 0
                        // whose fraction is 0.
                        values[e.index()] = rank + w;
                    }
                    rank++;
                }
            }
        }

        public int compare(Object o1, Object o2) {
            final float diff = values[((Edge) o1).index()] - values[((Edge) o2).index()];
            return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
        }
    }

    /**
     * Orders edges by one coordinate of their first or last bend, in descending order.
     */
    static final class EdgeSlopeComparator implements Comparator {
        boolean forward;
        boolean sourceSide;
        LayoutGraphAdapter graph;

        EdgeSlopeComparator(LayoutGraphAdapter graph, boolean forward, boolean sourceSide) {
            super();
            this.forward = forward;
            this.graph = graph;
            this.sourceSide = sourceSide;
        }

        /**
         * Swapping the arguments makes the difference second minus first, which gives descending
         * order: bends at y 3 and 7 compare as 7 - 3 > 0, so the edge at y 3 sorts after.
         */
        public int compare(Object o1, Object o2) {
            final Edge e1 = (Edge) o2;
            final Edge e2 = (Edge) o1;
            final double val;

            if(forward) {
                if(sourceSide) {
                    val = graph.getFirstBend(e1).xCoord - graph.getFirstBend(e2).xCoord;
                } else {
                    val = graph.getFirstBend(e1).yCoord - graph.getFirstBend(e2).yCoord;
                }
            } else {
                if(sourceSide) {
                    val = graph.getLastBend(e1).xCoord - graph.getLastBend(e2).xCoord;
                } else {
                    val = graph.getLastBend(e1).yCoord - graph.getLastBend(e2).yCoord;
                }
            }
            // Returns only the sign of the double difference, so no value needs a cast to int.
            return val > 0 ? 1 : (val < 0 ? -1 : 0);
        }


    }

    /**
     * Compares two nodes by their layer entries.
     */
    static final class EdgeLayerComparator implements Comparator {
        final int[] ranks;

        EdgeLayerComparator(int[] nodeLayers) {
            ranks = nodeLayers;
        }

        public int compare(Object o1, Object o2) {
            final int lay1 = ranks[((Node) o1).index()];
            final int lay2 = ranks[((Node) o2).index()];
            // negative entries k stand for layer -(k + 1)
            final int lay1_p = lay1 < 0 ? -(lay1 + 1) : lay1;
            // Example: entries -3 and 1 become layers 2 and 1, so the result is 1 and the first
            // node sorts after.
            final int lay2_p = lay2 < 0 ? -(lay2 + 1) : lay2;
            return lay1_p - lay2_p;
        }
    }

    /**
     * Orders edge ends by rank, placing every end of rank zero or below after all positive ones
     * and treating those ends as equal; positive ranks compare by difference.
     */
    static final class NodeRankComparator implements Comparator {
        final int[] ranks;

        NodeRankComparator(int[] nodePositions) {
            ranks = nodePositions;
        }

        public int compare(Object o1, Object o2) {
            final int rank1 = ranks[((Edge) o1).index()];
            final int rank2 = ranks[((Edge) o2).index()];
            // Example: ranks -1 and 0 compare as 0, ranks 0 and 3 as 1, ranks 6 and 3 as 3.
            if(rank1 <= 0) {
                return rank2 <= 0 ? 0 : 1;
            } else if(rank2 <= 0) {
                return -1;
            } else {
                return rank1 - rank2;
            }
        }
    }

    /**
     * Orders edge ends by rank, placing every end of rank zero or below before all positive ones;
     * positive ranks compare by difference.
     */
    static final class NodeRankReverseComparator implements Comparator {
        final int[] ranks;

        NodeRankReverseComparator(int[] nodePositions) {
            ranks = nodePositions;
        }

        public int compare(Object o1, Object o2) {
            final int rank1 = ranks[((Edge) o1).index()];
            final int rank2 = ranks[((Edge) o2).index()];
            // Example: ranks 0 and 3 compare as -1, ranks 3 and 0 as 1, ranks 0 and -2 as 0.
            if(rank1 <= 0) {
                return rank2 <= 0 ? 0 : -1;
            } else if(rank2 <= 0) {
                return 1;
            } else {
                return rank1 - rank2;
            }
        }
    }

    /**
     * Compares ranks only when both are positive; a rank of zero or below on either side gives 0,
     * so such an end ties with every other end.
     */
    static final class PositiveRankComparator implements Comparator {
        final int[] ranks;

        PositiveRankComparator(int[] nodePositions) {
            ranks = nodePositions;
        }

        public int compare(Object o1, Object o2) {
            final int rank1 = ranks[((Edge) o1).index()];
            final int rank2 = ranks[((Edge) o2).index()];
            if(rank1 > 0 && rank2 > 0) {
                return rank1 - rank2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders edge ends by state difference, treating UNSET as NONE.
     */
    static final class NodeStateComparator implements Comparator {
        final byte[] states;

        NodeStateComparator(byte[] nodeState) {
            states = nodeState;
        }

        // deals with UNSET states
        public int compare(Object o1, Object o2) {
            final byte state1 = states[((Edge) o1).index()];
            final byte state2 = states[((Edge) o2).index()];
            // Example: UNSET against LOWER returns 0 - (-1) = 1, so the UNSET end follows LOWER,
            // and against NONE it returns 0.
            if(state1 == UNSET) {
                if (state2 == UNSET) {
                        return NONE - NONE;
                } else {
                        return NONE - state2;
                }
            } else if(state2 == UNSET) {
                return state1 - NONE;
            } else {
                return state1 - state2;
            }
        }
    }

    /**
     * Keeps known states in ascending order LOWER, NONE, SELF and puts UNSET after all of them.
     */
    static final class NodeStateReverseComparator implements Comparator {
        final byte[] states;

        NodeStateReverseComparator(byte[] nodeState) {
            states = nodeState;
        }

        // deals with UNSET states
        public int compare(Object o1, Object o2) {
            final byte state1 = states[((Edge) o1).index()];
            final byte state2 = states[((Edge) o2).index()];
            if(state1 == UNSET) {
                return state2 == UNSET ? 0 : 1;
            } else if(state2 == UNSET) {
                return -1;
            } else {
                return state1 - state2;
            }
        }
    }

    /**
     * Because UNSET is the smallest state, its answers have the same sign as the plain byte
     * difference: UNSET first, then LOWER, NONE, SELF.
     */
    static final class NodeStateLastComparator implements Comparator {
        final byte[] states;

        NodeStateLastComparator(byte[] nodeState) {
            states = nodeState;
        }

        // deals with UNSET states
        public int compare(Object o1, Object o2) {
            final byte state1 = states[((Edge) o1).index()];
            final byte state2 = states[((Edge) o2).index()];
            if(state1 == UNSET) {
                return state2 == UNSET ? 0 : -1;
            } else if(state2 == UNSET) {
                return 1;
            } else {
                return state1 - state2;
            }
        }
    }

    /**
     * Compares known states by difference; any pair containing an UNSET end gives 0.
     */
    static final class NodeStateOnlyComparator implements Comparator {
        final byte[] states;

        NodeStateOnlyComparator(byte[] nodeState) {
            states = nodeState;
        }

        // deals with UNSET states
        public int compare(Object o1, Object o2) {
            final byte state1 = states[((Edge) o1).index()];
            final byte state2 = states[((Edge) o2).index()];
            if(state1 == UNSET || state2 == UNSET) {
                return 0;
            } else {
                return state1 - state2;
            }
        }
    }

    /**
     * Compares two nodes by their position entries, so nodes at the same position in different
     * layers tie.
     */
    static final class EdgeRankComparator implements Comparator {
        final int[] ranks;

        EdgeRankComparator(int[] nodePositions) {
            this.ranks = nodePositions;
        }

        public int compare(Object o1, Object o2) {
            // Example: positions 4 and 1 give 3, so the node at 4 sorts after.
            return ranks[((Node) o1).index()] - ranks[((Node) o2).index()];
        }
    }

    /**
     * Compares two edges by their targets; a target with a negative layer entry is replaced
     * by the source of a neighbouring in-edge of that target.
     */
    static final class ReversedChainComparator implements Comparator {
        /** Compares two nodes by their layers. */
        private final Comparator nodeComparator;
        /** Compares two nodes by their positions within their layers. */
        private final Comparator edgeComparator;
        /**
         * Target-end state comparator; used only on the neighbouring in-edges when both targets
         * have negative layer entries.
         */
        private final Comparator targetComparator;
        /**
         * Target-end rank comparator; used in the same case, after the state comparator.
         */
        private final Comparator stateComparator;
        /**
         * Source-end state comparator; the key after target positions.
         */
        private final Comparator sourceComparator;
        /**
         * Source-end rank comparator; the last key before edge index.
         */
        private final Comparator rankComparator;
        /** The layer entry of every node of a graph. */
        private final int[] ranks;

        /**
         * Parameters and fields carry the same roles here, so the arguments are stored as given.
         */
        ReversedChainComparator(int[] ranks, Comparator nodeComparator, Comparator edgeComparator,
                    Comparator targetComparator, Comparator stateComparator,
                    Comparator sourceComparator, Comparator rankComparator) {
            this.ranks = ranks;
            this.nodeComparator = nodeComparator;
            this.edgeComparator = edgeComparator;
            this.targetComparator = targetComparator;
            this.stateComparator = stateComparator;
            this.rankComparator = rankComparator;
            this.sourceComparator = sourceComparator;
        }

        public int compare(Object o1, Object o2) {
            final Edge first = (Edge) o1;
            final Edge second = (Edge) o2;

            final Node sourceFirst = first.source();
            final Node sourceSecond = second.source();
            final Node targetFirst = first.target();
            final Node targetSecond = second.target();

            // check whether the target of the first edge has a negative layer entry
            if(ranks[targetFirst.index()] < 0) {
                // pick the neighbouring in-edge at that target
                final Edge nextFirst = first.nextInEdge() == null ? first.prevInEdge() : first.nextInEdge();
                // The neighbour is the next in-edge of the target, or the previous one when this
                // edge is last; the target needs another in-edge, otherwise both links are null
                // and the call fails.
                final Node nextSourceFirst = nextFirst.source();

                // Both targets are negative: each edge's own source is first placed against its
                // neighbour's source by position.
                if(ranks[targetSecond.index()] < 0) {
                    final Edge nextSecond = second.nextInEdge() == null ? second.prevInEdge() : second.nextInEdge();
                    final Node nextSourceSecond = nextSecond.source();
                    final int sourceSideComparison = edgeComparator.compare(sourceFirst, nextSourceFirst);
                    final int sourceSideSideComparison = edgeComparator.compare(sourceSecond, nextSourceSecond);
                    // Opposite placements decide at once: if the first edge's source lies before
                    // its neighbour's and the second's after, the first sorts after; the reverse
                    // case sorts it first.
                    if(sourceSideComparison < 0) {
                        if (sourceSideSideComparison > 0) {
                            return 1;
                        }
                    } else {
                        if (sourceSideSideComparison < 0) {
                            return -1;
                        }
                    }
                    // Otherwise the neighbours decide with the arguments reversed, so the edge
                    // whose neighbour source has the larger position sorts first; equal neighbours
                    // fall back to their target state and rank, also reversed.
                    final int nextComp = edgeComparator.compare(nextSourceSecond, nextSourceFirst);
                    if(nextComp == 0) {
                        final int comp = targetComparator.compare(nextSecond, nextFirst);
                        if(comp == 0) {
                            final int comp2 = stateComparator.compare(nextSecond, nextFirst);
                            if(comp2 == 0) {
                                // Final tie-break: the target index difference times the first
                                // edge's side comparison, whose sign flips the order; target
                                // indices 5 and 2 with a comparison of -1 give -3, and a
                                // comparison of 0 gives 0.
                                return (targetFirst.index() - targetSecond.index()) * sourceSideComparison;
                            }
                            return comp2;
                        }
                        return comp;
                    }
                    return nextComp;
                }
                // Only the first target is negative: the second edge is ignored and the
                // neighbour's source is compared with the first edge's own source.
                return edgeComparator.compare(nextSourceFirst, sourceFirst);
            }

            // Only the second target is negative: the second edge's source is compared with its
            // neighbour's source, ignoring the first edge.
            if(ranks[targetSecond.index()] < 0) {
                Edge nextFirst = second.nextInEdge() == null ? second.prevInEdge() : second.nextInEdge();
                Node nextSource = nextFirst.source();
                return edgeComparator.compare(sourceSecond, nextSource);
            }
            // With no negative entry on either target, target positions decide, then source state,
            // source rank and edge index.
            final int targetEdgeFirstSideComparison = edgeComparator.compare(targetFirst, targetSecond);
            if(targetEdgeFirstSideComparison == 0) {
                final int sourceComp = sourceComparator.compare(first, second);
                if(sourceComp == 0) {
                    final int rankComp = rankComparator.compare(first, second);
                    if(rankComp == 0) {
                        return first.index() - second.index();
                    }
                    return rankComp;
                }
                return sourceComp;
            }
            return targetEdgeFirstSideComparison;
        }
    }

    /**
     * Compares two edges first by the two given edge comparators, then like {@link ReversedChainComparator}.
     */
    static final class ChainComparator implements Comparator {
        /** Compares two nodes by their layers. */
        private final Comparator nodeComparator;
        /** Compares two nodes by their positions within their layers. */
        private final Comparator edgeComparator;
        /**
         * Holds the constructor's sourceEdgeComparator, which edgeComparator(false) fills with the
         * target-state comparator; it is the first key.
         */
        private final Comparator targetComparator;
        /**
         * Holds sourceSideComparator, the target-rank comparator from edgeComparator(false); the
         * second key.
         */
        private final Comparator stateComparator;
        /**
         * Holds targetEdgeComparator, the source-state comparator; consulted after target
         * positions.
         */
        private final Comparator sourceComparator;
        /**
         * Holds targetSideComparator, the source-rank comparator; the last key before edge index.
         */
        private final Comparator rankComparator;
        /** The layer entry of every node of a graph. */
        private final int[] ranks;

        ChainComparator(int[] ranks, Comparator nodeComparator, Comparator edgeComparator,
                    Comparator sourceEdgeComparator, Comparator sourceSideComparator,
                    Comparator targetEdgeComparator, Comparator targetSideComparator) {
            this.ranks = ranks;
            this.nodeComparator = nodeComparator;
            this.edgeComparator = edgeComparator;
            // Parameter names and field names differ: the first pair goes to targetComparator and
            // stateComparator, the second to sourceComparator and rankComparator; changing these
            // assignments changes the key order.
            this.targetComparator = sourceEdgeComparator;
            this.stateComparator = sourceSideComparator;
            this.rankComparator = targetSideComparator;
            this.sourceComparator = targetEdgeComparator;
        }

        public int compare(Object o1, Object o2) {
            final Edge first = (Edge) o1;
            final Edge second = (Edge) o2;

            final Node sourceFirst = first.source();
            final Node sourceSecond = second.source();

            // The two end comparators stored in targetComparator and stateComparator come first;
            // end nodes matter only when both tie.
            int targetEdgeComparison = targetComparator.compare(first, second);

            if(targetEdgeComparison == 0) {

                int targetSideComparison = stateComparator.compare(first, second);
                if(targetSideComparison == 0) {


                    final Node targetFirst = first.target();
                    final Node targetSecond = second.target();

                    // From here on the steps match ReversedChainComparator: a negative target
                    // entry is looked through to a neighbouring in-edge, which must exist.
                    if(ranks[targetFirst.index()] < 0) {
                        Edge nextFirst = first.nextInEdge() == null ? first.prevInEdge() : first.nextInEdge();
                        Node nextSource = nextFirst.source();

                        if(ranks[targetSecond.index()] < 0) {
                            Edge nextSecond = second.nextInEdge() == null ? second.prevInEdge() : second.nextInEdge();
                            Node nextSource_p = nextSecond.source();
                            int c1 = edgeComparator.compare(sourceFirst, nextSource);
                            int c2 = edgeComparator.compare(sourceSecond, nextSource_p);
                            if(c1 < 0) {
                                if (c2 > 0) {
                                    return 1;
                                }
                            } else {
                                if (c2 < 0) {
                                    return -1;
                                }
                            }
                            final int nextComp = edgeComparator.compare(nextSource_p, nextSource);
                            if(nextComp == 0) {
                                final int comp = targetComparator.compare(nextSecond, nextFirst);
                                if(comp == 0) {
                                    final int comp2 = stateComparator.compare(nextSecond, nextFirst);
                                    if(comp2 == 0) {
                                        return (targetFirst.index() - targetSecond.index()) * c1;
                                    }
                                    return comp2;
                                }
                                return comp;
                            }
                            return nextComp;
                        }
                        // Only the first target is negative: the second edge is ignored and the
                        // neighbour's source is compared with the first edge's source.
                        return edgeComparator.compare(nextSource, sourceFirst);
                    }

                    if(ranks[targetSecond.index()] < 0) {
                        Edge nextFirst = second.nextInEdge() == null ? second.prevInEdge() : second.nextInEdge();
                        Node nextSource = nextFirst.source();
                        return edgeComparator.compare(sourceSecond, nextSource);
                    }
                    // Plain case: target positions, then the source state and rank comparators,
                    // then edge index.
                    int targetEdgeFirstSideComparison = edgeComparator.compare(targetFirst, targetSecond);
                    if(targetEdgeFirstSideComparison == 0) {
                        final int sourceComp = sourceComparator.compare(first, second);
                        if(sourceComp == 0) {
                            final int rankComp = rankComparator.compare(first, second);
                            if(rankComp == 0) {
                                return first.index() - second.index();
                            }
                            return rankComp;
                        }
                        return sourceComp;
                    }
                    return targetEdgeFirstSideComparison;
                }
                return targetSideComparison;
            }
            return targetEdgeComparison;
        }
    }

    /**
     * Compares two edges by their sources; a source with a negative layer entry is replaced
     * by the target of a neighbouring out-edge of that source.
     */
    static final class ForwardChainComparator implements Comparator {
        /** Compares two nodes by their positions within their layers. */
        final Comparator nodeComparator;
        /**
         * Target-end state comparator when built by nodeComparator(false); the first key for edges
         * sharing a source.
         */
        final Comparator targetComparator;
        /**
         * Target-end rank comparator; the second key for edges sharing a source.
         */
        final Comparator stateComparator;

        /** The layer entry of every node of a graph. */
        final int[] ranks;

        ForwardChainComparator(int[] ranks, Comparator nodeComparator, Comparator targetComparator,
                    Comparator stateComparator) {
            this.ranks = ranks;
            this.nodeComparator = nodeComparator;
            this.targetComparator = targetComparator;
            this.stateComparator = stateComparator;
        }

        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            final Node v1 = e1.source();
            final Node v2 = e2.source();
            // Edges from the same source are ordered only by the state and rank of their target
            // ends, so two different edges can compare 0.
            if(v1 == v2) {
                int targetEdgeComparison = targetComparator.compare(e1, e2);

                if(targetEdgeComparison == 0) {
                    return stateComparator.compare(e1, e2);
                }
                return targetEdgeComparison;
            }
            // A negative source entry is replaced by the target of a neighbouring out-edge, the
            // next one or the previous one for the last; the source needs another out-edge.
            if(ranks[v1.index()] < 0) {
                Edge prevFirst = e1.nextOutEdge() == null ? e1.prevOutEdge() : e1.nextOutEdge();
                Node prevNode1 = prevFirst.target();
                if(ranks[v2.index()] < 0) {
                    Edge prevSecond = e2.nextOutEdge() == null ? e2.prevOutEdge() : e2.nextOutEdge();
                    Node prevNode2 = prevSecond.target();
                    // Each edge's own target is placed against its neighbour's target; opposite
                    // placements decide at once, as in the other chain comparators.
                    int c1 = nodeComparator.compare(e1.target(), prevNode1);
                    int c2 = nodeComparator.compare(e2.target(), prevNode2);
                    if(c1 < 0) {
                        if (c2 > 0) {
                            return 1;
                        }
                    } else {
                        if (c2 < 0) {
                            return -1;
                        }
                    }

                    // Otherwise the neighbours decide with reversed arguments, then their target
                    // state and rank, and finally the source index difference times c1.
                    final int nextComp = nodeComparator.compare(prevNode2, prevNode1);
                    if(nextComp == 0) {
                        final int comp = targetComparator.compare(prevSecond, prevFirst);
                        if(comp == 0) {
                            final int comp2 = stateComparator.compare(prevSecond, prevFirst);
                            if(comp2 == 0) {
                                return (v1.index() - v2.index()) * c1;
                            }
                            return comp2;
                        }
                        return comp;
                    }
                    return nextComp;
                }
                // Only e1's source is negative: its neighbour's target is compared with e1's own
                // target, ignoring e2.
                return nodeComparator.compare(prevNode1, e1.target());
            }
            if(ranks[v2.index()] < 0) {
                Edge prevSecond = e2.nextOutEdge() == null ? e2.prevOutEdge() : e2.nextOutEdge();
                Node prevNode2 = prevSecond.target();
                // Only e2's source is negative: e2's target is compared with its neighbour's
                // target, ignoring e1.
                return nodeComparator.compare(e2.target(), prevNode2);
            }
            // Plain case: source positions alone, so edges whose sources share a position in
            // different layers tie.
            return nodeComparator.compare(v1, v2);
        }
    }

    /**
     * Compares two edges by their sources, then by the two given target-side edge comparators.
     */
    static final class TargetChainComparator implements Comparator {
        /** Compares two nodes by their layers. */
        private final Comparator nodeComparator;
        /** Compares two nodes by their positions within their layers. */
        private final Comparator edgeComparator;
        /**
         * Source-end state comparator; consulted only on neighbouring out-edges when both sources
         * are negative.
         */
        private final Comparator sourceComparator;
        /**
         * Source-end rank comparator; consulted in the same case, after the state comparator.
         */
        private final Comparator rankComparator;
        /**
         * Target-end state comparator; the key after source positions.
         */
        private final Comparator targetComparator;
        /**
         * Target-end rank comparator; the key before edge index.
         */
        private final Comparator stateComparator;
        /** The layer entry of every node of a graph. */
        private final int[] ranks;

        TargetChainComparator(int[] ranks, Comparator nodeComparator, Comparator edgeComparator,
                    Comparator sourceComparator, Comparator rankComparator,
                    Comparator targetComparator, Comparator stateComparator) {
            this.ranks = ranks;
            this.nodeComparator = nodeComparator;
            this.edgeComparator = edgeComparator;
            this.sourceComparator = sourceComparator;
            this.rankComparator = rankComparator;
            this.stateComparator = stateComparator;
            this.targetComparator = targetComparator;
        }

        public int compare(Object o1, Object o2) {
            final Edge first = (Edge) o1;
            final Edge second = (Edge) o2;

            final Node targetFirst = first.target();
            final Node targetSecond = second.target();

            final Node sourceFirst = first.source();
            final Node sourceSecond = second.source();

            // Negative source entries are looked through to the target of a neighbouring out-edge,
            // as in ForwardChainComparator, with position comparisons on those targets.
            if(ranks[sourceFirst.index()] < 0) {
                Edge prevFirst = first.nextOutEdge() == null ? first.prevOutEdge() : first.nextOutEdge();
                final Node prevNode1 = prevFirst.target();
                if(ranks[sourceSecond.index()] < 0) {
                    final Edge prevSecond = second.nextOutEdge() == null ? second.prevOutEdge() : second.nextOutEdge();
                    final Node prevNode2 = prevSecond.target();
                    final int c1 = edgeComparator.compare(targetFirst, prevNode1);
                    final int c2 = edgeComparator.compare(targetSecond, prevNode2);
                    if(c1 < 0) {
                        if (c2 > 0) {
                            return 1;
                        }
                    } else {
                        if (c2 < 0) {
                            return -1;
                        }
                    }
                    final int nextComp = edgeComparator.compare(prevNode2, prevNode1);
                    if(nextComp == 0) {
                        final int comp = sourceComparator.compare(prevSecond, prevFirst);
                        if(comp == 0) {
                            final int comp2 = rankComparator.compare(prevSecond, prevFirst);
                            if(comp2 == 0) {
                                // Example: source indices 3 and 7 with c1 = 2 give -8, so the
                                // first edge sorts first.
                                return (sourceFirst.index() - sourceSecond.index()) * c1;
                            }
                            return comp2;
                        }
                        return comp;
                    }
                    return nextComp;
                }
                return edgeComparator.compare(prevNode1, targetFirst);
            }

            if(ranks[sourceSecond.index()] < 0) {
                Edge prevSecond = second.nextOutEdge() == null ? second.prevOutEdge() : second.nextOutEdge();
                Node prevSource = prevSecond.target();
                return edgeComparator.compare(targetSecond, prevSource);
            }
            // Plain case: source positions, then target state, target rank and edge index.
            final int sourceComparison = edgeComparator.compare(sourceFirst, sourceSecond);
            if(sourceComparison == 0) {
                final int targetEdgeFirstSideComparison = targetComparator.compare(first, second);
                if(targetEdgeFirstSideComparison == 0) {
                    final int targetSideComparison = stateComparator.compare(first, second);
                    if(targetSideComparison == 0) {
                        return first.index() - second.index();
                    }
                    return targetSideComparison;
                }
                return targetEdgeFirstSideComparison;
            }
            return sourceComparison;
        }
    }

    /**
     * Compares two edges first by the two given source-side edge comparators, then like {@link TargetChainComparator}.
     */
    static final class TargetChainReverseComparator implements Comparator {

        private final Comparator nodeComparator;
        /**
         * Compares nodes by position; used on source nodes and on the targets reached through
         * neighbouring out-edges.
         */
        private final Comparator edgeComparator;
        /**
         * Source-end state comparator, the first key.
         */
        private final Comparator sourceComparator;
        /**
         * Source-end rank comparator, the second key.
         */
        private final Comparator rankComparator;
        /**
         * Target-end state comparator, consulted after source positions.
         */
        private final Comparator targetComparator;
        /**
         * Target-end rank comparator, the key before edge index.
         */
        private final Comparator stateComparator;

        /**
         * Layer entry of every node; a negative source entry triggers the neighbour lookup.
         */
        private final int[] ranks;

        TargetChainReverseComparator(int[] ranks, Comparator nodeComparator, Comparator edgeComparator,
                    Comparator sourceComparator, Comparator rankComparator,
                    Comparator targetComparator, Comparator stateComparator) {
            this.ranks = ranks;
            this.nodeComparator = nodeComparator;
            this.edgeComparator = edgeComparator;
            this.sourceComparator = sourceComparator;
            this.rankComparator = rankComparator;
            this.stateComparator = stateComparator;
            this.targetComparator = targetComparator;
        }

        public int compare(Object o1, Object o2) {
            final Edge first = (Edge) o1;
            final Edge second = (Edge) o2;

            final Node targetFirst = first.target();
            final Node targetSecond = second.target();

            // Both source-end keys are checked before any node, so an edge's state and rank
            // outweigh where its source sits.
            final int sourceSideComparison = sourceComparator.compare(first, second);
            if(sourceSideComparison == 0) {
                final int sourceComparison = rankComparator.compare(first, second);
                if(sourceComparison == 0) {
                    // check whether the source of the first edge has a negative layer entry
                    final Node sourceFirst = first.source();
                    final Node sourceSecond = second.source();
                    if(ranks[sourceFirst.index()] < 0) {
                        // pick the neighbouring out-edge at that source
                        final Edge nextFirst = first.nextOutEdge() == null ? first.prevOutEdge() : first.nextOutEdge();
                        // nextSourceFirst is the target of the neighbouring out-edge; the source
                        // needs another out-edge, otherwise both links are null and the call
                        // fails.
                        final Node nextSourceFirst = nextFirst.target();

                        if(ranks[sourceSecond.index()] < 0) {
                            final Edge nextSecond = second.nextOutEdge() == null ? second.prevOutEdge() : second.nextOutEdge();
                            final Node nextSourceSecond = nextSecond.target();
                            // Each edge's target is placed against its neighbour's target;
                            // opposite placements decide at once.
                            final int sourceSideComparison_p = edgeComparator.compare(targetFirst, nextSourceFirst);
                            final int sourceSideSideComparison = edgeComparator.compare(targetSecond, nextSourceSecond);
                            if(sourceSideComparison_p < 0) {
                                if (sourceSideSideComparison > 0) {
                                    return 1;
                                }
                            } else {
                                if (sourceSideSideComparison < 0) {
                                    return -1;
                                }
                            }
                            final int nextComp = edgeComparator.compare(nextSourceSecond, nextSourceFirst);
                            if(nextComp == 0) {
                                final int comp = sourceComparator.compare(nextSecond, nextFirst);
                                if(comp == 0) {
                                    final int comp2 = rankComparator.compare(nextSecond, nextFirst);
                                    if(comp2 == 0) {
                                        // Same final tie-break as the other chain comparators,
                                        // here with source indices: 4 and 1 with a comparison of
                                        // -1 give -3.
                                        return (sourceFirst.index() - sourceSecond.index()) * sourceSideComparison_p;
                                    }
                                    return comp2;
                                }
                                return comp;
                            }
                            return nextComp;
                        }
                        // Only the first source is negative: the second edge is ignored.
                        return edgeComparator.compare(nextSourceFirst, targetFirst);
                    }

                    if(ranks[sourceSecond.index()] < 0) {
                        Edge nextSecond = second.nextOutEdge() == null ? second.prevOutEdge() : second.nextOutEdge();
                        Node nextSourceSecond = nextSecond.target();
                        return edgeComparator.compare(targetSecond, nextSourceSecond);
                    }
                    // Plain case: source positions, then target state, target rank and edge index.
                    int targetSideComparison = edgeComparator.compare(sourceFirst, sourceSecond);
                    if(targetSideComparison == 0) {
                        final int targetEdgeComparison = targetComparator.compare(first, second);
                        if(targetEdgeComparison == 0) {
                            final int stateComp = stateComparator.compare(first, second);
                            if(stateComp == 0) {
                                return first.index() - second.index();
                            }
                            return stateComp;
                        }
                        return targetEdgeComparison;
                    }
                    return targetSideComparison;
                }
                return sourceComparison;
            }
            return sourceSideComparison;
        }
    }

    /**
     * Compares two edges by their targets; a target with a negative layer entry is replaced
     * by the source of a neighbouring in-edge of that target.
     */
    static final class BackwardChainComparator implements Comparator {
        final int[] ranks;
        final Comparator edgeComparator;
        /**
         * Source-end state comparator when built by nodeComparator(true); the first key for edges
         * sharing a target.
         */
        final Comparator sourceComparator;
        /**
         * Source-end rank comparator; the second key for edges sharing a target.
         */
        final Comparator rankComparator;

        /**
         * @param ranks The layer entry of every node of a graph.
         * @param edgeComparator Compares two nodes by their positions within their layers.
         */
        BackwardChainComparator(int[] ranks, Comparator edgeComparator, Comparator sourceComparator,
                    Comparator rankComparator) {
            this.ranks = ranks;
            this.edgeComparator = edgeComparator;
            this.sourceComparator = sourceComparator;
            this.rankComparator = rankComparator;
        }

        public int compare(Object o1, Object o2) {
            final Edge e1 = (Edge) o1;
            final Edge e2 = (Edge) o2;

            final Node target1 = e1.target();
            final Node target2 = e2.target();

            // Edges into the same target are ordered only by source-end state then rank, so two
            // different edges can compare 0.
            if(target1 == target2) {
                int sourceEdgeComparison = sourceComparator.compare(e1, e2);

                if(sourceEdgeComparison == 0) {
                    return rankComparator.compare(e1, e2);
                }
                return sourceEdgeComparison;
            }

            // A negative target entry is replaced by the source of a neighbouring in-edge, the
            // next one or else the previous one; the target needs another in-edge.
            if(ranks[target1.index()] < 0) {
                Edge prevFirst = e1.nextInEdge() == null ? e1.prevInEdge() : e1.nextInEdge();
                Node prevNode1 = prevFirst.source();
                if(ranks[target2.index()] < 0) {
                    Edge prevSecond = e2.nextInEdge() == null ? e2.prevInEdge() : e2.nextInEdge();
                    Node prevNode2 = prevSecond.source();
                    // Each edge's source is placed against its neighbour's source; c1 < 0 with c2
                    // > 0 returns 1, and c1 >= 0 with c2 < 0 returns -1.
                    int c1 = edgeComparator.compare(e1.source(), prevNode1);
                    int c2 = edgeComparator.compare(e2.source(), prevNode2);
                    if(c1 < 0) {
                        if (c2 > 0) {
                            return 1;
                        }
                    } else {
                        if (c2 < 0) {
                            return -1;
                        }
                    }
                    final int nextComp = edgeComparator.compare(prevNode2, prevNode1);
                    if(nextComp == 0) {
                        final int comp = sourceComparator.compare(prevSecond, prevFirst);
                        if(comp == 0) {
                            final int comp2 = rankComparator.compare(prevSecond, prevFirst);
                            if(comp2 == 0) {
                                // Example: target indices 6 and 2 with c1 = -1 give -4, so e1
                                // sorts first.
                                return (target1.index() - target2.index()) * c1;
                            }
                            return comp2;
                        }
                        return comp;
                    }
                    return nextComp;
                }
                // Only e1's target is negative: its neighbour's source is compared with e1's own
                // source, ignoring e2.
                return edgeComparator.compare(prevNode1, e1.source());
            }

            if(ranks[target2.index()] < 0) {
                Edge prevSecond = e2.nextInEdge() == null ? e2.prevInEdge() : e2.nextInEdge();
                Node prevNode2 = prevSecond.source();
                // Only e2's target is negative: e2's source is compared with its neighbour's
                // source, ignoring e1.
                return edgeComparator.compare(e2.source(), prevNode2);
            }
            // Plain case: target positions alone, so targets at the same position in different
            // layers tie.
            return edgeComparator.compare(target1, target2);
        }
    }
}
