/*
 * Routes flow from s to t over two paths of two edges each: s-a-t costs 1 per edge and s-b-t costs
 * 5 per edge. A NodeChain ties each path's two edges to one capacity. route returns the total cost
 * and fills the flow map. The tests check that flow uses the cheap path until its capacity runs
 * out, and that an amount beyond both capacities sends only what fits.
 */
package app.layout.orthogonal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import y.slotmap.Edge;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;

/** The min-cost-flow edge router: each chain's index is the capacity of its edges. */
public class FlowRouterTest {
    private Graph2 g;
    private Node s, t;
    private Edge sa, at, sb, bt;
    private EdgeMap weights, flow;
    private ArrayList chains;

    private Edge edge(Node from, Node to, int weight) {
        Edge e = g.createEdge(from, to);
        weights.setInt(e, weight);
        return e;
    }

    @Before
    public void setUp() {
        g = new Graph2();
        weights = g.createEdgeMap();
        flow = g.createEdgeMap();
        s = g.createNode();
        Node a = g.createNode();
        Node b = g.createNode();
        t = g.createNode();
        sa = edge(s, a, 1);
        at = edge(a, t, 1);
        sb = edge(s, b, 5);
        bt = edge(b, t, 5);
        chains = new ArrayList();
    }

    /**
     * Puts the two edges under one chain with the given capacity; the list is cleared between
     * cases because route reads every chain in it.
     */
    private void chain(int capacity, Edge e1, Edge e2) {
        NodeChain c = new NodeChain(e1, capacity);
        c.addNode(e2);
        chains.add(c);
    }

    private int route(int amount) {
        return new FlowRouter().route(g, s, t, weights, flow, amount, chains, new ArrayList(),
            g.createEdgeMap(), g.createEdgeMap());
    }

    @Test
    public void flowTakesTheCheapestPathsTheCapacitiesAllow() {
        chain(2, sa, at);
        chain(2, sb, bt);
        // Capacity 2 on the cheap path carries both units: 2 units times 2 edges times cost 1
        // gives 4.
        assertEquals(4, route(2));
        assertEquals(2, flow.getInt(at));
        assertEquals(0, flow.getInt(bt));

        chains.clear();
        chain(1, sa, at);
        chain(2, sb, bt);
        // With the cheap path limited to 1, one unit costs 2 there and the other costs 10 on
        // s-b-t, for a total of 12.
        assertEquals(12, route(2));
        assertEquals(1, flow.getInt(sa));
        assertEquals(1, flow.getInt(sb));
    }

    @Test
    public void flowThatCannotReachTheTargetSendsWhatFits() {
        chain(1, sa, at);
        chain(1, sb, bt);
        // Three units are asked for but only 1 + 1 fit; the cost is 2 + 10 = 12, and the third
        // unit is not sent.
        assertEquals(12, route(3));
        assertEquals(1, flow.getInt(at));
        assertEquals(1, flow.getInt(bt));
    }
}
