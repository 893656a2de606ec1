package org.weldavex.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.Test;
import org.weldavex.layout.InohLayoutOptionHandler;

import graph.view.Graph2D;
import y.slotmap.Node;

/**
 * Layout>Auto layout with the diagram's LAYOUTER set to ORGANIC, run the way the menu runs it: the
 * nodes joined by edges end closer together than the unjoined ones, and no two nodes overlap.
 */
public class AutoLayoutOrganicTest {

    @Test
    public void organicAutoLayoutPullsNeighboursTogetherWithoutOverlaps() throws Exception {
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
        }
        final Node[] n = new Node[6];
        final Graph2D[] graph = new Graph2D[1];
        EventQueue.invokeAndWait(() -> {
            Graph2D g = InohApp.getApp().getMainFrame().getGraph2D();
            graph[0] = g;
            // two chains of three nodes, all stacked at one place to start with
            for (int i = 0; i < n.length; i++) {
                // Centres at x = 100 to 105, one unit apart, so the layouter must spread them out.
                n[i] = g.createNode(100 + i, 100);
            }
            // edges carry their type as a label, as the editor's edges do
            g.getRealizer(g.createEdge(n[0], n[1])).setLabelText("IN");
            g.createEdge(n[1], n[2]);
            g.createEdge(n[3], n[4]);
            g.createEdge(n[4], n[5]);
            // Choosing ORGANIC on the diagram's option lets perform() run the same path as the
            // menu.
            org.weldavex.client.InohAttr option = new InohLayoutOptionHandler().getDefaultDiagramOption();
            option.setValue("LAYOUTER", "ORGANIC");
            GraphUtil.setDiagramLayoutOption(g, option);
            // perform() has to report that the layout ran.
            assertTrue(InohApp.getApp().getMainFrame().m_actLayoutAutolayout.perform());
        });
        Graph2D g = graph[0];
        // joined is the longest edge among the 4 edges of the two chains.
        double joined = Math.max(distance(g, n[0], n[1]), Math.max(distance(g, n[1], n[2]),
                Math.max(distance(g, n[3], n[4]), distance(g, n[4], n[5]))));
        // Starting at MAX_VALUE makes the first of the 9 cross-chain pairs the minimum.
        double apart = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            for (int j = 3; j < 6; j++) {
                apart = Math.min(apart, distance(g, n[i], n[j]));
            }
        }
        // The check holds only if every edge is shorter than the closest pair of unjoined nodes.
        assertTrue("joined " + joined + " apart " + apart, joined < apart);
        for (int i = 0; i < n.length; i++) {
            for (int j = i + 1; j < n.length; j++) {
                assertFalse("nodes " + i + " and " + j + " overlap",
                        app.path.LabelInfo.intersects(g.getBounds(n[i]), g.getBounds(n[j])));
            }
        }
    }

    /**
     * Euclidean distance between the two node centres.
     */
    private static double distance(Graph2D g, Node a, Node b) {
        return Math.hypot(g.getCenterX(a) - g.getCenterX(b), g.getCenterY(a) - g.getCenterY(b));
    }
}
