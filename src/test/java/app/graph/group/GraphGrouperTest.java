package app.graph.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/** Grouping by edge chains turns a graph into its tree of blocks and cut nodes. */
public class GraphGrouperTest {

    @Test
    public void edgeChainsGroupTheBlocksAroundTheirCutNodes() {
        Graph2 g = new Graph2();
        // a, b, v and v, c, d are two triangles sharing only v, so v is the single cut node.
        Node a = g.createNode(), b = g.createNode(), v = g.createNode(), c = g.createNode(), d = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, v);
        g.createEdge(v, a);
        g.createEdge(v, c);
        g.createEdge(c, d);
        g.createEdge(d, v);

        GraphGrouper grouper = new GraphGrouper(g);
        grouper.process(GraphGrouper.MODE_EDGES);

        // one group node for the cut node v, one for each triangle, each triangle linked to v
        assertEquals(3, grouper.nodeCount());
        assertEquals(2, grouper.edgeCount());
        Set groups = new HashSet();
        Node cut = null;
        for (NodeCursor nc = grouper.nodes(); nc.ok(); nc.next()) {
            Set members = new HashSet(grouper.groupOf(nc.node()));
            groups.add(members);
            if (members.contains(v)) {
                cut = nc.node();
            }
        }
        // Each triangle group holds only its nodes other than v; v has a group of its own.
        assertEquals(new HashSet(java.util.Arrays.asList(
                new HashSet(java.util.Arrays.asList(v)),
                new HashSet(java.util.Arrays.asList(a, b)),
                new HashSet(java.util.Arrays.asList(c, d)))), groups);
        assertNotNull(cut);
        for (EdgeCursor ec = grouper.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // The test does not depend on edge direction, so the cut group may be either end.
            assertEquals(cut, e.source() == cut ? e.source() : e.target());
            // each link stands for the triangle's two edges at v
            assertEquals(2, grouper.getEdgeSet(e).size());
        }
        // the grouped graph is left as it was
        assertEquals(5, g.nodeCount());
        assertEquals(6, g.edgeCount());
    }
}
