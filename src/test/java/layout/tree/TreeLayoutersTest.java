package layout.tree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

import app.layout.Layouter;
import graph.view.Graph2D;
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

    /** The node placer, run from the leaves up as the edge router interface asks. */
    @Test
    public void treeLayouter2() {
        buildTree();
        final TreeLayouter2 placer = new TreeLayouter2();
        final NodeMap ports = graph.createNodeMap();
        final NodeMap shapes = graph.createNodeMap();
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
                if (e.source() != f.source() && e.source() != f.target() && e.target() != f.source()
                        && e.target() != f.target()) {
                    assertFalse("edges cross", line(e).intersectsLine(line(f)));
                }
            }
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            for (NodeCursor other = graph.nodes(); other.ok(); other.next()) {
                assertFalse("nodes overlap", nc.node() != other.node() && box(nc.node()).intersects(box(other.node())));
            }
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
