/*
 * Starts the application only if no earlier test in the same JVM has started it, opens a new
 * diagram, builds four nodes joined by three edges, sets the diagram to the orthogonal layouter
 * with orthogonal edge routing and gives one edge its own SIMPLE routing, then runs Layout > Auto
 * layout on the event thread and compares the edges' bend points.
 */
package org.weldavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.Test;
import org.weldavex.layout.InohLayoutOptionHandler;

import graph.view.Graph2D;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Layout > Auto layout with the orthogonal layouter and orthogonal edge routing: the edges that
 * inherit the routing are handed to the edge router (they get bends), an edge whose own routing is
 * SIMPLE stays straight.
 */
public class AutoLayoutOrthogonalTest {

    /**
     * Gives the new node a Protein realizer of 30 by 30 at (x, y), so the layouter has a size to
     * work with.
     */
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

    @Test
    public void autoLayoutRoutesInheritingEdgesOrthogonally() throws Exception {
        // user.home is pointed at a fresh temporary folder so no existing settings are read or
        // written; the empty invokeAndWait waits until the event queue has run what start-up
        // posted.
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
            EventQueue.invokeAndWait(() -> { });
        }
        final InohFrame frame = InohApp.getApp().getMainFrame();
        // File > New runs on the event thread, and the graph fetched after it belongs to that new
        // document.
        EventQueue.invokeAndWait(() -> frame.m_actFileNew.perform());
        final Graph2D g = frame.getGraph2D();
        Node a = node(g, 0, 0), b = node(g, 300, 20), c = node(g, 20, 300), d = node(g, 320, 340);
        // ad and bc keep the diagram's routing; cd alone gets its own edge option below.
        Edge ad = edge(g, a, d), bc = edge(g, b, c), cd = edge(g, c, d);
        InohLayoutOptionHandler options = new InohLayoutOptionHandler();
        InohAttr diagram = options.getDefaultDiagramOption();
        diagram.setValue("LAYOUTER", "ORTHOGONAL");
        diagram.setValue("EDGE_ROUTING", "ORTHOGONAL");
        GraphUtil.setDiagramLayoutOption(g, diagram);
        InohAttr simple = options.getDefaultEdgeOption();
        simple.setValue("ROUTING", "SIMPLE");
        GraphUtil.setEdgeLayoutOption(g, cd, simple);

        // A one-element array carries perform()'s result out of the lambda, which can only write
        // to effectively final locals.
        final boolean[] ran = new boolean[1];
        EventQueue.invokeAndWait(() -> ran[0] = frame.m_actLayoutAutolayout.perform());

        assertTrue(ran[0]);
        // A point count above zero means the path got bends; zero for cd means it stayed a
        // straight line.
        assertTrue(g.getEdgePath(ad).getPointCount() > 0);
        assertTrue(g.getEdgePath(bc).getPointCount() > 0);
        assertEquals(0, g.getEdgePath(cd).getPointCount());
    }
}
