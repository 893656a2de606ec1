/*
 * Runs the GraphTransformer module three times on one three-node drawing, changing options between
 * runs, so each step starts from the previous result. The steps are a mirror on the y axis, a
 * 90-degree rotation, and then a mirror on the x axis for selected nodes only.
 */
package app.layout2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import graph.view.Graph2D;
import ui.option.OptionHandler;
import y.slotmap.Node;

/** The graph transformer module mirrors and rotates the drawing about its centre, or only the selection. */
public class GraphTransformerTest {

    @Test
    public void transformsTheWholeDrawingOrTheSelection() {
        Graph2D g = new Graph2D();
        Node a = g.createNode(0, 0);
        Node b = g.createNode(100, 0);
        Node c = g.createNode(100, 50);
        GraphTransformer module = new GraphTransformer();
        OptionHandler options = module.getOptions();

        options.set("OPERATION", "MIRROR_ON_Y-AXIS");
        module.performLayout(g);
        // The nodes span x 0..100, so mirroring about their middle x of 50 swaps the x values of a
        // and b.
        assertEquals(100, g.getCenterX(a), 1e-9);
        assertEquals(0, g.getCenterX(b), 1e-9);

        options.set("OPERATION", "ROTATE");
        options.set("ROTATION_ANGLE", new Integer(90));
        // The rotation starts from the mirrored positions, with a at x 100 and b at x 0.
        module.performLayout(g);
        assertEquals(75, g.getCenterX(a), 1e-9);
        assertEquals(75, g.getCenterY(a), 1e-9);
        assertEquals(25, g.getCenterX(c), 1e-9);
        assertEquals(-25, g.getCenterY(c), 1e-9);

        options.set("OPERATION", "MIRROR_ON_X-AXIS");
        options.set("ACT_ON_SELECTION_ONLY", Boolean.TRUE);
        g.setSelected(a, true);
        g.setSelected(b, true);
        module.performLayout(g);
        // Only a and b are selected, so a moves from y 75 to -25, and c, unselected, keeps the y
        // of -25 it had after the rotation.
        assertEquals(-25, g.getCenterY(a), 1e-9);
        assertEquals(75, g.getCenterY(b), 1e-9);
        assertEquals(-25, g.getCenterY(c), 1e-9);
    }
}
