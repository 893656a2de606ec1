package org.weldavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.Test;

import app.path.LabelInfo;
import graph.view.Graph2D;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;

/**
 * Layout>Auto layout with the default LAYOUTER (hierarchical) on a small directed diagram: every
 * edge leads to a later layer along the flow, the nodes of one layer line up, no nodes overlap.
 */
public class AutoLayoutHierarchicTest {

    @Test
    public void autoLayoutPutsTheNodesIntoLayersAlongTheEdges() throws Exception {
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
        }
        EventQueue.invokeAndWait(() -> { });
        final InohFrame frame = InohApp.getApp().getMainFrame();
        final Node[] n = new Node[6];
        EventQueue.invokeAndWait(() -> {
            frame.m_actFileNew.actionPerformed(new ActionEvent(frame, 0, "FileNew"));
            Graph2D g = frame.getGraph2D();
            double[][] at = { { 300, 50 }, { 40, 400 }, { 500, 300 }, { 100, 90 }, { 260, 500 }, { 600, 40 } };
            for (int i = 0; i < n.length; i++) {
                // Plain nodes made straight on the graph, without a palette type.
                n[i] = g.createNode(at[i][0], at[i][1]);
            }
            // 0 -> 1, 2 -> 3 -> 4, and 0 -> 4 over two layers; 5 -> 2 starts a second source
            int[][] edges = { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 3 }, { 3, 4 }, { 0, 4 }, { 5, 2 } };
            for (int[] e : edges) {
                g.createEdge(n[e[0]], n[e[1]]);
            }
            // edges carry their type as a label, which the layouter's label stage keeps
            g.getRealizer(g.firstEdge()).setLabelText("IN");
            frame.m_actLayoutAutolayout.actionPerformed(new ActionEvent(frame, 0, "Autolayout"));
        });
        Graph2D g = frame.getGraph2D();
        assertEquals(6, g.nodeCount());
        assertEquals(7, g.edgeCount());
        // the flow runs along y if the first edge's ends differ more in y than in x
        boolean down = Math.abs(g.getCenterY(n[1]) - g.getCenterY(n[0])) > Math.abs(g.getCenterX(n[1]) - g.getCenterX(n[0]));
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // The target must lie strictly later along the flow, which also holds for 0 -> 4
            // across two layers.
            assertTrue(e + " leads back", flow(g, e.target(), down) > flow(g, e.source(), down));
        }
        // n1 and n2 are both one edge from a source, so they share a layer, within 0.01.
        assertEquals(flow(g, n[1], down), flow(g, n[2], down), 0.01);
        // n0 and n5 have no incoming edges, so both belong to the first layer.
        assertEquals(flow(g, n[0], down), flow(g, n[5], down), 0.01);
        for (int i = 0; i < n.length; i++) {
            // j starts after i, so each of the 15 pairs is checked once.
            for (int j = i + 1; j < n.length; j++) {
                assertFalse(n[i] + " overlaps " + n[j], LabelInfo.intersects(g.getBounds(n[i]), g.getBounds(n[j])));
            }
        }
    }

    private static double flow(Graph2D g, Node v, boolean down) {
        return down ? g.getCenterY(v) : g.getCenterX(v);
    }
}
