/*
 * Inserts new nodes and edges into an existing layered order: it picks a layer and position for
 * each new node, then places the intermediate nodes of routed edges along cheapest paths. insert
 * copies every layer into a working sequence and then runs Dijkstra searches over a shared grid of
 * QueueItems. The grid holds one item per gap between neighbouring nodes, plus items that stand
 * for nodes. Step costs come from updateRow, computeShift and propagateCosts, which count the
 * edges a move would cross. Incrementing stamp lazily resets every grid item, while score and the
 * forward and backward counts survive the reset and can accumulate across searches. All per-call
 * state is set up at the start of insert and cleared in its finally block.
 */
package app.layout.sequence;

import app.graph.queue.IntDijkstraQueue;
import app.graph.util.DataMaps;
import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import y.slotmap.Accessible;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeList;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

class SequenceInserter {

    /**
     * Maps each node in a working sequence to the list cell holding it; written whenever a node is
     * indexed or placed.
     */
    private NodeMap pathMap;
    /**
     * Working copy of each layer's node order; placeNode edits it, and insert writes it back to
     * the layers at the end.
     */
    private NodeList2[] sequences;
    private LayoutGraphAdapter layoutGraph;
    private int layerCount;
    /**
     * Min-priority queue of QueueItems keyed by their cost; processQueue drains it one search at a
     * time.
     */
    private IntDijkstraQueue pathFinder;
    /**
     * Search generation: itemAt resets any grid item whose stamp differs, so incrementing this
     * invalidates the whole grid without touching it.
     */
    private int stamp;
    private LayerGrid sequenceProvider;
    private LayoutDataProvider routeInfo;
    /**
     * Zero-based position of each node within its own layer's sequence, kept in step by placeNode.
     */
    private DataMaps.IntCache indexMap;
    private DataMap listener;

    /**
     * Per layer: slots 0..size are the gaps a node can go into (gap j puts the node at index j),
     * and later slots hold node items made by acquireItem.
     */
    private QueueItem[][] queueItems;

    private GraphOperations edgeRouter;
    /**
     * Set true by insert; when true, items created for an edge carry that edge's port value for
     * their end.
     */
    private boolean incremental;

    public SequenceInserter() {
    }

    
    public void insert(final LayoutGraphAdapter layoutGraph,
            LayerGrid sequenceProvider,
            final LayoutDataProvider routeInfo,
            GraphOperations edgeRouter,
            final List insertInfo,
            DataMap edgeRoutingListener) {
        // The null check on layoutGraph comes after this early return, so an empty request with a
        // null graph does not throw.
        if (insertInfo == null || insertInfo.size() < 1) return;
        if (layoutGraph == null) throw new NullPointerException();

        this.sequenceProvider = sequenceProvider;
        this.listener = edgeRoutingListener;
        this.edgeRouter = edgeRouter;
        this.layoutGraph = layoutGraph;
        // Read before the try block, so sequenceProvider must be non-null here.
        this.layerCount = sequenceProvider.layerCount();
        this.routeInfo = routeInfo;
        this.incremental = true;
        this.pathMap = layoutGraph.createNodeMap();
        final NodeMap idToNodeMap = layoutGraph.createNodeMap();
        // Both backing maps of the index cache are the same node map, which the finally block
        // disposes.
        indexMap = new DataMaps.IntCache(idToNodeMap, idToNodeMap, 0);

        try {
            final NullRouteProvider nrp = new NullRouteProvider();
            // Capacity covers every node plus one extra per layer. NullRouteProvider lets the
            // queue keep its per-item data in QueueItem.payload.
            this.pathFinder = new IntDijkstraQueue(
                    layoutGraph.nodeCount() + layerCount,
                    nrp,
                    nrp);

            this.stamp = 1;

            // Must run after stamp is set, because the items it creates take the current stamp.
            initQueues();

            final Map nodesToInsert = new HashMap();
            int remNodes = 0, remEdges = 0;
            // The first pass registers every node as a key with no edge list yet, so the second
            // pass can tell whether an edge touches an inserted node wherever that node sits in
            // the list.
            for (int i = insertInfo.size(); --i >= 0;) {
                final Object o = insertInfo.get(i);
                if (o instanceof Node) {
                    nodesToInsert.put(o, null);
                    ++remNodes;
                } else if (o instanceof Edge) {
                    ++remEdges;
                }
            }
            final List editEdgeList = new ArrayList(remEdges);
            final List editNodeList = new ArrayList(remNodes);

            for (int i = insertInfo.size(); --i >= 0;) {
                final Object o = insertInfo.get(i);
                if (o instanceof Node) {
                    if (!nodesToInsert.containsKey(o)) {
                        insertAtBest((Node) o, Collections.EMPTY_LIST, 1);
                    } else {
                        editNodeList.add(o);
                    }
                } else if (o instanceof Edge) {
                    final Edge e = (Edge) o;

                    // An edge touching an inserted node joins its source's list if the source is
                    // inserted, otherwise its target's. Example: with u, v and u→v all in the
                    // request, the edge travels only with u.
                    if (nodesToInsert.containsKey(e.source())) {
                        List list = (List) nodesToInsert.get(e.source());
                        if (list == null) {
                            list = new ArrayList();
                            nodesToInsert.put(e.source(), list);
                        }
                        list.add(e);
                    } else if (nodesToInsert.containsKey(e.target())) {
                        List list = (List) nodesToInsert.get(e.target());
                        if (list == null) {
                            list = new ArrayList();
                            nodesToInsert.put(e.target(), list);
                        }
                        list.add(e);
                    } else {
                        // Edges with neither end inserted are routed later, between their existing
                        // ends.
                        editEdgeList.add(e);
                    }
                } else {
                    throw new IllegalArgumentException(
                            "Don't know how to insert " + o + " incrementally!");
                }
            }

            
            // Each node may go to any layer. A node with no attached edges has a null list, which
            // insertInRange handles by appending the node to layer 0.
            for (int i = 0; i < editNodeList.size(); i++) {
                Node node = (Node) editNodeList.get(i);
                insertInRange(node, (List) nodesToInsert.get(node), 0,
                        layerCount - 1);
            }

            // Runs after all nodes are placed, so these searches see the final sequences.
            for (int i = 0; i < editEdgeList.size(); i++) {
                routeEdge((Edge) editEdgeList.get(i));
            }

            // Publishes the working sequences, including placed nodes, back to the layers.
            for (int i = 0; i < sequenceProvider.layerCount(); ++i) {
                sequenceProvider.getLayer(i).setNodes(sequences[i]);
            }

        } finally {
            // Runs on success and on exceptions alike, releasing the node maps and dropping every
            // per-call reference.
            layoutGraph.disposeNodeMap(pathMap);
            layoutGraph.disposeNodeMap(idToNodeMap);
            indexMap = null;
            sequences = null;
            pathFinder = null;
            listener = null;
            this.routeInfo = null;
            this.layoutGraph = null;
            sequenceProvider = null;
            edgeRouter = null;
            indexMap = null;
            pathMap = null;
            queueItems = null;
        }
    }

    private void initQueues() {
        // Each layer gets size*2+2 slots: the first size+1 are gaps and the rest hold node items.
        // Example: a layer of 3 nodes gets 8 slots, gaps 0..3 and node slots 4..7.
        this.sequences = new NodeList2[sequenceProvider.layerCount()];
        this.queueItems = new QueueItem[layerCount][];

        for (int i = 0; i < sequences.length; ++i) {
            sequences[i] = new NodeList2(sequenceProvider.getLayer(i)
                    .getNodes().nodes());
            int k = 0;
            for (ListCell c = sequences[i].firstCell(); c != null; c = c.getNext()) {
                Node n = (Node) c.getValue();
                // Records each node's index and list cell before any counting, because the
                // counting pass reads the indices of opposite nodes.
                indexMap.setInt(n, k++);
                pathMap.setObject(n, c);
            }
        }

        for (int i = 0; i < sequences.length; ++i) {
            queueItems[i] = new QueueItem[sequences[i].size() * 2 + 2];
        }

        for (int layer = 0; layer < sequenceProvider.layerCount(); ++layer) {
            // A node at index k is followed by gap k+1, so index names the gap just after the
            // current node.
            int index = 1;
            int forwardCounts = 0;
            int backwardCounts = 0;
            for (ListCell c = sequences[layer].firstCell(); c != null; c = c
                    .getNext(), ++index) {
                Node n = (Node) c.getValue();
                ListCell cc = routeInfo.getNodeInfo(n).getEdgeList();
                while (cc != null) {
                    Edge e = (Edge) cc.getValue();
                    // Running sums per layer: +1 for a listed edge whose other end has index at or
                    // past the gap, −1 otherwise, split by whether the port is flipped. Example:
                    // A,B,C at 0..2 with an unflipped edge A–C listed at both ends gives backward
                    // count 1 at gaps 1 and 2, then 0 after C.
                    int pos = indexMap.getInt( e.opposite( n ) );
                    if (routeInfo.getPortInfo(e).isFlipped()) {
                        if (pos >= index) {
                            ++forwardCounts;
                        } else {
                            --forwardCounts;
                        }
                    } else {
                        if (pos >= index) {
                            ++backwardCounts;
                        } else {
                            --backwardCounts;
                        }
                    }

                    cc = cc.getNext();
                }
                // Only positive sums are written. Other gaps keep their current counts, which are
                // 0 on freshly created items.
                if (forwardCounts > 0 || backwardCounts > 0) {
                    QueueItem qi = itemAt(layer, index);
                    qi.forwardCount = forwardCounts;
                    qi.backwardCount = backwardCounts;
                }
            }
        }

    }

    private void countEdge(int layer, Edge e) {
        int si = indexMap.getInt( e.source() );
        int ti = indexMap.getInt( e.target() );
        int min, max;
        if (si < ti) {
            min = si + 1;
            max = ti;
        } else {
            min = ti + 1;
            max = si;
        }
        if (routeInfo.getPortInfo(e).isFlipped()) {
            for (int i = min; i <= max; ++i) {
                ++itemAt(layer, i).forwardCount;
            }
        } else {
            for (int i = min; i <= max; ++i) {
                ++itemAt(layer, i).backwardCount;
            }
        }

    }

    /**
     * Relaxes the gaps of the item's own row sideways. Moving past nodes costs the smaller of
     * their summed in-degrees and summed out-degrees. Example: passing nodes with (in,out) of
     * (2,1) and (0,3) gives uc=2, wc=4 and adds 2.
     */
    private void propagateCosts(QueueItem item) {
        int s = item.layer;
        int smin = 0;
        int smax = sequences[s].size();

        int emin;
        int emax;
        if (item.node == null) {
            emin = item.position;
            emax = item.position + 1;
        } else {
            emin = item.position;
            emax = item.position + 1;
        }

        int uc = 0, wc = 0;

        // The walk starts at the cell with index position, so position must index an existing node
        // of the row.
        ListCell c = sequences[s].firstCell();
        for (int i = 0; i < emin; ++i)
            c = c.getNext();
        for (int j = emin; j >= smin; --j) {
            QueueItem preQi = itemAt(item.layer, j);
            Node v = (Node) c.getValue();

            if (v != item.node) {
                uc += v.inDegree();
                wc += v.outDegree();
            }
            // Gap j is charged for node j and every node between it and the item; the item's own
            // node adds nothing.
            relax(item, preQi, item.cost + Math.min(uc, wc));
            c = c.getPrev();
        }

        uc = wc = 0;

        c = sequences[item.layer].firstCell();
        for (int i = 0; i < emax - 1; ++i)
            c = c.getNext();
        // The rightward walk charges gap j for node j−1 and the nodes before it back to position,
        // ending with gap size.
        for (int j = emax; j <= smax; ++j) {
            QueueItem preQi = itemAt(item.layer, j);
            Node v = (Node) c.getValue();
            if (v != item.node) {
                uc += v.inDegree();
                wc += v.outDegree();
            }

            relax(item, preQi, item.cost + Math.min(uc, wc));
            c = c.getNext();
        }

    }

    /**
     * Chooses the gap in one layer with the lowest summed path cost to the node's edge ends, then
     * commits the node there.
     */
    private void insertAtBest(Node node, List edgeSet, int layer) {
        int posBest = 0;

        // With more edges than gaps, one search runs from each gap; otherwise one runs from each
        // edge end. Example: a layer of 2 nodes has 3 gaps, so 4 edges take this branch and 3 do
        // not.
        if (sequences[layer].size() + 1 < edgeSet.size()) {
            int bestScore = Integer.MAX_VALUE;
            posBest = -1;
            for (int i = 0; i < sequences[layer].size() + 1; ++i) {
                ++stamp;

                List qis = new ArrayList(edgeSet.size());
                for (Iterator it = edgeSet.iterator(); it.hasNext();) {
                    Edge e = (Edge) it.next();
                    qis.add(acquireItem(e, e.opposite( node )));
                }

                // Seeds the candidate gap at cost 0. The search stops once every edge end, each a
                // terminal node item, has been dequeued, and their costs are then summed.
                queueItem(itemAt(layer, i), 0);
                processQueue(edgeSet.size());

                int cost = 0;
                for (Iterator it = qis.iterator(); it.hasNext();) {
                    QueueItem dqi = (QueueItem) it.next();
                    cost += dqi.cost;
                }
                // Strict comparison keeps the lowest gap index on ties.
                if (cost < bestScore) {
                    bestScore = cost;
                    posBest = i;
                }
            }
        } else {
            ++stamp;
            for (int i = 0; i < sequences[layer].size() + 1; ++i) {
                QueueItem fqi = itemAt(layer, i);
                // Gaps end the search but do not expand further; score is zeroed once here and
                // then accumulates over the edges.
                fqi.flags = QueueItem.SKIP | QueueItem.TERMINAL;
                fqi.score = 0;
            }

            for (Iterator it = edgeSet.iterator(); it.hasNext();) {
                Edge e = (Edge) it.next();
                QueueItem qi = createItem(e, e.opposite( node ));
                // Points the search from the edge end toward the target layer: BEFORE steps to
                // layer−1 when the end is deeper.
                qi.flags = (layer < qi.layer ? QueueItem.BEFORE : QueueItem.AFTER);
                queueItem(qi, 0);
                // Waits until every gap of the layer has been dequeued, so each gap has a final
                // cost.
                processQueue(sequences[layer].size() + 1);

                for (int i = 0; i < sequences[layer].size() + 1; ++i) {
                    QueueItem rpI = itemAt(layer, i);
                    // score is not cleared by reset, so it keeps the running sum over edges.
                    rpI.score += rpI.cost;
                }
                // The new stamp resets cost, parent and flags of the gaps, so the terminal flags
                // must be set again before the next edge.
                ++stamp;
                for (int i = 0; i < sequences[layer].size() + 1; ++i) {
                    QueueItem fqi = itemAt(layer, i);
                    fqi.flags = QueueItem.SKIP | QueueItem.TERMINAL;
                }
            }

            // Starts from gap 0 and scans the rest; strict comparison keeps the lowest index on
            // ties.
            int best = itemAt(layer, posBest).score;
            for (int i = 1; i < sequences[layer].size() + 1; ++i) {
                QueueItem dqi = itemAt(layer, i);
                if (dqi.score < best) {
                    best = dqi.score;
                    posBest = i;
                }
            }
        }

        commitInsertion(node, layer, posBest, edgeSet);
    }

    /**
     * Picks a layer in minLayer..maxLayer and a gap in it for a node by scoring every gap of the
     * range, then commits the best.
     */
    private void insertInRange(final Node node, final List edgeSet, int minLayer,
            int maxLayer) {
        // A node without edges is appended to the end of minLayer; a position past the end makes
        // placeNode append.
        if (edgeSet == null || edgeSet.size() < 1) {
            layoutGraph.removeNode( node );
            placeNode( node, minLayer, sequences[minLayer].size() + 1 );
            return;
        }
        if (minLayer == maxLayer) {
            insertAtBest(node, edgeSet, minLayer);
            return;
        }

        // Swaps reversed bounds, so callers may pass the two layers in either order.
        if (minLayer > maxLayer) {
            insertInRange(node, edgeSet, maxLayer, minLayer);
            return;
        }

        int peakIndex = 0;
        int rangeSize = 0;

        for (int i = minLayer; i <= maxLayer; ++i) {
            peakIndex = Math.max(peakIndex, sequences[i].size() + 1);
            // rangeSize is the total number of gaps in the range, which is the number of terminals
            // each search must reach.
            rangeSize += sequences[i].size() + 1;
            for (int j = 0; j < sequences[i].size() + 1; ++j) {
                QueueItem fqi = itemAt(i, j);
                fqi.score = 0;
            }
        }

        // Nested weights keep each cost class ahead of the cheaper ones. Example: 2 edges over 3
        // layers give cn=3, crange=3, ce=9, cde=81 and ca=729.
        int cn = edgeSet.size() + 1;
        int crange = maxLayer - minLayer + 1;
        int ce = 1 * cn * crange;
        int cde = ce * cn * crange;
        int ca = crange * cn * cde;

        ++stamp;
        int[] fillCosts = new int[maxLayer - minLayer + 1];
        for (Iterator it = edgeSet.iterator(); it.hasNext();) {
            Edge edge = (Edge) it.next();
            Node opp = edge.opposite( node );
            final int layer = routeInfo.getNodeInfo(opp).getDepth();
            final boolean isSource = (opp == edge.source());
            // portRoof is the layer just past the edge end on the side the edge direction expects,
            // clamped to one outside the range.
            int portRoof = isSource ? layer + 1 : layer - 1;
            if (portRoof < minLayer) {
                portRoof = minLayer - 1;
            } else if (portRoof > maxLayer) {
                portRoof = maxLayer + 1;
            }

            // Per layer: the end's own layer costs ce, the expected side costs the distance, and
            // the wrong side costs cde plus the distance. Example (cde=81): a source at depth 3 in
            // range 1..3 gives portRoof 4, so layer 1 costs 84, layer 2 costs 83 and layer 3 costs
            // 9.
            for (int j = minLayer; j <= maxLayer; ++j) {
                int distance = j - portRoof;

                if (j == layer) {
                    fillCosts[j - minLayer] += ce;
                } else if (distance < 0) {
                    if (isSource) {
                        fillCosts[j - minLayer] -= distance - cde;
                    } else {
                        fillCosts[j - minLayer] -= distance * 1;
                    }
                } else if (distance > 0) {
                    if (isSource) {
                        fillCosts[j - minLayer] += distance * 1;
                    } else {
                        fillCosts[j - minLayer] += distance + cde;
                    }
                }
            }
        }


        for (Iterator it = edgeSet.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            QueueItem qi = createItem( e, e.opposite( node ) );

            final int origin = qi.layer;

            // Gaps spread away from the origin layer and all are terminals. Origin-layer gaps and
            // the far boundary layers do not expand.
            for (int li = minLayer; li <= maxLayer; ++li) {
                int direction = 0;
                if (li == minLayer && origin >= minLayer
                        || li == maxLayer && origin <= maxLayer) {
                    direction = QueueItem.SKIP;
                }
                direction |= (li > origin ? QueueItem.TERMINAL | QueueItem.AFTER
                        : li < origin ? QueueItem.TERMINAL | QueueItem.BEFORE
                        : QueueItem.TERMINAL | QueueItem.SKIP);
                for (int j = 0; j < sequences[li].size() + 1; ++j) {
                    QueueItem fqi = itemAt(li, j);
                    fqi.flags = (byte) direction;
                }
            }
            // An end outside the range searches into it; an end inside searches up, down and
            // sideways.
            if (origin < minLayer) {
                qi.flags = QueueItem.AFTER;
            } else if (origin > maxLayer) {
                qi.flags = QueueItem.BEFORE;
            } else {
                qi.flags = QueueItem.ANY;
            }

            queueItem(qi, 0);
            processQueue(rangeSize);

            for (int li = minLayer; li <= maxLayer; ++li) {
                for (int j = 0; j < sequences[li].size() + 1; ++j) {
                    QueueItem fqi = itemAt(li, j);

                    // An unreachable gap keeps score at Integer.MAX_VALUE for every later edge.
                    if (fqi.cost == Integer.MAX_VALUE) {
                        fqi.score = Integer.MAX_VALUE;
                        continue;
                    }
                    if (fqi.score == Integer.MAX_VALUE) {
                        continue;
                    }
                    // In the origin layer, gaps beside the edge end (position and position+1) add
                    // nothing, and the others add their distance. Example: end at 2 and gap 5 add
                    // 2.
                    if (fqi.layer == origin) {
                        if (fqi.position < qi.position) {
                            fqi.score += qi.position - fqi.position;
                        } else if (fqi.position > qi.position + 1) {
                            fqi.score += fqi.position - (qi.position + 1);
                        }
                    }

                    // Path cost carries the largest weight, so it outranks distance and fill
                    // costs.
                    fqi.score += fqi.cost * ca;
                }
            }

            ++stamp;
        }

        int bestIndex = Integer.MAX_VALUE;
        int bestI = 0;
        int bestJ = 0;
        for (int i = minLayer; i <= maxLayer; ++i) {
            for (int j = 0; j < sequences[i].size() + 1; ++j) {
                QueueItem fqi = itemAt(i, j);
                if (fqi.score < Integer.MAX_VALUE) {
                    // Each layer's fill cost is added once, after all edges are scored; ties keep
                    // the first gap in layer-then-position order.
                    fqi.score += fillCosts[i - minLayer];
                    if (fqi.score < bestIndex) {
                        bestIndex = fqi.score;
                        bestI = j;
                        bestJ = i;
                    }
                }
            }
        }

        // bestJ holds the layer and bestI the gap.
        commitInsertion(node, bestJ, bestI, edgeSet);
    }

    /**
     * Places node best on layer i at index j, searches from it to the ends of its edges in other
     * layers, and places the intermediate nodes of those routes.
     */
    private void commitInsertion(Node best, int i, int j, List edges) {
        layoutGraph.removeNode( best );
        sequenceProvider.getLayer(i).add( best );
        placeNode(best, i, j);

        final Map ports = new HashMap();
        ++stamp;
        // The root item reads its layer from routeInfo's depth, so the search starts from the row
        // with that depth.
        QueueItem bestQi = createItem(null, best);
        queueItem(bestQi, 0);
        // BOTH makes the root expand into the rows above and below it.
        bestQi.flags = QueueItem.BOTH;
        int portCount = 0;
        for (Iterator it = edges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            Node opp = e.opposite( best );
            // Edge ends on the node's own layer get no search and later receive a null candidate
            // list.
            if (routeInfo.getNodeInfo(opp).getDepth() == i) {
                continue;
            }
            final QueueItem qi = acquireItem(e, opp);
            ++portCount;
            // Edges sharing an end node share one map entry, the later item replacing the earlier
            // one.
            ports.put(opp, qi);
        }
        if (portCount > 0) {
            processQueue(portCount);
        }

        // Sorting fixes the order in which the routes are applied.
        final NodeComparator cmp = new NodeComparator(best, i, ports);
        Collections.sort(edges, cmp);

        for (Iterator it = edges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            final QueueItem port = (QueueItem) ports.get(e.opposite( best ));
            if (port != null) {
                applyRoute(e, createCandidates(port));
            } else {
                applyRoute(e, (CandidateList) null);
            }
        }
    }

    /**
     * Routes an edge whose ends are both already placed, searching only across layer gaps greater
     * than one.
     */
    private void routeEdge(Edge edge) {
        Object payload = this.listener.getObject( edge );
        if (!layoutGraph.contains(edge.source()) ||
                !layoutGraph.contains(edge.target())) {
            return;
        }
        final Node src = edge.source();
        final Node trt = edge.target();

        // Example: a source at depth 1 and a target at depth 4 give 3, so the search runs from the
        // source down to the target.
        int portDelta = this.routeInfo.getNodeInfo(trt).getDepth()
                - this.routeInfo.getNodeInfo(src).getDepth();
        if (portDelta > 1) {
            final CandidateList cl = routeBetween(edge, src, trt);
            applyRoute(edge, cl);
        } else {
            if (portDelta == 1) {
                edgeRouter.routeOf(edge);
            } else if (portDelta == 0) {
                edgeRouter.routeOf(edge);
            } else if (portDelta == -1) {
                edgeRouter.routeOf(edge);
            } else if (portDelta < 0) {
                final CandidateList cl = routeBetween(edge, trt, src);
                applyRoute(edge, cl);
            }
        }
    }

    /**
     * Places the intermediate nodes of the edge router's route at the searched gaps.
     */
    private void applyRoute(Edge edge, CandidateList cl) {
        EdgeList edgeList = edgeRouter.routeOf(edge);
        if (edgeList == null || cl == null) return;
        ListCell nc = cl.lastCell();
        ListCell m = edgeList.lastCell();
        // Walks the route from its last edge back to the second, placing each edge's source at the
        // matching candidate taken from the list's end. The list needs at least one candidate per
        // edge after the first.
        while (m != edgeList.firstCell()) {
            Node vertex = ((Edge) m.getValue()).source();
            QueueItem qi = (QueueItem) nc.getValue();

            placeNode(vertex, qi.layer, qi.position);
            m = m.getPrev();
            nc = nc.getPrev();
        }
    }

    private CandidateList routeToPort(Edge edge, Node port, int r) {
        ++stamp;

        QueueItem qi = createItem(edge, port);
        queueItem(qi, 0);

        for (int j = 0; j < sequences[r].size() + 1; ++j) {
            QueueItem dqi = itemAt(r, j);
            dqi.flags = QueueItem.SKIP | QueueItem.TERMINAL;
        }
        qi.flags = qi.layer < r ? QueueItem.AFTER : QueueItem.BEFORE;

        final QueueItem reached = processQueue(1);
        return createCandidates(reached);
    }

    public Object findNode(int i) {
        return null;
    }

    public Object findLayer(int i) {
        return null;
    }

    public Object findSlot(int i, int j) {
        return null;
    }

    public Object findFirst() {
        return null;
    }

    public Object findNext() {
        return null;
    }

    private void visitNode(Node n) {
    }


    /**
     * Inserts node into layer re at index pos, or appends it when pos is at or past the end,
     * shifting the indices of later nodes.
     */
    private void placeNode(final Node node, final int re, final int pos) {
        final CandidateList sequence = sequences[re];
        final int lcs = sequence.size();

        // placeNode may touch slot size+1, so the row is grown first.
        if (queueItems[re].length < sequence.size() + 2) {
            growRow(re, sequence.size() + 2);
        }
        QueueItem[] queueItemRow = queueItems[re];
        if (pos >= lcs) {
            pathMap.setObject(node, sequence.add(node));
            indexMap.setInt(node, lcs);
        } else {
            ListCell c = sequence.lastCell();
            int l = lcs;
            // From the right end down to pos, each node's index is raised by one and the counts of
            // gap l−1 are copied to gap l; gap pos keeps its own. Example: [A,B,C] with pos 1
            // moves C to 3 and B to 2.
            while (pos < l) {
                indexMap.setInt( c.getValue(), l );
                if (l > 0 && queueItemRow[l - 1] != null) {
                    QueueItem src = queueItemRow[l - 1];
                    QueueItem dest = itemAt(re, l);
                    dest.forwardCount = src.forwardCount;
                    dest.backwardCount = src.backwardCount;
                }
                --l;
                c = c.getPrev();
            }
            // c is now the cell before pos, or null when pos is 0.
            if (c == null) {
                pathMap.setObject(node, sequence.addFirst(node));
            } else {
                pathMap.setObject(node, sequence.insertBefore(node, c.getNext()));
            }
            indexMap.setInt( node, pos );
        }
    }

    /**
     * Returns the gap item at a slot, creating it on first use or resetting it when its stamp is
     * stale; layer, counts and score survive.
     */
    private QueueItem itemAt(int skn, int pos) {
        QueueItem qi = queueItems[skn][pos];
        if (qi == null) {
            qi = new QueueItem();
            qi.reset();
            qi.layer = skn;
            qi.position = pos;
            qi.stamp = stamp;
            queueItems[skn][pos] = qi;
        } else if (qi.stamp != stamp) {
            qi.reset();
            qi.position = pos;
            qi.stamp = stamp;
        }
        return qi;
    }

    /**
     * Makes a fresh item that is not stored in the grid, at the node's current index and its
     * routeInfo depth.
     */
    private QueueItem createItem(final Edge edge, final Node node) {
        final QueueItem qi = new QueueItem();
        qi.reset();
        qi.node = node;

        qi.position = indexMap.getInt( node );
        qi.layer = routeInfo.getNodeInfo(node).getDepth();
        qi.stamp = stamp;
        if (edge != null && incremental) {
            qi.port = edge.source() == node ? routeInfo.getPortInfo(edge)
                    .getSourceValue() : routeInfo.getPortInfo(edge).getTargetValue();
        }
        return qi;
    }

    // Items past the row's slots stand for nodes of that row; unused ones of an older stamp are reused.
    private QueueItem acquireItem(final Edge edge, final Node node) {
        final int layer = routeInfo.getNodeInfo(node).getDepth();
        int index = sequences[layer].size() + 1;
        QueueItem[] queueItemRow = this.queueItems[layer];
        // Skips node items that already belong to this search, so items acquired under one stamp
        // sit contiguously from slot size+1, where updateRow finds them.
        while (index < queueItemRow.length && queueItemRow[index] != null
                && queueItemRow[index].stamp == stamp) {
            ++index;
        }
        if (index < queueItemRow.length && queueItemRow[index] != null) {
            final QueueItem qi = queueItemRow[index];
            qi.reset();
            qi.node = node;
            qi.stamp = stamp;
            qi.layer = layer;
            qi.position = indexMap.getInt( node );
            qi.cost = Integer.MAX_VALUE;
            // Node items end the search when dequeued and start unreached.
            qi.flags = QueueItem.SKIP | QueueItem.TERMINAL;
            if (edge != null && incremental) {
                qi.port = edge.source() == node ? routeInfo.getPortInfo(edge)
                        .getSourceValue() : routeInfo.getPortInfo(edge).getTargetValue();
            }
            return qi;
        }
        final QueueItem qi = createItem(null, node);
        qi.stamp = stamp;
        qi.cost = Integer.MAX_VALUE;
        qi.flags = QueueItem.SKIP | QueueItem.TERMINAL;
        // Grows the row to twice index+3 slots so that index fits.
        if (index >= queueItemRow.length) {
            growRow(layer, index + 3);
        }
        this.queueItems[layer][index] = qi;
        if (edge != null && incremental) {
            qi.port = edge.source() == node ? routeInfo.getPortInfo(edge)
                    .getSourceValue() : routeInfo.getPortInfo(edge).getTargetValue();
        }
        return qi;
    }

    /**
     * The new row is twice l long; callers pass an l whose double is at least the current length.
     */
    private void growRow(int skn, int l) {
        QueueItem[] large = new QueueItem[l * 2];
        System.arraycopy(queueItems[skn], 0, large, 0, queueItems[skn].length);
        queueItems[skn] = large;
    }


    /**
     * Builds the gap items on the path ending at qi, excluding the search root, and excluding qi
     * unless it is a gap. qi.parent must be set.
     */
    private CandidateList createCandidates(QueueItem qi) {
        boolean forward = qi.layer > qi.parent.layer;
        final CandidateList cl = new CandidateList();
        if (qi.node == null) {
            if (qi.stamp != stamp) {
                throw new IllegalStateException();
            }
            if (forward) {
                // addFirst on the way down and add on the way up both leave the list running from
                // lower to higher layer when every step changes layer the same way.
                cl.addFirst(qi);
            } else {
                cl.add(qi);
            }
        }

        QueueItem next = qi.parent;
        while (next != null && next.parent != null) {
            // Each step must be a gap item from the current search; anything else throws
            // IllegalStateException.
            if (next.stamp != stamp) {
                throw new IllegalStateException();
            }
            if (next.node != null) {
                throw new IllegalStateException();
            }

            if (forward) {
                cl.addFirst(next);
            } else {
                cl.add(next);
            }
            next = next.parent;

            if (next.stamp != stamp) {
                throw new IllegalStateException();
            }
        }
        return cl;
    }


    /**
     * Searches from src to trt and returns the gaps on the cheapest path between them.
     */
    private CandidateList routeBetween(Edge e, Node src, Node trt) {
        ++stamp;

        QueueItem qi = createItem(e, src);
        QueueItem qt = acquireItem(e, trt);

        final int layerIndex = qt.layer;
        // Gaps in trt's layer do not expand, and trt's node item is the only terminal the search
        // waits for.
        for (int j = 0; j < sequences[layerIndex].size() + 1; ++j) {
            QueueItem dqi = itemAt(layerIndex, j);
            dqi.flags = QueueItem.SKIP;
        }

        qi.flags = layerIndex < qi.layer ? QueueItem.BEFORE : QueueItem.AFTER;

        queueItem(qi, 0);
        processQueue(1);

        return createCandidates(qt);
    }

    /**
     * Orders an inserted node's edges: routed edges to layers above the node, then those below,
     * then edges with no route; within a side, paths are compared layer by layer outward from the
     * node.
     */
    final class NodeComparator implements Comparator {

        private final Map cache = new HashMap();

        private final Map pMap;
        private final int side;
        private final Node node;

        NodeComparator(final Node node, int side, final Map pMap) {
            this.pMap = pMap;
            this.side = side;
            this.node = node;
        }

        public int compare(Object o, Object o1) {
            Edge edge = (Edge) o;
            Edge edge1 = (Edge) o1;

            // Edge ends are looked up by node, the same key commitInsertion used.
            final QueueItem left = (QueueItem) this.pMap.get( edge.opposite( this.node ) );
            final QueueItem right = (QueueItem) this.pMap.get( edge1.opposite( this.node ) );

            if (left == null) {
                if (right == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (right == null) {
                return -1;
            }
            boolean leftSide = left.layer < side;
            int result = 0;
            if ((right.layer < side) != leftSide) {
                // Ends above the node's layer come first.
                result = leftSide ? -1 : 1;
            } else {
                // Paths are computed once per edge and cached for later comparisons.
                int[] leftPath = (int[]) cache.get(edge);
                if (leftPath == null) {
                    cache.put( edge, leftPath = pathOf( edge ) );
                }
                int[] rightPath = (int[]) cache.get(edge1);
                if (rightPath == null) {
                    cache.put( edge1, rightPath = pathOf( edge1 ) );
                }

                int idx = 0;
                while (idx < leftPath.length && idx < rightPath.length
                        && leftPath[idx] == rightPath[idx]) {
                    idx++;
                }
                if (idx < leftPath.length) {
                    if (idx < rightPath.length) {
                        // Larger positions sort first. Example: paths [3,1] and [2,4] give 2−3 =
                        // −1, so the first edge comes first.
                        result = rightPath[idx] - leftPath[idx];
                    } else {
                        result = 1;
                    }
                } else {
                    if (idx < rightPath.length) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
            }
            return result;
        }

        /**
         * Returns the gap positions of an edge's route, index 0 being the layer next to the
         * inserted node. The array length is the layer distance, which must match the number of
         * non-root steps on the path.
         */
        private final int[] pathOf(Edge e) {
            Node opp = e.opposite( this.node );
            int[] pos = new int[Math.abs(SequenceInserter.this.routeInfo
                    .getNodeInfo(this.node).getDepth()
                    - SequenceInserter.this.routeInfo.getNodeInfo(opp)
                            .getDepth())];
            QueueItem qi = (QueueItem) pMap.get(e.opposite( this.node ));
            int l = pos.length - 1;
            while (qi.parent != null) {
                pos[l] = qi.position;
                qi = qi.parent;
                --l;
            }
            return pos;
        }

    }

    private final boolean isEmpty() {
        return pathFinder.isEmpty();
    }

    private final boolean isQueued(QueueItem qi) {
        return pathFinder.contains(qi);
    }

    /**
     * Enqueuing also stamps the item and sets its cost, so cost and queue key start equal.
     */
    private final QueueItem queueItem(QueueItem qi, int initialRank) {
        pathFinder.enqueue(qi, initialRank);
        qi.stamp = stamp;
        qi.state = QueueItem.IN;
        qi.cost = initialRank;
        return qi;
    }
    private final QueueItem decreaseCost(QueueItem qi, int key) {
        qi.cost = key;
        pathFinder.decreaseKey(qi, key);
        return qi;
    }

    private final QueueItem dequeue() {
        final QueueItem result = (QueueItem) pathFinder.dequeue();
        result.state = QueueItem.OUT;
        return result;
    }

    /**
     * Runs Dijkstra until ixt terminal items have been dequeued, then clears the queue and returns
     * the last terminal.
     */
    private QueueItem processQueue(int ixt) {
        while (!isEmpty()) {
            final QueueItem bestQi = dequeue();

            // Terminals count before the skip check, so a terminal with SKIP still counts toward
            // ixt.
            if ((bestQi.flags & QueueItem.TERMINAL) == QueueItem.TERMINAL) {
                --ixt;

                if (ixt <= 0) {
                    this.pathFinder.clear();
                    return bestQi;
                }
            }

            // SKIP items keep their final cost but do not relax their neighbours.
            if ((bestQi.flags & QueueItem.SKIP) == QueueItem.SKIP) {
                continue;
            }

            if ((bestQi.flags & QueueItem.SIDEWAYS) == QueueItem.SIDEWAYS) {
                propagateCosts(bestQi);
            }

            if ((bestQi.flags & QueueItem.AFTER) == QueueItem.AFTER) {
                updateRow(bestQi, bestQi.layer + 1);
            }

            if ((bestQi.flags & QueueItem.BEFORE) == QueueItem.BEFORE) {
                updateRow(bestQi, bestQi.layer - 1);
            }
        }

        // Draining the queue before reaching ixt terminals throws IllegalStateException; a queue
        // drained with none left to reach returns null.
        if (ixt > 0) {
            throw new IllegalStateException("Could not find route to " + ixt + " items!");
        }

        return null;
    }

    /**
     * Costs the step from qU to node item qV in the neighbouring row: it counts the neighbour-row
     * edges a line from qU to qV's node would cross, plus qU's count for that direction.
     */
    private int computeShift(final QueueItem qU, final QueueItem qV) {
        final boolean forward = qV.layer < qU.layer;
        int delta = 0;


        int leftIndex = qU.position;
        int iDegree = 0;

        // nodes in front of qV's node
        ListCell pred;
        // The walk stops at qV's node, so that node must be in qV's row.
        for (pred = sequences[qV.layer].firstCell(); pred.getValue() != qV.node; pred = pred.getNext()) {
            if (forward) {
                for (Edge otherEdge = ((Node) pred.getValue()).firstOutEdge(); otherEdge != null; otherEdge = otherEdge
                        .nextOutEdge()) {
                    int floatingPosition = indexMap.getInt(otherEdge.target());
                    // An edge from a node before qV's node whose far end lies left of qU crosses,
                    // so it adds to delta and lowers iDegree.
                    if (floatingPosition < leftIndex) {
                        ++delta;
                        --iDegree;
                    } else {
                        ++iDegree;
                    }
                }
            } else {
                for (Edge otherEdge = ((Node) pred.getValue()).firstInEdge(); otherEdge != null; otherEdge = otherEdge
                        .nextInEdge()) {
                    int floatingPosition = indexMap.getInt(otherEdge.source());
                    if (floatingPosition < leftIndex) {
                        ++delta;
                        --iDegree;
                    } else {
                        ++iDegree;
                    }
                }
            }
        }

        if (incremental) {
            if (forward) {
                for (Edge otherEdge = ((Node) pred.getValue()).firstOutEdge(); otherEdge != null; otherEdge = otherEdge
                        .nextOutEdge()) {
                    if (scoreEdgePort(otherEdge.source(), otherEdge, qU.position,
                            qV.port) != 0) {
                        ++delta;
                    }
                }
            } else {
                for (Edge otherEdge = ((Node) pred.getValue()).firstInEdge(); otherEdge != null; otherEdge = otherEdge
                        .nextInEdge()) {
                    if (scoreEdgePort(otherEdge.target(), otherEdge, qU.position,
                            qV.port) != 0) {
                        ++delta;
                    }
                }
            }
        }

        // nodes behind qV's node
        for (ListCell succ = pred.getNext(); succ != null; succ = succ.getNext()) {
            if (forward) {
                for (Edge otherEdge = ((Node) succ.getValue()).firstOutEdge(); otherEdge != null; otherEdge = otherEdge
                        .nextOutEdge()) {
                    if (indexMap.getInt(otherEdge.target()) < leftIndex) {
                        ++delta;
                    }
                }
            } else {
                for (Edge otherEdge = ((Node) succ.getValue()).firstInEdge(); otherEdge != null; otherEdge = otherEdge
                        .nextInEdge()) {
                    if (indexMap.getInt(otherEdge.source()) < leftIndex) {
                        ++delta;
                    }
                }
            }
        }


        // Example: with leftIndex 3, earlier nodes reaching indices 0 and 5 plus a later node
        // reaching 1 give delta 2, iDegree 0 and a result of 2 plus the count.
        if (forward) {
            return delta + iDegree + qU.forwardCount;
        } else {
            return delta + iDegree + qU.backwardCount;
        }
    }

    private int scoreEdgePort(Node node, Edge e, int index, NumericValue port0) {
        final NumericValue port1;

        final boolean forward = node == e.source();
        final Node floatingNode = forward ? e.target() : e.source();
        final int floatingPosition = indexMap.getInt(floatingNode);
        int distance;
        if (index == floatingPosition) {
            distance = -1;
        } else {
            distance = index - floatingPosition;
        }

        port1 = forward ? this.routeInfo.getPortInfo(e).getSourceValue()
                : this.routeInfo.getPortInfo(e).getTargetValue();
        // the ports themselves are not compared
        final int result = 0;

        if (result != 0) {
            if (result > 0) {
                return distance > 0 ? 0 : -1;
            }
            return distance < 0 ? 0 : 1;
        }
        return 0;
    }


    /**
     * Relaxes every gap and every current node item of the neighbouring row from qU. Rows outside
     * 0..layerCount−1 are ignored.
     */
    private void updateRow(QueueItem qU, int advancingLayer) {
        if (advancingLayer < 0 || advancingLayer >= queueItems.length) {
            return;
        }
        final boolean forward = advancingLayer < qU.layer;

        final QueueItem[] queueItemRow = queueItems[advancingLayer];
        final int lcs = sequences[advancingLayer].size();
        int l = 0;
        QueueItem qi;

        qi = itemAt(advancingLayer, l);
        qi.rowCost = 0;

        l += 1;
        int additionalCosts = 0;
        int degree = 0;

        final int x = qU.position;
        ListCell c = sequences[advancingLayer].firstCell();
        // Gap l gets the signed degree of the nodes before it; adding the total count of
        // left-going edges then yields the number of edges a step from qU's position into gap l
        // would cross. Example: A→0 and B→4 with x=2 give gaps 0, 1, 2 costs 1, 0, 1.
        while (c != null) {
            if (forward) {
                for (Edge edge = ((Node) c.getValue()).firstOutEdge(); edge != null; edge = edge
                        .nextOutEdge()) {
                    final int npos = indexMap.getInt( edge.target() );
                    final int delta = npos - x;
                    if (delta < 0) {
                        ++additionalCosts;
                        --degree;
                    } else if (delta <= 0 && qU.node != null) {
                        if (incremental) {
                            int deflicay = 0;
                            if (deflicay < 0) {
                                ++additionalCosts;
                                --degree;
                            } else if (deflicay > 0) {
                                ++degree;
                            }
                        }
                    } else {
                        // When the far end sits at x and qU is a gap item, the edge counts as
                        // going right.
                        ++degree;
                    }
                }
            } else {
                for (Edge edge = ((Node) c.getValue()).firstInEdge(); edge != null; edge = edge
                        .nextInEdge()) {
                    final int npos = indexMap.getInt( edge.source() );
                    final int delta = npos - x;
                    if (delta < 0) {
                        ++additionalCosts;
                        --degree;
                    } else if (delta <= 0 && qU.node != null) {
                        if (incremental) {
                            int deflicay = 0;
                            if (deflicay < 0) {
                                ++additionalCosts;
                                --degree;
                            } else if (deflicay > 0) {
                                ++degree;
                            }
                        }
                    } else {
                        ++degree;
                    }
                }
            }



            qi = this.itemAt(advancingLayer, l);
            qi.rowCost = degree;
            c = c.getNext();
            ++l;
        }

        for (l = 0; l < lcs + 1; ++l) {
            qi = itemAt(advancingLayer, l);
            qi.rowCost += additionalCosts;

            if (forward) {
                // Each step also pays qU's own through-count in the travel direction and the gap's
                // count in the opposite direction.
                relax(qU, qi,
                        qi.rowCost + qU.cost + qU.forwardCount
                                + qi.backwardCount);
            } else {
                relax(qU, qi,
                        qi.rowCost + qU.cost + qU.backwardCount
                                + qi.forwardCount);
            }
        }

        // Node items sit from slot lcs+1 up to the first empty or stale slot.
        for (int j = lcs + 1; j < queueItemRow.length
                && queueItemRow[j] != null && queueItemRow[j].stamp == stamp; ++j) {
            qi = queueItemRow[j];
            int ccount = computeShift(qU, qi);
            relax(qU, qi, qU.cost + ccount);
        }
    }

    private void relax(QueueItem parent, QueueItem item, int rdelta) {
        // A queued item improves only on a strictly lower cost; an unqueued item is enqueued; a
        // dequeued (OUT) item is final and left untouched.
        if (isQueued(item)) {
            if (rdelta < item.cost) {
                decreaseCost(item, rdelta);
                item.parent = parent;
            }
        } else if (item.state != QueueItem.OUT) {
            queueItem(item, rdelta);

            // an undirected item takes the direction in which it was reached
            if ((item.flags & QueueItem.BOTH) == QueueItem.BOTH) {
                item.flags &= ~QueueItem.BOTH;

                // Example: an item on layer 3 reached from layer 2 gets delta 1 and keeps AFTER;
                // reached from its own layer, it takes its parent's direction bits.
                final int delta = item.layer - parent.layer;
                item.flags |= delta < 0 ? QueueItem.BEFORE :
                        delta > 0 ? QueueItem.AFTER : parent.flags & QueueItem.BOTH;
            }

            item.parent = parent;
        }
    }

    static final class Counter {
        static final int FLAG_FIRST = 1;
        static final int FLAG_SECOND = 2;

        int count;
    }

    /**
     * One search vertex: a gap when node is null, otherwise an item standing for that node.
     */
    static final class QueueItem {

        int stamp;
        /**
         * Direction and role bits, combined from the constants below.
         */
        byte flags = BOTH;

        byte state = NONE;

        /**
         * Counts from initQueues of edges passing over the gap; reset keeps them.
         */
        int forwardCount, backwardCount;

        int layer;

        int position;

        Node node;

        NumericValue port;

        int rowCost;
        /**
         * Search distance; Integer.MAX_VALUE means not reached.
         */
        int cost;
        /**
         * Accumulates across searches and is not touched by reset.
         */
        int score;
        /**
         * Predecessor on the cheapest path, followed by createCandidates and pathOf.
         */
        QueueItem parent;
        /**
         * Storage slot for the queue's own per-item data, used through NullRouteProvider.
         */
        Object payload;

        /**
         * Clears the search state but keeps layer, position, stamp, score and the two counts.
         */
        public void reset() {
            this.node = null;
            this.cost = Integer.MAX_VALUE;
            this.state = 0;
            this.parent = null;
            this.flags = BOTH;
            this.rowCost = 0;
            this.port = null;
            this.payload = null;
        }

        public String toString() {
            return "QueueItem [" + layer + ":" + position + "] costs: " + cost
                    + " score: " + score;
        }

        /**
         * BEFORE steps to layer−1, AFTER to layer+1, SIDEWAYS within the row, SKIP stops
         * expansion, and TERMINAL counts toward processQueue's target.
         */
        static final byte BEFORE = 0x01;
        static final byte AFTER = 0x02;
        static final byte BOTH = BEFORE | AFTER;
        static final byte SIDEWAYS = 0x04;
        static final byte ANY = BEFORE | AFTER | SIDEWAYS;
        static final byte SKIP = 0x08;

        static final byte TERMINAL = 0x10;

        static final byte NONE = 0x00;

        /**
         * Values of the state field, separate from flags despite sharing bit values.
         */
        static final byte IN = 0x01;
        static final byte OUT = 0x02;
    }


    /**
     * Supplies the queue's data maps: object values live in QueueItem.payload, and the other
     * accessors return constants or ignore writes.
     */
    static final class NullRouteProvider implements Accessible, DataMap {

        public Object getObject(Object o) {
            QueueItem qi = (QueueItem) o;
            return qi.payload;
        }

        public boolean getBoolean(Object o) {
            return false;
        }

        public double getDouble(Object o) {
            return 0.0;
        }

        public int getInt(Object o) {
            return 0;
        }

        public void setObject(Object o, Object o1) {
            QueueItem qi = (QueueItem) o;
            qi.payload = o1;
        }

        public void setBoolean(Object o, boolean b) {}

        public void setDouble(Object o, double v) {}

        public void setInt(Object o, int i) {}
    }

}
