/*
 * Exercises the k-shortest-path, cycle and planarity routines on small graphs built by hand. Each
 * test builds its own Graph2 through the nodes helper and, where weights matter, fills an EdgeMap
 * with one value per arc. It then calls PathUtils, EdgeClassifier or GraphChecks and compares the
 * result with lengths, edge chains or edge counts worked out by hand. No state is shared between
 * tests.
 */
package qualevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.graph.util.DataMaps;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;

/** The path, cycle and planarity rules of the qualevio algorithms. */
public class GraphAlgorithmsTest {

    /**
     * Creates n new nodes in g and returns them in creation order, so v[i] is the i-th node made;
     * the tests name nodes by this index.
     */
    private static Node[] nodes(Graph2 g, int n) {
        Node[] v = new Node[n];
        for (int i = 0; i < n; i++) {
            v[i] = g.createNode();
        }
        return v;
    }

    /**
     * Adds up the weight in w of every edge on the path, and gives 0 for an empty path; the tests
     * compare paths by this sum.
     */
    private static double length(EdgeList path, EdgeMap w) {
        double sum = 0;
        for (EdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
            sum += w.getDouble(ec.edge());
        }
        return sum;
    }

    @Test
    public void kShortestPathsComeInOrderOfLengthAndRunFromStartToEnd() {
        Graph2 g = new Graph2();
        Node[] v = nodes(g, 5);
        // The backing array has nine slots, matching the nine arcs created below.
        EdgeMap w = DataMaps.edgeDoubles(new double[9]);
        // Each triple is source index, target index and weight. The paths from 0 to 4 have these
        // lengths: 0-2-4 is 4, 0-1-2-4 is 1+1+2=4, 0-1-4 is 6, 0-3-4 is 8, 0-4 is 9, and both
        // 0-2-3-4 and 0-1-2-3-4 are 10.
        int[][] arcs = {{0, 1, 1}, {1, 4, 5}, {0, 2, 2}, {2, 4, 2}, {0, 3, 1}, {3, 4, 7}, {1, 2, 1}, {2, 3, 1}, {0, 4, 9}};
        for (int[] a : arcs) {
            w.setDouble(g.createEdge(v[a[0]], v[a[1]]), a[2]);
        }
        CandidateList paths = PathUtils.findKthPath(g, w, v[0], v[4], 4);
        assertEquals(4, paths.size());
        // Two paths tie at length 4, so the test checks only their lengths and not which of them
        // comes first.
        double[] expected = {4, 4, 6, 8};
        for (int i = 0; i < 4; i++) {
            EdgeList path = (EdgeList) paths.elementAt(i);
            assertEquals(expected[i], length(path, w), 0);
            assertSame(v[0], path.firstEdge().source());
            assertSame(v[4], path.lastEdge().target());
            // Each edge must start where the one before it ended, so every result is one connected
            // chain from v[0] to v[4].
            for (int k = 1; k < path.size(); k++) {
                assertSame(((Edge) path.elementAt(k - 1)).target(), ((Edge) path.elementAt(k)).source());
            }
        }
        // the graph keeps the direction of its edges
        assertSame(v[0], g.firstEdge().source());
    }

    @Test
    public void kShortestPathsStayInOrderWhenTheSidetracksOfANodeFillItsHeap() {
        Graph2 g = new Graph2();
        Node[] v = nodes(g, 6);
        EdgeMap w = DataMaps.edgeDoubles(new double[11]);
        // Node 0 has five outgoing arcs, more than any other node. The paths just longer than the
        // four expected ones are 0-1-4-5 at 3+5+8=16 and 0-2-3-5 at 4+4+9=17, so the fourth result
        // must be the path of length 15.
        int[][] arcs = {{0, 1, 3}, {0, 2, 4}, {0, 3, 3}, {0, 4, 1}, {0, 5, 5}, {1, 2, 4}, {1, 4, 5},
                        {2, 3, 4}, {2, 4, 3}, {3, 5, 9}, {4, 5, 8}};
        for (int[] a : arcs) {
            w.setDouble(g.createEdge(v[a[0]], v[a[1]]), a[2]);
        }
        CandidateList paths = PathUtils.findKthPath(g, w, v[0], v[5], 4);
        assertEquals(4, paths.size());
        // 0-5, 0-4-5, 0-3-5 and 0-2-4-5
        double[] expected = {5, 9, 12, 15};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], length((EdgeList) paths.elementAt(i), w), 0);
        }
    }

    @Test
    public void cycleEdgesCloseACycleAndCriticalEdgesBreakAllCycles() {
        Graph2 g = new Graph2();
        Node[] v = nodes(g, 5);
        // The five edges 4-0, 0-1, 1-2, 2-3 and 3-1 hold only one cycle, 1-2-3-1; the edges 4-0
        // and 0-1 lead into it.
        g.createEdge(v[4], v[0]);
        g.createEdge(v[0], v[1]);
        g.createEdge(v[1], v[2]);
        g.createEdge(v[2], v[3]);
        g.createEdge(v[3], v[1]);
        EdgeList cycle = EdgeClassifier.cycleEdges(g, true);
        assertEquals(3, cycle.size());
        for (int k = 0; k < 3; k++) {
            // With wrap-around at index 3, the target of each cycle edge must be the source of the
            // next, so the three edges close a directed cycle.
            assertSame(((Edge) cycle.elementAt(k)).target(), ((Edge) cycle.elementAt((k + 1) % 3)).source());
        }

        // Adds a second cycle, 0-1-2-0, which shares the edge 1-2 with the first.
        g.createEdge(v[2], v[0]);
        EdgeMap critical = g.createEdgeMap();
        EdgeClassifier.markCriticalEdges(g, critical);
        for (Edge e : g.getEdgeArray()) {
            if (critical.getBoolean(e)) {
                // Reversing every edge marked critical must leave no directed cycle, which the two
                // assertions below check in two ways.
                g.reverseEdge(e);
            }
        }
        assertTrue(GraphChecks.isAcyclic(g));
        assertEquals(0, EdgeClassifier.cycleEdges(g, true).size());
    }

    /**
     * Builds the complete graph K_n with each edge running from the lower to the higher index,
     * which gives n(n-1)/2 edges, or 10 for K5.
     */
    private static Graph2 complete(int n) {
        Graph2 g = new Graph2();
        Node[] v = nodes(g, n);
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                g.createEdge(v[i], v[j]);
            }
        }
        return g;
    }

    @Test
    public void planarityTellsK5AndK33FromPlanarGraphs() {
        assertFalse(GraphChecks.isPlanar(complete(5)));

        Graph2 k33 = new Graph2();
        Node[] v = nodes(k33, 6);
        // Links each of nodes 0-2 to each of nodes 3-5, which makes K3,3 with 3*3=9 edges.
        for (int i = 0; i < 3; i++) {
            for (int j = 3; j < 6; j++) {
                k33.createEdge(v[i], v[j]);
            }
        }
        assertFalse(GraphChecks.isPlanar(k33));
        assertEquals(9, k33.edgeCount());

        // the cube, and a wheel of seven spokes: planar, biconnected, nine edges or more
        Graph2 cube = new Graph2();
        Node[] c = nodes(cube, 8);
        for (int i = 0; i < 8; i++) {
            // Node i links to i|bit for each bit clear in i, so each of the 12 cube edges is made
            // once, from its lower end; node 5 (binary 101) links only to 7.
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) {
                    cube.createEdge(c[i], c[i | bit]);
                }
            }
        }
        assertTrue(GraphChecks.isPlanar(cube));
        Graph2 wheel = new Graph2();
        Node[] r = nodes(wheel, 8);
        // Each rim node i in 1..7 gets a spoke from the hub r[0] and a rim edge to i%7+1, so node
        // 7 links back to 1. That gives 7 spokes and 7 rim edges, 14 in all.
        for (int i = 1; i < 8; i++) {
            wheel.createEdge(r[0], r[i]);
            wheel.createEdge(r[i], r[i % 7 + 1]);
        }
        assertTrue(GraphChecks.isPlanar(wheel));
        assertEquals(14, wheel.edgeCount());
    }
}
