/*
 * Exercises a HierarchyManager on a Graph2D. The tests cover making group nodes and placing nodes
 * under them, and turning a group into a folder whose children live in a separate graph and back
 * again. They also check the painting order after moving nodes forward or backward, the common
 * ancestor graph of nested folders, and moving a chain of nested groups into a folder. visited()
 * records the order in which visitDescendants reports the nodes, which the painting-order test
 * reads.
 */
package graph.view.hierarchy;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import graph.view.Graph2D;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeList2;

public class HierarchyManagerTest {

    @Test
    public void groupFoldAndOpen() {
        Graph2D g = new Graph2D();
        HierarchyManager hm = new HierarchyManager(g);
        Node a = g.createNode(0, 0);
        Node b = g.createNode(50, 0);

        // The group node is created in g, and placeNodesUnder then makes a and b its children.
        Node group = hm.duplicateNodeIn(g);
        hm.placeNodesUnder(new NodeList2(new Node[] {a, b}), group);
        assertTrue(hm.isGrouped(group));
        assertSame(group, hm.getParentNode(a));
        assertSame(hm, HierarchyManager.findManager(g));

        // a group created inside a group stays inside it
        Node inner = hm.duplicateNode(group);
        assertTrue(hm.isGrouped(inner));
        assertSame(group, hm.getParentNode(inner));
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
        // collapseNode brings a back into g, and b keeps group as its parent.
        assertSame(g, a.getGraph());
        assertSame(group, hm.getParentNode(b));
    }

    @Test
    public void paintingOrderFollowsMoveForwardAndBackward() {
        Graph2D g = new Graph2D();
        HierarchyManager hm = new HierarchyManager(g);
        Node a = g.createNode(0, 0);
        Node b = g.createNode(50, 0);
        Node c = g.createNode(100, 0);

        // Moving a forward puts it last of the three in visiting order; moving c backward puts it
        // first.
        hm.moveNodeForward(a);
        assertEquals(a, visited(hm).get(2));
        hm.moveNodeBackward(c);
        assertEquals(c, visited(hm).get(0));
        assertEquals(3, visited(hm).size());
    }

    @Test
    public void commonAncestorOfTwoFoldersInAFolderIsThatFolder() {
        Graph2D g = new Graph2D();
        HierarchyManager hm = new HierarchyManager(g);
        Node outer = hm.insertNodeIn(g);
        // The two inner folders are created in outer's own graph, not in g.
        Graph2 outerGraph = hm.getGroupGraph(outer);
        Node left = hm.insertNodeIn(outerGraph);
        Node right = hm.insertNodeIn(outerGraph);

        // The nearest graph holding both inner folders is outer's graph, not the root g.
        assertSame(outerGraph, hm.getCommonAncestorGraph(hm.getGroupGraph(left), hm.getGroupGraph(right)));
    }

    @Test
    public void nestedGroupMovedIntoAFolderKeepsItsMembers() {
        Graph2D g = new Graph2D();
        HierarchyManager hm = new HierarchyManager(g);
        Node c = g.createNode(0, 0);
        Node inner = hm.duplicateNodeIn(g);
        hm.placeNodesUnder(new NodeList2(new Node[] {c}), inner);
        Node middle = hm.duplicateNodeIn(g);
        hm.placeNodesUnder(new NodeList2(new Node[] {inner}), middle);
        Node top = hm.duplicateNodeIn(g);
        hm.placeNodesUnder(new NodeList2(new Node[] {middle}), top);
        Node folder = hm.insertNodeIn(g);

        // the middle group and its nested group go into the folder; the top group stays behind
        hm.moveNodesInto(new NodeList2(new Node[] {inner, middle}), folder);

        Graph2 folderGraph = hm.getGroupGraph(folder);
        // Three nodes: c, inner and middle, with their parent links kept; top stays in g.
        assertEquals(3, folderGraph.nodeCount());
        assertSame(folderGraph, c.getGraph());
        assertSame(inner, hm.getParentNode(c));
        assertSame(middle, hm.getParentNode(inner));
        assertSame(g, top.getGraph());
    }

    /**
     * Collects the nodes in the order visitDescendants calls visitNode when started with null.
     */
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
