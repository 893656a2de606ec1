/*
 * Lays out a six-node directed graph whose edges a-b, a-c, b-d, c-d, d-e, e-a form a cycle, with b
 * and c placed in group node g, and checks the result. The helper maps each node to its string id,
 * which the parent map refers to, and three data providers hand the group flags, ids and parent
 * ids to the layouter. The test then checks layer order, equal layer heights, the absence of
 * overlaps, and that the group encloses its members.
 */
package layout.hierarchic.sequencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import app.graph.util.DataMaps;
import app.layout.AbstractGraphMapper;
import y.layout.grouping.GroupingKeys;
import y.slotmap.Node;

import org.junit.Test;

/** The incremental hierarchic layout on a small directed graph with a cycle and a group. */
public class HierarchicLayouterTest {
    private final AbstractGraphMapper graph = new AbstractGraphMapper();

    /**
     * Gives each node a fixed 40 by 30 size, which the group bounds checks rely on, and records
     * its id for the nodeIdKey provider.
     */
    private Node node(String id, Map ids) {
        Node n = graph.createNode();
        graph.setSize(n, 40, 30);
        ids.put(n, id);
        return n;
    }

    @Test
    public void laysOutLayersTopDownWithoutOverlaps() {
        Map ids = new HashMap(), parents = new HashMap(), groups = new HashMap();
        Node a = node("a", ids), b = node("b", ids), c = node("c", ids), d = node("d", ids),
                e = node("e", ids), g = node("g", ids);
        graph.createEdge(a, b);
        graph.createEdge(a, c);
        graph.createEdge(b, d);
        graph.createEdge(c, d);
        graph.createEdge(d, e);
        graph.createEdge(e, a);
        groups.put(g, Boolean.TRUE);
        // Parents are named by id string, so "g" must match the id given to node g above.
        parents.put(b, "g");
        parents.put(c, "g");
        graph.addDataProvider(GroupingKeys.groupKey, DataMaps.wrapDataMap(groups));
        graph.addDataProvider(GroupingKeys.nodeIdKey, DataMaps.wrapDataMap(ids));
        graph.addDataProvider(GroupingKeys.parentNodeIdKey, DataMaps.wrapDataMap(parents));

        new HierarchicLayouter().doLayout(graph);

        // a, then b and c side by side, then d, then e, each layer below the one before
        assertBelow(a, b);
        // b and c share a layer, so their centres are equal up to rounding.
        assertEquals(graph.getCenterY(b), graph.getCenterY(c), 1e-9);
        assertBelow(c, d);
        assertBelow(d, e);
        Node[] nodes = {a, b, c, d, e};
        for (int i = 0; i < nodes.length; i++) {
            for (int j = i + 1; j < nodes.length; j++) {
                assertFalse(overlap(nodes[i], nodes[j]));
            }
        }
        // the group encloses its members and keeps clear of the others
        assertTrue(graph.getX(g) < graph.getX(b) && graph.getX(c) + 40 < graph.getX(g) + graph.getWidth(g));
        assertTrue(graph.getY(g) < graph.getY(b) && graph.getY(b) + 30 < graph.getY(g) + graph.getHeight(g));
        assertFalse(overlap(g, a) || overlap(g, d) || overlap(g, e));
        // All six created edges remain after the layout, including e-a, which closes the cycle.
        assertEquals(6, graph.edgeCount());
    }

    private void assertBelow(Node upper, Node lower) {
        // Strict, so an upper node whose bottom touches the lower node's top fails the check.
        assertTrue(graph.getY(upper) + graph.getHeight(upper) < graph.getY(lower));
    }

    private boolean overlap(Node m, Node n) {
        // Strict comparisons treat touching borders as clear: a node at x 0, width 40 and one at x
        // 40 give 40 < 40, false.
        return graph.getX(m) < graph.getX(n) + graph.getWidth(n) && graph.getX(n) < graph.getX(m) + graph.getWidth(m)
                && graph.getY(m) < graph.getY(n) + graph.getHeight(n) && graph.getY(n) < graph.getY(m) + graph.getHeight(m);
    }
}
