/*
 * Checks that DelegatingLayouter2 runs a wrapped layouter on a graph other than the one it was
 * given and passes the selected-nodes data along. With doLayout, the moved nodes and the added
 * bends are written back into the input. With layoutGraph, they come back as a separate result and
 * the input keeps its old geometry. The anonymous core layouter stores the graph it got and
 * whether it saw a selected node in fields that the tests read afterwards. setUp rebuilds the
 * two-node, one-edge input before each test.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

import org.junit.Before;
import org.junit.Test;

/** The layout job's buffered run: the core layouter works on a copy, the result goes back. */
public class DelegatingLayouter2Test {
    private GraphMapper source;
    private Node a, b;
    private Edge e;
    /**
     * Graph the core layouter was called with; compared to source to show that the core ran on a
     * different graph.
     */
    private LayoutGraphAdapter seen;
    /**
     * Set when the core's selected-nodes data reports true for a node it visits; only a is marked
     * in setUp.
     */
    private boolean selectedSeen;

    /** Moves every node 100 to the right and gives every edge one bend. */
    private final Layouter core = new Layouter() {
        public boolean canLayout(LayoutGraphAdapter graph) {
            return true;
        }

        public void doLayout(LayoutGraphAdapter graph) {
            seen = graph;
            DataMap selected = graph.getDataProvider(Layouter.SELECTED_NODES);
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                // The |= keeps the flag once any node reads as selected, so the order in which
                // nodes are visited doesn't matter.
                selectedSeen |= selected.getBoolean(nc.node());
                graph.setLocation(nc.node(), graph.getX(nc.node()) + 100, graph.getY(nc.node()));
            }
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                // Each edge gets exactly one bend at (50, 60); the tests expect one point with x
                // 50 afterwards.
                graph.edgePathOf(ec.edge()).addPoint(50, 60);
            }
        }
    };

    @Before
    public void setUp() {
        source = new GraphMapper(new Graph2(), null);
        a = source.createNode();
        b = source.createNode();
        e = source.createEdge(a, b);
        source.setSize(a, 30, 20);
        source.setLocation(a, 0, 0);
        source.setSize(b, 30, 20);
        source.setLocation(b, 0, 100);
        // Only a is marked, and the map is registered under SELECTED_NODES, the key the core reads
        // on the graph it receives.
        NodeMap selected = source.createNodeMap();
        selected.setBoolean(a, true);
        source.addDataProvider(Layouter.SELECTED_NODES, selected);
    }

    @Test
    public void doLayoutRunsOnACopyAndWritesBack() {
        new DelegatingLayouter2(core).doLayout(source);

        assertNotSame(source, seen);
        assertTrue(selectedSeen);
        // a starts at x 0 and the core adds 100, so 100 here shows the move was written back; b's
        // y stays 100 because only x changes.
        assertEquals(100, source.getX(a), 0);
        assertEquals(100, source.getY(b), 0);
        // The core never changes sizes, so width 30 shows the size reached the core's graph and
        // came back unchanged.
        assertEquals(30, source.getWidth(b), 0);
        assertEquals(1, source.getEdgePath(e).getPointCount());
        assertEquals(50, source.getEdgePath(e).getPoint(0).getXCoord(), 0);
    }

    @Test
    public void layoutGraphLeavesTheGraphAndReturnsTheResult() {
        GraphLayoutInterface result = new DelegatingLayouter2(core).layoutGraph(source);

        // The input still has a at x 0 and no bends, because layoutGraph applies nothing to
        // source; the result holds a at 100 and one bend.
        assertEquals(0, source.getX(a), 0);
        assertEquals(0, source.getEdgePath(e).getPointCount());
        assertEquals(100, result.nodeLayoutOf(a).getX(), 0);
        assertEquals(1, result.edgePathOf(e).getPointCount());
    }
}
