/*
 * Builds a six-node adapter whose geometry getters return null, since only structure matters here.
 * It then gives the nodes parents and group flags through the grouping data providers and checks
 * which edges GraphView lists as in- or out-edges of each group.
 */
package y.layout.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.graph.util.DataMaps;
import app.layout.EdgeLabelItem;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.NodeLabelLayout;
import app.layout.PathLayoutData;
import org.junit.Test;
import y.slotmap.Edge;
import y.slotmap.Node;

public class GraphViewTest {

    /** GroupingLayouter's group view: an edge between two child groups is inside their parent, not on its border. */
    @Test
    public void edgeBetweenSiblingGroupsIsInternalToTheirParent() {
        // Every geometry and label getter returns null; the test uses only nodes, edges and data
        // providers.
        LayoutGraphAdapter g = new LayoutGraphAdapter() {
            public NodeGeometry getNodeLayout(Node n) { return null; }
            public PathLayoutData getEdgePath(Edge e) { return null; }
            public NodeLabelLayout[] getNodeLabels(Node n) { return null; }
            public EdgeLabelItem[] getEdgeLabels(Edge e) { return null; }
            public Node getLabelOwner(NodeLabelLayout l) { return null; }
            public Edge getEdgeOwner(EdgeLabelItem l) { return null; }
        };
        Node z = g.createNode(), p = g.createNode(), a = g.createNode(), b = g.createNode(), x = g.createNode(), y = g.createNode();
        Edge xy = g.createEdge(x, y), zx = g.createEdge(z, x);
        // By creation order, z and p have no parent, a and b are children of p, x is in a and y is
        // in b; p, a and b are the groups.
        g.addDataProvider(GroupingKeys.parentNodeIdKey, DataMaps.fromObjects(new Object[] {null, null, p, p, a, b}));
        g.addDataProvider(GroupingKeys.groupKey, DataMaps.fromBooleans(new boolean[] {false, true, true, true, false, false}));
        GraphView view = new GraphView(g);
        // xy runs from x in a to y in b, so it is an out-edge of a and an in-edge of b. Both of
        // its ends lie inside p, so it is not on p's border.
        assertSame(xy, view.getOutEdges(a).first());
        assertSame(xy, view.getInEdges(b).first());
        assertEquals(0, view.getOutEdges(p).size());
        // zx comes from z, which has no parent, into x, which lies inside p, so it crosses p's
        // border and is p's only in-edge.
        assertEquals(1, view.getInEdges(p).size());
        assertSame(zx, view.getInEdges(p).first());
    }
}
