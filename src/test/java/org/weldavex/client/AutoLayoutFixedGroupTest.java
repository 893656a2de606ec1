package org.weldavex.client;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;

import org.junit.Test;

import graph.view.Graph2D;
import y.slotmap.Node;

/**
 * Layout>Auto layout on a new diagram with a compound: in the fixed-group stage the compound moves
 * as one node with its members at their offsets, so it lands between the nodes its members link
 * to along the flow, with its members inside and in their own order.
 */
public class AutoLayoutFixedGroupTest {

    @Test
    public void autoLayoutMovesTheCompoundWithItsMembers() throws Exception {
        // The app starts once per JVM; user.home points at a fresh temporary directory before it
        // starts.
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
        }
        // An empty job waits until the events queued during startup have run.
        EventQueue.invokeAndWait(() -> { });
        final InohFrame frame = InohApp.getApp().getMainFrame();
        // a -> c1 -> c2 and c3 -> b, with c1, c2, c3 in one compound
        final Node[] n = new Node[5];
        final Node[] group = new Node[1];
        CanvasEditingTest.onEdt(() -> {
            frame.m_actFileNew.actionPerformed(new ActionEvent(frame, 0, "FileNew"));
            Graph2D g = frame.getGraph2D();
            // The start positions are scattered, so the layout has to move every node.
            double[][] at = { { 300, 50 }, { 40, 400 }, { 500, 300 }, { 100, 90 }, { 260, 500 } };
            for (int i = 0; i < n.length; i++) {
                // drawNode-style lookup: the new node must be the only selected one for
                // selectedNodes().node() to return it.
                g.unselectAll();
                CanvasEditingTest.button(frame, "Protein").doClick();
                frame.getView().hitTest(at[i][0], at[i][1]);
                n[i] = g.selectedNodes().node();
            }
            g.unselectAll();
            for (int i = 1; i <= 3; i++) {
                g.setSelected(n[i], true);
            }
            // With c1, c2 and c3 selected, the compound tool puts them into one compound, read
            // back as c1's parent.
            CanvasEditingTest.button(frame, "MolecularComplexCompound").doClick();
            group[0] = frame.getHierarchyManager().getParentNode(n[1]);
            // Index pairs: 0 -> 1 is a -> c1, 1 -> 2 is c1 -> c2, 3 -> 4 is c3 -> b.
            int[][] edges = { { 0, 1 }, { 1, 2 }, { 3, 4 } };
            for (int[] e : edges) {
                g.createEdge(n[e[0]], n[e[1]]);
            }
            frame.m_actLayoutAutolayout.actionPerformed(new ActionEvent(frame, 0, "Autolayout"));
        });
        Graph2D g = frame.getGraph2D();
        Rectangle2D box = g.getRealizer(group[0]).getBounds();
        // a and b sit at the two ends of the flow, so the axis on which they differ more is the
        // flow axis.
        boolean down = Math.abs(g.getCenterY(n[4]) - g.getCenterY(n[0])) > Math.abs(g.getCenterX(n[4]) - g.getCenterX(n[0]));
        for (int i = 1; i <= 3; i++) {
            assertSame(group[0], frame.getHierarchyManager().getParentNode(n[i]));
            assertTrue(n[i] + " outside " + box, box.contains(g.getRealizer(n[i]).getBounds()));
        }
        // end <= start asks for no overlap along the flow, not just an earlier centre.
        assertTrue("a before the compound", end(g.getRealizer(n[0]).getBounds(), down) <= start(box, down));
        assertTrue("the compound before b", end(box, down) <= start(g.getRealizer(n[4]).getBounds(), down));
        assertTrue("c1 before c2", end(g.getRealizer(n[1]).getBounds(), down) <= start(g.getRealizer(n[2]).getBounds(), down));
    }

    /**
     * Leading edge of r along the flow axis: top if the flow runs down, else left.
     */
    private static double start(Rectangle2D r, boolean down) {
        return down ? r.getMinY() : r.getMinX();
    }

    /**
     * Trailing edge of r along the flow axis: bottom if the flow runs down, else right.
     */
    private static double end(Rectangle2D r, boolean down) {
        return down ? r.getMaxY() : r.getMaxX();
    }
}
