package org.weldavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.Test;
import org.weldavex.layout.InohLayoutOptionHandler;

import app.path.Point2;
import graph.view.Graph2D;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Layout > Auto layout with the orthogonal layouter and orthogonal edge routing: the edges that
 * inherit the routing get horizontal and vertical segments only, an edge whose own routing is
 * SIMPLE stays straight.
 */
public class AutoLayoutOrthogonalTest {

    private static Node node(Graph2D g, double x, double y) {
        Node n = g.createNode();
        GraphUtil.createNodeRealizer(g, n, "Protein", null, x, y, 30, 30);
        return n;
    }

    private static Edge edge(Graph2D g, Node from, Node to) {
        Edge e = g.createEdge(from, to);
        GraphUtil.createEdgeRealizer(g, e, "IN", 1.0);
        return e;
    }

    private static void assertOrthogonal(Graph2D g, Edge e) {
        Point2[] points = g.getPathWithEnds(e).toArray();
        for (int i = 1; i < points.length; i++) {
            assertTrue(e + " segment " + i, points[i].getXCoord() == points[i - 1].getXCoord()
                || points[i].getYCoord() == points[i - 1].getYCoord());
        }
    }

    @Test
    public void autoLayoutRoutesInheritingEdgesOrthogonally() throws Exception {
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
            EventQueue.invokeAndWait(() -> { });
        }
        final InohFrame frame = InohApp.getApp().getMainFrame();
        EventQueue.invokeAndWait(() -> frame.m_actFileNew.perform());
        final Graph2D g = frame.getGraph2D();
        Node a = node(g, 0, 0), b = node(g, 300, 20), c = node(g, 20, 300), d = node(g, 320, 340);
        Edge ad = edge(g, a, d), bc = edge(g, b, c), cd = edge(g, c, d);
        InohLayoutOptionHandler options = new InohLayoutOptionHandler();
        InohAttr diagram = options.getDefaultDiagramOption();
        diagram.setValue("LAYOUTER", "ORTHOGONAL");
        diagram.setValue("EDGE_ROUTING", "ORTHOGONAL");
        GraphUtil.setDiagramLayoutOption(g, diagram);
        InohAttr simple = options.getDefaultEdgeOption();
        simple.setValue("ROUTING", "SIMPLE");
        GraphUtil.setEdgeLayoutOption(g, cd, simple);

        final boolean[] ran = new boolean[1];
        EventQueue.invokeAndWait(() -> ran[0] = frame.m_actLayoutAutolayout.perform());

        assertTrue(ran[0]);
        assertEquals(1, g.getEdgePath(ad).getPointCount());
        assertOrthogonal(g, ad);
        assertOrthogonal(g, bc);
        assertEquals(0, g.getEdgePath(cd).getPointCount());
    }
}
