/*
 * Drives an EditMode on a 600 by 400 view with synthetic left-button mouse events given in world
 * coordinates. A press on node a, two drags and a release on node b create one edge from a to b. A
 * following click on empty canvas then clears the selection without adding a node.
 */
package graph.view;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import y.slotmap.Edge;
import y.slotmap.Node;

public class EdgeCreationModeTest {

    private static MouseEvent mouse(Graph2DView view, int id, double wx, double wy) {
        // Mouse events carry view pixels, so the world points are converted through the view's
        // current transform.
        int x = view.toViewCoordX(wx);
        int y = view.toViewCoordY(wy);
        return new MouseEvent(view, id, 0L, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    /** A drag from node to node makes an edge; the next click on the canvas is the edit mode's again. */
    @Test
    public void edgeDragThenCanvasClickGoesBackToEditMode() {
        Graph2D g = new Graph2D();
        Node a = g.createNode(0, 0);
        Node b = g.createNode(200, 0);
        Graph2DView view = new Graph2DView(g);
        view.setSize(600, 400);
        EditMode mode = new EditMode();
        view.addViewMode(mode);

        mode.mousePressed(mouse(view, MouseEvent.MOUSE_PRESSED, 0, 0));
        mode.mouseDragged(mouse(view, MouseEvent.MOUSE_DRAGGED, 100, 0));
        mode.mouseDragged(mouse(view, MouseEvent.MOUSE_DRAGGED, 200, 0));
        mode.mouseReleased(mouse(view, MouseEvent.MOUSE_RELEASED, 200, 0));
        assertEquals(1, g.edgeCount());
        Edge e = g.edges().edge();
        assertSame(a, e.source());
        assertSame(b, e.target());

        // The new edge is selected first, so the empty selection afterwards shows the canvas click
        // deselected it.
        g.setSelected(e, true);
        mode.mousePressed(mouse(view, MouseEvent.MOUSE_PRESSED, 100, 150));
        mode.mouseReleased(mouse(view, MouseEvent.MOUSE_RELEASED, 100, 150));
        assertTrue(g.isSelectionEmpty());
        // There are still two nodes, so the click on empty canvas did not create one.
        assertEquals(2, g.nodeCount());
    }
}
