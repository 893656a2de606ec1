/*
 * Sets up two layers in a LayerGrid, a and b above and c and d below, with edges a-d and b-c
 * crossing once. CrossingMinimizer.sortEdges then runs on them. crossings() counts crossing pairs
 * from the node indices that data.update(grid) writes, so it refreshes them on each call. The
 * tests check that the crossing goes away without nodes or edges being added, that order values
 * applied through EdgeOrderer keep the nodes in place, and that an unknown mode is refused.
 */
package app.layout.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.layout.AbstractGraphMapper;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;

import org.junit.Before;
import org.junit.Test;

/** The crossing minimizer's rules: it removes removable crossings and keeps order constraints. */
public class CrossingMinimizerTest {
    private AbstractGraphMapper graph;
    private LayoutDataProvider data;
    private LayerGrid grid;
    private Node a, b, c, d;

    /** a, b in the upper layer, c, d in the lower; a-d and b-c cross. */
    @Before
    public void setUp() {
        graph = new AbstractGraphMapper();
        data = new LayoutDataProvider();
        grid = new LayerGrid(data);
        a = node(0);
        b = node(0);
        c = node(1);
        d = node(1);
        graph.createEdge(a, d);
        graph.createEdge(b, c);
    }

    /**
     * Adds empty layers until the requested index exists, then appends n to that layer, so the
     * order of node() calls sets the starting positions within a layer.
     */
    private Node node(int layer) {
        Node n = graph.createNode();
        graph.setSize(n, 20, 20);
        while (grid.layerCount() <= layer) {
            grid.insertLayer((byte) 0, grid.layerCount());
        }
        grid.getLayer(layer).add(n);
        return n;
    }

    private int crossings() {
        // Refreshes the per-node indices from the grid; without this, positions from before the
        // sort would be counted.
        data.update(grid);
        int count = 0;
        for (EdgeCursor e1 = graph.edges(); e1.ok(); e1.next()) {
            for (EdgeCursor e2 = graph.edges(); e2.ok(); e2.next()) {
                Edge f = e1.edge(), g = e2.edge();
                // Two edges cross when their ends swap order between the layers: a-d and b-c give
                // (0-1)*(1-0) = -1 < 0. The index check counts each pair once.
                if (f.index() < g.index() && (position(f.source()) - position(g.source()))
                        * (position(f.target()) - position(g.target())) < 0) {
                    ++count;
                }
            }
        }
        return count;
    }

    private int position(Node n) {
        return data.getNodeInfo(n).getIndex();
    }

    private void sequence() {
        new CrossingMinimizer().sortEdges(graph, grid, data, new GraphOperations(graph, grid, data));
    }

    @Test
    public void removesTheCrossingOfTwoLayers() {
        assertEquals(1, crossings());
        sequence();
        assertEquals(0, crossings());
        assertEquals(4, graph.nodeCount());
        assertEquals(2, graph.edgeCount());
    }

    @Test
    public void keepsTheOrderOfNodesWithOrderValues() {
        // a must stay left of b and c left of d, although a swap would remove the crossing
        setOrder(a, 1);
        setOrder(b, 2);
        setOrder(c, 1);
        setOrder(d, 2);
        // Turns the order values set above into constraints that the minimizer keeps, so the one
        // crossing remains.
        new EdgeOrderer().assignOrder(graph, grid, data);
        sequence();
        assertSame(a, grid.getLayer(0).getNodes().first());
        assertSame(c, grid.getLayer(1).getNodes().first());
        assertEquals(1, crossings());
    }

    private void setOrder(Node n, int value) {
        ((LayoutDataProvider.NodeData) data.getNodeInfo(n)).head = new NodeCostData(new Integer(value));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownMode() {
        // sortEdges is never called here; setMode with 2 alone must throw
        // IllegalArgumentException.
        new CrossingMinimizer().setMode((byte) 2);
    }
}
