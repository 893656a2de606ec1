package layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.layout.Layouter;
import app.layout.LayoutGraphAdapter;
import graph.view.Graph2D;
import y.f.k.a_2;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

/**
 * The tree layouters on one tree (a root with three subtrees of different sizes, all stacked at
 * one place to start with): every child ends below its parent, and the subtrees of siblings do
 * not overlap.
 */
public class TreeLayoutersTest {

    private Graph2D graph;
    private Node root;

    /**
     * There are 11 nodes: a has two children, one of them with a child, b has one child and c has
     * three. All of them start at (0,0), so only the layouter can move them apart.
     */
    private void buildTree() {
        graph = new Graph2D();
        root = graph.createNode(0, 0);
        Node a = child(root);
        Node b = child(root);
        Node c = child(root);
        child(a);
        child(child(a));
        child(b);
        child(c);
        child(c);
        child(c);
    }

    /**
     * Makes a node at the origin and an edge from parent to it.
     */
    private Node child(Node parent) {
        Node n = graph.createNode(0, 0);
        graph.createEdge(parent, n);
        return n;
    }

    @Test
    public void treeLayouter() {
        assertTreeRules(new TreeLayouter());
    }

    @Test
    public void compactTreeLayouter() {
        assertTreeRules(new CompactTreeLayouter());
    }

    /** With bottom alignment each edge ends on the top border of its own target, not of its source. */
    @Test
    public void treeLayouterBottomAlignmentEndsEdgesOnTheTargetBorder() {
        graph = new Graph2D();
        root = graph.createNode(0, 0);
        // The root is 30 by 20 and its child 30 by 60.
        graph.setSize(root, 30, 20);
        Node tall = child(root);
        graph.setSize(tall, 30, 60);
        TreeLayouter layouter = new TreeLayouter();
        layouter.setAlignment(TreeLayouter.ALIGN_BOTTOM);
        layouter.doLayout(graph);
        // -30 is half of tall's height of 60, its top border. Half the root's height would give
        // -10.
        assertEquals(-30, graph.getRelativeTargetPort(root.firstOutEdge()).getYCoord(), 1e-9);
    }

    /** A node without a role among nodes with roles is measured too, so the layout runs through. */
    @Test
    public void compactTreeLayouterMeasuresNodesWithoutRole() {
        graph = new Graph2D();
        root = graph.createNode(0, 0);
        Node plain = child(root);
        Node branch = child(root);
        child(branch);
        // Only root and branch get a role, and plain has none.
        NodeMap roles = graph.createNodeMap();
        roles.setObject(root, CompactTreeLayouter.ROLE_BRANCH);
        roles.setObject(branch, CompactTreeLayouter.ROLE_BRANCH);
        graph.addDataProvider(CompactTreeLayouter.ROLE_KEY, roles);
        new CompactTreeLayouter().doLayout(graph);
        assertFalse("sibling subtrees overlap", subtreeBox(plain).intersects(subtreeBox(branch)));
    }

    /** The node placer, run from the leaves up as the edge router interface asks. */
    @Test
    public void treeLayouter2() {
        buildTree();
        final TreeLayouter2 placer = new TreeLayouter2();
        final NodeMap ports = graph.createNodeMap();
        final NodeMap shapes = graph.createNodeMap();
        // The anonymous class allows recursion, so every child is placed before its parent.
        new Object() {
            void place(Node n) {
                for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
                    place(nc.node());
                }
                placer.routeEdge(n, ports);
                shapes.setObject(n, placer.createEdgeLayout(null, shapes, graph, n, (byte) ports.getInt(n)));
            }
        }.place(root);
        assertRules();
    }

    /** The radial layouter draws the tree around its root without edge crossings or node overlaps. */
    @Test
    public void radialTreeLayouter() {
        buildTree();
        new RadialTreeLayouter().doLayout(graph);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            for (EdgeCursor other = graph.edges(); other.ok(); other.next()) {
                Edge e = ec.edge();
                Edge f = other.edge();
                // Only edges that share no end point are compared, because edges that meet at a
                // node touch there.
                if (e.source() != f.source() && e.source() != f.target() && e.target() != f.source()
                        && e.target() != f.target()) {
                    assertFalse("edges cross", line(e).intersectsLine(line(f)));
                }
            }
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            for (NodeCursor other = graph.nodes(); other.ok(); other.next()) {
                // A node is not compared with itself.
                assertFalse("nodes overlap", nc.node() != other.node() && box(nc.node()).intersects(box(other.node())));
            }
        }
    }

    /**
     * The tree component layouter on a forest of two trees and on a cycle with a tree hanging off
     * it: the core layouter gets the nodes outside the trees' hanging parts plus one node marked
     * as dummy for each part, the tree layouter draws each part in its dummy's place, nothing
     * overlaps, and the dummies are gone afterwards.
     */
    @Test
    public void componentTreeLayouter() {
        graph = new Graph2D();
        Node r1 = graph.createNode(0, 0);
        child(child(r1));
        child(r1);
        Node r2 = graph.createNode(0, 0);
        Node b = child(r2);
        child(b);
        child(b);
        child(r2);
        // The forest of two trees gives 2 core nodes and 2 dummies.
        assertComponentRules(2, 2);

        graph = new Graph2D();
        Node c = graph.createNode(0, 0);
        // child(child(c)) returns the grandchild, and the edge back to c closes a cycle of three.
        graph.createEdge(child(child(c)), c);
        Node t = child(c);
        child(t);
        child(t);
        // The three cycle nodes are the core, and the tree under t becomes one dummy.
        assertComponentRules(3, 1);
    }

    private void assertComponentRules(int coreNodes, int dummies) {
        int nodeCount = graph.nodeCount();
        int edgeCount = graph.edgeCount();
        final List<Node> core = new ArrayList<Node>();
        // The anonymous layouter below can only change captured locals through a final holder, so
        // the count lives in a one-element array.
        final int[] marked = {0};
        a_2 layouter = new a_2(new TreeLayouter());
        // the core layouter puts what it gets in a row
        layouter.setNext(new Layouter() {
            public boolean canLayout(LayoutGraphAdapter g) {
                return true;
            }

            public void doLayout(LayoutGraphAdapter g) {
                double x = 0;
                for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                    // A node for which the a_2.kZ provider answers true is counted as a dummy. All
                    // others are core nodes.
                    if (g.getDataProvider(a_2.kZ).getBoolean(nc.node())) {
                        marked[0]++;
                    } else {
                        core.add(nc.node());
                    }
                    g.setLocation(nc.node(), x, 0);
                    // A gap of 20 between neighbours keeps the core nodes in the row apart.
                    x += g.getWidth(nc.node()) + 20;
                }
            }
        });
        layouter.doLayout(graph);
        assertEquals(coreNodes, core.size());
        assertEquals(dummies, marked[0]);
        assertEquals(nodeCount, graph.nodeCount());
        assertEquals(edgeCount, graph.edgeCount());
        // The marking provider must be removed once the layout is done.
        assertNull(graph.getDataProvider(a_2.kZ));
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            for (NodeCursor other = graph.nodes(); other.ok(); other.next()) {
                assertFalse("nodes overlap", nc.node() != other.node() && box(nc.node()).intersects(box(other.node())));
            }
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Edges leaving core nodes are exempt, because the row puts every core node at y 0.
            assertTrue("child below its parent", core.contains(e.source())
                    || graph.getY(e.target()) >= graph.getY(e.source()) + graph.getHeight(e.source()));
        }
    }

    private Line2D line(Edge e) {
        return new Line2D.Double(graph.getCenterX(e.source()), graph.getCenterY(e.source()),
                graph.getCenterX(e.target()), graph.getCenterY(e.target()));
    }

    private void assertTreeRules(Layouter layouter) {
        buildTree();
        layouter.doLayout(graph);
        assertRules();
    }

    /**
     * Every child must lie fully below its parent, and the boxes around sibling subtrees must be
     * disjoint.
     */
    private void assertRules() {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            for (NodeCursor children = n.successors(); children.ok(); children.next()) {
                Node child = children.node();
                assertTrue("child below its parent", graph.getY(child) >= graph.getY(n) + graph.getHeight(n));
                for (NodeCursor siblings = n.successors(); siblings.ok(); siblings.next()) {
                    if (siblings.node() != child) {
                        assertFalse("sibling subtrees overlap",
                                subtreeBox(child).intersects(subtreeBox(siblings.node())));
                    }
                }
            }
        }
    }

    /**
     * The box spans the node and all its descendants. box returns a new rectangle each time, so
     * add changes no other result.
     */
    private Rectangle2D subtreeBox(Node n) {
        Rectangle2D box = box(n);
        for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
            box.add(subtreeBox(nc.node()));
        }
        return box;
    }

    private Rectangle2D box(Node n) {
        return new Rectangle2D.Double(graph.getX(n), graph.getY(n), graph.getWidth(n), graph.getHeight(n));
    }
}
