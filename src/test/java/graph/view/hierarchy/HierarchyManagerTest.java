package graph.view.hierarchy;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import graph.view.Graph2D;
import y.slotmap.Node;
import y.slotmap.NodeList2;

public class HierarchyManagerTest {

    @Test
    public void groupFoldAndOpen() {
        Graph2D g = new Graph2D();
        HierarchyManager hm = new HierarchyManager(g);
        Node a = g.createNode(0, 0);
        Node b = g.createNode(50, 0);

        Node group = hm.duplicateNodeIn(g);
        hm.placeNodesUnder(new NodeList2(new Node[] {a, b}), group);
        assertTrue(hm.isGrouped(group));
        assertSame(group, hm.getNextNode(a));
        assertSame(hm, HierarchyManager.findManager(g));

        // a group created inside a group stays inside it
        Node inner = hm.duplicateNode(group);
        assertTrue(hm.isGrouped(inner));
        assertSame(group, hm.getNextNode(inner));
        assertTrue(hm.isAncestor(group, inner));
        assertFalse(hm.isAncestor(inner, group));

        // group -> folder: the children move into the folder's own graph
        hm.expandNode(group);
        assertTrue(hm.hasSubgraph(group));
        assertNotSame(g, a.getGraph());
        assertSame(hm.getGroupGraph(group), a.getGraph());

        // folder -> group again
        hm.collapseNode(group);
        assertTrue(hm.isGrouped(group));
        assertSame(g, a.getGraph());
        assertSame(group, hm.getNextNode(b));
    }

    @Test
    public void paintingOrderFollowsMoveForwardAndBackward() {
        Graph2D g = new Graph2D();
        HierarchyManager hm = new HierarchyManager(g);
        Node a = g.createNode(0, 0);
        Node b = g.createNode(50, 0);
        Node c = g.createNode(100, 0);

        hm.moveNodeForward(a);
        assertEquals(a, visited(hm).get(2));
        hm.moveNodeBackward(c);
        assertEquals(c, visited(hm).get(0));
        assertEquals(3, visited(hm).size());
    }

    private static List visited(HierarchyManager hm) {
        final List order = new ArrayList();
        hm.visitDescendants(null, new HierarchyManager.NodeVisitor() {
            public void visitNode(Node node) {
                order.add(node);
            }
        });
        return order;
    }
}
