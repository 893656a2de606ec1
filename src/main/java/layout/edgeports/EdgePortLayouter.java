/*
 * Finds the nodes flagged under ComponentTreeLayouter.DUMMY_NODE_KEY, records one edge of each and
 * hides them. For each recorded edge, assignPorts then moves the bends of the first bent edge at
 * its target onto it, setting port info and bend counts. loadEdges and setPortHandler must both
 * come before assignPorts; the handler supplies the graph, context, directions and bend counts. A
 * positive pitch also turns half the source node's extent into whole shift steps.
 */
package layout.edgeports;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.layout.LayoutGraphAdapter;
import taldelin.LayoutContext;
import layout.tree.ComponentTreeLayouter;
import app.graph.util.GraphRemover;

/**
 * Assigns port information and bend counts to the edges at the dummy nodes of a graph.
 */
public class EdgePortLayouter {
    private GraphSource portHandler;
    private EdgeList edges;
    private GraphRemover edgeSet;
    /**
     * Non-positive by default, which skips the shift step in assignPorts.
     */
    private double pitch = -1.0D;

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public void setPortHandler(GraphSource portHandler) {
        this.portHandler = portHandler;
    }

    public void loadEdges(Graph2 g) {
        DataMap dummyNodeMap = g.getDataProvider(ComponentTreeLayouter.DUMMY_NODE_KEY);
        edges = new EdgeList();
        edgeSet = new GraphRemover(g);

        // remember one edge of every dummy node and hide the dummy node
        Node v;
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            v = nc.node();
            // Without the dummy-node data provider nothing is recorded; a node with out-edges is
            // represented by its first out-edge, otherwise by its first in-edge.
            if (dummyNodeMap != null && dummyNodeMap.getBool(v)) {
                if (v.outDegree() > 0) {
                    this.edges.add(v.firstOutEdge());
                } else {
                    this.edges.add(v.firstInEdge());
                }

                this.edgeSet.hideNode(v);
            }
        }
    }

    public void assignPorts() {
        LayoutGraphAdapter g = (LayoutGraphAdapter) this.portHandler.getLayoutGraph();
        LayoutContext lc = (LayoutContext) this.portHandler.getContext();

        // Reset for every edge of the list, so an edge with no bent edge at its target gets no
        // shift.
        double shiftValue = 0.0D;

        EdgeCursor ec;
        for (ec = this.edges.edges(); ec.ok(); ec.next()) {
            Edge e0 = ec.edge();
            shiftValue = 0.0D;
            Node v0 = e0.source();
            Node v1 = e0.target();

            g.resetNode(v0);
            EdgeCursor ec2 = v1.edges();

            // The cursor advances only past edges without bends; the first edge with a positive
            // bend count is handled and ends the scan, so at most one edge per target is changed.
            while (ec2.ok()) {
                Edge e1 = ec2.edge();
                Direction dir = this.portHandler.getDirection(e1);
                int bendcnt = this.portHandler.getBendCount(e1);
                if (bendcnt <= 0) {
                    ec2.next();
                } else {
                    Edge e2 = lc.getReverse(lc.getOriginal(e1));
                    g.hideEdge(e0);
                    // e0 is hidden and assigned to e2, the reverse of e1's original, before it is
                    // rerouted along e1; its reverse e3 is then attached in the context in place
                    // of e0.
                    lc.assignEdge(e0, e2, null);
                    g.rerouteEdge(e0, e1, null, 1, 1);
                    Edge e3 = lc.getReverse(e0);
                    lc.detachEdge(e0);
                    lc.attachEdge(e3);
                    // The branches differ only in port info and in the extent used: UP and DOWN
                    // take half of v0's width, RIGHT and LEFT half its height. In each, e1 keeps
                    // one bend, e0 the remaining bendcnt - 1 and e3 gets 4; bendcnt 3 leaves 1 and
                    // 2.
                    if (dir.sameAs(Direction.UP)) {
                        this.portHandler.setPortInfo(e0, "<^");
                        this.portHandler.setBendCount(e1, 1);
                        this.portHandler.setBendCount(e0, bendcnt - 1);
                        this.portHandler.setBendCount(e3, 4);
                        shiftValue = g.getWidth(v0) * 0.5D;
                    } else if (dir.sameAs(Direction.DOWN)) {
                        this.portHandler.setPortInfo(e0, ">_");
                        this.portHandler.setBendCount(e1, 1);
                        this.portHandler.setBendCount(e0, bendcnt - 1);
                        this.portHandler.setBendCount(e3, 4);
                        shiftValue = g.getWidth(v0) * 0.5D;
                    } else if (dir.sameAs(Direction.RIGHT)) {
                        this.portHandler.setPortInfo(e0, "^>");
                        this.portHandler.setBendCount(e1, 1);
                        this.portHandler.setBendCount(e0, bendcnt - 1);
                        this.portHandler.setBendCount(e3, 4);
                        shiftValue = g.getHeight(v0) * 0.5D;
                    } else {
                        if (!dir.sameAs(Direction.LEFT)) {
                            throw new IllegalStateException("Unknown direction!");
                        }

                        this.portHandler.setPortInfo(e0, "_<");
                        this.portHandler.setBendCount(e1, 1);
                        this.portHandler.setBendCount(e0, bendcnt - 1);
                        this.portHandler.setBendCount(e3, 4);
                        shiftValue = g.getHeight(v0) * 0.5D;
                    }

                    this.portHandler.commitEdge(e0);
                    break;
                }
            }

            if (this.pitch > 0.0D) {
                this.portHandler.clearShift(e0);
                // Requires v0 to have an in-edge whose source is joined to v1. Example: width 30
                // under UP with pitch 4 gives shiftValue 15 and cnt ceil(3.75) = 4 on that edge
                // and its reverse; with no bent edge cnt is 0.
                Edge e0Last = v0.firstInEdge().source().getEdgeTo(v1);
                int cnt = (int) Math.ceil(shiftValue / this.pitch);
                this.portHandler.setShift(e0Last, cnt);
                this.portHandler.setShift(lc.getReverse(e0Last), cnt);
            }
        }

    }
}
