package y.layout.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.graph.util.DataMaps;
import app.layout.GraphMapper;
import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/** The grid layouter lays out group content first and keeps it in its group, on the grid. */
public class GridLayouterTest {

    /** Puts the nodes it sees in a row at y 100, 10 apart. */
    private static final Layouter ROW = new Layouter() {
        // Places the nodes of whatever graph it gets, in cursor order.
        public boolean canLayout(LayoutGraphAdapter graph) {
            return true;
        }

        public void doLayout(LayoutGraphAdapter graph) {
            double x = 0;
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                graph.setLocation(nc.node(), x, 100);
                x += graph.getWidth(nc.node()) + 10;
            }
        }
    };

    @Test
    public void groupContentIsLaidOutFirstAndMovedIntoItsGroupByWholeGridSteps() {
        GraphMapper graph = new GraphMapper(new Graph2(), null);
        Node group = graph.createNode(), a = graph.createNode(), b = graph.createNode(), c = graph.createNode();
        graph.createEdge(a, b);
        graph.createEdge(group, c);
        for (Node n : new Node[] {group, a, b, c}) {
            graph.setSize(n, 30, 30);
        }
        // a and b lie inside group; c is at the top level, linked from group.
        graph.addDataProvider(GroupingKeys.parentNodeIdKey, DataMaps.fromObjects(new Object[] {null, group, group, null}));
        graph.addDataProvider(GroupingKeys.groupKey, DataMaps.fromBooleans(new boolean[] {true, false, false, false}));

        GridLayouter layouter = new GridLayouter(ROW);
        // Content may move only by multiples of 20.
        layouter.setGridSpacing(20);
        layouter.doLayout(graph);

        // content 70 x 30 plus insets of 15, each side grown by 10 so that its center lies on the grid
        assertEquals(110, graph.getWidth(group), 0);
        // Height is 30 plus insets of 2 * 15 = 60, grown by 10 to 70.
        assertEquals(70, graph.getHeight(group), 0);
        // the group and the plain node share the top level row
        assertEquals(0, graph.getX(group), 0);
        // The group is 110 wide, and ROW leaves a gap of 10 after it.
        assertEquals(120, graph.getX(c), 0);
        // the content keeps its row and lies inside the group, moved by whole grid steps
        assertEquals(40, graph.getX(b) - graph.getX(a), 0);
        // ROW placed a at (0, 100); the shift from there must be whole grid steps.
        assertEquals(0, (graph.getX(a) - 0) % 20, 0);
        assertEquals(0, (graph.getY(a) - 100) % 20, 0);
        for (Node n : new Node[] {a, b}) {
            assertTrue(graph.getX(n) >= graph.getX(group) && graph.getX(n) + 30 <= graph.getX(group) + 110);
            assertTrue(graph.getY(n) >= graph.getY(group) && graph.getY(n) + 30 <= graph.getY(group) + 70);
        }
        // Nothing added during the layout may remain.
        assertEquals(4, graph.nodeCount());
        assertEquals(2, graph.edgeCount());
    }
}
