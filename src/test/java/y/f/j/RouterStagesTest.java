/*
 * Checks two stages around the orthogonal router w. One is the wrapper f, whose runs are observed
 * through a Counter placed between f and the router. The other is GroupNodeCompactor in delegate
 * mode, which must hand the next layouter edges reattached to the group and restore them
 * afterwards. grid builds the shared 12-node test graph, and assertOrthogonal checks that every
 * segment of a route is horizontal or vertical.
 */
package y.f.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.layout.DelegatingLayouter;
import app.layout.GraphMapper;
import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;
import app.path.Point2;
import y.layout.grouping.GroupNodeCompactor;
import y.layout.grouping.GroupingKeys;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeMap;

/**
 * The stages around the orthogonal edge router: the tiling wrapper and the fixed-group stage's
 * handling of the edges that cross a group border.
 */
public class RouterStagesTest {

    /** Counts the runs of the next layouter and the largest graph it saw. */
    static class Counter extends DelegatingLayouter {
        /**
         * runs goes up by one for each doLayout call; largest is the highest node count seen in
         * any single run.
         */
        int runs;
        int largest;

        /**
         * Passes the question on to the next layouter, so putting the counter in the chain does
         * not change what can be laid out.
         */
        public boolean canLayout(LayoutGraphAdapter graph) {
            return canLayoutNext(graph);
        }

        public void doLayout(LayoutGraphAdapter graph) {
            runs++;
            largest = Math.max(largest, graph.nodeCount());
            layoutNext(graph);
        }
    }

    /** Two rows of six nodes, 300 apart, the lower one 100 to the right; each node is linked to its right neighbour and to the one below. */
    private static GraphMapper grid() {
        GraphMapper graph = new GraphMapper(new Graph2(), null);
        Node[] n = new Node[12];
        for (int i = 0; i < n.length; i++) {
            n[i] = graph.createNode();
            graph.setSize(n[i], 30, 30);
            // Node i sits at x=300*(i%6)+100*(i/6), y=300*(i/6); node 7 is at (400,300). Each row
            // has 5 horizontal edges and there are 6 vertical ones, 16 in all.
            graph.setLocation(n[i], 300 * (i % 6) + 100 * (i / 6), 300 * (i / 6));
            if (i % 6 > 0) {
                graph.createEdge(n[i - 1], n[i]);
            }
            if (i >= 6) {
                graph.createEdge(n[i - 6], n[i]);
            }
        }
        return graph;
    }

    private static void assertOrthogonal(LayoutGraphAdapter graph, Edge e) {
        // The walk starts at the source port and runs one step past the last bend to end at the
        // target port, so a route without bends is a single segment.
        Point2 last = graph.getSourcePort(e);
        for (int i = 0; i <= graph.getEdgePath(e).getPointCount(); i++) {
            Point2 p = i < graph.getEdgePath(e).getPointCount() ? graph.getEdgePath(e).getPoint(i) : graph.getTargetPort(e);
            assertTrue(e + " has a slanted segment", p.xCoord == last.xCoord || p.yCoord == last.yCoord);
            last = p;
        }
    }

    @Test
    public void tilingRoutesLargeGraphsPieceByPieceAndRestoresTheGraph() {
        GraphMapper graph = grid();
        w router = new w();
        Counter counter = new Counter();
        counter.setNext(router);
        f tiling = new f(counter);
        tiling.v(20);
        // With 20 passed to v, the counter must see more than two runs, each on fewer than 12
        // nodes, and the graph must end with its 12 nodes and 16 edges.
        tiling.doLayout(graph);
        assertTrue("runs " + counter.runs, counter.runs > 2);
        assertTrue("a piece has " + counter.largest + " nodes", counter.largest < 12);
        assertEquals(12, graph.nodeCount());
        assertEquals(16, graph.edgeCount());
        // the edges between pieces are routed (the lower row is shifted, so they need a bend)
        int routed = 0;
        // Only edges with bends are checked; because the lower row is shifted by 100, an edge such
        // as 0 (x 0) to 6 (x 100) cannot be one straight segment.
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            if (graph.getEdgePath(ec.edge()).getPointCount() > 0) {
                assertOrthogonal(graph, ec.edge());
                routed++;
            }
        }
        assertTrue(routed > 0);
        assertEquals(0, router.fb());
        // After the run, no SELECTED_EDGES provider is left on the graph.
        assertNull(graph.getDataProvider(Layouter.SELECTED_EDGES));

        // below the threshold, or with the router on selected edges only, the core runs once on all
        counter.runs = 0;
        // Two runs follow: one with 29 passed to v, and one with 20 after g((byte) 2) on the
        // router. Each must be a single run over all 12 nodes, which gives 2 runs; largest is not
        // reset, but it was below 12 before, so the 12 must come from these runs.
        tiling.v(29);
        tiling.doLayout(graph);
        router.g((byte) 2);
        tiling.v(20);
        tiling.doLayout(graph);
        assertEquals(2, counter.runs);
        assertEquals(12, counter.largest);

        // A wrapper whose chain holds no w must throw IllegalStateException.
        try {
            new f(new Counter()).doLayout(graph);
            fail("tiling ran without a router");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * The 20000 ms timeout makes the test fail instead of hanging if the run with 3 never ends.
     */
    @Test(timeout = 20000)
    public void tilingWithAThresholdBelowFourFinishesAndRestoresTheGraph() {
        GraphMapper graph = grid();
        Counter counter = new Counter();
        counter.setNext(new w());
        f tiling = new f(counter);
        tiling.v(3);
        tiling.doLayout(graph);
        assertTrue("runs " + counter.runs, counter.runs > 2);
        assertEquals(12, graph.nodeCount());
        assertEquals(16, graph.edgeCount());
    }

    @Test
    public void groupStageRedirectsBorderEdgesToTheGroupAndBack() {
        final GraphMapper graph = new GraphMapper(new Graph2(), null);
        // g is a 100x100 group at the origin and m lies inside it at (30,30); o and i lie outside,
        // so out leaves the group and in enters it.
        final Node g = graph.createNode();
        final Node m = graph.createNode();
        final Node o = graph.createNode();
        final Node i = graph.createNode();
        graph.setSize(g, 100, 100);
        graph.setLocation(g, 0, 0);
        graph.setLocation(m, 30, 30);
        graph.setLocation(o, 300, 300);
        graph.setLocation(i, 300, 0);
        final Edge out = graph.createEdge(m, o);
        final Edge in = graph.createEdge(i, m);
        // parent maps m to g and isGroup marks g; both maps are registered under the grouping
        // keys.
        NodeMap parent = graph.createNodeMap();
        parent.setObject(m, g);
        NodeMap isGroup = graph.createNodeMap();
        isGroup.setBoolean(g, true);
        graph.addDataProvider(GroupingKeys.parentNodeIdKey, parent);
        graph.addDataProvider(GroupingKeys.groupKey, isGroup);

        GroupNodeCompactor stage = new GroupNodeCompactor();
        stage.setMode(GroupNodeCompactor.MODE_DELEGATE);
        stage.setNext(new Layouter() {
            public boolean canLayout(LayoutGraphAdapter graph) {
                return true;
            }

            // The next layouter must see both border edges reattached to g; it then moves g from
            // (0,0) to (500,100).
            public void doLayout(LayoutGraphAdapter graph) {
                assertSame(g, out.source());
                assertSame(o, out.target());
                assertSame(i, in.source());
                assertSame(g, in.target());
                graph.setLocation(g, 500, 100);
            }
        });
        stage.doLayout(graph);
        // Afterwards the ends go back to m, and m has moved with its group by (500,100):
        // 30+500=530 and 30+100=130.
        assertSame(m, out.source());
        assertSame(o, out.target());
        assertSame(i, in.source());
        assertSame(m, in.target());
        assertEquals(530, graph.getX(m), 0.01);
        assertEquals(130, graph.getY(m), 0.01);
        assertOrthogonal(graph, out);
        assertOrthogonal(graph, in);
    }
}
