package layout.hierarchic.sequencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.layout.GraphMapper;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/** The rules of the classic hierarchic layout's layerers, long edge splitting and sequencer. */
public class LayeringTest {
    private final GraphMapper graph = new GraphMapper(new Graph2(), null);

    private Node[] nodes(int count) {
        Node[] n = new Node[count];
        for (int i = 0; i < count; i++) {
            n[i] = graph.createNode();
            // Nodes are 30 by 20. The position layerer test relies on the height of 20.
            graph.setSize(n[i], 30, 20);
        }
        return n;
    }

    /** The program's layerer: back edges turned, every edge one layer down or more, edges short. */
    @Test
    public void layerAssignerBreaksCyclesAndKeepsEdgesShort() {
        Node[] n = nodes(7);
        graph.createEdge(n[0], n[1]);
        graph.createEdge(n[1], n[2]);
        graph.createEdge(n[2], n[3]);
        // The edge 3 to 1 closes the cycle 1, 2, 3, and it is the only edge expected to be turned.
        Edge back = graph.createEdge(n[3], n[1]);
        graph.createEdge(n[4], n[3]);
        graph.createEdge(n[5], n[6]);
        NodeMap layers = graph.createNodeMap();
        EdgeList reversed = new EdgeList();

        // There are four layers: n[0] to n[3] on 0 to 3 once the back edge is turned.
        assertEquals(4, new LayerAssigner().applySequence(graph, layers, reversed));

        assertEquals(1, reversed.size());
        assertEquals(back, reversed.firstEdge());
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // The comparison is strict, so an edge inside one layer fails too.
            assertTrue(e + " spans no layer", layers.getInt(e.target()) > layers.getInt(e.source()));
        }
        // a source joins the layer above its target, not the top layer
        assertEquals(2, layers.getInt(n[4]));
        // the second component starts at the top as well
        assertEquals(0, layers.getInt(n[5]));
        assertEquals(1, layers.getInt(n[6]));
    }

    /** Given layer ids: their order is kept, gaps close, edges against it are turned. */
    @Test
    public void givenLayersAreCompactedAndBackEdgesTurned() {
        Node[] n = nodes(4);
        Edge up = graph.createEdge(n[2], n[0]);
        graph.createEdge(n[3], n[0]);
        Edge flat = graph.createEdge(n[0], n[1]);
        NodeMap ids = graph.createNodeMap();
        // The ids -1, 5, 5, 9 become layers 0, 1, 1, 2. Their order is kept and the gaps close,
        // which gives three layers.
        int[] id = { 5, 5, 9, -1 };
        for (int i = 0; i < n.length; i++) {
            ids.setInt(n[i], id[i]);
        }
        graph.addDataProvider(GivenLayersLayerer.layerIdKey, ids);
        NodeMap layers = graph.createNodeMap();
        EdgeList reversed = new EdgeList();

        assertEquals(3, new GivenLayersLayerer().applySequence(graph, layers, reversed));

        assertEquals(1, layers.getInt(n[0]));
        assertEquals(1, layers.getInt(n[1]));
        assertEquals(2, layers.getInt(n[2]));
        assertEquals(0, layers.getInt(n[3]));
        // Only up is turned. flat joins two nodes of layer 1 and keeps its direction.
        assertEquals(1, reversed.size());
        assertEquals(n[0], up.source());
        assertEquals(n[0], flat.source());
    }

    /** Long edges become chains of dummy nodes, one per layer, and come back with their bends. */
    @Test
    public void longEdgesAreSplitAndRestored() {
        Node[] n = nodes(2);
        Edge e = graph.createEdge(n[0], n[1]);
        NodeMap layers = graph.createNodeMap();
        // With n[1] on layer 3, the edge is split by two dummies on layers 1 and 2, giving four
        // nodes.
        layers.setInt(n[1], 3);
        NodeMap edgeOf = graph.createNodeMap();
        BendInserter bends = new BendInserter();

        bends.insertBends(graph, layers, edgeOf);

        assertEquals(4, graph.nodeCount());
        assertFalse(graph.contains(e));
        Node dummy = n[0].firstOutEdge().target();
        assertEquals(e, edgeOf.getObject(dummy));
        assertEquals(1, layers.getInt(dummy));
        assertEquals(2, layers.getInt(dummy.firstOutEdge().target()));
        // The dummy's new center becomes the first bend of the restored edge, at (40,50).
        graph.setCenterAt(dummy, 40, 50);

        bends.restoreEdges(graph, layers, edgeOf);

        assertEquals(2, graph.nodeCount());
        assertTrue(graph.contains(e));
        assertEquals(40, graph.getEdgePath(e).getPoint(0).getXCoord(), 0.0);
        assertEquals(50, graph.getEdgePath(e).getPoint(0).getYCoord(), 0.0);
    }

    /**
     * The layerer by position: nodes whose widened intervals overlap share a layer, the first
     * layer by the same rule as the others.
     */
    @Test
    public void positionLayererJoinsOverlappingIntervalsInEveryLayer() {
        Node[] n = nodes(4);
        // At height 20, n[0] and n[1] are 7 apart, as are n[2] and n[3], while n[1] and n[2] are
        // 53 apart. Spacing 5 must join each close pair but not the far one.
        double[] y = { 0, 27, 100, 127 };
        for (int i = 0; i < n.length; i++) {
            graph.setLocation(n[i], 0, y[i]);
        }
        PositionLayerer layerer = new PositionLayerer();
        layerer.setSpacing(5);
        NodeMap layers = graph.createNodeMap();

        assertEquals(2, layerer.applySequence(graph, layers, new EdgeList()));

        assertEquals(layers.getInt(n[0]), layers.getInt(n[1]));
        assertEquals(layers.getInt(n[2]), layers.getInt(n[3]));
    }

    /** The sequencer keeps every node in its layer and removes a crossing that can go. */
    @Test
    public void sequencerRemovesAvoidableCrossings() {
        Node[] n = nodes(6);
        NodeMap layers = graph.createNodeMap();
        for (int i = 0; i < n.length; i++) {
            // i / 3 puts n[0] to n[2] on layer 0 and n[3] to n[5] on layer 1.
            layers.setInt(n[i], i / 3);
        }
        // top a b c, bottom d e f; the first order, a c b over d f e, has a-f cross c-d
        graph.createEdge(n[0], n[3]);
        graph.createEdge(n[0], n[5]);
        graph.createEdge(n[1], n[4]);
        graph.createEdge(n[2], n[3]);

        NodeList2[] rows = new LayerSequencer().computeRoutes(graph, layers, 2);

        assertEquals(2, rows.length);
        int[] position = new int[n.length];
        for (int r = 0; r < rows.length; r++) {
            assertEquals(3, rows[r].size());
            int p = 0;
            for (y.slotmap.NodeCursor nc = rows[r].nodes(); nc.ok(); nc.next()) {
                assertEquals(r, layers.getInt(nc.node()));
                position[nc.node().index()] = p++;
            }
        }
        for (EdgeCursor a = graph.edges(); a.ok(); a.next()) {
            for (EdgeCursor b = graph.edges(); b.ok(); b.next()) {
                // Two edges cross exactly when their ends are in opposite order on the two rows,
                // so the two differences have opposite signs. An edge compared with itself gives
                // 0.
                int top = position[a.edge().source().index()] - position[b.edge().source().index()];
                int bottom = position[a.edge().target().index()] - position[b.edge().target().index()];
                assertFalse(a.edge() + " crosses " + b.edge(), top * bottom < 0);
            }
        }
    }
}
