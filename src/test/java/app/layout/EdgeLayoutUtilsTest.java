/*
 * Tests EdgeLayoutUtils and BendConverter on a chain a-b-c lying on y 0, with one bend on each
 * edge. The cases cover moving a group of nodes, dropping all bends, copying node rectangles from
 * a layout result, and passing target-port data through the bend conversion to the next layouter.
 * setUp rebuilds the graph before each test, so bends and ports set in one test don't carry into
 * the next.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeList2;

import app.path.Point2;

import org.junit.Before;
import org.junit.Test;

/** The layout job's moves of a laid-out group and its resets of edge bends. */
public class EdgeLayoutUtilsTest {
    private GraphMapper graph;
    private Node a, b, c;
    private Edge ab, bc;

    @Before
    public void setUp() {
        graph = new GraphMapper(new Graph2(), null);
        a = graph.createNode();
        b = graph.createNode();
        c = graph.createNode();
        ab = graph.createEdge(a, b);
        bc = graph.createEdge(b, c);
        graph.setLocation(a, 0, 0);
        graph.setLocation(b, 50, 0);
        graph.setLocation(c, 100, 0);
        graph.getEdgePath(ab).addPoint(25, 10);
        graph.getEdgePath(bc).addPoint(75, 10);
    }

    @Test
    public void movingNodesCarriesOnlyTheBendsOfEdgesInside() {
        // a and b move by (10, 20). ab has both ends in the set and bc only one, so only ab's bend
        // should move with them.
        NodeList2 moved = new NodeList2();
        moved.add(a);
        moved.add(b);
        EdgeLayoutUtils.moveNodesWithInternalEdges(graph, moved.nodes(), 10, 20);

        assertEquals(10, graph.getX(a), 0);
        assertEquals(20, graph.getY(b), 0);
        assertEquals(100, graph.getX(c), 0);
        // (25, 10) shifted by (10, 20) gives (35, 30); bc's bend stays at (75, 10) because c stays
        // put.
        assertEquals(new Point2(35, 30), graph.getEdgePath(ab).getPoint(0));
        assertEquals(new Point2(75, 10), graph.getEdgePath(bc).getPoint(0));
    }

    @Test
    public void clearAllBendsPutsEdgeEndsAtTheNodeCenters() {
        // A relative source port of (5, 5) is set first, so the check below shows that the reset
        // brings the end back to a's centre instead of keeping the offset.
        graph.setRelativeSourcePort(ab, new Point2(5, 5));
        EdgeLayoutUtils.clearAllBends(graph);

        assertEquals(0, graph.getEdgePath(ab).getPointCount());
        assertEquals(0, graph.getEdgePath(bc).getPointCount());
        assertEquals(graph.getCenterPoint(a), graph.getSourcePort(ab));
    }
    @Test
    public void applyLayoutCopiesLocationAndSizeOfEachNode() {
        // Only b gets a rectangle in the result: x 10, y 20, width 30, height 40, which the
        // asserts read back from b.
        LayoutRegistry result = new LayoutRegistry();
        result.putNodeLayout(b, new MutableRect(10, 20, 30, 40));
        EdgeLayoutUtils.applyLayout(graph, result);

        assertEquals(10, graph.getX(b), 0);
        assertEquals(20, graph.getY(b), 0);
        assertEquals(30, graph.getWidth(b), 0);
        assertEquals(40, graph.getHeight(b), 0);
    }

    @Test
    public void bendConversionKeepsTheTargetPortOfANodeWhoseOwnEdgeIsBentToo() {
        // Both edges carry a target port, and b is the target of ab while b's own outgoing edge bc
        // is bent too.
        EdgeMap ports = graph.createEdgeMap();
        ports.setObject(ab, "port of ab");
        ports.setObject(bc, "port of bc");
        graph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, ports);
        final Map portAtTarget = new HashMap();
        BendConverter converter = new BendConverter();
        // The next layouter records, for each target node, the target port it finds on the edges
        // of the graph it receives.
        converter.setNext(new Layouter() {
            public boolean canLayout(LayoutGraphAdapter g) {
                return true;
            }

            public void doLayout(LayoutGraphAdapter g) {
                DataMap p = g.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
                for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
                    if (p.getObject(ec.edge()) != null) {
                        portAtTarget.put(ec.edge().target(), p.getObject(ec.edge()));
                    }
                }
            }
        });
        converter.doLayout(graph);

        // Two entries with the original values show that neither port was lost or put on the wrong
        // node during the conversion.
        assertEquals(2, portAtTarget.size());
        assertEquals("port of ab", portAtTarget.get(b));
        assertEquals("port of bc", portAtTarget.get(c));
    }
}
