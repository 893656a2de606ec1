/*
 * Records and replays the order of nodes within each layer. When no memento is held, or the
 * replaying flag is true, computeRoutes delegates to the wrapped RouteProvider. It then stores
 * each node's position within its layer list, keyed by the id that nodeIds holds for the node.
 * Otherwise it rebuilds the layer lists from those stored positions and ignores the delegate.
 * restoreMemento and createMemento move the memento in and out of a caller's Map under one fixed
 * key. initialize must run before computeRoutes, because getNodeId and the delegate call read the
 * fields it sets.
 */
package layout.hierarchic.sequencing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.slotmap.DataMap;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;

class MementoSequencer implements RouteProvider {

    /**
     * Shared with SequenceComparator; maps a node id to the Integer position of that node within
     * its layer, and stays null until restored or first recorded.
     */
    SequencerMemento memento;
    private RouteProvider layerer;
    private DataMap nodeIds;
    private boolean replaying;
    private Comparator sequenceComparator = new SequenceComparator();

    public MementoSequencer() {
    }

    void initialize(RouteProvider layerer, DataMap nodeIds) {
        this.layerer = layerer;
        this.nodeIds = nodeIds;
    }

    /**
     * A map without the key sets the memento to null, so the next computeRoutes records afresh; a
     * value of another type under that key fails the cast.
     */
    public void restoreMemento(Object memento) {
        if (!(memento instanceof Map)) {
            throw new IllegalArgumentException("Unknown memento type!");
        }
        this.memento = (SequencerMemento) ((Map) memento).get(
                "y.layout.hierarchic.MementoSequencer.SequencerMemento");
    }

    /**
     * Stores the current memento, which may be null if nothing has been recorded or restored yet.
     */
    public void createMemento(Object memento) {
        if (!(memento instanceof Map)) {
            throw new IllegalArgumentException("Unknown memento type!");
        }
        ((Map) memento).put(
                "y.layout.hierarchic.MementoSequencer.SequencerMemento",
                this.memento);
    }

    public NodeList2[] computeRoutes(LayoutGraphAdapter graph, NodeMap nodeLayer,
            int layerCount) {
        if (memento != null && !replaying) {
            NodeList2[] routes = new NodeList2[layerCount];
            for (int i = routes.length - 1; i >= 0; i--) {
                routes[i] = new NodeList2();
            }
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                Object nid = getNodeId(n);
                // Every node must have a recorded position; a single node without one aborts the
                // whole call rather than producing a partial order.
                if (memento.indices.get(nid) != null) {
                    // The node's layer number must lie in 0..layerCount-1, or the array access
                    // throws.
                    routes[nodeLayer.getInt(n)].add(n);
                } else {
                    throw new IllegalStateException(
                            "No memento stored for " + nid);
                }
            }
            // Empty layers are dropped, so the result can be shorter than layerCount: with
            // layerCount 3 and layer 1 empty, two lists come back, holding layers 0 and 2.
            List sortedFinalRoutes = new ArrayList(routes.length);
            for (int i = 0; i < routes.length; i++) {
                if (routes[i].size() > 0) {
                    routes[i].sort(sequenceComparator);
                    sortedFinalRoutes.add(routes[i]);
                }
            }
            NodeList2[] finalRoutes = (NodeList2[])
                    sortedFinalRoutes.toArray(
                    new NodeList2[sortedFinalRoutes.size()]);
            return finalRoutes;
        } else {
            // An existing memento is reused, so entries from earlier runs stay and entries for
            // nodes seen again are overwritten.
            if (memento == null) {
                memento = new SequencerMemento();
            }
            NodeList2[] routes = layerer.computeRoutes(
                    graph, nodeLayer, layerCount);
            Map indices = memento.indices;
            for (int i = 0; i < routes.length; i++) {
                NodeList2 route = routes[i];
                int j = 0;
                for (ListCell lc = route.firstCell();
                        lc != null; lc = lc.getNext(), ++j) {
                    // j restarts at 0 for each layer, so nodes in different layers can share a
                    // number; this is enough because the comparator only ever sorts one layer.
                    indices.put(getNodeId(lc.getValue()), new Integer(j));
                }
            }
            return routes;
        }
    }

    final Object getNodeId(Object node) {
        Object nodeId = nodeIds.getObject(node);
        if (nodeId != null) {
            return nodeId;
        } else {
            throw new IllegalArgumentException("No Id stored for " + node);
        }
    }

    public void setReplaying(boolean replay) {
        replaying = replay;
    }

    public void dispose() {
        layerer = null;
        nodeIds = null;
        memento = null;
    }

    static class SequencerMemento implements Serializable {
        Map indices = new HashMap();
    }

    /**
     * Orders two nodes by their stored positions; both are non-negative list indices, so the
     * subtraction cannot overflow. Stored positions 2 and 0 give 2 - 0 = 2, and the first node
     * sorts after the second.
     */
    final class SequenceComparator implements Comparator {
        public int compare(Object a1, Object a2) {
            return ((Integer) memento.indices.get(getNodeId(a1))).intValue()
                    - ((Integer) memento.
                    indices.get(getNodeId(a2))).intValue();
        }
    }
}
