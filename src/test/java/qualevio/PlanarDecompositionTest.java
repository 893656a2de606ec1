package qualevio;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeList2;

public class PlanarDecompositionTest {

    /** HierarchyManager.getCommonParent: edges point from child to parent, the answer is the nearest group holding all nodes. */
    @Test
    public void findMinimalNodeGivesNearestCommonParent() {
        Graph2 g = new Graph2();
        // Edges run from child to parent: a and d are under root, b and c are under a.
        Node root = g.createNode(), a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        g.createEdge(a, root);
        g.createEdge(b, a);
        g.createEdge(c, a);
        g.createEdge(d, root);
        assertSame(a, PlanarDecomposition.findMinimalNode(g, root, false, new NodeList2(new Node[] {b, c})));
        // b and d lie in different branches, which meet only at root.
        assertSame(root, PlanarDecomposition.findMinimalNode(g, root, false, new NodeList2(new Node[] {b, d})));
        // a group and its own child: the group's parent holds both
        assertSame(root, PlanarDecomposition.findMinimalNode(g, root, false, new NodeList2(new Node[] {b, a})));
    }
}
