/*
 * Runs module e on a three-node drawing and reads the port data maps it leaves on the graph under
 * the source and target port keys. The first run takes the sides from where the nodes lie. The
 * second run sets option a1 and leaves no source map. The third run sets several options and
 * selects one node, so only the edge end at that node gets a side.
 */
package y.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.layout.NumericValue;
import app.layout.PortDataKeys;
import graph.view.Graph2D;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.Node;

/** The port constraint module: sides taken from the drawing, or entered for the ends at selected nodes. */
public class PortConstraintModuleTest {

    @Test
    public void sidesComeFromTheDrawingOrFromTheOptions() {
        Graph2D g = new Graph2D();
        // west is at the origin, east is 200 to its right and south is 200 below it, so the edge
        // across is horizontal and the edge down is vertical.
        Node west = g.createNode(0, 0);
        Node east = g.createNode(200, 0);
        Node south = g.createNode(0, 200);
        Edge across = g.createEdge(west, east);
        Edge down = g.createEdge(west, south);

        e module = new e();
        module.performLayout(g);
        DataMap sources = g.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
        DataMap targets = g.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
        // The edge across leaves west with value 4 and reaches east with 8; the edge down leaves
        // with 2 and reaches south with 1.
        assertEquals(NumericValue.create((byte) 4, false), sources.getObject(across));
        assertEquals(NumericValue.create((byte) 8, false), targets.getObject(across));
        assertEquals(NumericValue.create((byte) 2, false), sources.getObject(down));
        assertEquals(NumericValue.create((byte) 1, false), targets.getObject(down));

        module.getOptions().set(e.a1, Boolean.TRUE);
        module.performLayout(g);
        // With a1 set to true, the run registers no source port map.
        assertNull(g.getDataProvider(PortDataKeys.SOURCE_PORT_KEY));

        module.getOptions().set(e.a1, Boolean.FALSE);
        module.getOptions().set(e.aQ, e.aS);
        module.getOptions().set(e.aV, e.aW);
        module.getOptions().set(e.aL, Boolean.TRUE);
        module.getOptions().set(e.aU, e.aG);
        // Only south is selected, so down gets a target side at south and no source side at the
        // unselected west, and across, which touches no selected node, gets nothing.
        g.setSelected(south, true);
        module.performLayout(g);
        sources = g.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
        targets = g.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
        assertNull(sources.getObject(down));
        assertEquals(NumericValue.create((byte) 1, false), targets.getObject(down));
        assertNull(targets.getObject(across));
    }
}
